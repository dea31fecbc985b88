package com.sydatro.mhx.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** T9, T10, B11 and B12 on the MhxDialer, rtftp and LaunchVCS stand-ins that the build puts in target/native. */
class NativeStandInsTest {
    static final Path NATIVE = Path.of("target/native").toAbsolutePath();
    /**
     * A fresh folder for each test, used as rtftp's working folder and as a home with its own
     * mhx.ini.
     */
    @TempDir Path dir;

    @Test void rasConnectListsPhoneBookAndDials() throws Exception {
        // The phone book goes beside the installed DLL, in Mhx_home.
        Path home = install("MhxDialer.dll").getParent();
        Files.writeString(home.resolve("rasphone.pbk"), "[Office ISP]\nPhoneNumber=5550199\n[Backup]\n");
        // PBK lists each section name of rasphone.pbk as an Entry line.
        assertTrue(ToolsTest.out(() -> RasConnect.main(new String[]{"PBK"})).contains("Entry:Office ISP\nEntry:Backup"));
        InputStream in = System.in;
        // RAS reads a user|password|number line from standard input; System.in is restored
        // afterwards.
        System.setIn(new ByteArrayInputStream("demo|pw|5550100\n".getBytes()));
        try {
            String s = ToolsTest.out(() -> RasConnect.main(new String[]{"RAS"}));
            assertTrue(s.contains("RasConnect:result:true") && s.contains("disconnected successfully"), s);
        } finally { System.setIn(in); }
        assertTrue(Files.readString(home.resolve("MhxDialer.log")).contains("connect RAS demo 5550100: connected"));
    }

    @Test void rtftpUploadsAndDownloads() throws Exception {
        // host is the parent of host/in and is passed as RTFTP_REMOTE, so the remote /in/ maps to
        // host/in.
        Path host = Files.createDirectories(dir.resolve("host/in")).getParent(), f = Files.writeString(dir.resolve("f.txt"), "payload");
        Map<String, String> env = Map.of("RTFTP_REMOTE", host.toString());
        String rt = "com.elrirex.rtftp.util.RTFTP";
        Path out = dir.resolve("out.txt");
        // f.txt resolves against dir, the child's working folder, and the upload must appear as
        // host/in/f.txt.
        TestEnv.java(out, dir, env, rt, "upload", "u", "p", "sdt", "4888", "f.txt", "/in/");
        assertTrue(Files.readString(out).contains("Success"));
        assertEquals("payload", Files.readString(host.resolve("in/f.txt")));
        TestEnv.java(out, dir, env, rt, "download", "u", "p", "sdt", "4888", "g.txt", "/in/f.txt");
        assertTrue(Files.readString(out).contains("Success"));
        assertEquals("payload", Files.readString(dir.resolve("g.txt")));
        // Downloading a remote file that does not exist reports Failure.
        TestEnv.java(out, dir, env, rt, "download", "u", "p", "sdt", "4888", "h.txt", "/in/none");
        assertTrue(Files.readString(out).contains("Failure"));
    }

    static Path install(String name) throws Exception {
        return Files.copy(NATIVE.resolve(name), TestEnv.home().resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    static void ini(String... kv) throws Exception {
        Path p = TestEnv.home().resolve("mhx.ini");
        Properties ini = TestEnv.load(p);
        // kv is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) ini.setProperty(kv[i], kv[i + 1]);
        TestEnv.store(ini, p);
    }

    @Test void mhaccessDialsBeforeLoginAndHangsUpAfter() throws Exception {
        // AutoConnect=true in dial.pro makes MHAccess dial around the session.
        Path log = install("MhxDialer.dll").resolveSibling("MhxDialer.log"), pro = TestEnv.profile("usera", "dial.pro", "AutoConnect", "true");
        Files.writeString(log.resolveSibling("rasphone.pbk"), "[Office ISP]\n");
        // The old log is removed so that the four expected lines make up the whole log.
        Files.deleteIfExists(log);
        TestEnv.script("usera", "Command=List");
        ini("DialerType", "RAS", "RASTelephoneNumber", "5550100");
        assertEquals(0, TestEnv.run("usera", pro).exit);
        ini("DialerType", "ISP", "ISPConnectionName", "Office ISP");
        assertEquals(0, TestEnv.run("usera", pro).exit);
        String t = Files.readString(TestEnv.dir("usera").resolve("trace.txt"));
        // The trace must show a successful dial before the login call, and the logout before the
        // last disconnect.
        assertTrue(t.indexOf("Dial-up connection successful") > 0 && t.indexOf("Dial-up connection successful") < t.indexOf("Calling loginMsg") && t.indexOf("Logout") < t.lastIndexOf("Disconnected"), t);
        // The first 20 characters of each log line are cut off before comparing, leaving the
        // connect and disconnect pairs for RAS, then ISP.
        assertEquals(List.of("connect RAS usera 5550100: connected", "disconnect RAS: disconnected", "connect ISP Office ISP: connected",
            "disconnect ISP: disconnected"), Files.readAllLines(log).stream().map(l -> l.substring(20)).toList());
    }

    @Test void loginInfoMakesMhaccessStartTheUpdater() throws Exception {
        Path log = install("LaunchVCS.exe").resolveSibling("LaunchVCS.log");
        Files.deleteIfExists(log);
        // AutoUpdate is on and LastVerifiedDate is empty for this run.
        ini("AutoUpdate", "true", "LastVerifiedDate", "");
        TestEnv.server().setting("serverVersion", "9.9.9");
        TestEnv.server().setting("vcsUrl", "http://127.0.0.1/vcs/9.9.9/");
        TestEnv.script("usera", "Command=List");
        try {
            assertEquals(0, TestEnv.run("usera").exit);
        } finally {
            // Reset in finally so that later runs do not meet the update settings.
            TestEnv.server().setting("serverVersion", "0");
            ini("AutoUpdate", "false");
        }
        Properties vcs = TestEnv.load(log.resolveSibling("VCS/VCS.pro"));
        assertEquals("Update http://127.0.0.1/vcs/9.9.9/ usera", vcs.getProperty("Command") + " " + vcs.getProperty("VCSURLPath") + " " + vcs.getProperty("UserId"));
        // LaunchVCS runs apart from MHAccess, so its log is polled for up to 50 × 100 ms = 5
        // seconds.
        for (int i = 0; i < 50 && !Files.exists(log); i++) Thread.sleep(100);
        assertTrue(Files.readString(log).contains("LaunchVCS started: ClientId=MHXWIN Command=Update CurrentVersion=3.4.4"), Files.readString(log));
    }

    @Test void updaterWithoutProfileTakesTheIniProfileEntry() throws Exception {
        // ActiveProfile is empty, so the UserId checked below must come from the Profileusera
        // entry.
        Files.writeString(dir.resolve("mhx.ini"), "ActiveProfile=\nProfileusera=" + TestEnv.dir("usera").resolve("usera.pro") + "\n");
        new VCSIntegrator(dir.toString(), null).updateVCSpro("Info=VCSURL:http://127.0.0.1/vcs/");
        assertEquals("usera", TestEnv.load(dir.resolve("VCS/VCS.pro")).getProperty("UserId"));
    }
}
