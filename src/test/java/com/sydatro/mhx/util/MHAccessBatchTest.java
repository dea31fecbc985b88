/*
 * Runs MHAccess in batch mode through TestEnv.run: a command script is written for a user, the
 * run's exit code, response lines and status fields are checked, and the server's mailboxes are
 * read back through TestEnv.messages and payload. The tests cover login, sending by user, nickname
 * and distribution list, zipped transfers with attachments, EDIFACT and X12 routing, retrieve
 * options, filtered list and delete, password change, recovery after an interrupted run, and an
 * FTP-based user. Mailboxes are shared across runs, so most tests clear them first or start with
 * send.
 */
package com.sydatro.mhx.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The batch jobs B1-B10 and B13 through MHAccess -p, against the mhub stand-in (TestEnv). */
class MHAccessBatchTest {

    /**
     * Reads a delivered message's body from the server data directory at
     * mbox/<user>/<msgId>/<payload>, using the msgId and payload properties of the stored message.
     */
    static String payload(String user, Properties m) throws Exception {
        return Files.readString(TestEnv.server().dataDir().resolve("mbox/" + user + "/" + m.getProperty("msgId") + "/" + m.getProperty("payload")));
    }

    @Test
    void b1LoginLogoutAndWrongPassword() throws Exception {
        TestEnv.script("usera", "Command=Login");
        TestEnv.Result r = TestEnv.run("usera");
        assertEquals(0, r.exit, r.toString());
        // Exactly one successful login answer is expected, and the second-to-last response line is
        // a Logout command the run adds after the script.
        assertTrue(r.res("requestStatus=0|sessionId=S").size() == 1 && r.response.get(r.response.size() - 2).equals("CMD:Command=Logout"), r.toString());
        assertEquals(List.of("0"), r.status);
        String trace = String.join("\n", TestEnv.read(TestEnv.dir("usera").resolve("trace.txt")));
        // The trace must not contain the encrypted password in its URL-encoded form.
        assertFalse(trace.contains(java.net.URLEncoder.encode(TestEnv.encrypt(TestEnv.password("usera")), "UTF-8")), "password in the trace");

        Path bad = TestEnv.profile("usera", "bad.pro", "Password", TestEnv.encrypt("wrong"));
        r = TestEnv.run("usera", bad);
        assertEquals(1, r.exit, r.toString());
        assertEquals(List.of("requestStatus=-1|ErrorCode=1001|ErrorMsg=Invalid user id or password"), r.res("requestStatus"));
        assertEquals(List.of("-1", "1001", "Invalid user id or password"), r.status);

        // Binds port 0 to get a free port and closes it at once, so the profile below points at a
        // port where nothing listens.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        r = TestEnv.run("usera", TestEnv.profile("usera", "noserver.pro", "ServerIP", "127.0.0.1:" + closed.getLocalPort()));
        assertEquals(1, r.exit, r.toString());
        // An unreachable server gives status -1 with error code 10, and the run exits with 1.
        assertEquals(List.of("-1", "10"), r.status.subList(0, 2));
        assertTrue(r.res("requestStatus=-1|ErrorCode=10|").size() == 1, r.toString());
    }

    @Test
    void b2SendToUserNicknameAndDistributionList() throws Exception {
        TestEnv.clear("userb", "userc");
        TestEnv.file("usera", "note.txt", "a note\n");
        Files.write(TestEnv.dir("usera").resolve("data.bin"), new byte[] {0, 1, 2, (byte) 255, 13, 10});
        TestEnv.file("usera", "ttable", "bob=userb\ncarol=userc\n");
        TestEnv.file("usera", "team.lfl", "userb,userc\n");
        TestEnv.script("usera",
                "Command=Submit|cont_type=F|filename=note.txt|recip_id=userb|subj=Greeting|cont_id=C001|doc_type=INVOIC|notifn=N",
                "Command=Submit|cont_type=B|filename=data.bin|recip_type=N|Nnfile=ttable|recip_id=bob|subj=Nick",
                "Command=Submit|cont_type=F|filename=note.txt|recip_type=D|distList=team.lfl|subj=List");
        TestEnv.Result r = TestEnv.run("usera");
        assertEquals(0, r.exit, r.toString());
        // Three Submit commands yield four msgId answers: one for the user, one for the nickname,
        // and two for the distribution list's two members.
        assertEquals(4, r.res("requestStatus=0|msgId=M").size(), r.toString());
        List<Properties> b = TestEnv.messages("userb");
        assertEquals(3, b.size());
        Properties m = b.get(0);
        // The size field is the byte count of the payload: "a note\n" is 7 bytes, and data.bin
        // below is 6.
        assertEquals("usera|F|C001|INVOIC|Greeting|N|7", String.join("|", m.getProperty("sender_id"), m.getProperty("cont_type"),
                m.getProperty("cont_id"), m.getProperty("doc_type"), m.getProperty("subj"), m.getProperty("notifn"), m.getProperty("size")));
        assertEquals("a note\n", payload("userb", m));
        assertEquals("Nick|B|6", b.get(1).getProperty("subj") + "|" + b.get(1).getProperty("cont_type") + "|" + b.get(1).getProperty("size"));
        assertEquals("List", TestEnv.messages("userc").get(0).getProperty("subj"));
    }

    @Test
    void b3AndB6ZippedWithAttachments() throws Exception {
        TestEnv.clear("userb");
        TestEnv.file("usera", "order.txt", "the order\n");
        TestEnv.file("usera", "att1.txt", "first attachment\n");
        TestEnv.file("usera", "att2.txt", "second attachment\n");
        // The first Submit zips the order with two attachments, and the second zips it alone. The
        // server stores the unzipped order as the payload and lists the attachment names in the
        // attachments property.
        TestEnv.script("usera",
                "Command=Submit|cont_type=F|filename=order.txt|recip_id=userb|zipfile=order.zip|attachment_files=att1.txt,att2.txt|attachment=true|subj=Zipped",
                "Command=Submit|cont_type=F|filename=order.txt|recip_id=userb|zipfile=plain.zip|subj=Plain");
        assertEquals(0, TestEnv.run("usera").exit);
        Properties m = TestEnv.messages("userb").get(0);
        assertEquals("att1.txt,att2.txt", m.getProperty("attachments"));
        assertEquals("the order\n", payload("userb", m));

        TestEnv.script("userb", "Command=Retrieve|filename=zin.txt|loc=I|split=Y|zipfile=in.zip");
        TestEnv.Result r = TestEnv.run("userb");
        assertEquals(0, r.exit, r.toString());
        Path d = TestEnv.dir("userb");
        // The answer for the first message ends with its file path and the comma-joined paths of
        // its extracted attachments.
        assertTrue(r.res("requestStatus=0|msgId").get(0).endsWith("|path=" + d.resolve("zin.txt.1") + "|attachmentFiles="
                + d.resolve("zin.txt.1.attachments/att1.txt") + "," + d.resolve("zin.txt.1.attachments/att2.txt") + "|"), r.toString());
        assertEquals("the order\n", Files.readString(d.resolve("zin.txt.1")));
        assertEquals("second attachment\n", Files.readString(d.resolve("zin.txt.1.attachments/att2.txt")));
        assertEquals("the order\n", Files.readString(d.resolve("zin.txt.2")));
        // The retrieve removed both messages from the mailbox.
        assertTrue(TestEnv.messages("userb").isEmpty());
    }

    @Test
    void b6ZippedWithoutPayloadExtractionKeepsTheMessageZip() throws Exception {
        Path d = Files.createDirectories(TestEnv.dir("userb").resolve("keep")), z = d.resolve("in.zip");
        java.io.ByteArrayOutputStream msg = new java.io.ByteArrayOutputStream();
        // Builds an inner zip whose payload entry is marked by the comment isPayLoad and which
        // carries one attachment.
        try (java.util.zip.ZipOutputStream in = new java.util.zip.ZipOutputStream(msg)) {
            java.util.zip.ZipEntry p = new java.util.zip.ZipEntry("m.txt");
            p.setComment("isPayLoad");
            in.putNextEntry(p);
            in.write("the order\n".getBytes());
            in.putNextEntry(new java.util.zip.ZipEntry("a.txt"));
            in.write("attachment\n".getBytes());
        }
        // Wraps the inner zip as the single entry of an outer zip marked isZipFile, the shape
        // extractZip is given here.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(z))) {
            java.util.zip.ZipEntry e = new java.util.zip.ZipEntry("m.txt");
            e.setComment("isZipFile");
            out.putNextEntry(e);
            out.write(msg.toByteArray());
        }
        assertTrue(new FileTransferHelper().extractZip(z.toString(), d.toString(), new Properties(), false, true));
        assertEquals("attachment\n", Files.readString(d.resolve("m.txt.attachments/a.txt")));
        // The attachment is written under m.txt.attachments, while m.txt keeps the inner zip's
        // bytes unchanged.
        assertArrayEquals(msg.toByteArray(), Files.readAllBytes(d.resolve("m.txt"))); // the message, still zipped
    }

    @Test
    void b4EdifactSplitPerInterchange() throws Exception {
        TestEnv.clear("userb", "userc");
        TestEnv.file("usera", "team.lfl", "userb,userc\n");
        TestEnv.file("usera", "ttable.01", "bob=userb\n");
        // Three interchanges in one file: the first is addressed to userb, the second to the name
        // team, which team.lfl lists, and the third to bob. The test expects userb to receive all
        // three, and userc to receive the second as well.
        TestEnv.file("usera", "orders.edi", "UNA:+.? 'UNB+UNOA:1+usera:ZZ+userb:ZZ+240101:1200+IC001++ORDERS'UNH+1+ORDERS:D:96A:UN'UNT+2+1'UNZ+1+IC001'"
                + "UNB+UNOA:1+usera:ZZ+team:LL+240101:1201+IC002++INVOIC'UNH+1+INVOIC:D:96A:UN'UNT+2+1'UNZ+1+IC002'"
                + "UNB+UNOA:1+usera:ZZ+bob:01+240101:1202+IC003++DESADV'UNH+1+DESADV:D:96A:UN'UNT+2+1'UNZ+1+IC003'\n");
        TestEnv.script("usera", "Command=Submit|cont_type=E|filename=orders.edi|subj=EDI");
        TestEnv.Result r = TestEnv.run("usera");
        assertEquals(0, r.exit, r.toString());
        List<Properties> b = TestEnv.messages("userb");
        // cont_type=E splits the file into one message per interchange. Each message takes its
        // interchange reference as cont_id and its message type as doc_type.
        assertEquals("IC001 ORDERS,IC002 INVOIC,IC003 DESADV", b.stream().map(p -> p.getProperty("cont_id") + " " + p.getProperty("doc_type"))
                .reduce((x, y) -> x + "," + y).get());
        // The UNA segment at the start of the file stays on the first interchange's payload.
        assertTrue(payload("userb", b.get(0)).startsWith("UNA:+.? 'UNB+UNOA:1+usera:ZZ+userb:ZZ") && payload("userb", b.get(0)).endsWith("UNZ+1+IC001'"));
        assertEquals("IC002", TestEnv.messages("userc").get(0).getProperty("cont_id"));
        // Here team stands in the sender position; the run reports an EDI error in its status
        // instead of sending.
        TestEnv.file("usera", "team.edi", "UNB+UNOA:1+team:LL+userb:ZZ+240101:1203+IC004++ORDERS'UNH+1+ORDERS:D:96A:UN'UNT+2+1'UNZ+1+IC004'\n");
        TestEnv.script("usera", "Command=Submit|cont_type=E|filename=team.edi");
        assertTrue(TestEnv.run("usera").status.contains("Edi Error Msg:Distribution list for sender not allowed")); // not sent
    }

    @Test
    void b5X12ToTheIsaRecipient() throws Exception {
        TestEnv.clear("userb");
        String x12 = "ISA*00*          *00*          *ZZ*usera          *ZZ*userb          *240101*1200*U*00401*000000001*0*P*>~"
                + "GS*PO*usera*userb*20240101*1200*1*X*004010~ST*850*0001~SE*2*0001~GE*1*1~IEA*1*000000001~\n";
        TestEnv.file("usera", "po.x12", x12);
        TestEnv.script("usera", "Command=Submit|cont_type=X|filename=po.x12|subj=X12 order");
        // cont_type=X delivers the X12 file whole and byte for byte to userb, the recipient in its
        // ISA header.
        assertEquals(0, TestEnv.run("usera").exit);
        Properties m = TestEnv.messages("userb").get(0);
        assertEquals("X|usera|X12 order", m.getProperty("cont_type") + "|" + m.getProperty("sender_id") + "|" + m.getProperty("subj"));
        assertEquals(x12, payload("userb", m));
    }

    /** usera sends n files to userb (subjects s1..sn, content ids c1..cn, doc types d1..dn). */
    static void send(int n) throws Exception {
        // Clears userb first, so its mailbox holds exactly these n messages in sending order.
        TestEnv.clear("userb");
        String[] lines = new String[n];
        for (int i = 1; i <= n; i++) {
            TestEnv.file("usera", "m" + i + ".txt", "message " + i + "\n");
            lines[i - 1] = "Command=Submit|cont_type=F|filename=m" + i + ".txt|recip_id=userb|subj=s" + i + "|cont_id=c" + i + "|doc_type=d" + i;
        }
        TestEnv.script("usera", lines);
        assertEquals(0, TestEnv.run("usera").exit);
    }

    @Test
    void b6ReceiveSplitAppendRenameBatchesAndDestroy() throws Exception {
        send(3);
        Path d = TestEnv.dir("userb");
        Files.createDirectories(d.resolve("in"));
        TestEnv.script("userb",
                "Command=Retrieve|filename=all.txt|loc=I|split=N|destroy=N|no_of_msg=2",
                "Command=List|loc=I",
                "Command=Retrieve|filename=one.txt|loc=I|split=Y");
        // one.txt must survive, because split=Y writes numbered files and never the bare name.
        Files.writeString(d.resolve("one.txt"), "kept\n");
        TestEnv.Result r = TestEnv.run("userb");
        assertEquals(0, r.exit, r.toString());
        assertEquals("kept\n", Files.readString(d.resolve("one.txt"))); // split: the files are one.txt.1, ...
        // split=N appends the messages into one file. All three arrive even though no_of_msg=2,
        // and each msgId answer names the same path.
        assertEquals("message 1\nmessage 2\nmessage 3\n", Files.readString(d.resolve("all.txt")));
        assertEquals(3, r.res("requestStatus=0|msgId=M").size(), r.toString());
        assertTrue(r.res("requestStatus=0|msgId=M").stream().allMatch(l -> l.contains("|path=" + d.resolve("all.txt") + "|")), r.toString());
        assertEquals(2, r.res("requestStatus=1|ErrorCode=null|ErrorMsg=null").size(), r.toString()); // List and the second Retrieve
        assertEquals(3, TestEnv.messages("userb").size()); // destroy=N kept them

        // loc=A picks up the three messages already retrieved. renamedownloadfile=sender_id names
        // the files after the sender, and three files come back although no_of_msg=1.
        TestEnv.script("userb", "Command=Retrieve|filename=in|loc=A|split=Y|renamedownloadfile=sender_id|no_of_msg=1");
        // The upper-case UserID still downloads from userb's folder.
        r = TestEnv.run("userb", TestEnv.profile("userb", "upper.pro", "UserID", "UserB")); // downloads from userb's folder
        assertEquals(0, r.exit, r.toString());
        List<String> names = List.of("usera", "usera.1", "usera.2"); // one sender: numbered from 1
        for (int i = 0; i < 3; i++)
            assertEquals("message " + (i + 1) + "\n", Files.readString(d.resolve("in/" + names.get(i))));
        assertTrue(r.res("requestStatus=0|msgId").get(2).contains("|path=" + d.resolve("in/usera.2") + "|"), r.toString());
        assertTrue(TestEnv.messages("userb").isEmpty()); // destroyed after the download
    }

    @Test
    void b7ListAndB8DeleteWithFilters() throws Exception {
        send(3);
        // Expected answers in order: one match for s2, none for c9 (status 1), one deletion for
        // d1, none for the unknown id, then s2 and s3, and finally the Logout line, for seven in
        // all.
        TestEnv.script("userb", "Command=List|subj=s2", "Command=List|cont_id=c9", "Command=Delete|doc_type=d1", "Command=Delete|msg_id=M9999999", "Command=List");
        TestEnv.Result r = TestEnv.run("userb");
        assertEquals(0, r.exit, r.toString());
        List<String> res = r.res("requestStatus");
        res = res.subList(1, res.size()); // after the Login line, the last is the Logout one
        assertEquals(7, res.size(), r.toString());
        assertTrue(res.get(0).contains("|subj=s2|") && res.get(0).contains("|sender_id=usera|"), res.get(0));
        assertEquals("requestStatus=1|ErrorCode=null|ErrorMsg=null", res.get(1));
        assertTrue(res.get(2).startsWith("requestStatus=0|msgId=M"));
        assertEquals("requestStatus=1|ErrorCode=null|ErrorMsg=null", res.get(3));
        assertTrue(res.get(4).contains("subj=s2") && res.get(5).contains("subj=s3"), r.toString());
        // Only the message with doc_type d1 was deleted.
        assertEquals(2, TestEnv.messages("userb").size());
    }

    @Test
    void b9NewPasswordInTheProfile() throws Exception {
        String old = Files.readString(TestEnv.profile("userp"));
        Path pro = TestEnv.profile("userp", "change.pro", "NewPassword", TestEnv.encrypt("renewedP"));
        TestEnv.script("userp", "Command=List");
        assertEquals(0, TestEnv.run("userp", pro).exit);
        Properties p = TestEnv.load(pro);
        // After a run, NewPassword is removed from the profile and its value becomes Password.
        assertNull(p.getProperty("NewPassword"));
        assertEquals(TestEnv.encrypt("renewedP"), p.getProperty("Password"));
        assertEquals(0, TestEnv.run("userp", pro).exit); // logs in with the new password
        assertEquals(1, TestEnv.run("userp").exit);       // not with the old one
        // Restores the original profile file, then changes the server password back through
        // NewPassword so other tests keep working.
        Files.writeString(TestEnv.profile("userp"), old);
        assertEquals(0, TestEnv.run("userp", TestEnv.profile("userp", "back.pro", "Password", TestEnv.encrypt("renewedP"),
                "NewPassword", TestEnv.encrypt(TestEnv.password("userp")))).exit);
    }

    @Test
    void b10RecoveryOfAnInterruptedRetrieveAndSubmit() throws Exception {
        send(2);
        Path d = TestEnv.dir("userb"), key = d.resolve("userb.key"), pro = TestEnv.profile("userb", "rec.pro", "Recovery", "true");
        // This first run retrieves and destroys the first two messages and leaves userb.key in
        // place for the later runs.
        TestEnv.script("userb", "Command=List|loc=I", "Command=Retrieve|filename=rec.txt|loc=I|split=Y", "Command=List|loc=I");
        TestEnv.run("userb"); // leaves the key file
        send(2);
        byte[] good = Files.readAllBytes(key);
        // The broken key makes the run stop after the Retrieve answer with exit 1. Since Recovery
        // is true, sessionid.txt stays behind for the next run.
        Files.writeString(key, "broken key"); // the file server refuses: the run stops after the Retrieve answer
        TestEnv.Result r = TestEnv.run("userb", pro);
        assertEquals(1, r.exit, r.toString());
        assertTrue(Files.exists(d.resolve("sessionid.txt")));
        Files.write(key, good);
        r = TestEnv.run("userb", pro);
        assertEquals(0, r.exit, r.toString());
        assertEquals("message 1\n", Files.readString(d.resolve("rec.txt.1")));
        assertEquals("message 2\n", Files.readString(d.resolve("rec.txt.2")));
        // The third line from the end is the answer to the last List, which finds nothing,
        // followed by the Logout command and its answer.
        assertEquals("RES:requestStatus=1|ErrorCode=null|ErrorMsg=null", r.response.get(r.response.size() - 3), r.toString());
        assertTrue(r.res("requestStatus=-1").isEmpty(), r.toString()); // the failed run's lines are replaced
        assertTrue(TestEnv.messages("userb").isEmpty());
        // A completed recovery run removes sessionid.txt.
        assertFalse(Files.exists(d.resolve("sessionid.txt")));

        // The same recovery, applied to a Submit that failed on usera's broken key. userb's
        // mailbox was emptied above, so the first message there is the late one.
        Path a = TestEnv.dir("usera"), akey = a.resolve("usera.key"), apro = TestEnv.profile("usera", "rec.pro", "Recovery", "true");
        TestEnv.file("usera", "late.txt", "sent on the second try\n");
        TestEnv.script("usera", "Command=Submit|cont_type=F|filename=late.txt|recip_id=userb");
        good = Files.readAllBytes(akey);
        Files.writeString(akey, "broken key");
        assertEquals(1, TestEnv.run("usera", apro).exit);
        Files.write(akey, good);
        assertEquals(0, TestEnv.run("usera", apro).exit);
        assertEquals(List.of("sent on the second try\n"), List.of(payload("userb", TestEnv.messages("userb").get(0))));
    }

    @Test
    void b13FtpTransporter() throws Exception {
        TestEnv.clear("userc");
        TestEnv.file("userc", "ftp.txt", "over ftp\r\nline 2\r\n");
        TestEnv.script("userc", "Command=Submit|cont_type=B|filename=ftp.txt|recip_id=userc|subj=ftp", "Command=Retrieve|filename=got.txt|loc=I|split=Y");
        TestEnv.Result r = TestEnv.run("userc");
        assertEquals(0, r.exit, r.toString());
        // The binary transfer keeps the CRLF line ends exactly as sent.
        assertEquals("over ftp\r\nline 2\r\n", Files.readString(TestEnv.dir("userc").resolve("got.txt.1")));
        // A password with non-ASCII characters is read back from the profile unchanged.
        assertEquals("Gr\u00fc\u00dfe", TestEnv.pwd(TestEnv.profile("userc", "latin1.pro", "Password", TestEnv.encrypt("Gr\u00fc\u00dfe")))); // as the FTP password is read
    }

    @Test
    void submitToAnUnknownRecipientFails() throws Exception {
        TestEnv.file("usera", "note.txt", "a note\n");
        TestEnv.script("usera", "Command=Submit|cont_type=F|filename=note.txt|recip_id=nobody");
        TestEnv.Result r = TestEnv.run("usera");
        assertEquals(1, r.exit);
        // The status fields are the code -1, the error number and the message, and the run exits
        // with 1.
        assertEquals(List.of("-1", "1010", "Unknown recipient nobody"), r.status);
    }
}
