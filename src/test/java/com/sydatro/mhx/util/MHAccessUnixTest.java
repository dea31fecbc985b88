package com.sydatro.mhx.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sydatro.base.Response;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** P2 (MHAccessUnix -p, MHAccess and EDIAccess/UNIX scripts), B13 local transport, B14 API of MHAccessUnix, T3, T4. */
class MHAccessUnixTest {

    /** Runs MHAccessUnix -p as its users start it; returns the user's response and status files. */
    static List<String> run(String user, Path pro) throws Exception {
        // Old response and status files are deleted so that a run that writes neither gives empty
        // strings rather than the previous run's output, since read returns an empty list for a
        // missing file.
        Files.deleteIfExists(TestEnv.dir(user).resolve("response.txt"));
        Files.deleteIfExists(TestEnv.dir(user).resolve("status.txt"));
        // The child's output goes to unix-out.txt and its exit code is dropped; callers judge the
        // run by the status file.
        TestEnv.java(TestEnv.dir(user).resolve("unix-out.txt"), TestEnv.BASE, Map.of(), "com.sydatro.mhx.util.MHAccessUnix", "-p", pro.toString());
        // Each file is joined with newlines into one string, so the list always has two entries:
        // the response at index 0 and the status at index 1.
        return List.of(String.join("\n", TestEnv.read(TestEnv.dir(user).resolve("response.txt"))),
                String.join("\n", TestEnv.read(TestEnv.dir(user).resolve("status.txt"))));
    }

    /** A copy of the user's profile with ScriptType EDIAccess/UNIX and the given key, value pairs. */
    static Path unix(String user, String... keyValues) throws Exception {
        // ScriptType is put first so that a pair in keyValues with the same key, set later by
        // TestEnv.profile, overrides it.
        List<String> kv = new ArrayList<>(List.of("ScriptType", "EDIAccess/UNIX"));
        kv.addAll(List.of(keyValues));
        // Every variant is written to the same unix.pro, so each call overwrites the file from the
        // call before.
        return TestEnv.profile(user, "unix.pro", kv.toArray(new String[0]));
    }

    @Test
    void p2SendListReceiveDeleteInBothScriptTypes() throws Exception {
        // userb's mailbox is emptied so that the list, receive and delete below see only the two
        // messages sent here.
        TestEnv.clear("userb");
        TestEnv.file("usera", "note.txt", "a note\n");
        // This script uses the plain Command= form with the plain profile; the next one uses the
        // EDIAccess/UNIX verbs, so one message is sent in each script type.
        TestEnv.script("usera", "Command=Submit|cont_type=F|filename=note.txt|recip_id=userb|doc_type=INVOIC");
        List<String> r = run("usera", TestEnv.profile("usera"));
        // The response begins with an echo of the command, so RES is looked for after a newline;
        // status 0 means success.
        assertTrue(r.get(0).contains("\nRES:requestStatus=0|msgId=M") && r.get(1).equals("0"), r.toString());
        TestEnv.script("usera", "CST:pth=note.txt|cty=3|rcp=userb|sub=ORDERS|cid=C2");
        r = run("usera", unix("usera"));
        // The UNIX response echoes the CST line, followed by an RST line with rco=0, the message
        // id and the recipient.
        assertTrue(r.get(0).matches("CST:pth=note.txt\\|cty=3\\|rcp=userb\\|sub=ORDERS\\|cid=C2\nRST:rco=0\\|mid=M\\d+\\|rcp=userb") && r.get(1).equals("0"), r.toString());

        TestEnv.script("userb", "CLT:cty=3|sub=ORDERS", "CFT:pth=in.txt|flg=1|loc=I", "CDT:cty=3");
        r = run("userb", unix("userb"));
        String[] l = r.get(0).split("\n");
        // Eight lines are three echoed commands, one RLT line (only the C2 message has subject
        // ORDERS), and two RRT and two RDT lines, one for each message in the mailbox.
        assertEquals(8, l.length, r.toString());
        // siz=7 is the byte length of "a note\n", and sbd is a 14-digit timestamp.
        assertTrue(l[1].matches("RLT:rco=0\\|mid=M\\d+\\|cty=3\\|mty=1\\|org=usera\\|sbd=\\d{14}\\|cid=C2\\|siz=7\\|sub=ORDERS"), l[1]);
        // The received file is named in.txt.1, so a counter is added to the pth name, as the
        // content check below also relies on.
        assertTrue(l[3].startsWith("RRT:rco=0|") && l[3].contains("|pth=" + TestEnv.dir("userb").resolve("in.txt.1") + "|"), l[3]);
        assertTrue(l[4].startsWith("RRT:rco=0|") && l[6].startsWith("RDT:rco=0|mid=M") && l[7].startsWith("RDT:rco=0|mid=M"), r.toString());
        assertEquals("0", r.get(1));
        assertEquals("a note\n", Files.readString(TestEnv.dir("userb").resolve("in.txt.1")));
        assertTrue(TestEnv.messages("userb").isEmpty());
        // history.txt records the UNIX CDT command in its converted Command=Delete form.
        assertTrue(Files.readString(TestEnv.dir("userb").resolve("history.txt")).contains("CMD:Command=Delete|cont_type=F"));
    }

    @Test
    void p2UploadLeavesTheFtpPasswordOutOfTheTrace() throws Exception {
        // userc is the profile set up with the FTP transporter and FTPPassword, so this upload
        // goes over FTP.
        TestEnv.file("userc", "ftp.txt", "over ftp\n");
        TestEnv.script("userc", "CST:pth=ftp.txt|cty=3|rcp=userc");
        assertEquals("0", run("userc", unix("userc")).get(1));
        String trace = String.join("\n", TestEnv.read(TestEnv.dir("userc").resolve("trace.txt")));
        // Neither the plain nor the encrypted form of the password may appear in trace.txt.
        assertFalse(trace.contains(TestEnv.password("userc")) || trace.contains(TestEnv.encrypt(TestEnv.password("userc"))), trace);
    }

    @Test
    void p2RecoveryOfAnInterruptedRun() throws Exception {
        TestEnv.clear("userb");
        // Recovery is on, and r2.txt is removed next, so the first CST succeeds and the second
        // fails.
        Path d = TestEnv.dir("usera"), pro = unix("usera", "Recovery", "true");
        TestEnv.file("usera", "r1.txt", "first\n");
        Files.deleteIfExists(d.resolve("r2.txt"));
        TestEnv.script("usera", "CST:pth=r1.txt|cty=3|rcp=userb", "CST:pth=r2.txt|cty=3|rcp=userb");
        List<String> r = run("usera", pro);
        // The run stops at the missing file with rco=-1 and status PMMMHX0015, and it leaves
        // sessionid.txt behind for the next run.
        assertTrue(r.get(0).endsWith("\nCST:pth=r2.txt|cty=3|rcp=userb\nRST:rco=-1") && r.get(1).equals("PMMMHX0015"), r.toString());
        assertTrue(Files.exists(d.resolve("sessionid.txt")));
        TestEnv.file("usera", "r2.txt", "second\n");
        // The same script is run again once r2.txt exists; the run must resume instead of starting
        // over.
        r = run("usera", pro);
        assertEquals("0", r.get(1), r.toString());
        assertEquals(2, TestEnv.messages("userb").size()); // r1 is not sent again
        // sessionid.txt is gone once the resumed run completes.
        assertFalse(Files.exists(d.resolve("sessionid.txt")));
    }

    @Test
    void b13LocalTransportCopiesFiles() throws Exception {
        TestEnv.clear("userb");
        String[] local = {"TransportDriver", "com.sydatro.mhx.util.LocalTransporter", "NFSPathForLocalTransport", TestEnv.server().dataDir().resolve("fs").toString()};
        TestEnv.file("usera", "local.txt", "copied, not sent\n");
        TestEnv.script("usera", "CST:pth=local.txt|cty=3|rcp=userb");
        assertEquals("0", run("usera", unix("usera", local)).get(1));
        TestEnv.script("userb", "CRT:pth=local.in|flg=1|loc=I");
        assertEquals("0", run("userb", unix("userb", local)).get(1));
        assertEquals("copied, not sent\n", Files.readString(TestEnv.dir("userb").resolve("local.in.1")));
        // filetransfer.log marks the transfer as a local copy, not a download.
        assertTrue(Files.readString(TestEnv.dir("userb").resolve("filetransfer.log")).contains("Downloaded (locally copied)"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> first(Response r) {
        // The return object is cast to a list of maps and its first entry is taken; an empty list
        // throws IndexOutOfBoundsException.
        return (Map<String, String>) ((List<?>) r.getReturnObj()).get(0);
    }

    @Test
    void b14Api() throws Exception {
        TestEnv.clear("usera");
        TestEnv.file("usera", "api.txt", "by the API\n");
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream())); // the API closes the System.out it finds
        MHAccessUnix m = new MHAccessUnix();
        try {
            // initUser loads the profile; the calls below depend on it succeeding.
            assertTrue(m.initUser(TestEnv.profile("usera").toString()));
            Response r = m.submitMsg(TestEnv.props("filename", "api.txt", "cont_type", "F", "recip_id", "usera", "doc_type", "API"));
            assertTrue(r.isOk() && first(r).get("msgId").startsWith("M"), r.getReturnObj().toString()); // not the Login line
            assertFalse(m.submitMsg(TestEnv.props("filename", "api.txt", "cont_type", "F", "recip_id", "nobody")).isOk());
            // getLastError gives the server code and message joined by a bar.
            assertEquals("1010|Unknown recipient nobody", m.getLastError());
            r = m.listMsg(new Properties()); // ok after the failed submit
            assertTrue(r.isOk() && first(r).get("doc_type").equals("API"), r.getReturnObj().toString());
            assertTrue(m.retrieveMsg(TestEnv.props("filename", "api.in", "loc", "I", "destroy", "N")).isOk());
            assertEquals("by the API\n", Files.readString(TestEnv.dir("usera").resolve("api.in.1")));
            assertTrue(first(m.deleteMsg(TestEnv.props("doc_type", "API"))).get("msgId").startsWith("M"));
            assertTrue(m.validateUser("userb") && !m.validateUser("nobody"));
            assertEquals("CMS0002", m.validateSender("userb@example.com"));
            r = m.getCertInfo("userb");
            // The DN and the encrypted-password field come back as written in users.txt.
            assertEquals("CN=User B,O=Example,C=DE|certB", first(r).get("CERT_DN") + "|" + first(r).get("CERT_PWD_ENC"));
            m.endSession();
            // A ResponsePath inside a folder that does not exist makes initUser return false.
            assertFalse(new MHAccessUnix().initUser(TestEnv.profile("usera", "nodir.pro", "ResponsePath", "nodir/response.txt").toString()));
        } finally {
            System.setOut(stdout);
        }
        // The delete left usera's mailbox empty.
        assertTrue(TestEnv.messages("usera").isEmpty());
    }

    /** Runs a tool's main in its own JVM; returns what it printed. */
    static String tool(String main, String... args) throws Exception {
        // Every tool writes to the same tool-out.txt in userp's folder, so each call overwrites
        // the previous output.
        Path out = TestEnv.dir("userp").resolve("tool-out.txt");
        TestEnv.java(out, TestEnv.BASE, Map.of(), "com.sydatro.mhx.util." + main, args);
        return Files.readString(out);
    }

    @Test
    void t3SetNewPasswordUnix() throws Exception {
        Path pro = TestEnv.profile("userp", "t3.pro");
        // Given a profile path and a password, the tool writes the password into that profile; pwd
        // decrypts it to check.
        assertTrue(tool("SetNewPasswordUnix", pro.toString(), "t3pass").contains("Password set in the user profile"));
        assertEquals("t3pass", TestEnv.pwd(pro));
        // A profile path that does not exist gives the failure message.
        assertTrue(tool("SetNewPasswordUnix", pro + ".none", "x").contains("Password could not be set"));
        tool("SetNewPasswordUnix", "changed"); // the ActiveProfile of mhx.ini: usera's
        assertEquals("changed", TestEnv.pwd(TestEnv.profile("usera")));
        // usera's first password is put back so that later runs as usera can still log in.
        tool("SetNewPasswordUnix", TestEnv.password("usera"));
        assertEquals(TestEnv.password("usera"), TestEnv.pwd(TestEnv.profile("usera")));
    }

    @Test
    void t3SetupUnixConfigStoreAndNoProfile() throws Exception {
        // none.pro does not exist.
        SetupUnixConfig suc = new SetupUnixConfig(TestEnv.dir("userp").resolve("none.pro").toString());
        assertFalse(suc.changePassword("x")); // before loadProfile
        suc.loadProfile();
        // Loading a missing profile leaves the password null instead of throwing.
        assertNull(suc.getPassword());
        Path pro = TestEnv.profile("userp", "t3s.pro");
        suc = new SetupUnixConfig(pro.toString());
        suc.loadProfile();
        // The new password reaches the file only through store.
        suc.setNewPassword("t3s");
        suc.store();
        assertEquals("t3s", TestEnv.pwd(pro));
    }

    @Test
    void t4PasswordChangeUnix() throws Exception {
        Path pro = TestEnv.profile("userp", "t4.pro");
        String old = TestEnv.password("userp");
        // The arguments are profile, current password, and the new password twice; a wrong current
        // password is refused.
        assertTrue(tool("PasswordChangeUnix", pro.toString(), "wrong", "x", "x").contains("CURRENT PASSWORD IS WRONG"));
        tool("PasswordChangeUnix", pro.toString(), old, "t4pass", "t4pass"); // with -Dmhx.tonull=false its last line is lost
        assertEquals("t4pass", TestEnv.pwd(pro));
        TestEnv.script("userp", "Command=List");
        assertTrue(run("userp", TestEnv.profile("userp")).get(1).contains("1001")); // the old password is refused
        tool("PasswordChangeUnix", pro.toString(), "t4pass", old, old);
        assertEquals(old, TestEnv.pwd(pro));
    }

    @Test
    void unixScriptConversionErrors() throws Exception {
        // InputScriptPath names a file that is deleted next, so the run has no input script and
        // reports status 15.
        Path pro = unix("userb", "InputScriptPath", "missing.txt");
        Files.deleteIfExists(TestEnv.dir("userb").resolve("missing.txt"));
        assertEquals("15", run("userb", pro).get(1)); // no input script
        TestEnv.script("userb", "CLT:cty=3", "CL");
        assertEquals(List.of("", "21"), run("userb", unix("userb"))); // a line the conversion can't read
        TestEnv.script("userb", "CLT:cty=3");
        // With a wrong password, the login fails: the response is empty and the status is the
        // server's 1001 code with the PMMSER prefix.
        assertEquals(List.of("", "PMMSER1001"), run("userb", unix("userb", "Password", TestEnv.encrypt("wrong"))));
        run("userb", unix("userb", "ResponsePath", "nodir/response.txt")); // the conversion stops with its error
        assertTrue(Files.readString(TestEnv.dir("userb").resolve("trace.txt")).contains("ErrorCode=15|ErrorMsg=File Not Found,  in convert resp"));
        Path w = unix("userb", "Password", TestEnv.encrypt("wrong"), "NewPassword", TestEnv.encrypt("newB"));
        // This run gets the profile path as its only argument, without -p.
        TestEnv.java(TestEnv.dir("userb").resolve("unix-out.txt"), TestEnv.BASE, Map.of(), "com.sydatro.mhx.util.MHAccessUnix", w.toString());
        assertNull(TestEnv.load(w).getProperty("NewPassword")); // a failed login drops it, also from a profile given alone
        TestEnv.clear("userb");
        TestEnv.file("userb", "b.bin", "bin\n");
        TestEnv.script("userb", "CST:pth=b.bin|cty=3|rcp=userb|eit=3");
        assertTrue(run("userb", unix("userb")).get(0).contains("\nRST:rco=0|mid=M")); // encoding 3: sent as binary
        assertEquals("B", TestEnv.messages("userb").get(0).getProperty("cont_type"));
        // userb's mailbox is cleared again so that later tests start empty.
        TestEnv.clear("userb");
    }
}
