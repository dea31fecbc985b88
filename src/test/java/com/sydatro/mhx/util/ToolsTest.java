package com.sydatro.mhx.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sydatro.thb.util.EdiUtil;
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line tools T1, T2, T5-T8 and T11, each through its main. */
class ToolsTest {
    @TempDir Path dir;

    @Test void setPasswordChangesTheProfilePassword() throws Exception {
        TestEnv.home();
        assertTrue(out(() -> SetPassword.main(new String[]{"USERA", "secretA", "other"})).contains("Password updated"));
        assertEquals("other", TestEnv.pwd(TestEnv.profile("usera")));
        assertTrue(out(() -> SetPassword.main(new String[]{"usera", "wrong", "x"})).contains("did not match"));
        SetPassword.main(new String[]{"usera", "other", "secretA"});
        assertEquals("secretA", TestEnv.pwd(TestEnv.profile("usera")));
        Files.deleteIfExists(Path.of("nul"));
    }

    @Test void setNewPasswordStoresNewPassword() throws Exception {
        String old = Files.readString(TestEnv.profile("userp"));
        try {
            assertTrue(out(() -> SetNewPassword.main(new String[]{"userp", "secretP", "renewP"})).contains("NewPassword is set"));
            assertEquals(TestEnv.encrypt("renewP"), TestEnv.load(TestEnv.profile("userp")).getProperty("NewPassword"));
        } finally {
            Files.writeString(TestEnv.profile("userp"), old);
        }
    }

    @Test void setDefProfileSetsActiveProfile() throws Exception {
        String ini = TestEnv.home().resolve("mhx.ini").toString();
        SetDefProfile.main(new String[]{TestEnv.profile("userb").toString()});
        assertEquals(TestEnv.profile("userb").toString(), TestEnv.load(Path.of(ini)).getProperty("ActiveProfile"));
        SetDefProfile.main(new String[]{TestEnv.profile("usera").toString()});
    }

    static String out(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try { r.run(); } finally { System.setOut(old); }
        return b.toString();
    }

    @Test void messageDigestGeneratorPrintsSha256() throws Exception {
        Path f = Files.writeString(dir.resolve("m.txt"), "hello mhub");
        String hex = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f)));
        assertTrue(out(() -> MessageDigestGenerator.main(new String[]{f.toString()})).contains("The Message Digest is :" + hex));
    }

    @Test void fileAppendCopiesThenAppendsWithNewLine() throws Exception {
        String a = Files.writeString(dir.resolve("a"), "one").toString(), b = Files.writeString(dir.resolve("b"), "two").toString();
        String t = dir.resolve("t").toString();
        FileAppend.main(new String[]{a, t});
        FileAppend.main(new String[]{b, t, "A", "Y"});
        FileAppend.main(new String[]{dir.resolve("none").toString(), t, "A", "Y"}); // no source: the target stays
        assertEquals("one" + System.lineSeparator() + "two", Files.readString(Path.of(t)));
    }

    @Test void migrateProfileBacksUpAndMigrates() throws Exception {
        Path p = Files.writeString(dir.resolve("u.pro"), "UserID=u\nPROGLOGFILE=x\nSecurityProvider=y\nTransportDriver=com.sydatro.mhx.util.FTPTransporter\n");
        TestEnv.java(dir.resolve("out.txt"), dir, Map.of(), "com.sydatro.mhx.util.MigrateProfile", "-verbose-off", "u.pro");
        assertTrue(Files.readString(dir.resolve("migrate-profile.log")).contains("Migrated 1 profiles"));
        String m = Files.readString(p);
        assertTrue(m.contains("TransportDriver=com.sydatro.mhx.util.JSFTPTransporter") && m.contains("Verbose=false"), m);
        assertFalse(m.contains("PROGLOGFILE") || m.contains("SecurityProvider"), m);
        try (var s = Files.list(dir)) { assertTrue(s.anyMatch(f -> f.getFileName().toString().matches("u\\.pro\\.\\d{8}"))); }
    }

    @Test void ediUtilValidatesSplitsAndExtracts() throws Exception {
        Path f = Files.writeString(dir.resolve("in.edi"), "UNA:+.? '\nUNB+UNOA:2+SND:ZZ+RCP1:ZZ+200101:1200+R1++ORDERS'\nUNH+1+ORDERS:D:96A:UN'\nUNT+2+1'\nUNZ+1+R1'\n"
            + "UNB+UNOA:2+SND:ZZ+RCP2:ZZ+200101:1201+R2++INVOIC'\nUNH+1+INVOIC:D:96A:UN'\nUNT+2+1'\nUNZ+1+R2'\n");
        Path o = Files.createDirectory(dir.resolve("out"));
        String s = out(() -> EdiUtil.main(new String[]{f.toString(), o.toString(), "ZZ", "ZZ", "ZZ", "Y"}));
        assertTrue(s.contains("Msg Count : 2") && s.contains("split is ok") && s.contains("ext is ok") && s.contains("rec [RCP1]"), s);
        assertTrue(Files.readString(o.resolve("in.edi.line-removed.002")).startsWith("UNB+UNOA:2+SND:ZZ+RCP2:ZZ"));
        Path one = Files.writeString(dir.resolve("one.edi"), "UNA:+.? '" // over 500 bytes on one line: validated as it is
            + "UNB+UNOA:2+SND:ZZ+RCP1:ZZ+200101:1200+R1++ORDERS'UNH+1+ORDERS:D:96A:UN'UNT+2+1'UNZ+1+R1'".repeat(6));
        s = out(() -> EdiUtil.main(new String[]{one.toString(), o.toString(), "ZZ", "ZZ", "ZZ", "Y"}));
        assertTrue(s.contains("split is ok") && Files.exists(o.resolve("one.edi.006")), s);
        Path wrap = Files.writeString(dir.resolve("wrap.edi"), "UNB+UNOA:2+SND:ZZ+RCP1:ZZ+200101:1200+R1++ORDERS'UNH+1+ORD\nERS:D:96A:UN'UNT+2+1'UNZ+1+R1'");
        s = out(() -> EdiUtil.main(new String[]{wrap.toString(), o.toString(), "ZZ", "ZZ", "ZZ", "N"})); // a line break kept in the file
        assertTrue(s.contains("Msg Count : 1") && Files.readString(o.resolve("wrap.edi.001")).endsWith("UNZ+1+R1'"), s);
        Path bad = Files.writeString(dir.resolve("bad.edi"), "UNB+UNOA:2+SND:ZZ+RCP1:ZZ+200101:1200+R1++ORDERS'UNH+1+ORDERS:D:96A:UN'");
        s = out(() -> EdiUtil.main(new String[]{bad.toString(), o.toString(), "ZZ", "ZZ", "ZZ", "N"}));
        assertTrue(s.contains("validate is not ok, error  Input File Contains Error") && !s.contains("File to be split"), s);
    }
}
