/*
 * Drives the GUI end to end after TestEnv.server() has run. One main window is built once in
 * start(), its menu items are found by component name and clicked, and each screen's fields, combo
 * boxes and buttons are operated through Swing components found by walking the window tree. Clicks
 * go through invokeLater so a modal dialog they open cannot block the test thread, and await polls
 * for the expected window, dialog or file state. answer clicks a dialog button and returns the
 * option pane's message for assertions. closeScreens disposes every window but the main one after
 * each test, and tests that change mhx.ini put back the active profile or the entries they touched
 * in finally blocks.
 */
package com.sydatro.mhx.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;
import javax.swing.*;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The GUI jobs G1-G10 and T12, driven through the screens' own components (needs an X server: xvfb-run). */
class GuiJobsTest {
    /**
     * Scratch folder under target. It is absolute so paths built from it compare equal to those
     * the screens store, as in the profilename check of g1.
     */
    static final Path GUI = Paths.get("target/work/gui").toAbsolutePath();

    /**
     * Runs the task on the event thread and waits for it. Checked exceptions become
     * IllegalStateException so lambdas can be passed. It must not be called from the event thread
     * itself, where invokeAndWait throws an Error.
     */
    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks later on the event thread: the click may open a modal dialog. */
    static void click(AbstractButton b) {
        // doClick on a button that opens a modal dialog returns only when the dialog closes, so
        // waiting for it would hang the test; invokeLater returns at once.
        SwingUtilities.invokeLater(b::doClick);
    }

    static void type(JTextComponent t, String s) {
        // Waits for setText to finish on the event thread, so the text is in place before the next
        // click.
        edt(() -> t.setText(s));
    }

    /**
     * Polls up to 600 times at 100 ms, about a minute. Both null and Boolean.FALSE mean "not yet",
     * so one helper serves lookups and conditions alike; an interrupt stops polling and fails.
     */
    static <T> T await(Supplier<T> s) {
        for (int i = 0; i < 600; i++) {
            T t = s.get();
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // fail throws; its generic return only satisfies the method's type.
        return fail("timed out");
    }

    /**
     * The first showing window of that class; hidden windows that are not yet disposed are
     * skipped.
     */
    static <T extends Window> T win(Class<T> c) {
        return await(() -> {
            for (Window w : Window.getWindows())
                if (c.isInstance(w) && w.isShowing())
                    return c.cast(w);
            return null;
        });
    }

    /**
     * Depth-first with the root first and children in container order, so indexes such as get(0)
     * or get(5) follow the screen's layout order.
     */
    static <T> List<T> all(Component root, Class<T> c) {
        List<T> l = new ArrayList<>();
        if (c.isInstance(root))
            l.add(c.cast(root));
        if (root instanceof Container)
            for (Component k : ((Container) root).getComponents())
                l.addAll(all(k, c));
        return l;
    }

    /** The button with an icon loaded from images/.../icon (null: the first button with an icon). */
    static JButton button(Container w, String icon) {
        // An ImageIcon built from a URL describes itself by that URL, so the suffix picks the
        // image file; with null, the first button that has any icon matches.
        for (JButton b : all(w, JButton.class))
            if (b.getIcon() != null && (icon == null || b.getIcon().toString().endsWith(icon)))
                return b;
        // No match fails with the icon name as the message.
        throw new AssertionError(icon);
    }

    /**
     * The first text area, where the view screens show the file text.
     */
    static String text(Window w) {
        return all(w, JTextArea.class).get(0).getText();
    }

    /** Clicks the button of that text in a showing dialog, returns the dialog's message. */
    static String answer(String text) {
        // Searches every showing JDialog for a button labelled exactly with the text, such as
        // "OK", "Yes" or "No".
        JButton b = await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    for (JButton x : all(w, JButton.class))
                        if (text.equals(x.getText()))
                            return x;
            return null;
        });
        // The option pane is taken before the click. A dialog not built on JOptionPane gives null
        // as its message.
        JOptionPane p = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, b);
        click(b);
        // Waits until the dialog is gone so the next answer call cannot find the same button
        // again.
        await(() -> !b.isShowing());
        return p == null ? null : String.valueOf(p.getMessage());
    }

    /**
     * The main window is the showing JFrame with a menu bar; g1 counts these to check that only
     * one exists.
     */
    static JFrame main() {
        return await(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof JFrame && ((JFrame) f).getJMenuBar() != null && f.isShowing())
                    return (JFrame) f;
            return null;
        });
    }

    /**
     * Finds an item by the key UserInterfaceModule sets as its name; getMenuComponents reaches the
     * items without opening the menu.
     */
    static JMenuItem item(String name) {
        JMenuBar bar = main().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            for (Component c : bar.getMenu(i).getMenuComponents())
                if (name.equals(c.getName()))
                    return (JMenuItem) c;
        throw new AssertionError(name);
    }

    static void load(Path profile) {
        // Called on the event thread, because loadProfile changes menu items and the label.
        edt(() -> UserInterfaceModule.loadProfile(profile.toString()));
    }

    /**
     * Returns the exception text instead of throwing, since the result is used only as a failure
     * message.
     */
    static String log(Path p) {
        try {
            return Files.readString(p);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    static Path iniPath() {
        return TestEnv.home().resolve("mhx.ini");
    }

    static Properties ini() {
        try {
            return TestEnv.load(iniPath());
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void restoreActiveProfile() {
        // Writes usera's profile as the active one; every test that changes the active profile
        // calls this in finally.
        new SetActiveProfile(iniPath().toString(), TestEnv.profile("usera").toString());
    }

    @BeforeAll
    static void start() throws Exception {
        // The main window is built on the event thread once for the whole class, after
        // TestEnv.server() has run and the scratch folder exists.
        TestEnv.server();
        Files.createDirectories(GUI);
        edt(UserInterfaceModule::new);
    }

    @AfterEach
    void closeScreens() {
        // Every other showing window is disposed, so each test starts from the main window alone.
        JFrame m = main();
        edt(() -> {
            for (Window w : Window.getWindows())
                if (w != m && w.isShowing())
                    w.dispose();
        });
    }

    @Test
    void g1CreateProfile() throws Exception {
        Path pro = GUI.resolve("guinew.pro");
        Files.deleteIfExists(pro);
        try {
            // Every password field gets pwNew and every editable empty field GuiNew; the
            // assertions below expect the UserID guinew.
            click(item("createprofilemenu"));
            SetupConfig s = win(SetupConfig.class);
            for (JTextField f : all(s, JTextField.class))
                if (f instanceof JPasswordField)
                    type(f, "pwNew");
                else if (f.isEditable() && f.getText().isEmpty())
                    type(f, "GuiNew");
            // The first icon button of SetupConfig saves, and a file chooser then asks for the
            // target path.
            click(button(s, null));
            JFileChooser fc = await(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && !all(w, JFileChooser.class).isEmpty())
                        return all(w, JFileChooser.class).get(0);
                return null;
            });
            // Selecting and approving on the event thread, as a user would, sets the profile path.
            edt(() -> {
                fc.setSelectedFile(pro.toFile());
                fc.approveSelection();
            });
            answer("Yes"); // make it the active profile
            assertEquals(I18NTemplate.getString("message33"), answer("OK"));
            Properties p = TestEnv.load(pro);
            assertEquals("guinew|" + TestEnv.encrypt("pwNew"), p.getProperty("UserID") + "|" + p.getProperty("Password"));
            // The ini gets a Profile + user id entry and ActiveProfile, both set to the new path.
            assertEquals(pro + "|" + pro, ini().getProperty("Profileguinew") + "|" + ini().getProperty("ActiveProfile"));
            assertTrue(Files.readString(GUI.resolve("Phoenix.pro")).contains("PMM User ID:guinew;"));
            assertEquals(pro.toString(), UserInterfaceModule.profilename);
            assertTrue(item("editprofilemenu").isEnabled());
            // Creating a profile must leave exactly one main window showing.
            assertEquals(1, Arrays.stream(Frame.getFrames())
                    .filter(f -> f.isShowing() && f instanceof JFrame && ((JFrame) f).getJMenuBar() != null).count());
        } finally {
            restoreActiveProfile();
        }
    }

    @Test
    void g1CreateProfileKeepingIniEntry() throws Exception {
        Path pro = GUI.resolve("g1dup.pro");
        Files.deleteIfExists(pro);
        Properties ini = ini();
        // An entry for g1dup already exists before the create, so SetupConfig asks whether to
        // overwrite it; "No" keeps old.pro.
        ini.setProperty("Profileg1dup", "old.pro");
        TestEnv.store(ini, iniPath());
        try {
            click(item("createprofilemenu"));
            SetupConfig s = win(SetupConfig.class);
            for (JTextField f : all(s, JTextField.class))
                if (f.isEditable() && f.getText().isEmpty())
                    type(f, f instanceof JPasswordField ? "pwDup" : "G1dup");
            click(button(s, null));
            JFileChooser fc = await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                    .flatMap(w -> all(w, JFileChooser.class).stream()).findFirst().orElse(null));
            edt(() -> {
                fc.setSelectedFile(pro.toFile());
                fc.approveSelection();
            });
            answer("No"); // keep the user's ini entry
            answer("No"); // not the active profile
            assertEquals(I18NTemplate.getString("message33"), answer("OK"));
            assertEquals("old.pro|g1dup", ini().getProperty("Profileg1dup") + "|" + TestEnv.load(pro).getProperty("UserID"));
        } finally {
            ini = ini();
            ini.remove("Profileg1dup");
            TestEnv.store(ini, iniPath());
        }
    }

    @Test
    void g1SetProfileWithoutAMapField() throws Exception {
        Path pro = TestEnv.profile("usera", "g1set.pro");
        Map<String, String> ht = new java.util.HashMap<>();
        // Every listed key is set to "x"; user and proxyport are absent.
        for (String k : ("encryptpwd serv host proxy appId logpath scripttype respath scriptpath statuspath recoverypath"
                + " ConnectionMode Verbose Recovery Trace sslcertificatepath historypath Proxy workingdir").split(" "))
            ht.put(k, "x");
        new SetProfile(ht, pro.toString(), false); // no user: nothing saved, the profile stays
        assertEquals("usera", TestEnv.load(pro).getProperty("UserID"));
        ht.put("user", "usera"); // no proxyport: the rest is saved
        new SetProfile(ht, pro.toString(), false);
        assertEquals("x", TestEnv.load(pro).getProperty("AppId"));
    }

    @Test
    void g2SelectSetActiveAndDeleteProfile() throws Exception {
        String b = TestEnv.profile("userb").toString();
        Properties ini = ini();
        ini.setProperty("Profileguidel", b);
        TestEnv.store(ini, iniPath());
        try {
            click(item("selectprofilemenu"));
            SelectUser s = win(SelectUser.class);
            edt(() -> all(s, JComboBox.class).get(0).setSelectedItem("userb"));
            click(button(s, "butt_ok.gif"));
            // The selection takes effect on the event thread, so the test waits until profilename
            // holds userb's path.
            await(() -> b.equals(UserInterfaceModule.profilename));
            click(item("activeprofilemenu"));
            answer("OK");
            assertEquals(b, ini().getProperty("ActiveProfile"));
            click(item("deleteprofilemenu")); // the entry of the loaded profile
            DeleteUser d = win(DeleteUser.class);
            edt(() -> all(d, JComboBox.class).get(0).setSelectedItem("guidel"));
            click(button(d, "butt_ok.gif"));
            // Deleting guidel, whose entry points at the loaded profile, clears ActiveProfile,
            // unloads the profile and greys the menus.
            await(() -> !ini().containsKey("Profileguidel"));
            assertNull(ini().getProperty("ActiveProfile"));
            assertNull(UserInterfaceModule.profilename);
            assertFalse(item("editprofilemenu").isEnabled());
        } finally {
            restoreActiveProfile();
        }
    }

    @Test
    void g2NoProfileEntries() throws Exception {
        Properties before = ini(), none = ini();
        // Removes every key starting with "Profile"; ActiveProfile does not start with it and
        // stays.
        none.keySet().removeIf(k -> k.toString().startsWith("Profile"));
        TestEnv.store(none, iniPath());
        try {
            for (String m : new String[] {"selectprofilemenu", "deleteprofilemenu"}) {
                click(item(m));
                JFrame w = m.startsWith("select") ? win(SelectUser.class) : win(DeleteUser.class);
                // Clicked through invokeAndWait, because no dialog is expected; the window must
                // stay open.
                edt(button(w, "butt_ok.gif")::doClick); // nothing to select: nothing happens
                assertTrue(w.isShowing());
                edt(w::dispose);
            }
            // With no entries, neither screen may write to mhx.ini.
            assertEquals(none, ini());
        } finally {
            TestEnv.store(before, iniPath());
        }
    }

    @Test
    void g3ViewAndEditProfile() throws Exception {
        Path pro = TestEnv.profile("usera", "g3.pro");
        load(pro);
        click(item("editprofilemenu"));
        SetupConfig s = win(SetupConfig.class);
        // Fields that show MHX get MHXG3, which the assertion reads back as AppId.
        for (JTextField f : all(s, JTextField.class))
            if (f.getText().equals("MHX"))
                type(f, "MHXG3");
        click(button(s, null));
        answer("No"); // not the active profile
        assertEquals(I18NTemplate.getString("message29"), answer("OK"));
        assertEquals("MHXG3", TestEnv.load(pro).getProperty("AppId"));
        // Profile still yields usera's password, so saving the other fields leaves the password as
        // it was.
        assertEquals(TestEnv.password("usera"), new Profile(pro.toString()).getPassword());
    }

    @Test
    void g3EditMissingProfileOrIniEntry() throws Exception {
        Path gone = TestEnv.dir("usera").resolve("g3gone.pro");
        load(gone);
        click(item("editprofilemenu"));
        // Editing a profile whose file is missing shows message49 with the path, and no
        // SetupConfig opens.
        assertEquals(I18NTemplate.getString("message49") + "\n" + gone, answer("OK"));
        Path pro = TestEnv.profile("usera", "g3n.pro", "UserID", "g3old"), away = GUI.resolve("mhx.ini.g3");
        load(pro);
        try {
            for (String user : new String[] {"g3old", "g3new"}) { // saved without mhx.ini, then a new id without an entry
                click(item("editprofilemenu"));
                SetupConfig s = win(SetupConfig.class);
                // mhx.ini is moved away after SetupConfig opens, so the first save runs without
                // it; it is moved back after that pass, and the second save meets an ini with no
                // g3new entry.
                if (user.equals("g3old"))
                    Files.move(iniPath(), away);
                for (JTextField f : all(s, JTextField.class))
                    if (f.getText().equals("g3old"))
                        type(f, user);
                click(button(s, null));
                answer("No"); // not the active profile
                assertEquals(I18NTemplate.getString("message29"), answer("OK"));
                if (Files.exists(away))
                    Files.move(away, iniPath());
            }
        } finally {
            // Puts the ini back even when an assertion failed mid-loop.
            if (Files.exists(away))
                Files.move(away, iniPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        assertEquals("g3new", TestEnv.load(pro).getProperty("UserID"));
        // Editing the user id creates no ini entry for the new id.
        assertNull(ini().getProperty("Profileg3new"));
    }

    @Test
    void g4ComposeAndOpenRequest() throws Exception {
        load(TestEnv.profile("usera", "g4.pro", "InputScriptPath", "g4script.txt"));
        Path script = TestEnv.dir("usera").resolve("g4script.txt");
        Files.deleteIfExists(script);
        click(item("sendmenu"));
        SendRequest s = win(SendRequest.class);
        List<JTextField> f = all(s, JTextField.class); // file, doc type, content id, attachment, subject, recipient
        type(f.get(0), "note.txt");
        type(f.get(4), "Hello");
        type(f.get(5), "userb");
        click(button(s, "butt_ok.gif"));
        // Waits until the script file exists and the screen has closed.
        await(() -> Files.exists(script) && !s.isShowing());
        Properties p = MHAccessScriptHelper.readMHAccessCommandScript(script.toString());
        // cont_type F and notifn N were not typed, so they come from the screen's defaults.
        assertEquals("Submit|F|note.txt|Hello|userb|N", String.join("|", p.getProperty("Command"),
                p.getProperty("cont_type"), p.getProperty("filename"), p.getProperty("subj"), p.getProperty("recip_id"),
                p.getProperty("notifn")));
        // Opening the script reads Command=Submit and fills a new SendRequest with the same
        // values.
        click(item("openscriptmenu"));
        List<JTextField> g = all(win(SendRequest.class), JTextField.class);
        assertEquals("note.txt|Hello|userb", g.get(0).getText() + "|" + g.get(4).getText() + "|" + g.get(5).getText());
    }

    @Test
    void g4RejectedRequestKeepsScript() throws Exception {
        load(TestEnv.profile("usera", "g4k.pro", "InputScriptPath", "g4kscript.txt"));
        // Each rejected screen must leave this exact script text in place.
        Path script = TestEnv.file("usera", "g4kscript.txt", "Command=List\n");
        for (String m : new String[] {"sendmenu", "listmenu", "deletemenu"}) {
            click(item(m));
            JFrame w = await(() -> Arrays.stream(Window.getWindows()).filter(x -> x.isShowing() && (x instanceof SendRequest
                    || x instanceof ListRequest || x instanceof DeleteRequest)).map(x -> (JFrame) x).findFirst().orElse(null));
            if (w instanceof SendRequest) { // a document type that is too long
                type(all(w, JTextField.class).get(0), "note.txt");
                // A 40-character document type is rejected.
                type(all(w, JTextField.class).get(1), "D".repeat(40));
            } else // a start day without month and year
                edt(() -> all(w, JComboBox.class).stream().filter(c -> "dd".equals(c.getItemAt(0))).findFirst().get()
                        .setSelectedIndex(1));
            click(button(w, "butt_ok.gif"));
            // Confirms the warning; the screen is then disposed by hand.
            answer("OK");
            edt(w::dispose);
            assertEquals("Command=List\n", Files.readString(script), m);
        }
    }

    @Test
    void g5RunScriptAndTestConnection() throws Exception {
        load(TestEnv.profile("usera", "g5.pro", "InputScriptPath", "g5script.txt", "ResponsePath", "g5response.txt"));
        TestEnv.file("usera", "g5script.txt", "Command=List\n");
        click(item("runscriptmenu"));
        assertEquals(I18NTemplate.getString("runsuccessmsg"), answer("OK"));
        // After the success dialog, runScript opens the response view; it begins with the login
        // command and holds the List command and its status.
        String response = text(win(ViewOutputScript.class));
        assertTrue(response.startsWith("CMD:Command=Login") && response.contains("CMD:Command=List\nRES:requestStatus="),
                response);
        // No lock file existed before the run, so runScript's worker deletes the one the run made.
        assertFalse(Files.exists(TestEnv.dir("usera").resolve("usera.lock")));
        click(item("testconnmenu"));
        // The progress window must show before the result dialog.
        win(TestConnectionUI.class);
        assertEquals(I18NTemplate.getString("connsuccessmsg"), answer("OK"));
        // A wrong password leads to TestFailedUI, which shows the server's error 1001 text.
        load(TestEnv.profile("usera", "g5bad.pro", "Password", TestEnv.encrypt("wrong")));
        click(item("testconnmenu"));
        TestFailedUI t = win(TestFailedUI.class);
        assertTrue(all(t, JLabel.class).stream().anyMatch(l -> "1001:Invalid user id or password".equals(l.getText())));
    }

    @Test
    void g6ViewScriptAndResponse() throws Exception {
        load(TestEnv.profile("usera", "g6.pro", "InputScriptPath", "g6script.txt", "ResponsePath", "g6response.txt"));
        TestEnv.file("usera", "g6script.txt", "Command=List|sender_id=userb\n");
        TestEnv.file("usera", "g6response.txt", "CMD:Command=List\nRES:requestStatus=1\n");
        click(item("viewscriptmenu"));
        // The view shows the command through the listcommand key, not as written in the file.
        assertEquals("Command=" + I18NTemplate.getString("listcommand") + "|sender_id=userb",
                text(win(ViewInputScript.class)));
        click(item("viewresponsemenu"));
        assertEquals("CMD:Command=List\nRES:requestStatus=1\n", text(win(ViewOutputScript.class)));
    }

    @Test
    void g7ChangePassword() throws Exception {
        Path pro = TestEnv.profile("userp");
        load(pro);
        // Old, new, old: pass i types pw[i] as the current password and pw[i + 1] twice as the new
        // one.
        String[] pw = {TestEnv.password("userp"), "guiP7new", TestEnv.password("userp")};
        for (int i = 0; i < 2; i++) { // change it, then back
            click(item("changepwdmenu"));
            List<JPasswordField> f = all(win(PasswordChange.class), JPasswordField.class);
            type(f.get(0), pw[i]);
            type(f.get(1), pw[i + 1]);
            type(f.get(2), pw[i + 1]);
            click(button(win(PasswordChange.class), "butt_ok.gif"));
            assertEquals(I18NTemplate.getString("message10"), answer("OK"));
            // The profile must store the new password in its encrypted form.
            assertEquals(TestEnv.encrypt(pw[i + 1]), TestEnv.load(pro).getProperty("Password"));
            TestEnv.script("userp", "Command=Login");
            assertEquals(0, TestEnv.run("userp").exit); // the server takes the new password
        }
    }

    @Test
    void g8DialUpSettings() throws Exception {
        Properties before = ini();
        try {
            click(item("commsmenu"));
            CommsSetup c = await(() -> { // the dialer library may be missing: a warning first
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        for (JButton x : all(w, JButton.class))
                            if ("OK".equals(x.getText()))
                                click(x);
                for (Window w : Window.getWindows())
                    if (w instanceof CommsSetup && w.isShowing())
                        return (CommsSetup) w;
                return null;
            });
            edt(() -> all(c, Checkbox.class).get(0).setState(true)); // RAS
            type(all(c, JTextField.class).get(0), "5550177");
            click(button(c, "butt_ok.gif"));
            // The save is asynchronous, so the test waits until the ini holds both RAS and the
            // number.
            await(() -> "RAS|5550177".equals(ini().getProperty("DialerType") + "|" + ini().getProperty("RASTelephoneNumber")));
        } finally {
            // Only keys that had values before are written back; keys first added by this test
            // stay in the ini.
            Properties ini = ini();
            for (String k : new String[] {"DialerType", "RASTelephoneNumber", "ISPConnectionName"})
                if (before.getProperty(k) != null)
                    ini.setProperty(k, before.getProperty(k));
            TestEnv.store(ini, iniPath());
        }
    }

    /** Selects each topic of the help tree and waits for its page. */
    static void helpPages(HelpGUI h) {
        // Visits leaves from level 2 down, depth first, and waits for each one's page to load.
        JTree tree = all(h, JTree.class).get(0);
        JEditorPane pane = all(h, JEditorPane.class).get(0);
        for (Object o : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration())) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) o;
            if (!n.isLeaf() || n.getLevel() < 2)
                continue;
            Object before = pane.getPage();
            edt(() -> tree.setSelectionPath(new TreePath(n.getPath())));
            // Both conditions are needed: the page must have changed and its text must contain the
            // topic name, so the old page is not taken for the new one.
            await(() -> !pane.getPage().equals(before) && pane.getText().contains(n.toString()));
        }
    }

    @Test
    void g9Help() {
        click(item("helpcontentsmenu"));
        HelpGUI h = win(HelpGUI.class);
        // The help screen opens on the English HelpGUI page.
        assertTrue(all(h, JEditorPane.class).get(0).getPage().toString().endsWith("help/en_US/HelpGUI.html"));
    }

    @Test
    void t12HelpGuiMain() {
        // HelpGUI's own main opens the window, and every topic is then visited.
        HelpGUI.main(new String[0]);
        helpPages(win(HelpGUI.class));
    }

    @Test
    void g10CommandLineSetUp() throws Exception {
        Path pro = GUI.resolve("g10.pro"), out = GUI.resolve("g10-out.txt");
        Files.deleteIfExists(pro);
        // G10 runs in a child JVM started by TestEnv.java; exit code 0 means SetupConfig ended the
        // program after saving, and the output file is shown on failure.
        assertEquals(0, TestEnv.java(out, TestEnv.BASE, Map.of(), G10.class.getName(), "userg10", pro.toString()), () -> log(out));
        assertEquals("userg10|" + TestEnv.encrypt("pw10"), TestEnv.load(pro).getProperty("UserID") + "|"
                + TestEnv.load(pro).getProperty("Password"));
        assertEquals(pro.toString(), ini().getProperty("Profileuserg10"));
        // an existing profile: ErrorFrame, "modify the existing profile"
        assertEquals(0, TestEnv.java(out, TestEnv.BASE, Map.of(), G10.class.getName(), "userg10", pro.toString(), "modify"),
                () -> log(out));
        // The second run, with modify, goes through ErrorFrame and changes AppId to G10.
        assertEquals("G10", TestEnv.load(pro).getProperty("AppId"));
    }

    @Test
    void g10KeepIniEntry() throws Exception {
        Path pro = GUI.resolve("g10dup.pro"), out = GUI.resolve("g10dup-out.txt");
        Files.deleteIfExists(pro);
        Properties ini = ini();
        ini.setProperty("Profileuserg10dup", "old.pro");
        TestEnv.store(ini, iniPath());
        try {
            // "keep" makes G10 answer No to replacing the existing ini entry.
            assertEquals(0, TestEnv.java(out, TestEnv.BASE, Map.of(), G10.class.getName(), "userg10dup", pro.toString(), "keep"),
                    () -> log(out));
            assertEquals("old.pro|userg10dup", ini().getProperty("Profileuserg10dup") + "|" + TestEnv.load(pro).getProperty("UserID"));
        } finally {
            ini = ini();
            ini.remove("Profileuserg10dup");
            TestEnv.store(ini, iniPath());
        }
    }

    /** G10 in its own JVM, as the set-up ends with System.exit: UserInterfaceModule userid profile, then Save. */
    static class G10 {
        public static void main(String[] a) throws Exception {
            // A daemon watchdog exits with 3 after 90 seconds, so a dialog that never appears
            // cannot hang the build; being a daemon, it does not itself keep the JVM alive.
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(90000);
                } catch (InterruptedException e) {
                }
                System.exit(3);
            });
            t.setDaemon(true);
            t.start();
            // With two arguments main opens ErrorFrame if the profile exists, otherwise
            // SetupConfig.
            UserInterfaceModule.main(new String[] {a[0], a[1]});
            if (a.length > 2 && a[2].equals("modify")) {
                ErrorFrame e = win(ErrorFrame.class);
                // The second checkbox picks modifying the existing profile before OK.
                edt(() -> all(e, Checkbox.class).get(1).setState(true));
                click(button(e, "butt_ok.gif"));
            }
            SetupConfig s = win(SetupConfig.class);
            for (JTextField f : all(s, JTextField.class))
                if (f instanceof JPasswordField)
                    type(f, "pw10");
                else if (a.length > 2 && a[2].equals("modify") && f.getText().equals("MHX"))
                    type(f, "G10");
            click(button(s, null));
            if (a.length > 2 && a[2].equals("keep"))
                answer("No"); // keep the user's ini entry
            answer("No"); // not the active profile
            answer("OK"); // then SetupConfig ends the program
            // The main thread waits here for SetupConfig's System.exit; a run that never exits is
            // ended by the watchdog with status 3.
            Thread.sleep(60000);
        }
    }
}
