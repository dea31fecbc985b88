/*
 * Drives MHAccess as a Java API against the server that TestEnv provides, with userb's profile
 * from TestEnv. One MHAccess instance logs in once with initUser, then submits, lists, retrieves
 * and deletes through that session before endSession. Mailbox state carries from call to call, so
 * the order of the steps matters. A second test checks changePwd, including a restore so later
 * tests can still log in.
 */
package com.sydatro.mhx.util;

import static org.junit.jupiter.api.Assertions.*;

import com.sydatro.base.Response;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** B14, the Java API of MHAccess, and B9's MHAccess.changePwd, against the mhub stand-in (TestEnv). */
class MHAccessApiTest {

    @Test
    void b14JavaApi() throws Exception {
        TestEnv.clear("userb");
        TestEnv.file("userb", "note.txt", "sent through the API\n");
        MHAccess m = new MHAccess();
        assertTrue(m.initUser(TestEnv.profile("userb").toString()));
        for (String subj : new String[] {"one", "two"})
            assertTrue(m.submitMsg(TestEnv.props("cont_type", "F", "filename", "note.txt", "recip_id", "userb", "subj", subj)).isOk());
        Response r = m.submitMsg(TestEnv.props("cont_type", "F", "filename", "note.txt", "recip_id", "nobody"));
        assertFalse(r.isOk());
        // A failed submit reports the error as a single status line, and getLastError gives the
        // same code and message joined by a bar.
        assertEquals(List.of("requestStatus=-1|ErrorCode=1010|ErrorMsg=Unknown recipient nobody"), r.getMsgList());
        assertEquals("1010|Unknown recipient nobody", m.getLastError());

        r = m.listMsg(TestEnv.props("subj", "two"));
        assertTrue(r.isOk());
        assertEquals("two", ((Map) ((List) r.getReturnObj()).get(0)).get("subj"));
        r = m.retrieveMsg(TestEnv.props("filename", "api.txt", "loc", "I", "split", "Y"));
        assertTrue(r.isOk());
        assertEquals(2, ((List) r.getReturnObj()).size());
        // With split=Y each message gets its own numbered file, so the second of the two API
        // submissions lands in api.txt.2.
        assertEquals("sent through the API\n", Files.readString(TestEnv.dir("userb").resolve("api.txt.2")));
        r = m.retrieveMsg(TestEnv.props("filename", "api.txt", "loc", "I"));
        assertTrue(r.isOk());
        // An empty mailbox still answers isOk; the return list's first map carries NO_MSG_ERROR
        // under MAILBOX_MSG.
        assertEquals(MHAccess.NO_MSG_ERROR, ((Map) ((List) r.getReturnObj()).get(0)).get(MHAccess.MAILBOX_MSG));
        assertTrue(m.submitMsg(TestEnv.props("cont_type", "B", "filename", "note.txt", "recip_id", "userb")).isOk());
        r = m.deleteMsg(TestEnv.props("cont_type", "B"));
        assertTrue(r.isOk());
        // The earlier retrieve emptied the mailbox, so deleting the one binary message leaves
        // nothing.
        assertTrue(TestEnv.messages("userb").isEmpty());

        assertTrue(m.validateUser("usera"));
        assertFalse(m.validateUser("nobody"));
        assertEquals("CMS0001", m.validateSender("usera@example.com"));
        assertNull(m.validateSender("nobody@example.com"));
        m.endSession();
        // A ResponsePath inside a missing directory makes initUser fail.
        assertFalse(new MHAccess().initUser(TestEnv.profile("userb", "nodir.pro", "ResponsePath", "nodir/response.txt").toString()));
    }

    @Test
    void b9ChangePwd() throws Exception {
        String pro = TestEnv.profile("userp").toString();
        assertTrue(new MHAccess().changePwd(pro, "viaApiP"));
        // The profile keeps the encrypted password, while the server's users.txt records the plain
        // one.
        assertEquals(TestEnv.encrypt("viaApiP"), TestEnv.load(TestEnv.profile("userp")).getProperty("Password"));
        assertTrue(Files.readString(TestEnv.server().dataDir().resolveSibling("users.txt")).contains("userp|viaApiP|"));
        // Puts userp's original password back so the other tests can still log in with it.
        assertTrue(new MHAccess().changePwd(pro, TestEnv.password("userp")));
        String wrong = TestEnv.profile("userp", "wrong.pro", "Password", TestEnv.encrypt("wrong")).toString();
        // A profile whose current password is wrong, like one whose response directory is missing,
        // makes changePwd return false.
        assertFalse(new MHAccess().changePwd(wrong, "x"));
        assertFalse(new MHAccess().changePwd(TestEnv.profile("userp", "nodir.pro", "ResponsePath", "nodir/response.txt").toString(), "x"));
    }
}
