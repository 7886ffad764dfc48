/* Host side of the stand-in for the app's HTTP back ends (EOS org administration, embedded service,
 * web/offline files, notices, share space, uploads, feedback, teleconference and media-X): one
 * com.sun.net.httpserver server on 127.0.0.1 (ephemeral port), serving from the in-memory IM server's
 * state (ImServer: company, departments, users, accounts, tribes, relayed messages) plus the HTTP-only
 * tables kept here (uploads, notices, channels, share space, conferences). Every reply is HTTP 200;
 * business failures go in the JSON "code" as each parser of the app expects. Start it with
 * HttpStandIn.startWithImServer(), which also points the IM server's config at its port. */
package cn.calnotra.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HttpStandIn {

    /** Page size of the share-space listings (ShareSpaceControl sends 30; the all-space calls send none). */
    static final int SPACE_PAGE = 30;
    /** Quota reported by spaceSize. */
    static final long SPACE_TOTAL = 1024L * 1024 * 1024;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static HttpStandIn running;

    /** Starts the one HTTP server (later calls reuse it), gives its port to the IM server and returns
     * that server; call it before the app reads its server config. */
    public static synchronized ImServer startWithImServer() {
        if (running == null) {
            HttpStandIn h = new HttpStandIn();
            try {
                h.start();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            running = h;
        }
        ImServer im = ImServer.get();
        im.setHttpPort(running.port());
        return im;
    }

    /** The server startWithImServer() started, or null. */
    public static synchronized HttpStandIn running() {
        return running;
    }

    private HttpServer server;
    private ExecutorService pool;
    private State state;

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        // pooled threads wait between requests, so the IM server's dispatcher never waits on them
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public synchronized int port() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** The HTTP tables of the current ImServer (ImServer.reset() gives a fresh set). */
    public synchronized State state() {
        ImServer im = ImServer.get();
        if (state == null || state.im != im) {
            state = new State(im);
        }
        return state;
    }

    // ------------------------------------------------------------------ HTTP-only state

    public static class Blob {
        public final String id;
        public final String name;
        public final byte[] data;

        Blob(String id, String name, byte[] data) {
            this.id = id;
            this.name = name;
            this.data = data;
        }
    }

    public static class Notice {
        public int noticeId;
        public int senderId;
        public String title = "";
        public String content = "";
        public long publishTime;
        public int noticeType;
        public int canReply = 1;
        public int canDelete = 1;
        /** receiver user id -> read flag (0 unread, 1 read); removed when the receiver deletes it. */
        public final Map<Integer, Integer> receivers = new LinkedHashMap<Integer, Integer>();
        /** replies: user id, text. */
        public final List<String[]> replies = new ArrayList<String[]>();
        /** attached files, linked from the notice's page. */
        public final List<Blob> attachments = new ArrayList<Blob>();
    }

    public static class Channel {
        public int recId;
        public String channelName = "";
        public String imageUrl = "";
        public String channelUrl = "";
        public String createTime = "";
        public String page = "";
    }

    public static class SpaceFile {
        public int fId;
        /** tribe id (group space) or department id. */
        public int clanId;
        public int parentId;
        public boolean folder;
        public String name = "";
        public String blobId = "";
        public long size;
        public long created;
        public int creator;
        public String memo = "";
    }

    public static class Member {
        public int memberId;
        public String memberName = "";
        public String memberPhone = "";
        public int memberRole = 2;
        public int isMute;
        public int canListen = 1;
        public int calloutFlag;
        public long enterTime;
        public long leaveTime;
        public int state;
    }

    public static class Conference {
        public int tmConfId;
        public String conferenceId = "";
        public String conferencePwd = "";
        public String accessNumber = "";
        public int ownerId;
        public String subject = "";
        public String chairPhone = "";
        public int conferenceState = 3;
        public long created;
        public long start;
        public long end;
        public int recordStatus;
        public boolean ring;
        public String cancelReason = "";
        public final List<Member> members = new ArrayList<Member>();
        public final Map<String, Integer> controlKeys = new HashMap<String, Integer>();
    }

    public static class State {
        final ImServer im;
        final Random random = new Random();
        public final Map<String, Blob> blobs = new LinkedHashMap<String, Blob>();
        /** request-id of step 1 of the two-step upload -> expected file-md5. */
        final Map<String, String> uploadRequests = new HashMap<String, String>();
        public final List<String> feedback = new ArrayList<String>();
        /** users with administrator rights (judgeManager, EOS administration). */
        public final Set<Integer> managers = new HashSet<Integer>();
        public final Set<Integer> testAccounts = new java.util.LinkedHashSet<Integer>();
        int nextTestAccount;
        /** SMS the server "sent": mobile -> last code. */
        public final Map<String, String> sms = new HashMap<String, String>();
        final Map<String, Integer> rands = new HashMap<String, Integer>();
        /** company attributes the IM seed does not hold (domain, short_name, email, link_man, tel_no, ...). */
        public final Map<String, String> companyInfo = new LinkedHashMap<String, String>();
        /** enterprises registered through simbaUnitRegist: domain -> enterprise id. */
        public final Map<String, Integer> registered = new LinkedHashMap<String, Integer>();
        public final List<Notice> notices = new ArrayList<Notice>();
        public final List<Channel> channels = new ArrayList<Channel>();
        public final List<SpaceFile> space = new ArrayList<SpaceFile>();
        public final List<Conference> conferences = new ArrayList<Conference>();
        /** the conference server's dial-in number, for conferences scheduled without one. */
        final String accessNumber;
        int nextId = 1;

        State(ImServer im) {
            this.im = im;
            HostSeed seed = HostSeed.load();
            managers.addAll(seed.managers);
            testAccounts.addAll(seed.test_accounts);
            companyInfo.putAll(seed.company_info);
            accessNumber = seed.access_number;
            for (HostSeed.SeedChannel c : seed.channels) {
                Channel ch = new Channel();
                ch.recId = nextId++;
                ch.channelName = c.name;
                ch.imageUrl = im.expand(c.image_url);
                ch.page = c.page;
                ch.channelUrl = im.expand("{http}/channel/" + ch.recId);
                ch.createTime = ImServer.now();
                channels.add(ch);
            }
            for (HostSeed.SeedNotice n : seed.notices) {
                addNotice(n.sender, n.title, n.content, n.receivers);
            }
        }

        int newId() {
            return nextId++;
        }

        public synchronized Notice addNotice(int senderId, String title, String content, List<Integer> receivers) {
            Notice n = new Notice();
            n.noticeId = newId();
            n.senderId = senderId;
            n.title = title;
            n.content = content;
            n.publishTime = System.currentTimeMillis();
            for (Integer r : receivers) {
                n.receivers.put(r, 0);
            }
            notices.add(n);
            return n;
        }

        public synchronized Blob store(String name, byte[] data) {
            String id = md5(data);
            Blob b = blobs.get(id);
            if (b == null) {
                b = new Blob(id, name, data);
                blobs.put(id, b);
            }
            return b;
        }

        /** A file put into a group's or department's share space (another user uploading, for tests and tries). */
        public synchronized SpaceFile addSpaceFile(int clanId, int parentId, int creator, String name, byte[] data) {
            SpaceFile f = new SpaceFile();
            f.fId = newId();
            f.clanId = clanId;
            f.parentId = parentId;
            f.creator = creator;
            f.name = name;
            f.created = System.currentTimeMillis();
            if (data == null) {
                f.folder = true;
            } else {
                Blob b = store(name, data);
                f.blobId = b.id;
                f.size = data.length;
            }
            space.add(f);
            return f;
        }

        /** The person at this number picks up the server's call to a running conference (state 0, in it). */
        public synchronized boolean answer(String phone) {
            Member m = calledMember(phone);
            if (m == null) {
                return false;
            }
            m.calloutFlag = 0;
            m.state = 0;
            m.enterTime = System.currentTimeMillis();
            m.leaveTime = 0;
            return true;
        }

        /** The person at this number refuses the server's call (state 5). */
        public synchronized boolean refuse(String phone) {
            Member m = calledMember(phone);
            if (m == null) {
                return false;
            }
            m.calloutFlag = 0;
            m.state = 5;
            return true;
        }

        private Member calledMember(String phone) {
            for (int i = conferences.size() - 1; i >= 0; i--) {
                Conference c = conferences.get(i);
                for (Member m : c.end == 0 ? c.members : new ArrayList<Member>()) {
                    if (m.memberPhone.equals(phone) && m.state == 1) {
                        return m;
                    }
                }
            }
            return null;
        }

        /** A file server's URL ends in <id>.<ext> (UploadFileTask takes the id between the last "/" and the last "."). */
        public String fileUrl(String id) {
            Blob b = blobs.get(id);
            String ext = b != null && b.name.matches(".*\\.[A-Za-z0-9]+") ? b.name.substring(b.name.lastIndexOf('.')) : "";
            return im.httpBase() + "/files/" + id + ext;
        }
    }

    // ------------------------------------------------------------------ request plumbing

    static class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> p = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];
        String fileName;
        byte[] file;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int getInt(String k) {
            return ImServer.toInt(get(k));
        }

        String header(String k) {
            String v = ex.getRequestHeaders().getFirst(k);
            return v == null ? "" : v;
        }
    }

    void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            r.body = readAll(ex.getRequestBody());
            // stack A (lib/ajax) sends a "Charset" header and encodes every key and value twice
            boolean twice = ex.getRequestHeaders().containsKey("Charset");
            parseParams(r, ex.getRequestURI().getRawQuery(), twice);
            String ct = r.header("Content-Type").toLowerCase();
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseParams(r, new String(r.body, StandardCharsets.ISO_8859_1), twice);
            } else if (ct.startsWith("multipart/form-data")) {
                parseMultipart(r, ct);
            }
            route(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    void route(Req r) throws IOException {
        String path = r.path;
        State s = state();
        if (path.startsWith("/files/")) {
            Blob b;
            synchronized (s) {
                // /files/<id>[.<ext>], or /files/<id>/<name> as a face upload is answered (the app splits it at the last "/")
                String id = path.substring("/files/".length()).split("[/.]")[0];
                b = s.blobs.get(id);
            }
            if (b == null) {
                reply(r.ex, 404, "text/plain", new byte[0], null);
            } else {
                reply(r.ex, 200, "application/octet-stream", b.data, null);
            }
            return;
        }
        if (path.startsWith("/channel/")) {
            Channel ch = null;
            synchronized (s) {
                for (Channel c : s.channels) {
                    if (path.equals("/channel/" + c.recId)) {
                        ch = c;
                    }
                }
            }
            reply(r.ex, ch == null ? 404 : 200, "text/html; charset=utf-8",
                    ch == null ? new byte[0] : ch.page.getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        if (path.startsWith("/org/")) {
            org(r, s);
            return;
        }
        if (path.startsWith("/notice/page/")) {
            noticePage(r, s);
            return;
        }
        if (path.startsWith("/upload/")) {
            upload(r, s);
            return;
        }
        Object out;
        synchronized (s) {
            out = dispatch(r, s, path);
        }
        if (out == null) {
            reply(r.ex, 404, "text/plain", new byte[0], null);
        } else {
            json(r.ex, out);
        }
    }

    Object dispatch(Req r, State s, String path) {
        if (path.equals("/eos/service")) {
            return eos(r, s);
        }
        if (path.equals("/embeded/service")) {
            return embedded(r, s);
        }
        if (path.startsWith("/notice/noticeServlet")) {
            return notice(r, s);
        }
        if (path.startsWith("/web")) {
            String op = path.substring(4);
            op = op.startsWith("/") ? op.substring(1) : op;
            if (op.equals("offline/getOfflineFiles")) {
                return offlineFiles(r, s);
            }
            if (op.equals("DownFile")) {
                return offlineFileExists(r, s);
            }
            if (op.equals("getRoamingMessage")) {
                return roaming(r, s);
            }
            return null;
        }
        if (path.equals("/space/SharingSpaceServlet")) {
            return sharingSpace(r, s);
        }
        if (path.equals("/space/mySharingSpaceServlet")) {
            return mySharingSpace(r, s);
        }
        if (path.equals("/faq")) {
            return feedback(r, s);
        }
        if (path.startsWith("/conference/")) {
            return conference(r, s, path.substring("/conference/".length()));
        }
        if (path.equals("/mediax/controlService") || path.equals("/mediaxcontrolService")) {
            return mediaX(r, s);
        }
        return null;
    }

    // ------------------------------------------------------------------ organization tree

    /** /org/org_<ent>.dat: a zip of one GB2312 XML file; /org/org_<ent>.xml: the XML itself. */
    void org(Req r, State s) throws IOException {
        String name = r.path.substring("/org/".length());
        int dot = name.lastIndexOf('.');
        ImSeed.Company c = s.im.company();
        if (c == null || dot < 0 || !name.substring(0, dot).equals("org_" + c.id)) {
            reply(r.ex, 404, "text/plain", new byte[0], null);
            return;
        }
        byte[] xml;
        synchronized (s) {
            xml = orgXml(s).getBytes(Charset.forName("GB2312"));
        }
        if (name.endsWith(".xml")) {
            reply(r.ex, 200, "text/xml; charset=GB2312", xml, null);
            return;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream zo = new ZipOutputStream(bo);
        zo.putNextEntry(new ZipEntry(name.substring(0, dot) + ".xml"));
        zo.write(xml);
        zo.closeEntry();
        zo.close();
        reply(r.ex, 200, "application/zip", bo.toByteArray(), null);
    }

    /** company / nested dep / member, as util/xml/parse/OrgXmlDocumentParse reads it. */
    String orgXml(State s) {
        ImServer im = s.im;
        synchronized (im) {
            ImSeed.Company c = im.company();
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
            Map<String, String> ca = ImServer.attrs("id", c.id, "name", c.name, "enter_id", c.id, "ver", c.org_version,
                    "tdbs", c.ent_server_id);
            for (String k : new String[] {"nbr", "domain", "address", "post_no", "short_name", "tel_no", "fax_no",
                    "email", "link_man"}) {
                ca.put(k, s.companyInfo.containsKey(k) ? s.companyInfo.get(k) : "");
            }
            open(b, "company", ca);
            Set<Integer> deptIds = new HashSet<Integer>();
            for (ImSeed.Dept d : im.departments()) {
                deptIds.add(d.id);
            }
            for (ImSeed.User u : im.users()) {
                if (u.dept == c.id || (u.dept == 0 && !isRegisteredAdmin(s, u))) {
                    member(b, u);
                }
            }
            deps(b, im, c.id, 0, deptIds);
            return b.append("</company>").toString();
        }
    }

    private void deps(StringBuilder b, ImServer im, int companyId, int parent, Set<Integer> deptIds) {
        for (ImSeed.Dept d : im.departments()) {
            int p = d.parent == companyId ? 0 : d.parent;
            if (p != parent && !(parent == 0 && !deptIds.contains(p))) {
                continue;
            }
            open(b, "dep", ImServer.attrs("id", d.id, "name", d.name));
            for (ImSeed.User u : im.users()) {
                if (u.dept == d.id) {
                    member(b, u);
                }
            }
            deps(b, im, companyId, d.id, deptIds);
            b.append("</dep>");
        }
    }

    private void member(StringBuilder b, ImSeed.User u) {
        ImServer.element(b, "member", ImServer.attrs("inner_id", u.user_id, "nbr", u.nbr, "name", u.nick, "nick_name", u.nick, "sex",
                u.sex, "mobile", u.mobile, "email", u.email, "pic_url", u.pic_url, "face_custom", u.face, "office_phone",
                u.office_phone, "home_phone", u.home_phone, "birthday", u.birthday, "login_name",
                u.login == null ? "" : u.login, "headship", u.headship, "person_label", u.sign, "self_info_ver", "1"));
    }

    private static void open(StringBuilder b, String name, Map<String, String> attrs) {
        ImServer.element(b, name, attrs);
        b.setLength(b.length() - 2);
        b.append('>');
    }

    private boolean isRegisteredAdmin(State s, ImSeed.User u) {
        return u.login != null && u.login.contains("@") && s.registered.containsKey(u.login.substring(u.login.indexOf('@') + 1));
    }

    /** The org changed: bump the version and tell every live session (ud_msg busi_type 0, busi_code 1). */
    public void orgChanged(State s) {
        ImSeed.Company c = s.im.company();
        int ver;
        synchronized (s.im) {
            ver = ++c.org_version;
        }
        s.im.broadcast(ImServer.attrs("busi_type", 0, "busi_code", 1, "ver", ver));
    }

    // ------------------------------------------------------------------ EOS (org administration), M family: code 0

    // error codes of this stand-in (shown by the app through EosToastStringTool)
    static final int EOS_TOKEN = 1, EOS_NOT_MANAGER = 2, EOS_PARAM = 3, EOS_NO_DEPT = 101, EOS_DEPT_NAME = 102,
            EOS_DEPT_NOT_EMPTY = 103, EOS_LOGIN_USED = 201, EOS_MOBILE_USED = 202, EOS_NO_USER = 203, EOS_EMAIL = 318,
            EOS_OTHER = 999;

    Object eos(Req r, State s) {
        String type = r.get("type");
        String sub = r.get("subtype");
        JsonObject d = parseJson(r.get("requestData"));
        if ("enter".equals(type) && "getVer".equals(sub)) {
            ImSeed.Company c = s.im.company();
            int ent = ImServer.toInt(str(d, "enterId", r.get("enterId")));
            if (c == null || c.id != ent) {
                return m(EOS_PARAM, "企业不存在");
            }
            return m(0, "").d("enterVersion", c.org_version);
        }
        ImSeed.User me = s.im.user(s.im.userIdForToken(str(d, "token", r.get("token"))));
        if (me == null) {
            return m(EOS_TOKEN, "token无效");
        }
        if (!s.managers.contains(me.user_id)) {
            return m(EOS_NOT_MANAGER, "没有管理权限");
        }
        ImServer im = s.im;
        ImSeed.Company c = im.company();
        if ("department".equals(type)) {
            if ("add".equals(sub)) {
                String name = str(d, "depName", "").trim();
                int parent = ImServer.toInt(str(d, "parentDepId", "0"));
                if (name.isEmpty()) {
                    return m(EOS_PARAM, "部门名称为空");
                }
                if (parent != 0 && parent != c.id && im.department(parent) == null) {
                    return m(EOS_NO_DEPT, "上级部门不存在");
                }
                if (siblingNamed(im, parent == c.id ? 0 : parent, name, 0)) {
                    return m(EOS_DEPT_NAME, "部门名称已存在");
                }
                ImSeed.Dept nd = im.addDepartment(parent == c.id ? 0 : parent, name);
                orgChanged(s);
                return m(0, "").d("newDeptId", nd.id);
            }
            int deptId = ImServer.toInt(str(d, "deptId", "0"));
            ImSeed.Dept dept = im.department(deptId);
            if (dept == null) {
                return m(EOS_NO_DEPT, "部门不存在");
            }
            if ("update".equals(sub)) {
                String name = str(d, "depName", "").trim();
                if (name.isEmpty()) {
                    return m(EOS_PARAM, "部门名称为空");
                }
                if (siblingNamed(im, dept.parent, name, dept.id)) {
                    return m(EOS_DEPT_NAME, "部门名称已存在");
                }
                synchronized (im) {
                    dept.name = name;
                }
                orgChanged(s);
                return m(0, "");
            }
            if ("delete".equals(sub)) {
                // optype 1: only this department (must be empty); 2: with its sub-departments and members
                int optype = ImServer.toInt(str(d, "optype", "1"));
                List<Integer> tree = subtree(im, deptId);
                boolean hasUsers = false;
                for (ImSeed.User u : im.users()) {
                    hasUsers |= tree.contains(u.dept);
                }
                if (optype != 2 && (tree.size() > 1 || hasUsers)) {
                    return m(EOS_DEPT_NOT_EMPTY, "部门下还有部门或成员");
                }
                for (ImSeed.User u : im.users()) {
                    if (tree.contains(u.dept)) {
                        im.removeUser(u.user_id);
                    }
                }
                for (int i = tree.size() - 1; i >= 0; i--) {
                    im.removeDepartment(tree.get(i));
                }
                orgChanged(s);
                return m(0, "");
            }
        }
        if ("user".equals(type)) {
            if ("add".equals(sub)) {
                Object err = checkNewUser(s, d);
                if (err != null) {
                    return err;
                }
                ImSeed.User u = newUser(s, d, str(d, "userName", ""), str(d, "mobile", ""));
                orgChanged(s);
                return m(0, "").d("accNbr", String.valueOf(u.nbr)).d("innerId", String.valueOf(u.user_id));
            }
            if ("addList".equals(sub)) {
                int deptId = ImServer.toInt(str(d, "deptId", "0"));
                if (deptId != c.id && im.department(deptId) == null) {
                    return m(EOS_NO_DEPT, "部门不存在");
                }
                List<Object> ok = new ArrayList<Object>();
                List<Object> fail = new ArrayList<Object>();
                JsonArray list = d.has("userList") && d.get("userList").isJsonArray() ? d.getAsJsonArray("userList")
                        : new JsonArray();
                for (JsonElement e : list) {
                    JsonObject one = e.getAsJsonObject();
                    String name = str(one, "userName", "");
                    String mobile = str(one, "mobile", "");
                    JsonObject req = new JsonObject();
                    req.addProperty("deptId", deptId);
                    req.addProperty("userName", name);
                    req.addProperty("mobile", mobile);
                    Reply err = (Reply) checkNewUser(s, req);
                    if (err != null) {
                        fail.add(ImServer.attrs("code", err.get("code"), "mobile", mobile, "userName", name,
                                "description", err.get("description")));
                        continue;
                    }
                    ImSeed.User u = newUser(s, req, name, mobile);
                    // no SMS leaves this machine; the result says the notice was recorded
                    s.sms.put(mobile, u.password);
                    ok.add(ImServer.attrs("accNbr", u.nbr, "innerId", u.user_id, "mobile", mobile, "userName", name,
                            "smsSendResult", "0"));
                }
                if (!ok.isEmpty()) {
                    orgChanged(s);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("successCount", ok.size());
                data.put("successList", ok);
                data.put("failList", fail);
                return m(0, "").data(data);
            }
            ImSeed.User u = im.userByNbr(ImServer.toInt(str(d, "accNbr", "0")));
            if (u == null) {
                return m(EOS_NO_USER, "用户不存在");
            }
            if ("delete".equals(sub)) {
                im.removeUser(u.user_id);
                orgChanged(s);
                return m(0, "");
            }
            if ("update".equals(sub)) {
                if (d.has("password") && !d.has("userName")) {
                    String pwd = str(d, "password", "");
                    if (pwd.isEmpty()) {
                        return m(EOS_PARAM, "密码为空");
                    }
                    synchronized (im) {
                        u.password = pwd;
                    }
                    return m(0, "");
                }
                String login = str(d, "loginName", u.login == null ? "" : u.login);
                String mobile = str(d, "mobile", u.mobile);
                ImSeed.User other = login.isEmpty() ? null : im.userByLogin(login);
                if (other != null && other != u) {
                    return m(EOS_LOGIN_USED, "登录名已被使用");
                }
                if (badEmail(d)) {
                    return m(EOS_EMAIL, "邮箱格式不正确");
                }
                int target = ImServer.toInt(str(d, "targetDeptId", str(d, "deptId", String.valueOf(u.dept))));
                if (target != 0 && target != c.id && im.department(target) == null) {
                    return m(EOS_NO_DEPT, "部门不存在");
                }
                synchronized (im) {
                    u.nick = str(d, "userName", u.nick);
                    u.login = login.isEmpty() ? u.login : login;
                    u.mobile = mobile;
                    u.email = str(d, "email", u.email);
                    u.birthday = str(d, "birthday", u.birthday);
                    u.office_phone = str(d, "officePhone", u.office_phone);
                    u.home_phone = str(d, "homePhone", u.home_phone);
                    u.sex = ImServer.toInt(str(d, "sex", String.valueOf(u.sex)));
                    if (target != 0) {
                        u.dept = target;
                    }
                }
                orgChanged(s);
                return m(0, "");
            }
        }
        if ("companyInfo".equals(type) && "update".equals(sub)) {
            String name = str(d, "enterName", c.name).trim();
            if (name.isEmpty()) {
                return m(EOS_PARAM, "企业名称为空");
            }
            synchronized (im) {
                c.name = name;
            }
            s.companyInfo.put("short_name", str(d, "shortName", ""));
            s.companyInfo.put("domain", str(d, "enterDomain", ""));
            s.companyInfo.put("link_man", str(d, "linkMan", ""));
            s.companyInfo.put("tel_no", str(d, "telNo", ""));
            s.companyInfo.put("email", str(d, "email", ""));
            orgChanged(s);
            return m(0, "");
        }
        return m(EOS_OTHER, "未知操作");
    }

    private Object checkNewUser(State s, JsonObject d) {
        ImServer im = s.im;
        int deptId = ImServer.toInt(str(d, "deptId", "0"));
        if (deptId != im.company().id && im.department(deptId) == null) {
            return m(EOS_NO_DEPT, "部门不存在");
        }
        String name = str(d, "userName", "").trim();
        String mobile = str(d, "mobile", "").trim();
        if (name.isEmpty() || mobile.isEmpty()) {
            return m(EOS_PARAM, "姓名或手机号为空");
        }
        // the mobile first: the app sends it as the login name too, and an account is also found by its mobile
        for (ImSeed.User u : im.users()) {
            if (mobile.equals(u.mobile)) {
                return m(EOS_MOBILE_USED, "手机号已存在");
            }
        }
        String login = str(d, "loginName", "").trim();
        if (!login.isEmpty() && im.userByLogin(login) != null) {
            return m(EOS_LOGIN_USED, "登录名已被使用");
        }
        if (badEmail(d)) {
            return m(EOS_EMAIL, "邮箱格式不正确");
        }
        return null;
    }

    private static boolean badEmail(JsonObject d) {
        String email = str(d, "email", "").trim();
        return !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** A new member with an account (login name, or the mobile; a generated password the server "texts" to it). */
    private ImSeed.User newUser(State s, JsonObject d, String name, String mobile) {
        ImSeed.User u = new ImSeed.User();
        u.nick = name;
        u.mobile = mobile;
        String login = str(d, "loginName", "").trim();
        u.login = login.isEmpty() ? mobile : login;
        u.password = String.format("%06d", s.random.nextInt(1000000));
        int deptId = ImServer.toInt(str(d, "deptId", "0"));
        u.dept = deptId == s.im.company().id ? 0 : deptId;
        u.sex = ImServer.toInt(str(d, "sex", "1"));
        u.email = str(d, "email", "");
        u.birthday = str(d, "birthday", "");
        u.office_phone = str(d, "officePhone", "");
        u.home_phone = str(d, "homePhone", "");
        s.sms.put(mobile, u.password);
        return s.im.addUser(u);
    }

    private boolean siblingNamed(ImServer im, int parent, String name, int except) {
        for (ImSeed.Dept d : im.departments()) {
            if (d.parent == parent && d.id != except && name.equals(d.name)) {
                return true;
            }
        }
        return false;
    }

    /** The department and every department below it, parents first. */
    private List<Integer> subtree(ImServer im, int id) {
        List<Integer> out = new ArrayList<Integer>();
        out.add(id);
        for (int i = 0; i < out.size(); i++) {
            for (ImSeed.Dept d : im.departments()) {
                if (d.parent == out.get(i) && !out.contains(d.id)) {
                    out.add(d.id);
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ embedded service, R family: code 200

    Object embedded(Req r, State s) {
        String type = r.get("type");
        String sub = r.get("subType");
        ImServer im = s.im;
        if ("judgeManager".equals(type)) {
            ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
            if (me == null) {
                return rr(401, "token无效");
            }
            return rr(200, "").put("isManager", s.managers.contains(me.user_id) ? "1" : "0");
        }
        if ("beloging".equals(type)) {
            if ("ip".equals(sub)) {
                return rr(200, "").put("province", "").put("city", "").put("operators", ipKind(r.get("ip")));
            }
            String phone = r.get("phone").replaceAll("[^0-9]", "");
            if (phone.startsWith("86") && phone.length() == 13) {
                phone = phone.substring(2);
            }
            if (phone.length() != 11 || phone.charAt(0) != '1') {
                return rr(404, "不是手机号码");
            }
            // province and city need a number table this host does not hold: they stay empty
            return rr(200, "").put("province", "").put("city", "").put("operators", operator(phone));
        }
        if ("testAccount".equals(type)) {
            ImSeed.User u = testAccount(s);
            return rr(200, "").put("accNbr", String.valueOf(u.nbr)).put("loginName", u.login).put("passWord", u.password);
        }
        if ("simbaUnitRegist".equals(type)) {
            if ("getValidCode".equals(sub)) {
                String mobile = r.get("account").trim();
                if (!mobile.matches("1[0-9]{10}")) {
                    return rr(10801, "手机号码格式不正确");
                }
                String code = String.format("%06d", s.random.nextInt(1000000));
                s.sms.put(mobile, code);
                // the client itself compares the typed code with this one (RegistActivity)
                return rr(200, "").put("validCode", code);
            }
            if ("phoneRegist".equals(sub)) {
                return phoneRegist(r, s);
            }
        }
        if ("findPwd".equals(type)) {
            String account = r.get("account").trim();
            if ("getValidCode".equals(sub)) {
                if (accountUser(im, account) == null) {
                    return rr(10802, "帐号不存在");
                }
                String code = String.format("%06d", s.random.nextInt(1000000));
                s.sms.put(account, code);
                return rr(200, "验证码已发送").put("validCode", code);
            }
            if ("checkCode".equals(sub)) {
                ImSeed.User u = accountUser(im, account);
                String code = s.sms.get(account);
                if (u == null || code == null || !code.equals(r.get("validCode").trim())) {
                    return rr(10803, "验证码错误");
                }
                s.sms.remove(account);
                String rand = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
                s.rands.put(rand, u.user_id);
                return rr(200, "").put("rand", rand);
            }
            if ("setNewPwd".equals(sub)) {
                Integer id = s.rands.remove(r.get("rand"));
                ImSeed.User u = id == null ? null : im.user(id);
                String pwd = r.get("newPassWord");
                if (u == null) {
                    return rr(10804, "请重新获取验证码");
                }
                if (pwd.isEmpty()) {
                    return rr(10805, "密码为空");
                }
                synchronized (im) {
                    u.password = pwd;
                }
                return rr(200, "密码已修改");
            }
        }
        if ("setNewPwd".equals(type) && "tokenWay".equals(sub)) {
            ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
            if (me == null) {
                return rr(401, "token无效");
            }
            String oldPwd = ImServer.decodePwd(r.get("oldPassWord"));
            String newPwd = ImServer.decodePwd(r.get("newPassWord"));
            if (oldPwd == null || !oldPwd.equals(me.password)) {
                return rr(10806, "原密码错误");
            }
            if (newPwd == null || newPwd.isEmpty()) {
                return rr(10805, "密码为空");
            }
            synchronized (im) {
                me.password = newPwd;
            }
            return rr(200, "密码修改成功");
        }
        if ("search".equals(type)) {
            ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
            if (me == null) {
                return rr(401, "token无效");
            }
            String key = r.get("searchContent").trim();
            if ("1".equals(sub)) {
                ImSeed.User u = accountUser(im, key);
                if (u == null) {
                    u = im.userByNbr(ImServer.toInt(key));
                }
                if (u == null) {
                    return rr(404, "用户不存在");
                }
                return rr(200, "").put("innerId", u.user_id).put("accNbr", u.nbr).put("faceCustom", u.face)
                        .put("picUrl", u.pic_url).put("nickname", u.nick).put("personLabel", u.sign).put("sex", u.sex);
            }
            if ("2".equals(sub)) {
                ImSeed.Tribe t = im.tribe(ImServer.toInt(key));
                if (t == null || t.type != 0) {
                    return rr(404, "群不存在");
                }
                ImSeed.User creator = im.user(t.creator);
                Map<String, Object> clan = new LinkedHashMap<String, Object>();
                clan.put("clanId", t.id);
                clan.put("clanName", t.name);
                clan.put("clansynopsis", t.synopsis);
                clan.put("picid", t.pic);
                clan.put("serverid", t.server_id);
                clan.put("creatorName", creator != null ? creator.nick : "");
                clan.put("innerId", t.creator);
                clan.put("accnbr", creator != null ? creator.nbr : 0);
                return rr(200, "").put("imclan", clan);
            }
            return rr(400, "不支持的查找");
        }
        if ("getChannel".equals(type)) {
            ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
            if (me == null) {
                return rr(401, "token无效");
            }
            List<Object> list = new ArrayList<Object>();
            for (Channel ch : s.channels) {
                Map<String, Object> o = new LinkedHashMap<String, Object>();
                o.put("recId", ch.recId);
                o.put("enterId", im.company() != null ? im.company().id : 0);
                o.put("channelName", ch.channelName);
                o.put("imageUrl", ch.imageUrl);
                o.put("channelUrl", ch.channelUrl);
                o.put("createTime", ch.createTime);
                list.add(o);
            }
            return rr(200, "").put("channelInfoList", list);
        }
        return rr(400, "未知请求");
    }

    private Object phoneRegist(Req r, State s) {
        ImServer im = s.im;
        String mobile = r.get("mobile").trim();
        String domain = r.get("enterDomain").trim();
        String enterName = r.get("enterName").trim();
        String adminName = r.get("adminName").trim();
        String adminPwd = r.get("adminPwd");
        String code = s.sms.get(mobile);
        if (code == null || !code.equals(r.get("validCode").trim())) {
            return rr(10803, "验证码错误");
        }
        if (domain.isEmpty() || enterName.isEmpty() || adminName.isEmpty() || adminPwd.isEmpty()) {
            return rr(10800, "注册信息不完整");
        }
        if (s.registered.containsKey(domain) || domain.equals(s.companyInfo.get("domain"))) {
            return rr(10821, "登录后缀已被使用");
        }
        String login = mobile + "@" + domain;
        if (im.userByLogin(login) != null) {
            return rr(10822, "帐号已存在");
        }
        s.sms.remove(mobile);
        // The IM state holds one company: the new enterprise is kept here, its administrator is an
        // account of the IM server outside company 1's tree (dept 0, left out of org_1's XML).
        int entId = 900000 + s.newId();
        s.registered.put(domain, entId);
        ImSeed.User u = new ImSeed.User();
        u.nick = adminName;
        u.mobile = mobile;
        u.login = login;
        u.password = adminPwd;
        u = im.addUser(u);
        s.managers.add(u.user_id);
        return rr(200, "注册成功").d("newDeptId", entId);
    }

    private ImSeed.User testAccount(State s) {
        ImServer im = s.im;
        List<ImSeed.User> pool = new ArrayList<ImSeed.User>();
        for (Integer id : s.testAccounts) {
            ImSeed.User u = im.user(id);
            if (u != null && u.login != null && u.password != null) {
                pool.add(u);
            }
        }
        if (pool.isEmpty()) {
            // no test account left: open one in the company's first department
            ImSeed.User u = new ImSeed.User();
            u.nick = "体验用户";
            u.password = String.format("%06d", s.random.nextInt(1000000));
            List<ImSeed.Dept> ds = im.departments();
            u.dept = ds.isEmpty() ? 0 : ds.get(0).id;
            u = im.addUser(u);
            synchronized (im) {
                u.login = "test" + u.nbr;
            }
            s.testAccounts.add(u.user_id);
            orgChanged(s);
            return u;
        }
        return pool.get(s.nextTestAccount++ % pool.size());
    }

    private ImSeed.User accountUser(ImServer im, String account) {
        if (account.isEmpty()) {
            return null;
        }
        ImSeed.User u = im.userByLogin(account);
        if (u != null) {
            return u;
        }
        for (ImSeed.User x : im.users()) {
            if (account.equals(x.mobile)) {
                return x;
            }
        }
        return null;
    }

    static String operator(String phone) {
        String p3 = phone.substring(0, 3);
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198".contains(p3)) {
            return "中国移动";
        }
        if ("130 131 132 145 155 156 166 171 175 176 185 186 196".contains(p3)) {
            return "中国联通";
        }
        if ("133 149 153 173 174 177 180 181 189 190 191 193 199".contains(p3)) {
            return "中国电信";
        }
        return "";
    }

    static String ipKind(String ip) {
        String[] p = ip.trim().split("\\.");
        if (p.length != 4) {
            return "";
        }
        int a = ImServer.toInt(p[0]), b = ImServer.toInt(p[1]);
        if (a == 127) {
            return "本机地址";
        }
        if (a == 10 || (a == 172 && b >= 16 && b <= 31) || (a == 192 && b == 168)) {
            return "局域网";
        }
        return "";
    }

    // ------------------------------------------------------------------ notices (stack B, code 200)

    Object notice(Req r, State s) {
        ImServer im = s.im;
        ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
        if (me == null) {
            return rr(401, "token无效");
        }
        String type = r.get("type");
        if (type.isEmpty() && r.p.containsKey("getNoticesTotal")) {
            type = "getNoticesTotal";
        }
        List<Notice> mine = new ArrayList<Notice>();
        for (int i = s.notices.size() - 1; i >= 0; i--) {
            if (s.notices.get(i).receivers.containsKey(me.user_id)) {
                mine.add(s.notices.get(i));
            }
        }
        if ("getNoticesTotal".equals(type)) {
            return rr(200, "").put("noticesTotal", mine.size());
        }
        if ("getNoticeList".equals(type)) {
            // NoticeCom sends the page index (offset / pagesize) as "offset"
            int size = Math.max(1, r.getInt("pagesize"));
            int from = r.getInt("offset") * size;
            if (from >= mine.size()) {
                return rr(201, "没有更多通知");
            }
            List<Object> rows = new ArrayList<Object>();
            for (int i = from; i < Math.min(mine.size(), from + size); i++) {
                rows.add(noticeJson(s, mine.get(i), me));
            }
            return rr(200, "").put("receiveNotices", rows).put("noticesTotal", mine.size());
        }
        Notice n = null;
        for (Notice x : mine) {
            if (x.noticeId == r.getInt("noticeId")) {
                n = x;
            }
        }
        if (n == null) {
            // 3324: the notice is gone for this user (NoticeDetailFragment drops it and says so)
            return rr(3324, "该通知已失效");
        }
        if ("getNoticeInfoById".equals(type)) {
            n.receivers.put(me.user_id, 1);
            return rr(200, "").put("notice", noticeJson(s, n, me)).put("receiveNotice", noticeJson(s, n, me));
        }
        if ("replyNotice".equals(type)) {
            if (n.canReply != 1) {
                return rr(403, "该通知不允许回复");
            }
            String text = decode(r.get("replyContent"));
            if (text.trim().isEmpty()) {
                return rr(400, "回复内容为空");
            }
            n.replies.add(new String[] {String.valueOf(me.user_id), text});
            return rr(200, "回复成功");
        }
        if ("modifyNoticeState".equals(type)) {
            int sub = r.getInt("subType");
            if (sub == 3) {
                if (n.canDelete != 1) {
                    return rr(403, "该通知不允许删除");
                }
                n.receivers.remove(me.user_id);
            } else if (sub == 1) {
                n.receivers.put(me.user_id, 0);
            } else {
                n.receivers.put(me.user_id, 1);
            }
            return rr(200, "");
        }
        return rr(400, "未知请求");
    }

    private Map<String, Object> noticeJson(State s, Notice n, ImSeed.User me) {
        ImSeed.User from = s.im.user(n.senderId);
        boolean replied = false;
        for (String[] rep : n.replies) {
            replied |= rep[0].equals(String.valueOf(me.user_id));
        }
        StringBuilder recipient = new StringBuilder();
        for (Integer id : n.receivers.keySet()) {
            ImSeed.User u = s.im.user(id);
            if (u != null) {
                // "id|name|type" entries (NoticeBean.analyzReceiveUser), type 1 a user
                recipient.append(recipient.length() > 0 ? ";" : "").append(u.user_id).append('|').append(u.nick)
                        .append("|1");
            }
        }
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("noticeId", n.noticeId);
        o.put("accNbr", from != null ? String.valueOf(from.nbr) : "");
        o.put("userName", from != null ? from.nick : "");
        o.put("title", n.title);
        o.put("publishTime", n.publishTime);
        o.put("isRead", n.receivers.get(me.user_id));
        o.put("isReply", replied ? 1 : 2);
        o.put("noticeType", n.noticeType);
        o.put("htmlUrl", s.im.httpBase() + "/notice/page/" + n.noticeId);
        o.put("canReply", n.canReply);
        o.put("canDelete", n.canDelete);
        o.put("recipient", recipient.toString());
        o.put("isAttachment", n.attachments.isEmpty() ? 0 : 1);
        return o;
    }

    /** /notice/page/<id>?token=..&noticeId=..: the notice's content page (NoticeBean.getAddTokenContent); each
     * attachment is a link that calls the page's "demo" bridge with the file's URL, name and size. */
    void noticePage(Req r, State s) throws IOException {
        StringBuilder b = new StringBuilder();
        synchronized (s) {
            ImSeed.User me = s.im.user(s.im.userIdForToken(r.get("token")));
            Notice n = null;
            for (Notice x : s.notices) {
                if (r.path.equals("/notice/page/" + x.noticeId) && me != null && x.receivers.containsKey(me.user_id)) {
                    n = x;
                }
            }
            if (n == null) {
                reply(r.ex, 404, "text/html; charset=utf-8", new byte[0], null);
                return;
            }
            b.append("<html><body><h3>").append(n.title).append("</h3><p>").append(n.content).append("</p>");
            for (Blob a : n.attachments) {
                b.append("<p><a href=\"javascript:demo.clickOnAndroid('").append(s.fileUrl(a.id)).append("?name=")
                        .append(a.name).append("&size=").append(a.data.length).append("')\">").append(a.name)
                        .append("</a></p>");
            }
            b.append("</body></html>");
        }
        reply(r.ex, 200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    // ------------------------------------------------------------------ feedback (stack B POST)

    Object feedback(Req r, State s) {
        ImSeed.User me = s.im.user(s.im.userIdForToken(r.get("token")));
        // EOSCom encodes the content twice before the form encodes it once more
        String content = decode(decode(r.get("content")));
        if (content.trim().isEmpty()) {
            return rr(400, "内容为空").put("errs", "内容为空"); // FeedbackActivity reads "errs"
        }
        s.feedback.add((me != null ? me.nbr + ": " : "") + content + " [" + r.get("clinet") + "]");
        return rr(200, "感谢您的反馈");
    }

    // ------------------------------------------------------------------ offline files and roaming messages (web)

    /** Offline files: the offline_file_trans messages (busi code 40108) the IM server relayed whose URL is ours. */
    List<Map<String, Object>> offlineRows(State s) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        ImServer im = s.im;
        for (ImSeed.User to : im.users()) {
            for (ImServer.Received rec : im.inbox(to.user_id)) {
                if (rec.evCode != ImServer.EV_T2T_UD || rec.wParam != 40108 || !rec.body.contains("offline_file_trans")) {
                    continue;
                }
                Map<String, String> a = xmlAttrs(rec.body, "offline_file_trans");
                String url = b64(a.get("down_url"));
                String id = url.startsWith(s.fileUrl("")) ? url.substring(s.fileUrl("").length()).split("\\.")[0] : "";
                ImSeed.User from = im.user(rec.fromUserId);
                // the app reads id, sendTime (ms) and receiveId (the receiver's inner id) as numbers
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("id", rows.size() + 1);
                row.put("sendTime", rec.time);
                row.put("receiveName", to.nick);
                row.put("fileName", b64(a.get("file_name")));
                row.put("filePath", url);
                row.put("isFileExist", s.blobs.containsKey(id) ? "1" : "0");
                row.put("sendName", from != null ? from.nick : "");
                row.put("receiveId", to.user_id);
                row.put("sendAccNbr", from != null ? String.valueOf(from.nbr) : "");
                rows.add(row);
            }
        }
        return rows;
    }

    Object offlineFiles(Req r, State s) {
        ImSeed.User me = s.im.user(s.im.userIdForToken(r.get("token")));
        if (me == null) {
            return m(EOS_TOKEN, "token无效").put("errmsg", "token无效");
        }
        String buddy = r.get("buddynbr");
        String my = String.valueOf(me.nbr);
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : offlineRows(s)) {
            boolean sent = my.equals(row.get("sendAccNbr")), got = row.get("receiveId").equals(me.user_id);
            if (!sent && !got) {
                continue;
            }
            ImSeed.User to = s.im.user((Integer) row.get("receiveId"));
            if (!buddy.isEmpty() && !buddy.equals(sent ? String.valueOf(to.nbr) : row.get("sendAccNbr"))) {
                continue;
            }
            mine.add(0, row);
        }
        int size = Math.max(1, r.p.containsKey("pagesize") ? r.getInt("pagesize") : 20);
        int page = Math.max(1, r.getInt("activepage"));
        int pages = (mine.size() + size - 1) / size;
        List<Object> rows = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            rows.add(mine.get(i));
        }
        return m(0, "").put("errmsg", "").put("pages", pages).put("curpage", page).put("rows", rows);
    }

    Object offlineFileExists(Req r, State s) {
        int id = r.getInt("id");
        List<Map<String, Object>> rows = offlineRows(s);
        boolean there = id >= 1 && id <= rows.size() && "1".equals(rows.get(id - 1).get("isFileExist"));
        return there ? m(0, "") : m(202, "文件不存在").put("describe", "文件不存在");
    }

    /** Roaming messages: the chat messages the IM server relayed (its inbox records), paged oldest first. */
    Object roaming(Req r, State s) {
        ImServer im = s.im;
        ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
        if (me == null) {
            return rr(401, "token无效");
        }
        String type = r.get("type");
        boolean clan = type.startsWith("getClan");
        int target = ImServer.toInt(r.get("buddyNbr"));
        String content = r.get("content");
        int range = r.getInt("searchRange");
        long since = range == 1 ? System.currentTimeMillis() - 7L * 86400000 : range == 2
                ? System.currentTimeMillis() - 30L * 86400000 : 0;
        List<Object[]> msgs = new ArrayList<Object[]>(); // {Received, fromUser}
        if (clan) {
            ImSeed.Tribe t = im.tribe(target);
            if (t == null) {
                return rr(404, "群不存在");
            }
            int ref = 0;
            for (ImSeed.Member mm : t.members) {
                if (mm.user != me.user_id) {
                    ref = mm.user;
                    break;
                }
            }
            for (ImServer.Received rec : im.inbox(me.user_id)) {
                if (rec.evCode == ImServer.EV_TRIBE_CHAT && rec.groupId == target) {
                    msgs.add(new Object[] {rec});
                }
            }
            for (ImServer.Received rec : im.inbox(ref)) {
                if (rec.evCode == ImServer.EV_TRIBE_CHAT && rec.groupId == target && rec.fromUserId == me.user_id) {
                    msgs.add(new Object[] {rec});
                }
            }
        } else {
            ImSeed.User buddy = im.userByNbr(target);
            if (buddy == null) {
                return rr(404, "用户不存在");
            }
            for (ImServer.Received rec : im.inbox(me.user_id)) {
                if (rec.evCode == ImServer.EV_SINGLE_CHAT && rec.fromUserId == buddy.user_id) {
                    msgs.add(new Object[] {rec});
                }
            }
            for (ImServer.Received rec : im.inbox(buddy.user_id)) {
                if (rec.evCode == ImServer.EV_SINGLE_CHAT && rec.fromUserId == me.user_id) {
                    msgs.add(new Object[] {rec});
                }
            }
        }
        List<ImServer.Received> list = new ArrayList<ImServer.Received>();
        for (Object[] o : msgs) {
            ImServer.Received rec = (ImServer.Received) o[0];
            if (rec.time >= since && (content.isEmpty() || rec.body.contains(content))) {
                list.add(rec);
            }
        }
        list.sort((a, b) -> Long.compare(a.time, b.time));
        int size = Math.max(1, r.getInt("pageSize"));
        int pages = (list.size() + size - 1) / size;
        if (type.endsWith("TotalPage")) {
            return rr(200, "").put("totalPage", pages);
        }
        int page = Math.max(1, r.getInt("activePage"));
        List<Object> rows = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            ImServer.Received rec = list.get(i);
            ImSeed.User from = im.user(rec.fromUserId);
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("sendAccNbr", from != null ? from.nbr : 0);
            o.put("sendName", from != null ? from.nick : "");
            o.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(rec.time)));
            o.put("message", ImServer.escape(rec.body));
            o.put("self", rec.fromUserId == me.user_id);
            rows.add(o);
        }
        return rr(200, "").put("totalPage", pages).put("imMessages", rows);
    }

    // ------------------------------------------------------------------ share space (code 200)

    Object sharingSpace(Req r, State s) {
        ImServer im = s.im;
        ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
        if (me == null) {
            return rr(401, "token无效").put("description", "token无效");
        }
        int clan = r.getInt("clan_id");
        if (!clanVisible(s, me, clan)) {
            return rr(403, "无权访问该共享空间").put("description", "无权访问该共享空间");
        }
        int fold = r.getInt("fold_id");
        String key = r.get("fileName");
        List<SpaceFile> l = new ArrayList<SpaceFile>();
        for (SpaceFile f : s.space) {
            if (f.clanId == clan && (key.isEmpty() ? f.parentId == fold : f.name.contains(key) && !f.folder)) {
                l.add(f);
            }
        }
        int size = Math.max(1, r.p.containsKey("pagesize") ? r.getInt("pagesize") : SPACE_PAGE);
        return rr(200, "").put("pageCount", (l.size() + size - 1) / size).put("sharingData",
                spacePage(s, l, Math.max(1, r.getInt("page")), size));
    }

    Object mySharingSpace(Req r, State s) {
        ImServer im = s.im;
        ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
        if (me == null) {
            return rr(401, "token无效").put("description", "token无效");
        }
        String type = r.get("type");
        String key = r.get("fileName");
        int fid = r.getInt("f_id");
        List<SpaceFile> l = new ArrayList<SpaceFile>();
        long used = 0;
        for (SpaceFile f : s.space) {
            if (!clanVisible(s, me, f.clanId)) {
                continue;
            }
            used += f.size;
            boolean inFolder = type.contains("Folder") ? f.parentId == fid : f.parentId == 0;
            if (key.isEmpty() ? inFolder : (f.name.contains(key) && !f.folder)) {
                l.add(f);
            }
        }
        int pages = (l.size() + SPACE_PAGE - 1) / SPACE_PAGE;
        if ("getSharingFilesPages".equals(type) || "getSharingFolderFilesCount".equals(type)) {
            return rr(200, "").put("pages", pages);
        }
        if ("getSharingFiles".equals(type) || "getSharingFolderFiles".equals(type)) {
            return rr(200, "").put("clanroomList", spacePage(s, l, Math.max(1, r.getInt("page")), SPACE_PAGE));
        }
        if ("spaceSize".equals(type)) {
            return rr(200, "").put("pageCount", pages).put("usedSize", used).put("totalSize", SPACE_TOTAL);
        }
        return rr(400, "未知请求");
    }

    /** A member sees the space of a group or discussion it is in and of the departments above it (and the company's). */
    private boolean clanVisible(State s, ImSeed.User me, int clan) {
        ImSeed.Tribe t = s.im.tribe(clan);
        if (t != null) {
            for (ImSeed.Member mm : t.members) {
                if (mm.user == me.user_id) {
                    return true;
                }
            }
            return false;
        }
        if (s.im.company() != null && s.im.company().id == clan) {
            return true;
        }
        int d = me.dept;
        Set<Integer> seen = new HashSet<Integer>();
        while (d != 0 && seen.add(d)) {
            if (d == clan) {
                return true;
            }
            ImSeed.Dept dept = s.im.department(d);
            d = dept != null ? dept.parent : 0;
        }
        return false;
    }

    private List<Object> spacePage(State s, List<SpaceFile> l, int page, int size) {
        List<Object> out = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) {
            SpaceFile f = l.get(i);
            ImSeed.User c = s.im.user(f.creator);
            ImSeed.Tribe t = s.im.tribe(f.clanId);
            ImSeed.Dept d = s.im.department(f.clanId);
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("f_id", f.fId);
            o.put("objname", f.name);
            o.put("objsize", f.size);
            o.put("createDate", timeObj(f.created));
            o.put("path", f.folder ? "" : s.fileUrl(f.blobId));
            o.put("objstate", f.folder || s.blobs.containsKey(f.blobId) ? "1" : "0");
            o.put("createaccnbr", c != null ? String.valueOf(c.nbr) : "");
            o.put("fileType", f.folder ? "0" : "1");
            o.put("enter_id", s.im.company() != null ? s.im.company().id : 0);
            o.put("clan_id", f.clanId);
            o.put("auth_num", 0);
            o.put("downUrl", f.folder ? "" : s.fileUrl(f.blobId));
            o.put("parent_id", String.valueOf(f.parentId));
            o.put("objRealName", f.name);
            o.put("user_name", c != null ? c.nick : "");
            o.put("memo", f.memo);
            o.put("clanName", t != null ? t.name : d != null ? d.name : "");
            out.add(o);
        }
        return out;
    }

    private static Map<String, Object> timeObj(long t) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("time", t);
        return m;
    }

    // ------------------------------------------------------------------ teleconference

    // codes read by the app: 471 no current conference, 472 no history (TmCodeConfigs)
    Object conference(Req r, State s, String op) {
        ImServer im = s.im;
        ImSeed.User me = im.user(im.userIdForToken(r.get("token")));
        if (op.startsWith("SimbaConference/")) {
            op = op.substring("SimbaConference/".length());
        }
        if (me == null) {
            return rr(401, "token无效").put("description", "token无效");
        }
        if ("ScheduleConference".equals(op)) {
            String phones = r.get("genelPhones_AZ");
            String subject = r.get("subject_AZ").trim();
            if (subject.isEmpty()) {
                return rr(400, "会议主题为空");
            }
            Conference c = new Conference();
            c.tmConfId = s.newId();
            c.ownerId = me.user_id;
            c.subject = subject;
            c.chairPhone = r.get("chairPhone").isEmpty() ? me.mobile : r.get("chairPhone");
            c.accessNumber = r.get("accessNum").isEmpty() ? s.accessNumber : r.get("accessNum");
            c.created = System.currentTimeMillis();
            c.start = c.created;
            c.conferenceId = String.valueOf(10000000 + s.random.nextInt(90000000));
            c.conferencePwd = String.format("%06d", s.random.nextInt(1000000));
            Member chair = new Member();
            chair.memberId = s.newId();
            chair.memberName = me.nick;
            chair.memberPhone = c.chairPhone;
            chair.memberRole = 1;
            // the server dials everyone, the chair too; each joins when answering (State.answer)
            chair.calloutFlag = 1;
            chair.state = 1;
            c.members.add(chair);
            // "name(phone),name(phone),..."
            for (String part : phones.split(",")) {
                part = part.trim();
                if (part.isEmpty()) {
                    continue;
                }
                Member mm = new Member();
                mm.memberId = s.newId();
                int lp = part.lastIndexOf('(');
                mm.memberName = lp > 0 ? part.substring(0, lp) : part;
                mm.memberPhone = lp >= 0 ? part.substring(lp + 1).replace(")", "") : part;
                mm.calloutFlag = 1;
                mm.state = 1;
                c.members.add(mm);
            }
            if (c.members.size() > 300) {
                return rr(413, "参会人数超过上限");
            }
            s.conferences.add(c);
            return rr(200, "").put("tmConfId", String.valueOf(c.tmConfId)).put("conStartTime",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.start)));
        }
        if ("ListCurrentConferences".equals(op) || "ListHistoryConferences".equals(op)) {
            boolean current = op.startsWith("ListCurrent");
            List<Conference> l = new ArrayList<Conference>();
            for (int i = s.conferences.size() - 1; i >= 0; i--) {
                Conference c = s.conferences.get(i);
                if (involved(c, me) && (c.end == 0) == current) {
                    l.add(c);
                }
            }
            int size = Math.max(1, r.getInt("pageSize"));
            int page = Math.max(1, r.getInt("currentPage"));
            int total = (l.size() + size - 1) / size;
            List<Object> rows = new ArrayList<Object>();
            for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) {
                rows.add(confJson(s, l.get(i)));
            }
            if (current) {
                Map<String, Object> ui = new LinkedHashMap<String, Object>();
                ui.put("accNbr", String.valueOf(me.nbr));
                ui.put("userName", me.nick);
                ui.put("personalMobile", me.mobile);
                ui.put("enterMobile", me.mobile);
                ui.put("enterId", im.company() != null ? im.company().id : 0);
                Reply rep = l.isEmpty() ? rr(471, "当前没有会议") : rr(200, "");
                return rep.put("conferences", rows).put("totalPage", String.valueOf(total))
                        .put("currentPage", String.valueOf(page)).put("userInfo", ui).put("description", rep.get("describe"));
            }
            if (l.isEmpty()) {
                return rr(472, "没有历史会议").put("description", "没有历史会议");
            }
            return rr(200, "").put("description", "").put("conferences", rows).put("currentPage", page).put("total", total);
        }
        Conference c = conf(s, r.getInt("tmConfIdStr"));
        if (c == null || !involved(c, me)) {
            return rr(404, "会议不存在").put("description", "会议不存在");
        }
        if ("GetInformation".equals(op) || ("ScheduleConferenceUpdate".equals(op) && "conferenceInfo".equals(r.get("type")))) {
            StringBuilder names = new StringBuilder();
            for (Member mm : c.members) {
                if (mm.memberRole != 1) {
                    names.append(names.length() > 0 ? "," : "").append(mm.memberName);
                }
            }
            return rr(200, "").put("tmConferenceInfo", confJson(s, c)).put("callOutShow", c.chairPhone)
                    .put("userName", im.user(c.ownerId).nick).put("subject", c.subject)
                    .put("accessNumber", c.accessNumber).put("conferenceId", c.conferenceId)
                    .put("conferencePwd", c.conferencePwd);
        }
        if ("ScheduleConferenceUpdate".equals(op)) {
            if (c.ownerId != me.user_id) {
                return rr(403, "只有主持人可以操作");
            }
            if ("close".equals(r.get("type"))) {
                if (c.end == 0) {
                    c.end = System.currentTimeMillis();
                    c.conferenceState = 6;
                    for (Member mm : c.members) {
                        if (mm.leaveTime == 0) {
                            mm.leaveTime = c.end;
                            mm.state = 3;
                        }
                    }
                }
                return rr(200, "会议已结束");
            }
            if ("modifySubject".equals(r.get("type"))) {
                String subject = r.get("subject").trim();
                if (subject.isEmpty()) {
                    return rr(400, "会议主题为空");
                }
                c.subject = subject;
                return rr(200, "");
            }
        }
        return rr(400, "未知请求");
    }

    private boolean involved(Conference c, ImSeed.User me) {
        if (c.ownerId == me.user_id) {
            return true;
        }
        for (Member mm : c.members) {
            if (!me.mobile.isEmpty() && me.mobile.equals(mm.memberPhone)) {
                return true;
            }
        }
        return false;
    }

    private Conference conf(State s, int id) {
        for (Conference c : s.conferences) {
            if (c.tmConfId == id) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> confJson(State s, Conference c) {
        ImSeed.User owner = s.im.user(c.ownerId);
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("tmConfId", c.tmConfId);
        o.put("conferenceId", c.conferenceId);
        o.put("accNbr", owner != null ? String.valueOf(owner.nbr) : "");
        o.put("scheduserMobile", c.chairPhone);
        o.put("accessNumber", c.accessNumber);
        o.put("userName", owner != null ? owner.nick : "");
        o.put("subject", c.subject);
        o.put("conferencePwd", c.conferencePwd);
        long minutes = ((c.end == 0 ? System.currentTimeMillis() : c.end) - c.start) / 60000;
        o.put("billMinute", minutes);
        o.put("cancelReason", c.cancelReason);
        o.put("startTimeLong", c.start);
        o.put("createdTimeLong", c.created);
        o.put("endTimeLong", c.end);
        o.put("isSmsImmediate", 0);
        o.put("isSmsFuture", 0);
        o.put("conferenceState", c.conferenceState);
        o.put("chargeSum", 0);
        // TmConferenceInfo.memberNames is a List<String>
        List<String> names = new ArrayList<String>();
        List<Object> ms = new ArrayList<Object>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Member mm : c.members) {
            names.add(mm.memberName);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("tmMemberId", mm.memberId);
            m.put("tmConfId", c.tmConfId);
            m.put("memberName", mm.memberName);
            m.put("mobile", mm.memberPhone);
            m.put("memberRole", mm.memberRole);
            m.put("enterTimeStr", mm.enterTime == 0 ? "" : f.format(new Date(mm.enterTime)));
            m.put("exitTimeStr", mm.leaveTime == 0 ? "" : f.format(new Date(mm.leaveTime)));
            m.put("billMinute", 0);
            m.put("charge", 0);
            ms.add(m);
        }
        o.put("memberNames", names);
        o.put("tmMemberInfos", ms);
        return o;
    }

    // ------------------------------------------------------------------ media-X conference control (code 0)

    /* No telephony happens here: nobody is dialled, heard or recorded. The operations only change the
     * stored flags (mute, listen, record, ring, callout) and member states, which is all the app reads. */
    Object mediaX(Req r, State s) {
        String op = r.get("opType");
        JsonObject d = parseJson(r.get("requestData"));
        if ("controlLogin".equals(op)) {
            String confNo = str(d, "conferenceId", "");
            String acc = str(d, "accNbr", "");
            Conference c = null;
            for (Conference x : s.conferences) {
                if (x.conferenceId.equals(confNo) && x.end == 0) {
                    c = x;
                }
            }
            if (c == null) {
                return m(404, "会议不存在");
            }
            // the client's rule (RequestDataTmControlKey): an int, simba number + password * 97
            int expect = ImServer.toInt(acc) + ImServer.toInt(c.conferencePwd) * 97;
            if (expect != ImServer.toInt(str(d, "reqStr", ""))) {
                return m(403, "会议密码错误");
            }
            ImSeed.User u = s.im.userByNbr(ImServer.toInt(acc));
            int role = u != null && u.user_id == c.ownerId ? 1 : 2;
            String key = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
            c.controlKeys.put(key, role);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("controlKey", key);
            data.put("role", role);
            return m(0, "").data(data);
        }
        String key = str(d, "controlKey", "");
        Conference c = null;
        for (Conference x : s.conferences) {
            if (x.controlKeys.containsKey(key)) {
                c = x;
            }
        }
        if (c == null) {
            return m(401, "控制密钥无效");
        }
        if (c.end != 0) {
            return m(410, "会议已结束");
        }
        boolean chair = c.controlKeys.get(key) == 1;
        if (!"getConferenceMemberStatus".equals(op) && !chair) {
            return m(403, "只有主持人可以操作");
        }
        long now = System.currentTimeMillis();
        if ("inviteNew".equals(op)) {
            String phone = str(d, "memberPhone", "").trim();
            if (phone.isEmpty()) {
                return m(400, "号码为空");
            }
            Member mm = new Member();
            mm.memberId = s.newId();
            mm.memberName = str(d, "memberName", phone);
            mm.memberPhone = phone;
            mm.calloutFlag = 1;
            mm.state = 1;
            c.members.add(mm);
        } else if (d.has("memberId")) {
            Member mm = null;
            for (Member x : c.members) {
                if (x.memberId == ImServer.toInt(str(d, "memberId", "0"))) {
                    mm = x;
                }
            }
            if (mm == null) {
                return m(404, "成员不存在");
            }
            if ("invite".equals(op)) {
                mm.calloutFlag = 1;
                mm.state = 1;
                mm.leaveTime = 0;
            } else if ("hangup".equals(op)) {
                mm.calloutFlag = 0;
                mm.state = 3;
                mm.leaveTime = now;
            } else if ("mute".equals(op)) {
                mm.isMute = 1;
            } else if ("cancelMute".equals(op)) {
                mm.isMute = 0;
            } else if ("setSilence".equals(op)) {
                mm.canListen = 0;
            } else if ("cancelSetSilence".equals(op)) {
                mm.canListen = 1;
            } else if (!"openMemberRing".equals(op)) {
                return m(400, "未知操作");
            }
        } else if ("muteAll".equals(op) || "cancelMuteAll".equals(op)) {
            for (Member mm : c.members) {
                if (mm.memberRole != 1) {
                    mm.isMute = "muteAll".equals(op) ? 1 : 0;
                }
            }
        } else if ("startRecord".equals(op)) {
            c.recordStatus = 1;
        } else if ("pauseRecord".equals(op)) {
            c.recordStatus = 0;
        } else if ("openConferenceRing".equals(op) || "cancelConferenceRing".equals(op)) {
            c.ring = "openConferenceRing".equals(op);
        } else if (!"getConferenceMemberStatus".equals(op)) {
            return m(400, "未知操作");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("conferenceState", c.conferenceState);
        data.put("recordStatus", c.recordStatus);
        List<Object> ms = new ArrayList<Object>();
        for (Member mm : c.members) {
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("memberId", mm.memberId);
            o.put("memberName", mm.memberName);
            o.put("memberPhone", mm.memberPhone);
            o.put("memberRole", mm.memberRole);
            o.put("isMute", mm.isMute);
            o.put("canListen", mm.canListen);
            o.put("calloutFlag", mm.calloutFlag);
            o.put("enterTime", mm.enterTime);
            o.put("leaveTime", mm.leaveTime);
            o.put("state", mm.state);
            ms.add(o);
        }
        data.put("conferenceMember", ms);
        return m(0, "").data(data);
    }

    // ------------------------------------------------------------------ uploads

    /**
     * /upload/mobile (images, audio) and /upload/face (avatars, acc_nbr header): multipart "upfile",
     * the reply body is the file's URL. /upload/fixed: the two-step protocol of file/upload/UploadFileTask,
     * answered in headers (ret-code, ret-msg, request-id).
     */
    void upload(Req r, State s) throws IOException {
        String kind = r.path.substring("/upload/".length());
        if ("mobile".equals(kind) || "face".equals(kind)) {
            if (r.file == null) {
                reply(r.ex, 200, "text/plain; charset=utf-8", "no upfile".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Blob b = s.store(r.fileName, r.file);
            String url = "face".equals(kind) ? s.im.httpBase() + "/files/" + b.id + "/" + r.fileName : s.fileUrl(b.id);
            reply(r.ex, 200, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        if (!"fixed".equals(kind)) {
            reply(r.ex, 404, "text/plain", new byte[0], null);
            return;
        }
        Map<String, String> h = new LinkedHashMap<String, String>();
        String md5 = r.header("file-md5").toLowerCase();
        if ("GET".equals(r.method)) {
            String rid = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
            h.put("request-id", rid);
            Blob have;
            synchronized (s) {
                have = s.blobs.get(md5);
                if (have == null) {
                    s.uploadRequests.put(rid, md5);
                }
            }
            if (have != null) {
                h.put("ret-code", "-1");
                h.put("ret-msg", s.fileUrl(have.id) + "|" + have.data.length);
            } else if (md5.isEmpty()) {
                h.put("ret-code", "1");
                h.put("ret-msg", "no file-md5");
            } else {
                h.put("ret-code", "0");
                h.put("ret-msg", s.im.httpBase() + "/upload/fixed");
            }
            reply(r.ex, 200, "text/plain", new byte[0], h);
            return;
        }
        String rid = r.header("request-id");
        h.put("request-id", rid);
        String expected;
        synchronized (s) {
            expected = s.uploadRequests.remove(rid);
        }
        if (expected == null || r.file == null) {
            h.put("ret-code", "1");
            h.put("ret-msg", expected == null ? "unknown request-id" : "no upfile");
        } else if (!sameMd5(expected, md5(r.file))) {
            h.put("ret-code", "2");
            h.put("ret-msg", "file-md5 mismatch");
        } else {
            Blob b = s.store(r.fileName, r.file);
            h.put("ret-code", "0");
            h.put("ret-msg", s.fileUrl(b.id) + "|" + b.data.length);
        }
        reply(r.ex, 200, "text/plain", new byte[0], h);
    }

    private static boolean sameMd5(String a, String b) {
        return a.replaceFirst("^0+", "").equalsIgnoreCase(b.replaceFirst("^0+", ""));
    }

    // ------------------------------------------------------------------ helpers

    /** A JSON reply under construction. */
    static class Reply extends LinkedHashMap<String, Object> {
        public Reply put(String k, Object v) {
            super.put(k, v);
            return this;
        }

        Reply data(Map<String, Object> d) {
            super.put("responseData", d);
            return this;
        }

        /** One entry of responseData. */
        @SuppressWarnings("unchecked")
        Reply d(String k, Object v) {
            Object d = get("responseData");
            if (!(d instanceof Map)) {
                d = new LinkedHashMap<String, Object>();
                super.put("responseData", d);
            }
            ((Map<String, Object>) d).put(k, v);
            return this;
        }
    }

    /** M family (EOS, offline files, media-X): success code 0, text in "description". */
    static Reply m(int code, String description) {
        return new Reply().put("code", code).put("description", description);
    }

    /** R family (embedded service, notices, ...): success code 200, text in "describe". */
    static Reply rr(int code, String describe) {
        return new Reply().put("code", code).put("describe", describe);
    }

    static String str(JsonObject o, String k, String def) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return def;
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject parseJson(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** The app's own second URL-encoding of some values (feedback content, notice replies). */
    static String decode(String s) {
        try {
            return s.contains("%") || s.contains("+") ? URLDecoder.decode(s, "UTF-8") : s;
        } catch (Exception e) {
            return s;
        }
    }

    static String b64(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.getMimeDecoder().decode(s), Charset.forName("GB2312"));
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, String> xmlAttrs(String xml, String element) {
        Map<String, String> out = new HashMap<String, String>();
        int i = xml.indexOf("<" + element);
        if (i < 0) {
            return out;
        }
        int end = xml.indexOf('>', i);
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("([A-Za-z_0-9]+)=\"([^\"]*)\"")
                .matcher(xml.substring(i, end < 0 ? xml.length() : end));
        while (mt.find()) {
            out.put(mt.group(1), mt.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&apos;", "'").replace("&amp;", "&"));
        }
        return out;
    }

    static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void parseParams(Req r, String raw, boolean twice) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (twice) {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            }
            r.p.put(k, v);
        }
    }

    /** Reads the "upfile" part (name and bytes) of a multipart body. */
    static void parseMultipart(Req r, String contentType) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = r.header("Content-Type").substring(bi + "boundary=".length()).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            if (headStart > body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher fm = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String name = nm.find() ? nm.group(1) : "";
            if ("upfile".equals(name)) {
                r.file = content;
                r.fileName = fm.find() ? fm.group(1) : "file";
            } else if (!name.isEmpty()) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    static void json(HttpExchange ex, Object o) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), null);
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body, Map<String, String> headers)
            throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                h.set(e.getKey(), e.getValue());
            }
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }
}
