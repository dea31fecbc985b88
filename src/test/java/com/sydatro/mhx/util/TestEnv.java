package com.sydatro.mhx.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import stubs.MhubStandIn;

/**
 * The shared test set-up, made once per JVM: Mhx_home target/mhxhome (a copy of home/ with a new key.txt,
 * as src/test/resources/.../mhx.properties names it), the mhub stand-in on free loopback ports with the users
 * usera, userb (SFTP), userc (FTP) and userp (for password changes), and a profile per user in
 * target/work/&lt;user&gt;/&lt;user&gt;.pro (its WorkingDir; script.txt, response.txt, status.txt, history.txt, trace.txt
 * there). mhx.ini gets ActiveProfile=usera's profile and Profile&lt;user&gt; entries.
 */
public final class TestEnv {
    /**
     * Same order as the lines of users.txt. setUp makes one profile per entry.
     */
    public static final String[] USERS = {"usera", "userb", "userc", "userp"};
    /**
     * The JVM's working folder. All paths and the child JVMs' classpath are resolved from it.
     */
    static final Path BASE = Paths.get("").toAbsolutePath();
    private static final Path HOME = BASE.resolve("target/mhxhome");
    private static final Path WORK = BASE.resolve("target/work");
    private static MhubStandIn server;

    private TestEnv() {
    }

    /** The stand-in, started on first use. */
    public static synchronized MhubStandIn server() {
        if (server == null) {
            try {
                setUp();
            } catch (Exception e) {
                throw new IllegalStateException("test set-up failed", e);
            }
        }
        return server;
    }

    private static void setUp() throws Exception {
        System.setProperty("mhx.tonull", "false"); // MHAccess would write a file "nul" into the current folder
        delete(WORK);
        copy(BASE.resolve("home"), HOME); // over what other tests may have put there already
        // A new 24-byte key per JVM, so every encrypted password must be made after this by
        // encrypt().
        byte[] key = new byte[24];
        new SecureRandom().nextBytes(key);
        Files.writeString(HOME.resolve("key.txt"), Base64.getEncoder().encodeToString(key) + "\n");
        Path standin = WORK.resolve("standin");
        Files.createDirectories(standin);
        // Column order is given by the header line. The password column must equal password(u).
        Files.write(standin.resolve("users.txt"), List.of(
                "# id|password|e-mail|CMS id|certificate DN|certificate password|file server",
                "usera|secretA|usera@example.com|CMS0001|CN=User A,O=Example,C=DE|certA|sftp",
                "userb|secretB|userb@example.com|CMS0002|CN=User B,O=Example,C=DE|certB|sftp",
                "userc|secretC|userc@example.com|CMS0003|CN=User C,O=Example,C=DE|certC|ftp",
                "userp|secretP|userp@example.com|CMS0004|CN=User P,O=Example,C=DE|certP|sftp"));
        Files.write(standin.resolve("standin.properties"), List.of("mhxHome=" + HOME, "httpPort=0", "sftpPort=0",
                "ftpPort=0", "users=users.txt", "data=data"));
        server = MhubStandIn.start(standin.resolve("standin.properties").toString());
        Properties ini = load(HOME.resolve("mhx.ini"));
        for (String u : USERS) {
            Path dir = Files.createDirectories(WORK.resolve(u));
            // Each profile starts from HOME's mhxgui.pro and changes only the keys set below.
            Properties pro = load(HOME.resolve("mhxgui.pro"));
            pro.setProperty("UserID", u);
            pro.setProperty("Password", encrypt(password(u)));
            pro.setProperty("ServerIP", server.host() + ":" + server.httpPort());
            pro.setProperty("WorkingDir", dir.toString());
            pro.setProperty("HostIP", server.host());
            pro.setProperty("HostPort", String.valueOf(server.sftpPort()));
            // Only userc has ftp in users.txt, so only its profile gets the FTP transporter and
            // credentials.
            if (u.equals("userc")) {
                pro.setProperty("TransportDriver", "com.sydatro.mhx.util.FTPTransporter");
                pro.setProperty("FTPUserID", u);
                pro.setProperty("FTPPassword", encrypt(password(u)));
            }
            store(pro, profile(u));
            ini.setProperty("Profile" + u, profile(u).toString());
        }
        ini.setProperty("ActiveProfile", profile("usera").toString());
        store(ini, HOME.resolve("mhx.ini"));
    }

    /** The test Mhx_home (target/mhxhome). */
    public static Path home() {
        server();
        return HOME;
    }

    /** The first password of a test user. */
    public static String password(String user) {
        // "usera" gives "secretA": the characters after the first four, upper-cased, matching
        // users.txt.
        return "secret" + user.substring(4).toUpperCase();
    }

    /** The working folder of a user (WorkingDir of the user's profile). */
    public static Path dir(String user) {
        // Calls server() so the folder exists before it is used.
        server();
        return WORK.resolve(user);
    }

    /** The profile of a user. */
    public static Path profile(String user) {
        // Only builds the path and does not start set-up.
        return WORK.resolve(user).resolve(user + ".pro");
    }

    /** Writes a copy of the user's profile as name (in the user's folder) with the given key, value pairs changed. */
    public static Path profile(String user, String name, String... keyValues) throws IOException {
        Properties pro = load(profile(user));
        // Pairs are applied in order, so a later key overrides an earlier one.
        for (int i = 0; i < keyValues.length; i += 2)
            pro.setProperty(keyValues[i], keyValues[i + 1]);
        Path p = dir(user).resolve(name);
        store(pro, p);
        return p;
    }

    /** Writes the lines as the user's input script (script.txt). */
    public static Path script(String user, String... lines) throws IOException {
        return Files.write(dir(user).resolve("script.txt"), List.of(lines));
    }

    /** Writes a file in the user's folder. */
    public static Path file(String user, String name, String content) throws IOException {
        return Files.writeString(dir(user).resolve(name), content, StandardCharsets.ISO_8859_1);
    }

    /** Encrypts as the profile stores passwords (Encode with the test key.txt). */
    public static String encrypt(String text) {
        // Does not start set-up. Call it only after server() has run, because setUp writes the
        // key.txt read here.
        return new Encode(null, HOME.resolve("key.txt").toString()).encrypt(text);
    }

    /** Decrypts the Password of a profile. */
    public static String pwd(Path pro) throws IOException {
        return new Encode(null, HOME.resolve("key.txt").toString()).decrypt(load(pro).getProperty("Password"));
    }

    /**
     * Runs a main class as its users start it (own JVM in the folder cwd, env added to its environment, the native
     * stand-ins of target/native on its library path, no input, its output into out), waits, returns the exit code.
     */
    public static int java(Path out, Path cwd, Map<String, String> env, String mainClass, String... args) throws Exception {
        server();
        // Test classes first, then main classes, then the dependency classpath listed in
        // target/classpath.txt.
        String cp = BASE.resolve("target/test-classes") + File.pathSeparator + BASE.resolve("target/classes")
                + File.pathSeparator + Files.readString(BASE.resolve("target/classpath.txt")).trim();
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmhx.tonull=false", "-Djava.library.path=" + BASE.resolve("target/native"), "-cp", cp, mainClass));
        cmd.addAll(List.of(args));
        // Errors are merged into out. Input comes from /dev/null, so a tool that prompts sees end
        // of input instead of waiting.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(cwd.toFile()).redirectErrorStream(true)
                .redirectOutput(out.toFile()).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        pb.environment().putAll(env);
        Process p = pb.start();
        // After 120 s the child is killed and the calling test fails.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not end");
        }
        return p.exitValue();
    }

    /** Runs MHAccess -p with the user's profile (or the given profile); the result holds exit code, response and status. */
    public static Result run(String user, Path... profile) throws Exception {
        Path pro = profile.length > 0 ? profile[0] : profile(user);
        // MHAccess runs in BASE, with its console output in out.txt in the user's folder.
        int rc = java(dir(user).resolve("out.txt"), BASE, Map.of(), "com.sydatro.mhx.util.MHAccess", "-p", pro.toString());
        return new Result(rc, read(dir(user).resolve("response.txt")), read(dir(user).resolve("status.txt")));
    }

    /** An MHAccess run: exit code, the lines of the response and the status file. */
    public static final class Result {
        public final int exit;
        public final List<String> response, status;

        Result(int exit, List<String> response, List<String> status) {
            this.exit = exit;
            this.response = response;
            this.status = status;
        }

        /** The response lines (without RES:) that start with the given text. */
        public List<String> res(String start) {
            List<String> l = new ArrayList<>();
            for (String s : response)
                if (s.startsWith("RES:" + start))
                    l.add(s.substring(4));
            return l;
        }

        @Override
        public String toString() {
            return "exit " + exit + ", status " + status + ", response:\n" + String.join("\n", response);
        }
    }

    public static List<String> read(Path p) throws IOException {
        // A missing file gives an empty list, not an exception.
        return Files.exists(p) ? Files.readAllLines(p, StandardCharsets.ISO_8859_1) : List.of();
    }

    /** The messages in a user's mailbox at the stand-in. */
    public static List<Properties> messages(String user) throws IOException {
        return server().messages(user);
    }

    /** Empties the users' mailboxes at the stand-in. */
    public static void clear(String... users) throws IOException {
        for (String u : users)
            server().clear(u);
    }

    /** Properties from key, value pairs: the script fields of an API call. */
    static Properties props(String... kv) {
        Properties p = new Properties();
        for (int i = 0; i < kv.length; i += 2)
            p.setProperty(kv[i], kv[i + 1]);
        return p;
    }

    static Properties load(Path p) throws IOException {
        Properties pro = new Properties();
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.ISO_8859_1)) {
            pro.load(r);
        }
        return pro;
    }

    static void store(Properties pro, Path p) throws IOException {
        try (Writer w = Files.newBufferedWriter(p, StandardCharsets.ISO_8859_1)) {
            pro.store(w, null);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (var w = Files.walk(from)) {
            // Walk order puts folders before their contents. Existing folders are skipped, files
            // are always overwritten, and files in HOME that are not in home/ are kept.
            for (Path p : w.toList())
                if (!Files.isDirectory(p) || !Files.exists(to.resolve(from.relativize(p).toString())))
                    Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(Path p) throws IOException {
        if (Files.exists(p))
            try (var w = Files.walk(p)) {
                // Reverse order deletes children before their folder.
                for (Path f : w.sorted(Comparator.reverseOrder()).toList())
                    Files.delete(f);
            }
    }
}
