package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * The stand-in for the mhub server and its file servers, on this machine only.
 * One program plays: mhub over HTTP at the MhubUrlPath of mhx.ini (Login, Logout, Submit, Retrieve, Update,
 * List, Delete, Recover, Validate, ValidateSender, CertInfo, getParam, getRTkey); an SFTP server (Apache MINA
 * SSHD) that takes the key handed out by getRTkey; an FTP server (Apache FtpServer) that takes the mhub
 * password. Both file servers serve the folder data/fs, where each user has home/&lt;user&gt;/upload and
 * home/&lt;user&gt;/download; mailboxes are kept under data/mbox/&lt;user&gt;/&lt;msgId&gt;.
 *
 * Start: java -cp target/classes:target/test-classes:$(cat target/classpath.txt) stubs.MhubStandIn standin.properties
 * Settings (relative paths are taken from the settings file's folder): host (127.0.0.1), httpPort (8080),
 * sftpPort (2222), ftpPort (21), a port 0 takes a free one; mhxHome (folder of mhx.ini and key.txt), urlPath
 * (default MhubUrlPath of mhxHome/mhx.ini), keyFile (default mhxHome/key.txt), users (users.txt), data
 * (standin-data); serverVersion and vcsUrl make Login offer a software update to older clients.
 * Users file, one user a line: id|password|e-mail|CMS id|certificate DN|certificate password|sftp or ftp
 */
public class MhubStandIn {
    static final String FSHOME = "/home/", UPLOAD = "/upload/", DOWNLOAD = "/download/";
    final Properties set = new Properties();
    final Path base, users, data, fs, mbox;
    final Map<String, String[]> userMap = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, List<String[]>> retrSessions = new HashMap<>(); // retr_session -> {user, msgId}
    byte[] desKey;
    KeyPair rsa;
    String urlPath;
    HttpServer http;
    int httpPort, sftpPort, ftpPort, nextId = 1;

    static class Session {
        String id, user;
        boolean open = true;
        List<String> steps = new ArrayList<>(); // counted requests: Submit|Retrieve|List|Delete, "" if failed
        List<String> retrieves = new ArrayList<>();
        Set<Path> zips = new HashSet<>(); // uploaded zips, named by several Submits: removed at Logout
    }

    public static void main(String[] args) throws Exception {
        MhubStandIn s = start(args.length > 0 ? args[0] : "standin.properties");
        System.out.println("mhub stand-in: http://" + s.host() + ":" + s.httpPort + s.urlPath + " sftp " + s.sftpPort
                + " ftp " + s.ftpPort + " data " + s.data);
    }

    /** Starts the stand-in from a settings file. */
    public static MhubStandIn start(String settingsFile) throws Exception {
        return new MhubStandIn(Paths.get(settingsFile).toAbsolutePath());
    }

    MhubStandIn(Path settings) throws Exception {
        if (Files.exists(settings)) try (Reader r = Files.newBufferedReader(settings)) { set.load(r); }
        base = settings.getParent();
        Path home = set.containsKey("mhxHome") ? base.resolve(set.getProperty("mhxHome")) : null;
        urlPath = set.getProperty("urlPath");
        if (urlPath == null && home != null) {
            Properties ini = new Properties();
            try (Reader r = Files.newBufferedReader(home.resolve("mhx.ini"))) { ini.load(r); }
            urlPath = ini.getProperty("MhubUrlPath");
        }
        if (urlPath == null) urlPath = "/mhub/servlet";
        if (urlPath.endsWith("?")) urlPath = urlPath.substring(0, urlPath.length() - 1);
        Path keyFile = set.containsKey("keyFile") ? base.resolve(set.getProperty("keyFile")) : home.resolve("key.txt");
        desKey = Base64.getMimeDecoder().decode(Files.readString(keyFile, StandardCharsets.ISO_8859_1));
        users = base.resolve(set.getProperty("users", "users.txt"));
        data = base.resolve(set.getProperty("data", "standin-data"));
        fs = data.resolve("fs");
        mbox = data.resolve("mbox");
        for (String line : Files.readAllLines(users)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] u = Arrays.copyOf(line.split("\\|", -1), 7);
            u[0] = u[0].trim().toLowerCase();
            userMap.put(u[0], u);
            Files.createDirectories(fs.resolve("home/" + u[0] + "/upload"));
            Files.createDirectories(fs.resolve("home/" + u[0] + "/download"));
            Files.createDirectories(mbox.resolve(u[0]));
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(mbox)) {
            for (Path u : ds) for (Path m : Files.list(u).toList())
                nextId = Math.max(nextId, Integer.parseInt(m.getFileName().toString().substring(1)) + 1);
        }
        rsa = loadOrMakeKey(data.resolve("rsakey.der"));
        startSftp();
        startFtp();
        http = HttpServer.create(new InetSocketAddress(host(), Integer.parseInt(set.getProperty("httpPort", "8080"))), 0);
        http.createContext(urlPath, this::handle);
        http.start();
        httpPort = http.getAddress().getPort();
    }

    public String host() { return set.getProperty("host", "127.0.0.1"); }
    public int httpPort() { return httpPort; }
    public int sftpPort() { return sftpPort; }
    public Path dataDir() { return data; }

    /** Changes a setting while running (serverVersion and vcsUrl are read at each Login). */
    public void setting(String key, String value) { set.setProperty(key, value); }

    /** Empties a user's mailbox and file-server folders. */
    public synchronized void clear(String user) throws IOException {
        for (Path d : List.of(mbox.resolve(user), fs.resolve("home/" + user + "/upload"), fs.resolve("home/" + user + "/download")))
            try (var w = Files.walk(d)) { for (Path p : w.sorted(Comparator.reverseOrder()).toList()) if (!p.equals(d)) Files.delete(p); }
    }

    /** The messages in a user's mailbox, oldest first: each the fields of its meta.properties. */
    public synchronized List<Properties> messages(String user) throws IOException {
        List<Properties> list = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(mbox.resolve(user.toLowerCase()))) {
            for (Path m : ds) list.add(meta(m));
        }
        list.sort(Comparator.comparing(p -> p.getProperty("msgId")));
        return list;
    }

    // ---------------------------------------------------------------- file servers

    KeyPair loadOrMakeKey(Path der) throws Exception {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        if (!Files.exists(der)) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            Files.createDirectories(der.getParent());
            Files.write(der, g.generateKeyPair().getPrivate().getEncoded());
        }
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(der)));
        return new KeyPair(kf.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())), k);
    }

    /** The private key as JSch 0.1.55 reads it: PEM "RSA PRIVATE KEY" (PKCS#1, the inner part of PKCS#8). */
    String pem() {
        byte[] p8 = rsa.getPrivate().getEncoded();
        int[] at = {0};
        derHeader(p8, at);                       // SEQUENCE
        for (int i = 0; i < 2; i++) {            // INTEGER version, AlgorithmIdentifier
            int skip = derHeader(p8, at);
            at[0] += skip;
        }
        int len = derHeader(p8, at);             // OCTET STRING
        byte[] p1 = Arrays.copyOfRange(p8, at[0], at[0] + len);
        return "-----BEGIN RSA PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(p1)
                + "\n-----END RSA PRIVATE KEY-----\n";
    }

    static int derHeader(byte[] b, int[] at) {
        at[0]++;
        int len = b[at[0]++] & 0xff;
        if (len > 0x7f) {
            int n = len & 0x7f;
            len = 0;
            while (n-- > 0) len = (len << 8) | (b[at[0]++] & 0xff);
        }
        return len;
    }

    void startSftp() throws IOException {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost(host());
        sshd.setPort(Integer.parseInt(set.getProperty("sftpPort", "2222")));
        sshd.setKeyPairProvider(KeyPairProvider.wrap(rsa));
        // JSch 0.1.55 knows only ssh-rsa signatures and the older key exchanges
        sshd.setSignatureFactories(new ArrayList<>(BuiltinSignatures.VALUES));
        sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(true, BuiltinDHFactories.VALUES, ServerBuilder.DH2KEX));
        sshd.setPublickeyAuthenticator((user, key, s) -> userMap.containsKey(user) && key.equals(rsa.getPublic()));
        sshd.setPasswordAuthenticator(null);
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(fs));
        sshd.start();
        sftpPort = sshd.getPort();
    }

    void startFtp() throws FtpException {
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress(host());
        lf.setPort(Integer.parseInt(set.getProperty("ftpPort", "21")));
        f.addListener("default", lf.createListener());
        f.setUserManager(new UserManager() {
            public User getUserByName(String name) { return userMap.containsKey(name) ? ftpUser(name) : null; }
            public String[] getAllUserNames() { return userMap.keySet().toArray(new String[0]); }
            public void delete(String name) { }
            public void save(User user) { }
            public boolean doesExist(String name) { return userMap.containsKey(name); }
            public String getAdminName() { return "admin"; }
            public boolean isAdmin(String name) { return false; }
            public User authenticate(Authentication a) throws AuthenticationFailedException {
                if (a instanceof UsernamePasswordAuthentication up) {
                    String[] u = userMap.get(String.valueOf(up.getUsername()).toLowerCase());
                    if (u != null && u[1].equals(up.getPassword())) return ftpUser(u[0]);
                }
                throw new AuthenticationFailedException("wrong user or password");
            }
        });
        f.createServer().start();
        ftpPort = lf.getPort();
        for (var l : f.getListeners().values()) ftpPort = l.getPort();
    }

    BaseUser ftpUser(String name) {
        BaseUser u = new BaseUser();
        u.setName(name);
        u.setHomeDirectory(fs.toString());
        u.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0), new TransferRatePermission(0, 0)));
        return u;
    }

    // ---------------------------------------------------------------- mhub over HTTP

    synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Session s = cookie == null ? null : sessions.get(cookie.replaceAll(".*MHSESSION=([^;]*).*", "$1"));
        if (s != null && !s.open) s = null;
        String cmd = q.getOrDefault("Command", "");
        String out;
        try {
            if (cmd.equals("Login")) {
                s = login(q);
                if (s != null) ex.getResponseHeaders().add("Set-Cookie", "MHSESSION=" + s.id + "; Path=/");
                out = s == null ? err(1001, "Invalid user id or password") : loginLine(s, q);
            } else if (s == null) {
                out = err(1896, "No session: please log in");
            } else {
                out = command(cmd, s, q);
            }
        } catch (Exception e) {
            out = err(1099, "Server error: " + e);
        }
        byte[] b = ("<html><head><title>mhub</title></head>\n<body>\n" + out + "</body>\n</html>\n").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static void parse(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8).trim());
        }
    }

    static String err(int code, String msg) { return "requestStatus=-1|ErrorCode=" + code + "|ErrorMsg=" + msg + "|\n"; }

    static final String NONE = "requestStatus=1|ErrorCode=null|ErrorMsg=null|\n";

    String crypt(String text, int mode) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(desKey, "DESede"));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.ISO_8859_1)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.ISO_8859_1);
    }

    Session login(Map<String, String> q) throws Exception {
        boolean enc = "true".equalsIgnoreCase(q.get("Encrypted"));
        String id = q.getOrDefault("Userid", ""), pw = q.getOrDefault("Password", ""), npw = q.get("NewPassword");
        try {
            if (enc) { id = crypt(id, Cipher.DECRYPT_MODE); pw = crypt(pw, Cipher.DECRYPT_MODE); }
            if (enc && npw != null) npw = crypt(npw, Cipher.DECRYPT_MODE);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
        String[] u = userMap.get(id.trim().toLowerCase());
        if (u == null || !u[1].equals(pw)) return null;
        if (npw != null && !npw.isEmpty()) {
            u[1] = npw;
            saveUsers();
        }
        Session s = new Session();
        s.id = "S" + Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        s.user = u[0];
        sessions.put(s.id, s);
        return s;
    }

    String loginLine(Session s, Map<String, String> q) {
        String line = "requestStatus=0|sessionId=" + s.id + "|";
        String sv = set.getProperty("serverVersion"), cv = q.get("CurrentVersion");
        if (sv != null && cv != null && compareVersions(sv, cv) > 0)
            line += "Info=MHX " + sv + " is available VCSURL:" + set.getProperty("vcsUrl", "http://" + host() + "/vcs/") + "|";
        return line + "\n";
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    void saveUsers() throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(users)) {
            String id = line.split("\\|", -1)[0].trim().toLowerCase();
            lines.add(line.isBlank() || line.startsWith("#") || !userMap.containsKey(id) ? line
                    : String.join("|", Arrays.stream(userMap.get(id)).map(v -> v == null ? "" : v).toList()));
        }
        Files.write(users, lines);
    }

    String command(String cmd, Session s, Map<String, String> q) throws Exception {
        String[] u = userMap.get(s.user);
        switch (cmd) {
            case "Logout":
                s.open = false;
                for (Path z : s.zips) Files.deleteIfExists(z);
                return "requestStatus=0|\n";
            case "Submit": return step(s, cmd, submit(s, q));
            case "Retrieve": return step(s, cmd, retrieve(s, q, select(s.user, q, true)));
            case "List": return step(s, cmd, list(s.user, q));
            case "Delete": return step(s, cmd, delete(s.user, q));
            case "Update": return update(q);
            case "Recover": return recover(s, q);
            case "Validate":
                return userMap.containsKey(q.getOrDefault("Userid", "").toLowerCase())
                        ? "requestStatus=0|Userid=" + q.get("Userid") + "|\n" : err(1011, "Unknown user " + q.get("Userid"));
            case "ValidateSender":
                for (String[] x : userMap.values())
                    if (x[2] != null && x[2].equalsIgnoreCase(q.get("email"))) return "<CMSID>" + x[3] + "</CMSID>\n";
                return err(1012, "Unknown sender " + q.get("email"));
            case "CertInfo":
                String[] c = userMap.get(q.getOrDefault("UserId", "").toLowerCase());
                if (c == null) return err(1011, "Unknown user " + q.get("UserId"));
                return "requestStatus=0|CERT_DN=" + Base64.getEncoder().encodeToString(c[4].getBytes(StandardCharsets.UTF_8))
                        + "|CERT_PWD_ENC=" + crypt(c[5], Cipher.ENCRYPT_MODE) + "|\n";
            case "getParam":
                boolean ftpUser = "ftp".equalsIgnoreCase(u[6]);
                String fsHost = host() + (ftpUser && ftpPort != 21 ? ":" + ftpPort : "");
                return "<FSUSERID>" + s.user + "</FSUSERID><FSUSERHOME>" + FSHOME + "</FSUSERHOME><FSUPLOAD>" + UPLOAD
                        + "</FSUPLOAD><FSDOWNLOAD>" + DOWNLOAD + "</FSDOWNLOAD><FSHOSTNAME>" + fsHost + "</FSHOSTNAME><FSHOSTPORT>"
                        + (ftpUser ? ftpPort : sftpPort) + "</FSHOSTPORT><RSAKEY>" + rsaKey() + "</RSAKEY>\n";
            case "getRTkey": return "<RSAKEY>" + rsaKey() + "</RSAKEY>\n";
            default: return err(1030, "Unknown command " + cmd);
        }
    }

    String rsaKey() { return Base64.getEncoder().encodeToString(pem().getBytes(StandardCharsets.US_ASCII)); }

    /** Counts the requests the client counts for recovery (its session id suffix .n names the n-th). */
    static String step(Session s, String cmd, String answer) {
        s.steps.add(answer.startsWith("requestStatus=-1") ? "" : cmd);
        return answer;
    }

    /** A path the client names on the file server, inside data/fs, and under the given folder of the user. */
    Path fsPath(String remote, String user, String folder) throws IOException {
        Path p = fs.resolve(remote.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(fs.resolve("home").resolve(user).resolve(folder.replace("/", "")))) throw new IOException("not in " + folder + ": " + remote);
        return p;
    }

    String submit(Session s, Map<String, String> q) throws Exception {
        List<String> recips = new ArrayList<>();
        for (String r : q.getOrDefault("recip_id", "").split(",")) {
            if (r.isBlank()) continue;
            if (!userMap.containsKey(r.trim().toLowerCase())) return err(1010, "Unknown recipient " + r.trim());
            recips.add(r.trim().toLowerCase());
        }
        if (recips.isEmpty()) return err(1010, "No recipient");
        String name = Paths.get(q.getOrDefault("filename", "x")).getFileName().toString();
        byte[] payload = null;
        Map<String, byte[]> attachments = new LinkedHashMap<>();
        boolean hasInner = false;
        if (q.containsKey("zipfile")) {
            Path zip = fsPath(q.get("zipfile"), s.user, UPLOAD);
            if (!Files.exists(zip)) return err(1020, "File not found " + q.get("zipfile"));
            s.zips.add(zip);
            try (ZipFile z = new ZipFile(zip.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    byte[] b = z.getInputStream(e).readAllBytes();
                    boolean inner = "isZipFile".equalsIgnoreCase(e.getComment());
                    if (inner) { // a message zip: its entry commented isPayLoad, or the one named, is the message
                        Path t = Files.createTempFile(data, "inner", ".zip");
                        Files.write(t, b);
                        try (ZipFile iz = new ZipFile(t.toFile())) {
                            for (ZipEntry i : Collections.list(iz.entries()))
                                if (payload == null && (e.getName().equals(name) && "isPayLoad".equalsIgnoreCase(i.getComment()) || i.getName().equals(name))) {
                                    payload = iz.getInputStream(i).readAllBytes();
                                    name = i.getName();
                                }
                        } finally {
                            Files.delete(t);
                        }
                    } else if (e.getName().equals(name) && payload == null) {
                        payload = b;
                    } else {
                        attachments.put(e.getName(), b);
                    }
                    hasInner |= inner;
                }
            }
            if (!hasInner) attachments.clear(); // a zip without a message zip holds messages only
        } else {
            String fn = q.getOrDefault("filename", ""); // LocalTransporter (NFSPathForLocalTransport) names a file:// on this machine
            Path f = fn.startsWith("file://") ? Paths.get(fn.substring(7)) : fsPath(fn, s.user, UPLOAD);
            if (!Files.exists(f)) return err(1020, "File not found " + q.get("filename"));
            payload = Files.readAllBytes(f);
            Files.delete(f);
        }
        if (payload == null) return err(1021, "No message " + name + " in " + q.get("zipfile"));
        StringBuilder out = new StringBuilder();
        for (String r : recips) {
            String id = String.format("M%07d", nextId++);
            Path m = Files.createDirectories(mbox.resolve(r).resolve(id));
            Files.write(m.resolve(name), payload);
            for (var a : attachments.entrySet()) Files.write(Files.createDirectories(m.resolve("att")).resolve(a.getKey()), a.getValue());
            Properties p = new Properties();
            p.setProperty("msgId", id);
            p.setProperty("sender_id", q.getOrDefault("sender_id", s.user));
            p.setProperty("recip_id", r);
            for (String k : new String[] {"cont_type", "cont_id", "doc_type", "subj", "notifn", "enc_type"})
                if (q.get(k) != null && !q.get(k).isEmpty()) p.setProperty(k, q.get(k));
            p.setProperty("mail_type", "1");
            p.setProperty("size", String.valueOf(payload.length));
            p.setProperty("subm_dt", new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()));
            p.setProperty("payload", name);
            p.setProperty("attachments", String.join(",", attachments.keySet()));
            saveMeta(m, p);
            out.append("requestStatus=0|msgId=").append(id).append("|recip_id=").append(r).append("|\n");
        }
        return out.toString();
    }

    static Properties meta(Path m) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(m.resolve("meta.properties"))) { p.load(r); }
        return p;
    }

    static void saveMeta(Path m, Properties p) throws IOException {
        try (Writer w = Files.newBufferedWriter(m.resolve("meta.properties"))) { p.store(w, "mhub message"); }
    }

    /** The messages of the user that match the request's filters, in msgId order (sor=D: newest first). */
    List<Properties> select(String user, Map<String, String> q, boolean retrieve) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
        List<Properties> list = new ArrayList<>();
        for (Properties p : messages(user)) {
            boolean ok = true;
            for (String k : new String[] {"sender_id", "recip_id", "cont_type", "doc_type", "mail_type", "cont_id", "subj"})
                if (q.get(k) != null && !q.get(k).isEmpty() && !q.get(k).equalsIgnoreCase(p.getProperty(k, ""))) ok = false;
            if (q.get("msg_id") != null && !q.get("msg_id").isEmpty() && !q.get("msg_id").equals(p.getProperty("msgId"))) ok = false;
            Date d = df.parse(p.getProperty("subm_dt"));
            if (q.get("start_date") != null && !q.get("start_date").isEmpty() && d.before(df.parse(q.get("start_date")))) ok = false;
            if (q.get("end_date") != null && !q.get("end_date").isEmpty() && d.after(df.parse(q.get("end_date")))) ok = false;
            if ("I".equalsIgnoreCase(q.get("loc")) && p.containsKey("retr_session")) ok = false;
            if (retrieve && q.get("retr_session_id") != null && q.get("retr_session_id").equals(p.getProperty("login_session"))) ok = false;
            if (ok) list.add(p);
        }
        if ("D".equalsIgnoreCase(q.get("sor"))) Collections.reverse(list);
        return list;
    }

    String list(String user, Map<String, String> q) throws Exception {
        StringBuilder out = new StringBuilder();
        for (Properties p : select(user, q, false)) out.append("requestStatus=0|").append(fields(p)).append("\n");
        return out.length() == 0 ? NONE : out.toString();
    }

    static String fields(Properties p) {
        StringBuilder b = new StringBuilder("msgId=" + p.getProperty("msgId") + "|");
        for (String k : new String[] {"mail_type", "sender_id", "recip_id", "cont_type", "cont_id", "doc_type", "subj", "notifn", "size", "subm_dt", "fetched_dt"})
            if (p.getProperty(k) != null) b.append(k).append('=').append(p.getProperty(k)).append('|');
        for (String[] k : new String[][] {{"SubmDate", "subm_dt"}, {"DeliveryDate", "fetched_dt"}, {"Size", "size"}}) // as Script's Unix/MVS conversions read them
            if (p.getProperty(k[1]) != null) b.append(k[0]).append('=').append(p.getProperty(k[1])).append('|');
        return b.toString();
    }

    String delete(String user, Map<String, String> q) throws Exception {
        StringBuilder out = new StringBuilder();
        for (Properties p : select(user, q, false)) {
            removeMessage(user, p.getProperty("msgId"));
            out.append("requestStatus=0|msgId=").append(p.getProperty("msgId")).append("|\n");
        }
        return out.length() == 0 ? NONE : out.toString();
    }

    void removeMessage(String user, String msgId) throws IOException {
        Path m = mbox.resolve(user).resolve(msgId);
        if (!Files.exists(m)) return;
        try (var w = Files.walk(m)) { for (Path p : w.sorted(Comparator.reverseOrder()).toList()) Files.delete(p); }
    }

    /** Puts the messages in the user's download folder (or zip) and answers one line for each. */
    String retrieve(Session s, Map<String, String> q, List<Properties> msgs) throws Exception {
        int max = q.containsKey("no_of_msg") ? Integer.parseInt(q.get("no_of_msg")) : Integer.MAX_VALUE;
        if (msgs.size() > max) msgs = msgs.subList(0, max);
        if (msgs.isEmpty()) return NONE;
        String rs = "R" + s.id.substring(1, 7) + (nextId++);
        List<String[]> fetched = new ArrayList<>();
        boolean split = !"N".equalsIgnoreCase(q.get("split"));
        Path dl = fs.resolve("home/" + s.user + "/download");
        ZipOutputStream zip = q.containsKey("zipfile") ? new ZipOutputStream(Files.newOutputStream(fsPath(q.get("zipfile"), s.user, DOWNLOAD))) : null;
        if (zip != null && !split) zip.putNextEntry(new ZipEntry(Paths.get(q.getOrDefault("filename", "download")).getFileName().toString()));
        StringBuilder out = new StringBuilder();
        for (Properties p : msgs) {
            Path m = mbox.resolve(s.user).resolve(p.getProperty("msgId"));
            byte[] payload = Files.readAllBytes(m.resolve(p.getProperty("payload")));
            String name = p.getProperty("msgId") + "." + p.getProperty("payload");
            List<String> atts = p.getProperty("attachments", "").isEmpty() ? List.of() : List.of(p.getProperty("attachments").split(","));
            String attLine = "null";
            if (zip == null) {
                Files.write(dl.resolve(name), payload);
            } else if (!split) {
                zip.write(payload);
            } else if (atts.isEmpty()) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(payload);
            } else {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (ZipOutputStream in = new ZipOutputStream(bo)) {
                    ZipEntry pe = new ZipEntry(p.getProperty("payload"));
                    pe.setComment("isPayLoad");
                    in.putNextEntry(pe);
                    in.write(payload);
                    for (String a : atts) { in.putNextEntry(new ZipEntry(a)); in.write(Files.readAllBytes(m.resolve("att").resolve(a))); }
                }
                ZipEntry e = new ZipEntry(name);
                e.setComment("isZipFile");
                zip.putNextEntry(e);
                zip.write(bo.toByteArray());
                attLine = name + "[" + String.join(",", atts) + "]";
            }
            p.setProperty("retr_session", rs);
            p.setProperty("login_session", q.getOrDefault("retr_session_id", s.id));
            p.setProperty("fetched_dt", new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()));
            saveMeta(m, p);
            fetched.add(new String[] {s.user, p.getProperty("msgId"), name});
            out.append("requestStatus=0|msgId=").append(p.getProperty("msgId")).append("|retr_session=").append(rs)
                    .append("|mail_type=1|").append(fields(p).replaceFirst("^msgId=[^|]*\\|mail_type=1\\|", ""))
                    .append("path=").append(name)
                    .append("|attachmentFiles=").append(attLine).append("|\n");
        }
        if (zip != null) {
            zip.close();
            fetched.add(new String[] {s.user, null, Paths.get(q.get("zipfile")).getFileName().toString()});
        }
        retrSessions.put(rs, fetched);
        s.retrieves.add(rs);
        return out.toString();
    }

    /** Update session_id=R.. destroy=Y: the messages fetched in that retrieve session are removed. */
    String update(Map<String, String> q) throws IOException {
        List<String[]> fetched = retrSessions.remove(q.getOrDefault("session_id", ""));
        if (fetched == null) return err(1050, "Unknown retrieve session " + q.get("session_id"));
        StringBuilder out = new StringBuilder();
        for (String[] f : fetched) {
            if ("Y".equalsIgnoreCase(q.get("destroy"))) {
                if (f[1] != null) removeMessage(f[0], f[1]);
                Files.deleteIfExists(fs.resolve("home/" + f[0] + "/download/" + f[2]));
            }
            if (f[1] != null) out.append("requestStatus=0|msgId=").append(f[1]).append("|\n");
        }
        return out.toString();
    }

    /**
     * Recover req_type=S|R, sessionId=&lt;login session&gt;.&lt;n&gt;: S answers 0 when the n-th counted request
     * of that session was a Submit that arrived; R hands out again what that session fetched and did not
     * destroy. Otherwise -1, and the client runs the command again.
     */
    String recover(Session s, Map<String, String> q) throws Exception {
        String sid = q.getOrDefault("sessionId", "");
        int dot = sid.lastIndexOf('.');
        Session old = null;
        for (Session x : sessions.values()) if (dot > 0 && x.id.equals(sid.substring(0, dot))) old = x;
        if (old == null || !old.user.equals(s.user)) return err(1040, "Nothing to recover for " + sid);
        if ("S".equals(q.get("req_type"))) {
            int n = Integer.parseInt(sid.substring(dot + 1));
            return n <= old.steps.size() && "Submit".equals(old.steps.get(n - 1)) ? "requestStatus=0|sessionId=" + sid + "|\n"
                    : err(1040, "Submit " + sid + " did not arrive");
        }
        List<Properties> pending = new ArrayList<>();
        for (Properties p : messages(s.user))
            if (old.retrieves.contains(p.getProperty("retr_session"))) pending.add(p);
        for (String rs : old.retrieves) retrSessions.remove(rs);
        return pending.isEmpty() ? err(1040, "Nothing to recover for " + sid) : retrieve(s, q, pending).replace("|attachmentFiles=null|", "|");
    }
}
