/* Host side of the stand-in for the IM client library aot_im and the IM/login server behind it:
 * one in-memory server shared by every AotImSvc of the JVM (through ShadowAotImSvc), loaded from
 * im_seed.json beside it. Replies and pushes are AotImEvents delivered through AotImSvc.OnImEvent,
 * posted to the main looper after the call that caused them has returned. The public "API" methods
 * play other users (log in elsewhere, send a message, kick, ...) for tests, tries and the start. */
package cn.calnotra.host;

import android.os.Handler;
import android.os.Looper;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImSvc;
import cn.calnotra.AotImUserStatusInfo;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every account, group, friend list and queued message lives in this instance's memory, and no
 * socket is opened: each reply is built from the seed data and handed back to the app through the
 * main looper.
 */
public class ImServer {

    public static final String SEED = "/cn/calnotra/host/im_seed.json";

    public static final int RET_OK = 0;
    /** Reply code when the login-server address does not name this machine (no connection). */
    public static final int RET_CONNECT_FAIL = -1;
    public static final int RET_NO_ACCOUNT = -600;
    public static final int RET_BAD_PASSWORD = -601;
    public static final int RET_FAIL = -1;

    // event codes (im/constant/AotImCmdConstant)
    public static final int EV_LOGIN_BROKEN = 27027, EV_CONFIG = 27028, EV_NBR = 27029, EV_AUTH = 27030,
            EV_USER_DATA = 27031, EV_TRIBE_MEMBERS = 27032, EV_BUDDY_LIST = 27033, EV_FORCE_OUT = 27128,
            EV_REGISTER_FAIL = 27129, EV_REGISTER_OK = 27130, EV_DISCONNECT = 27131,
            EV_T2T_UD = 27229, EV_TBM_UD = 27230, EV_EBM_UD = 27231, EV_BUDDY_ONLINE_LIST = 27232,
            EV_ENT_ONLINE_LIST = 27233, EV_BUDDY_STATUS = 27234, EV_ENT_STATUS = 27235, EV_PEER_DELETED_ME = 27236,
            EV_ENT_BROADCAST = 27237, EV_MY_DEVICE_LIST = 27241, EV_MY_DEVICE_STATUS = 27243, EV_D2D_UD = 27244,
            EV_SINGLE_CHAT = 27330, EV_SINGLE_SENT = 27331, EV_TRIBE_CHAT = 27431, EV_TRIBE_SENT = 27433,
            EV_ENT_CHAT = 27532, EV_ENT_SENT = 27533, EV_D2D_CHAT = 27734, EV_D2D_SENT = 27735,
            EV_CHANGE_INFO = 27633, EV_CHANGE_MEMO = 27636, EV_USER_INFO = 27637, EV_TRIBE_INFO = 27639,
            EV_ADD_BUDDY_GROUP = 27640, EV_CHANGE_BUDDY_GROUP = 27641, EV_DELETE_BUDDY_GROUP = 27642,
            EV_DELETE_BUDDY = 27645, EV_CREATE_TEMP_TRIBE = 27646, EV_CHANGE_TEMP_TRIBE_NAME = 27647,
            EV_ADD_TEMP_TRIBE_MEMBER = 27648, EV_EXIT_TEMP_TRIBE = 27649, EV_CREATE_TRIBE = 27650,
            EV_DELETE_TRIBE = 27652, EV_DELETE_TRIBE_MEMBER = 27654, EV_CHANGE_TRIBE_INFO = 27657;

    // user-defined message codes (wParam)
    public static final int UD_ADD_BUDDY_REQ = 22034, UD_ADD_BUDDY_RET = 22035, UD_CAN_YOU_JOIN = 22036,
            UD_JOIN_RESULT = 22038, UD_ADD_TRIBE_MEMBER = 22039;
    /** A user's application to join a group (22037), sent to the group's creator. */
    public static final int UD_CAN_I_JOIN = 22037;

    /** Status values of AotImUserStatusInfo. */
    public static final int STATUS_ONLINE = 0, STATUS_OFFLINE = 4;

    private static ImServer instance;

    public static synchronized ImServer get() {
        if (instance == null) {
            instance = new ImServer(loadSeed(SEED));
        }
        return instance;
    }

    /** Drops every session and reloads the seed (call it before each test). The HTTP port hook is kept. */
    public static synchronized ImServer reset() {
        int port = instance != null ? instance.httpPort : 0;
        instance = new ImServer(loadSeed(SEED));
        instance.httpPort = port;
        return instance;
    }

    public static ImSeed loadSeed(String resource) {
        InputStream in = ImServer.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("IM seed not found: " + resource);
        }
        try {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), ImSeed.class);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ model

    /** A connection of the app: one per CreateImSvc handle. */
    public static class Session {
        public final long handle;
        final AotImSvc svc;
        String url;
        String guid = "";
        int loginMode = 4;
        boolean addrOk;
        boolean destroyed;
        ImSeed.User pendingUser;
        ImSeed.User user;
        String token = "";
        boolean online;
        boolean revoked; // its password was changed since it signed in
        final Set<Integer> buddies = new HashSet<Integer>();
        final Set<Long> tribes = new HashSet<Long>();
        final Set<Long> ents = new HashSet<Long>();

        Session(long handle, AotImSvc svc) {
            this.handle = handle;
            this.svc = svc;
        }

        public ImSeed.User user() {
            return user;
        }

        public boolean isOnline() {
            return online && !destroyed;
        }
    }

    /** A login of a user played through the API (no app behind it). */
    public static class Presence {
        public final String guid;
        public final int loginMode;

        Presence(String guid, int loginMode) {
            this.guid = guid;
            this.loginMode = loginMode;
        }
    }

    /** What a user was sent (kept for every user, so tests can see what "another user" received). */
    public static class Received {
        public final int evCode;
        public final long wParam;
        public final int fromUserId;
        public final long groupId;
        /** Chat text (items joined) or the user-defined message XML. */
        public final String body;
        /** When the server relayed it (ms), for the HTTP side's roaming messages. */
        public final long time = System.currentTimeMillis();

        Received(int evCode, long wParam, int fromUserId, long groupId, String body) {
            this.evCode = evCode;
            this.wParam = wParam;
            this.fromUserId = fromUserId;
            this.groupId = groupId;
            this.body = body;
        }

        @Override
        public String toString() {
            return evCode + "/" + wParam + " from " + fromUserId + " group " + groupId + ": " + body;
        }
    }

    /** Chat packet (header, cmd with params, items), as ChatMsgBuilder builds and ChatMsgParser reads it. */
    public static class ChatPacket {
        public String senderNbr = "";
        public String senderNickname = "";
        public int cmd;
        public final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        public final List<String> itemData = new ArrayList<String>();
        public final List<Integer> itemType = new ArrayList<Integer>();

        public ChatPacket copy() {
            ChatPacket p = new ChatPacket();
            p.senderNbr = senderNbr;
            p.senderNickname = senderNickname;
            p.cmd = cmd;
            p.params.putAll(params);
            p.itemData.addAll(itemData);
            p.itemType.addAll(itemType);
            return p;
        }

        public ChatPacket addItem(String data, int type) {
            itemData.add(data);
            itemType.add(type);
            return this;
        }

        public String text() {
            StringBuilder b = new StringBuilder();
            for (String s : itemData) {
                b.append(s);
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.append(b.length() > 0 ? " " : "").append(e.getKey()).append('=').append(e.getValue());
            }
            return b.toString();
        }
    }

    static class Offline {
        final int kind; // 0 buddy, 1 tribe, 2 ent
        final long groupId;
        final Ev ev;

        Offline(int kind, long groupId, Ev ev) {
            this.kind = kind;
            this.groupId = groupId;
            this.ev = ev;
        }
    }

    static class StatusRow {
        long innerId;
        String nbr = "";
        int status;
        int loginMode;
        String guid = "";
    }

    static class Isp {
        long busiCode;
        String strUserKey;
    }

    static class ChatParser {
        ChatPacket pkt;
        int cursor;
    }

    static class EventRec {
        long pkt;
        long list;
    }

    /** One event to deliver: the fields of AotImEvent that the code reads. */
    static class Ev {
        int code;
        int ret;
        long userKey;
        String strUserKey;
        long wParam;
        long groupId;
        long ccId;
        long peerInnerId;
        long t2tPeerInnerId;
        String peerNbr;
        String peerGuid;
        String time;
        Object packet; // String body or ChatPacket
        List<StatusRow> statuses;
        long lParam;
        Runnable before;

        Ev(int code, int ret) {
            this.code = code;
            this.ret = ret;
        }

        Ev copy() {
            Ev e = new Ev(code, ret);
            e.userKey = userKey;
            e.strUserKey = strUserKey;
            e.wParam = wParam;
            e.groupId = groupId;
            e.ccId = ccId;
            e.peerInnerId = peerInnerId;
            e.t2tPeerInnerId = t2tPeerInnerId;
            e.peerNbr = peerNbr;
            e.peerGuid = peerGuid;
            e.time = time;
            e.packet = packet;
            e.statuses = statuses;
            e.lParam = lParam;
            return e;
        }
    }

    private final int lgsPort;
    private final ImSeed.Company company;
    private final LinkedHashMap<Integer, ImSeed.Dept> depts = new LinkedHashMap<Integer, ImSeed.Dept>();
    private final LinkedHashMap<Integer, ImSeed.User> users = new LinkedHashMap<Integer, ImSeed.User>();
    /** owner user id -> friend groups in order. */
    private final Map<Integer, List<ImSeed.FriendGroup>> friendGroups = new HashMap<Integer, List<ImSeed.FriendGroup>>();
    /** owner -> (friend -> memo). */
    private final Map<Integer, Map<Integer, String>> memos = new HashMap<Integer, Map<Integer, String>>();
    private final LinkedHashMap<Integer, ImSeed.Tribe> tribes = new LinkedHashMap<Integer, ImSeed.Tribe>();
    private final LinkedHashMap<String, String> config = new LinkedHashMap<String, String>();
    private final Map<Integer, List<Presence>> presences = new HashMap<Integer, List<Presence>>();
    private final Map<Integer, List<Offline>> offline = new HashMap<Integer, List<Offline>>();
    private final Map<Integer, List<Received>> inbox = new HashMap<Integer, List<Received>>();
    /** requester -> (peer -> wanted friend group) of friend requests not yet answered. */
    private final Map<Integer, Map<Integer, Integer>> friendRequests = new HashMap<Integer, Map<Integer, Integer>>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final List<Session> sessions = new ArrayList<Session>();
    private final Map<AotImSvc, Session> lastOf = new WeakHashMap<AotImSvc, Session>();
    private final Map<Long, Object> handles = new HashMap<Long, Object>();
    private final AtomicLong nextHandle = new AtomicLong(0x1000);
    private int nextTribeId = 5001;
    private volatile int httpPort;

    private final AtomicInteger pending = new AtomicInteger();
    private final AtomicLong activity = new AtomicLong();
    private ExecutorService dispatcher;

    public ImServer(ImSeed seed) {
        lgsPort = seed.lgs_port;
        company = seed.company;
        for (ImSeed.Dept d : seed.departments) {
            depts.put(d.id, d);
        }
        for (ImSeed.User u : seed.users) {
            users.put(u.user_id, u);
        }
        for (ImSeed.FriendGroup g : seed.friend_groups) {
            friendGroupsOf(g.owner).add(g);
        }
        for (ImSeed.Tribe t : seed.tribes) {
            tribes.put(t.id, t);
            nextTribeId = Math.max(nextTribeId, t.id + 1);
        }
        config.putAll(seed.config);
    }

    // ------------------------------------------------------------------ hooks for the host (HTTP server, start)

    /** Port of the loopback HTTP server; "{http}" in config and org_url becomes http://127.0.0.1:<port>. */
    public void setHttpPort(int port) {
        httpPort = port;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public String httpBase() {
        return "http://127.0.0.1:" + httpPort;
    }

    /** The address the app's pref lgs_addr must hold for this server to answer. */
    public String lgsAddress() {
        return "127.0.0.1:" + lgsPort;
    }

    public int lgsPort() {
        return lgsPort;
    }

    public String expand(String v) {
        return v == null ? null : v.replace("{http}", httpBase());
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    public synchronized String config(String key) {
        return expand(config.get(key));
    }

    public ImSeed.Company company() {
        return company;
    }

    public synchronized List<ImSeed.Dept> departments() {
        return new ArrayList<ImSeed.Dept>(depts.values());
    }

    public synchronized List<ImSeed.User> users() {
        return new ArrayList<ImSeed.User>(users.values());
    }

    public synchronized ImSeed.User user(int userId) {
        return users.get(userId);
    }

    /** The user of that inner id, or else of that number. */
    synchronized ImSeed.User userByIdOrNbr(long userId, String nbr) {
        ImSeed.User u = users.get((int) userId);
        return u != null ? u : userByNbr(toInt(nbr));
    }

    public synchronized ImSeed.User userByNbr(int nbr) {
        for (ImSeed.User u : users.values()) {
            if (u.nbr == nbr) {
                return u;
            }
        }
        return null;
    }

    /** The account a login name names: login name, number or mobile. */
    public synchronized ImSeed.User userByLogin(String name) {
        if (name == null) {
            return null;
        }
        for (ImSeed.User u : users.values()) {
            if (u.login == null || u.password == null) {
                continue;
            }
            if (name.equals(u.login) || name.equals(String.valueOf(u.nbr)) || name.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** User id behind a token that GetMyToken gave out, or 0. */
    public synchronized int userIdForToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? 0 : id;
    }

    public synchronized List<ImSeed.Tribe> tribes() {
        return new ArrayList<ImSeed.Tribe>(tribes.values());
    }

    public synchronized ImSeed.Tribe tribe(int id) {
        return tribes.get(id);
    }

    // ---- org changes made by the HTTP side (EOS administration, registration)

    public synchronized ImSeed.Dept department(int id) {
        return depts.get(id);
    }

    /** A new department (parent 0: top level) with the next free id. */
    public synchronized ImSeed.Dept addDepartment(int parent, String name) {
        int id = 1;
        for (Integer k : depts.keySet()) {
            id = Math.max(id, k + 1);
        }
        ImSeed.Dept d = new ImSeed.Dept();
        d.id = id;
        d.parent = parent;
        d.name = name;
        depts.put(id, d);
        return d;
    }

    public synchronized boolean removeDepartment(int id) {
        return depts.remove(id) != null;
    }

    /** Adds the user; a user_id or nbr of 0 gets the next free one. */
    public synchronized ImSeed.User addUser(ImSeed.User u) {
        int id = 1, nbr = 1;
        for (ImSeed.User x : users.values()) {
            id = Math.max(id, x.user_id + 1);
            nbr = Math.max(nbr, x.nbr + 1);
        }
        if (u.user_id == 0) {
            u.user_id = id;
        }
        if (u.nbr == 0) {
            u.nbr = nbr;
        }
        users.put(u.user_id, u);
        return u;
    }

    /** Removes the user from the org, its friend groups and its groups; its sessions are forced out. */
    public synchronized boolean removeUser(int userId) {
        if (users.get(userId) == null) {
            return false;
        }
        kick(userId);
        users.remove(userId);
        for (List<ImSeed.FriendGroup> l : friendGroups.values()) {
            for (ImSeed.FriendGroup g : l) {
                g.members.remove(Integer.valueOf(userId));
            }
        }
        for (ImSeed.Tribe t : tribes.values()) {
            removeMember(t, userId);
        }
        return true;
    }

    public synchronized List<ImSeed.FriendGroup> friendGroups(int ownerId) {
        return new ArrayList<ImSeed.FriendGroup>(friendGroupsOf(ownerId));
    }

    /** Everything delivered to (or queued for) this user, oldest first. */
    public synchronized List<Received> inbox(int userId) {
        List<Received> l = inbox.get(userId);
        return l == null ? new ArrayList<Received>() : new ArrayList<Received>(l);
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<Session>(sessions);
    }

    /** What EncodePwd gives for a password (reversible, so the HTTP side can read it back). */
    public static String encodePwd(String pwd) {
        return pwd == null ? "" : Base64.getEncoder().encodeToString(pwd.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodePwd(String encoded) {
        try {
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ API: other users' actions

    /** Another user (or this account on another device) logs in; loginMode 1 PC, 2 iOS, 4 Android.
     * A login of an account with a live app session in the same mode forces that session out (27128). */
    public synchronized void loginOther(int userId, int loginMode) {
        ImSeed.User u = users.get(userId);
        if (u == null) {
            return;
        }
        for (Session s : liveSessions(userId)) {
            if (s.loginMode == loginMode) {
                forceOut(s);
            }
        }
        List<Presence> l = presences.get(userId);
        if (l == null) {
            l = new ArrayList<Presence>();
            presences.put(userId, l);
        }
        l.add(new Presence("dev-" + userId + "-" + loginMode + "-" + l.size(), loginMode));
        statusChanged(userId, null);
    }

    public void loginOther(int userId) {
        loginOther(userId, 1);
    }

    /** Every API login of that user ends. */
    public synchronized void logoutOther(int userId) {
        if (presences.remove(userId) != null) {
            statusChanged(userId, null);
        }
    }

    /** The server forces every app session of this user out (27128). */
    public synchronized void kick(int userId) {
        for (Session s : liveSessions(userId)) {
            forceOut(s);
        }
    }

    /** The connection of every app session of this user drops (27131). */
    public synchronized void disconnect(int userId) {
        for (Session s : liveSessions(userId)) {
            final Session fs = s;
            Ev ev = new Ev(EV_DISCONNECT, RET_OK);
            push(s, ev);
            fs.online = false;
            statusChanged(userId, fs);
        }
    }

    /** The account's password is changed on the server side (e.g. from another client). */
    public synchronized boolean changePassword(String login, String newPassword) {
        ImSeed.User u = userByLogin(login);
        if (u == null) {
            return false;
        }
        u.password = newPassword;
        // a session signed in with the old password has to sign in again
        for (Session s : sessions) {
            if (s.user == u) {
                s.revoked = true;
            }
        }
        return true;
    }

    /** A text message from another user to a user (27330, or queued until the receiver reads offline messages). */
    public synchronized void sendChatMessage(int fromUserId, int toUserId, String text) {
        ImSeed.User from = users.get(fromUserId);
        if (from == null) {
            return;
        }
        sendChatPacket(fromUserId, toUserId, packetFrom(from).addItem(text, 1));
    }

    public synchronized void sendChatPacket(int fromUserId, int toUserId, ChatPacket pkt) {
        ImSeed.User from = users.get(fromUserId);
        if (from == null) {
            return;
        }
        Ev ev = new Ev(EV_SINGLE_CHAT, RET_OK);
        ev.peerInnerId = from.user_id;
        ev.peerNbr = String.valueOf(from.nbr);
        ev.time = now();
        ev.packet = pkt;
        toUser(toUserId, 0, 0, ev, null);
    }

    /** A text message from this user's own login elsewhere (loginOther, e.g. loginMode 1 PC) to the user's app
     * sessions (27734, my-device chat). */
    public synchronized void sendFromMyDevice(int userId, int loginMode, String text) {
        ImSeed.User u = users.get(userId);
        List<Presence> l = presences.get(userId);
        if (u == null || l == null) {
            return;
        }
        for (Presence p : l) {
            if (p.loginMode == loginMode) {
                for (Session s : liveSessions(userId)) {
                    Ev ev = new Ev(EV_D2D_CHAT, RET_OK);
                    ev.peerGuid = p.guid;
                    ev.ccId = userId;
                    ev.peerNbr = String.valueOf(u.nbr);
                    ev.time = now();
                    ev.packet = packetFrom(u).addItem(text, 1);
                    push(s, ev);
                }
                return;
            }
        }
    }

    /** How many messages wait in the server's offline queue for this user. */
    public synchronized int offlineCount(int userId) {
        List<Offline> l = offline.get(userId);
        return l == null ? 0 : l.size();
    }

    /** A text message from a member to a group or discussion (27431 to the other members). */
    public synchronized void sendGroupChatMessage(int fromUserId, int tribeId, String text) {
        ImSeed.User from = users.get(fromUserId);
        if (from == null) {
            return;
        }
        tribeChat(null, from, tribeId, packetFrom(from).addItem(text, 1));
    }

    /** A text message from a user to a department (or the company id) (27532). */
    public synchronized void sendDeptChatMessage(int fromUserId, int deptId, String text) {
        ImSeed.User from = users.get(fromUserId);
        if (from == null) {
            return;
        }
        entChat(null, from, deptId, 0, packetFrom(from).addItem(text, 1));
    }

    /** A user's client sends an offline file it has uploaded to url (T2T user-defined message, busi code 40108),
     * built as AotImCom.sendOfflineFile builds it (names and URLs Base64 of GB2312). */
    public synchronized void sendOfflineFile(int fromUserId, int toUserId, String fileName, String url, long size) {
        ImSeed.User from = users.get(fromUserId);
        if (from == null) {
            return;
        }
        Ev ev = new Ev(EV_T2T_UD, RET_OK);
        ev.wParam = 40108;
        ev.peerInnerId = from.user_id;
        ev.peerNbr = String.valueOf(from.nbr);
        ev.time = now();
        java.nio.charset.Charset gb = java.nio.charset.Charset.forName("GB2312");
        ev.packet = udMsg("offline_file_trans", attrs("is_send", 1,
                "file_name", Base64.getEncoder().encodeToString(fileName.getBytes(gb)),
                "url", Base64.getEncoder().encodeToString(url.getBytes(gb)),
                "down_url", Base64.getEncoder().encodeToString(url.getBytes(gb)), "file_size", size));
        toUser(toUserId, 0, 0, ev, null);
    }

    /** Another user asks this user to be friends (22034). */
    public synchronized void sendFriendRequest(int fromUserId, int toUserId, int wantedFriendGroup, String authMsg) {
        ImSeed.User from = users.get(fromUserId), to = users.get(toUserId);
        if (from == null || to == null) {
            return;
        }
        addBuddyInvite(from, wantedFriendGroup, to, authMsg);
    }

    /** The same request as sent at sentAtMs (e.g. days ago, still waiting on the server for the receiver). */
    public synchronized void sendFriendRequest(int fromUserId, int toUserId, int wantedFriendGroup, String authMsg,
            long sentAtMs) {
        ImSeed.User from = users.get(fromUserId), to = users.get(toUserId);
        if (from == null || to == null) {
            return;
        }
        requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sentAtMs));
        try {
            addBuddyInvite(from, wantedFriendGroup, to, authMsg);
        } finally {
            requestTime = null;
        }
    }

    /** Another user answers a friend request of this user (22035); accept adds both relations. */
    public synchronized void answerFriendRequest(int answererId, int requesterId, boolean accept) {
        ImSeed.User a = users.get(answererId), r = users.get(requesterId);
        if (a == null || r == null) {
            return;
        }
        if (accept) {
            addFriend(answererId, 0, requesterId);
        }
        addBuddyResult(a, accept ? 0 : 1, r, "");
    }

    /** A group (type 0) or discussion (type 1) that a user made elsewhere, with its members; no one is told. */
    public synchronized ImSeed.Tribe addTribe(int type, String name, int creator, int... members) {
        ImSeed.Tribe t = newTribe(type, name, creator);
        for (int m : members) {
            addMember(t, m);
        }
        return t;
    }

    /** The group's creator invites a user into the group (22036 to the invitee). */
    public synchronized void inviteToGroup(int adminId, int tribeId, int inviteeId) {
        ImSeed.User admin = users.get(adminId), invitee = users.get(inviteeId);
        ImSeed.Tribe t = tribes.get(tribeId);
        if (admin == null || invitee == null || t == null) {
            return;
        }
        Ev ev = new Ev(EV_T2T_UD, RET_OK);
        ev.wParam = UD_CAN_YOU_JOIN;
        ev.peerInnerId = admin.user_id;
        ev.peerNbr = String.valueOf(admin.nbr);
        ev.time = now();
        ev.packet = udMsg("can_you_join_tribe", attrs("admin_inner_id", admin.user_id, "admin_nick_name", admin.nick,
                "admin_user_id", admin.nbr, "tribe_id", t.id, "tribe_name", t.name, "tribe_serv_id", t.server_id,
                "ret", 0, "pic_id", t.pic, "new_member_user_id", invitee.nbr, "new_member_nick_name", invitee.nick,
                "new_member_inner_id", invitee.user_id));
        toUser(invitee.user_id, 0, 0, ev, null);
    }

    /** The group's creator answers a user's application (22037): accept adds the member (22039 to the members);
     * either way the applicant gets the result (22038, ret 0 accepted, 1 refused). */
    public synchronized void answerApplication(int adminId, int applicantId, int tribeId, boolean accept) {
        ImSeed.User admin = users.get(adminId), applicant = users.get(applicantId);
        ImSeed.Tribe t = tribes.get(tribeId);
        if (admin == null || applicant == null || t == null) {
            return;
        }
        if (accept) {
            addMember(t, applicantId);
            Ev note = new Ev(EV_TBM_UD, RET_OK);
            note.wParam = UD_ADD_TRIBE_MEMBER;
            note.groupId = tribeId;
            note.time = now();
            note.peerInnerId = admin.user_id;
            note.peerNbr = String.valueOf(admin.nbr);
            note.packet = udMsg("add_tribe_member", attrs("tribe_id", tribeId, "member_list", applicant.nbr));
            for (ImSeed.Member m : t.members) {
                if (m.user != adminId && m.user != applicantId) {
                    toUser(m.user, 1, tribeId, note, null);
                }
            }
        }
        Ev ev = new Ev(EV_T2T_UD, RET_OK);
        ev.wParam = UD_JOIN_RESULT;
        ev.peerInnerId = admin.user_id;
        ev.peerNbr = String.valueOf(admin.nbr);
        ev.time = now();
        ev.packet = udMsg("join_tribe_result", attrs("admin_inner_id", admin.user_id, "admin_nick_name", admin.nick,
                "admin_user_id", admin.nbr, "tribe_id", t.id, "tribe_name", t.name, "tribe_serv_id", t.server_id,
                "ret", accept ? 0 : 1, "pic_id", t.pic, "new_member_user_id", applicant.nbr, "new_member_nick_name",
                applicant.nick, "new_member_inner_id", applicant.user_id, "msg", ""));
        toUser(applicantId, 0, 0, ev, null);
    }

    /** A server push (27237) of ud_msg attributes, e.g. busi_type/busi_code/ver, to every live session. */
    public synchronized void broadcast(Map<String, String> attrs) {
        String xml = udMsg("notify", attrs);
        for (Session s : new ArrayList<Session>(sessions)) {
            if (s.isOnline()) {
                Ev ev = new Ev(EV_ENT_BROADCAST, RET_OK);
                ev.time = now();
                ev.packet = xml;
                push(s, ev);
            }
        }
    }

    // ------------------------------------------------------------------ delivery

    /** Waits until the events caused by background callers have been posted and runs the main looper
     * until nothing new happens for quietMs. Call it on the main (test) thread. */
    public void settle(long quietMs) {
        // Gives up after 30 seconds even while events keep coming. Quiet means the activity
        // counter did not move and no background post was pending for quietMs, which is 200 ms in
        // settle().
        long deadline = System.currentTimeMillis() + 30000;
        long seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            long a = activity.get();
            if (a != seen || pending.get() > 0) {
                seen = a;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void settle() {
        settle(200);
    }

    /** Delivery for the SIP stand-in (SipServer): the same main-looper posting, counted by settle(). */
    void post(Runnable r) {
        schedule(r);
    }

    /** Same, after delayMs of the device's clock (SystemClock, which a test moves on); counted when it runs. */
    void postLater(final Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.incrementAndGet();
                r.run();
            }
        }, delayMs);
    }

    /** Posts the delivery to the main looper; for a call from another thread, only once that thread
     * has left the call (is no longer running), so the event never overtakes the caller. */
    private void schedule(final Runnable r) {
        activity.incrementAndGet();
        final Runnable counted = new Runnable() {
            @Override
            public void run() {
                activity.incrementAndGet();
                r.run();
            }
        };
        // Nothing reaches the app during the call itself. From the main thread the event waits in
        // the main looper queue, so a test sees it only after idling that looper, for example
        // through settle().
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(counted);
            return;
        }
        final Thread caller = Thread.currentThread();
        pending.incrementAndGet();
        synchronized (this) {
            if (dispatcher == null) {
                dispatcher = Executors.newSingleThreadExecutor(runnable -> {
                    Thread t = new Thread(runnable, "im-server-dispatch");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // Polls every millisecond, for at most 2000 ms, while the caller thread is alive
                // and RUNNABLE, then posts the counted delivery and lowers the pending count that
                // settle() watches.
                long end = System.currentTimeMillis() + 2000;
                while (caller.isAlive() && caller.getState() == Thread.State.RUNNABLE
                        && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                new Handler(Looper.getMainLooper()).post(counted);
                pending.decrementAndGet();
            }
        });
    }

    private void push(final Session s, final Ev spec) {
        if (s == null) {
            return;
        }
        schedule(new Runnable() {
            @Override
            public void run() {
                AotImSvc svc;
                AotImEvent ev;
                synchronized (ImServer.this) {
                    if (s.destroyed) {
                        return;
                    }
                    if (spec.before != null) {
                        spec.before.run();
                    }
                    svc = s.svc;
                    ev = svc.createAotImEventObj();
                    ev.EvCode = spec.code;
                    ev.Ret = spec.ret;
                    ev.UserKey = spec.userKey;
                    ev.StrUserKey = spec.strUserKey;
                    ev.wParam = spec.wParam;
                    ev.CustomBusiCode = spec.wParam;
                    ev.SessionInfoGroupID = spec.groupId;
                    ev.SessionInfoCcInnerID = spec.ccId;
                    ev.SessionInfoPeerInnerID = spec.peerInnerId;
                    ev.SessionInfoT2TMyDeviceCcMsgPeerInnerID = spec.t2tPeerInnerId;
                    ev.SessionInfoPeerNbr = spec.peerNbr;
                    ev.SessionInfoPeerGuid = spec.peerGuid;
                    ev.MsgDateTime = spec.time != null ? spec.time : now();
                    EventRec rec = new EventRec();
                    if (spec.packet != null) {
                        rec.pkt = register(spec.packet instanceof ChatPacket ? ((ChatPacket) spec.packet).copy() : spec.packet);
                        ev.ImPktImpl = rec.pkt;
                    }
                    if (spec.statuses != null) {
                        rec.list = register(new ArrayList<StatusRow>(spec.statuses));
                        ev.lParam = rec.list;
                    } else {
                        ev.lParam = spec.lParam;
                    }
                    ev.EventImpl = register(rec);
                }
                svc.OnImEvent(ev);
            }
        });
    }

    // ------------------------------------------------------------------ natives (called by ShadowAotImSvc)

    synchronized long register(Object o) {
        // Handles are plain counters starting above 0x1000 that serve as keys of the handles map.
        // free and destroyEvent only drop map entries, and a handle given out before reset() names
        // nothing in the new instance.
        long h = nextHandle.incrementAndGet();
        handles.put(h, o);
        return h;
    }

    synchronized Object handle(long h) {
        return handles.get(h);
    }

    synchronized void free(long h) {
        handles.remove(h);
    }

    synchronized Session session(long h) {
        Object o = handles.get(h);
        return o instanceof Session ? (Session) o : null;
    }

    synchronized long createSession(AotImSvc svc) {
        long h = nextHandle.incrementAndGet();
        Session s = new Session(h, svc);
        // AotImSvc.createImSvc re-creates without SetInitParam: the new handle keeps the old parameters
        Session old = lastOf.get(svc);
        if (old != null) {
            s.url = old.url;
            s.addrOk = old.addrOk;
            s.loginMode = old.loginMode;
            s.guid = old.guid;
        }
        handles.put(h, s);
        sessions.add(s);
        return h;
    }

    synchronized boolean setInitParam(long h, String url, int loginMode, String guid) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        s.url = url;
        s.loginMode = loginMode;
        s.guid = guid == null ? "" : guid;
        // No connection is attempted: addrOk comes only from the text of the address list. A wrong
        // address therefore shows up only as RET_CONNECT_FAIL replies and as readConfig falling
        // back to its default.
        s.addrOk = namesThisServer(url);
        return true;
    }

    /** True when one entry of the address list (";" separated) is 127.0.0.1 or localhost with the LGS port. */
    public boolean namesThisServer(String url) {
        if (url == null) {
            return false;
        }
        for (String part : url.split("[;,]")) {
            String p = part.trim();
            int i = p.lastIndexOf(':');
            if (i <= 0) {
                continue;
            }
            String host = p.substring(0, i).trim();
            String port = p.substring(i + 1).trim();
            if (("127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host)) && port.equals(String.valueOf(lgsPort))) {
                return true;
            }
        }
        return false;
    }

    synchronized void destroySession(long h) {
        Session s = session(h);
        if (s == null) {
            return;
        }
        boolean was = s.isOnline();
        s.online = false;
        s.destroyed = true;
        sessions.remove(s);
        handles.remove(h);
        lastOf.put(s.svc, s);
        if (was && s.user != null) {
            statusChanged(s.user.user_id, s);
        }
    }

    synchronized boolean lgsGetConfig(long h) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        push(s, new Ev(EV_CONFIG, s.addrOk ? RET_OK : RET_CONNECT_FAIL));
        return true;
    }

    synchronized String readConfig(long h, String key, String def) {
        Session s = session(h);
        String v = config.get(key);
        if (s == null || !s.addrOk || v == null) {
            return def;
        }
        return expand(v);
    }

    synchronized boolean lgsGetNbr(long h, String login) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        int ret;
        if (!s.addrOk) {
            ret = RET_CONNECT_FAIL;
        } else {
            s.pendingUser = userByLogin(login);
            ret = s.pendingUser != null ? RET_OK : RET_NO_ACCOUNT;
        }
        push(s, new Ev(EV_NBR, ret));
        return true;
    }

    synchronized boolean lgsAuth(long h, String password) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        int ret;
        if (!s.addrOk) {
            ret = RET_CONNECT_FAIL;
        } else if (s.pendingUser == null) {
            ret = RET_NO_ACCOUNT;
        } else if (s.pendingUser.password != null && s.pendingUser.password.equals(password)) {
            s.user = s.pendingUser;
            s.revoked = false;
            // The token is a random UUID with its dashes removed, 32 hex digits, kept only in this
            // instance's tokens map, so reset() forgets every token handed out before it.
            s.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(s.token, s.user.user_id);
            ret = RET_OK;
        } else {
            ret = RET_BAD_PASSWORD;
        }
        push(s, new Ev(EV_AUTH, ret));
        return true;
    }

    synchronized boolean lgsGetUserData(long h) {
        Session s = session(h);
        if (s == null || s.user == null || !s.addrOk) {
            return false;
        }
        Ev ev = new Ev(EV_USER_DATA, RET_OK);
        ev.packet = userDataXml(s.user);
        push(s, ev);
        return true;
    }

    synchronized boolean imsLogin(long h, int status) {
        final Session s = session(h);
        if (s == null) {
            return false;
        }
        if (status == 4) {
            if (s.online) {
                s.online = false;
                if (s.user != null) {
                    statusChanged(s.user.user_id, s);
                }
            }
            return true;
        }
        if (!s.addrOk || s.user == null || s.revoked) {
            push(s, new Ev(EV_REGISTER_FAIL, RET_FAIL));
            return true;
        }
        // an API login of this account in the same mode is pushed out by this one
        List<Presence> other = presences.get(s.user.user_id);
        if (other != null) {
            for (Iterator<Presence> it = other.iterator(); it.hasNext();) {
                if (it.next().loginMode == s.loginMode) {
                    it.remove();
                }
            }
        }
        Ev ev = new Ev(EV_REGISTER_OK, RET_OK);
        // online turns true only when the 27130 reply is handed to the app on the main looper, so
        // imsIsOnline stays false between this call and that delivery.
        ev.before = new Runnable() {
            @Override
            public void run() {
                boolean was = s.online;
                s.online = true;
                if (!was) {
                    statusChanged(s.user.user_id, s);
                }
            }
        };
        push(s, ev);
        return true;
    }

    synchronized boolean imsLogout(long h) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        boolean was = s.online;
        s.online = false;
        if (was && s.user != null) {
            statusChanged(s.user.user_id, s);
        }
        return true;
    }

    synchronized boolean imsIsOnline(long h) {
        Session s = session(h);
        return s != null && s.isOnline();
    }

    synchronized String myToken(long h) {
        Session s = session(h);
        return s == null || s.user == null ? "" : s.token;
    }

    synchronized boolean lgsGetBuddyList(long h) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        Ev ev = new Ev(EV_BUDDY_LIST, RET_OK);
        ev.packet = buddyListXml(s.user.user_id);
        push(s, ev);
        return true;
    }

    synchronized boolean lgsGetTribeMemberList(long h, String gid) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get(toInt(gid));
        Ev ev = new Ev(EV_TRIBE_MEMBERS, t != null ? RET_OK : RET_FAIL);
        if (t != null) {
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (ImSeed.Member m : t.members) {
                ImSeed.User u = users.get(m.user);
                if (u == null) {
                    continue;
                }
                Map<String, String> r = attrs("clan_id", t.id, "inner_id", u.user_id, "nick_name", u.nick, "nbr", u.nbr,
                        "sex", u.sex, "popedom_flag", m.power, "person_label", u.sign);
                rows.add(r);
            }
            ev.packet = aot(rows);
        }
        push(s, ev);
        return true;
    }

    synchronized boolean sendBuddyList(long h, long vector) {
        Session s = session(h);
        Object v = handle(vector);
        if (s == null || !(v instanceof List)) {
            return false;
        }
        List<StatusRow> rows = new ArrayList<StatusRow>();
        for (Object o : (List<?>) v) {
            int id = (int) (long) (Long) o;
            s.buddies.add(id);
            rows.add(statusOf(id));
        }
        Ev ev = new Ev(EV_BUDDY_ONLINE_LIST, RET_OK);
        ev.statuses = rows;
        push(s, ev);
        return true;
    }

    synchronized boolean subscribeTribes(long h, long pairList, boolean subscribe) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        for (long[] p : pairs(pairList)) {
            if (subscribe) {
                s.tribes.add(p[0]);
            } else {
                s.tribes.remove(p[0]);
            }
        }
        return true;
    }

    synchronized boolean subscribeEnts(long h, long pairList) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        List<StatusRow> rows = new ArrayList<StatusRow>();
        Set<Integer> seen = new HashSet<Integer>();
        for (long[] p : pairs(pairList)) {
            s.ents.add(p[0]);
            for (ImSeed.User u : entMembers((int) p[0])) {
                if (seen.add(u.user_id)) {
                    rows.add(statusOf(u.user_id));
                }
            }
        }
        Ev ev = new Ev(EV_ENT_ONLINE_LIST, RET_OK);
        ev.statuses = rows;
        push(s, ev);
        return true;
    }

    synchronized boolean sendGetMyDeviceOnlineList(long h) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        Ev ev = new Ev(EV_MY_DEVICE_LIST, RET_OK);
        ev.statuses = deviceRows(s.user.user_id, s);
        push(s, ev);
        return true;
    }

    synchronized boolean readOffline(long h, int kind, long pairList) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        Set<Long> ids = new HashSet<Long>();
        if (kind != 0) {
            for (long[] p : pairs(pairList)) {
                ids.add(p[0]);
            }
        }
        List<Offline> l = offline.get(s.user.user_id);
        if (l == null) {
            return true;
        }
        for (Iterator<Offline> it = l.iterator(); it.hasNext();) {
            Offline o = it.next();
            if (o.kind == kind && (kind == 0 || ids.contains(o.groupId))) {
                it.remove();
                push(s, o.ev.copy());
            }
        }
        return true;
    }

    synchronized AotImUserStatusInfo[] statusList(AotImSvc svc, long list) {
        Object o = handle(list);
        if (!(o instanceof List)) {
            return new AotImUserStatusInfo[0];
        }
        List<?> rows = (List<?>) o;
        AotImUserStatusInfo[] out = new AotImUserStatusInfo[rows.size()];
        for (int i = 0; i < out.length; i++) {
            StatusRow r = (StatusRow) rows.get(i);
            AotImUserStatusInfo info = svc.createAotImUserStatusInfo();
            info.InnerID = r.innerId;
            info.Nbr = r.nbr;
            info.Status = r.status;
            info.LoginType = r.loginMode;
            info.LoginMode = r.loginMode;
            info.Guid = r.guid;
            info.StrData = "";
            out[i] = info;
        }
        return out;
    }

    synchronized void destroyEvent(long eventImpl) {
        Object o = handles.remove(eventImpl);
        if (o instanceof EventRec) {
            handles.remove(((EventRec) o).pkt);
            handles.remove(((EventRec) o).list);
        }
    }

    synchronized String packetBody(long pkt) {
        Object o = handle(pkt);
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof ChatPacket) {
            return ((ChatPacket) o).text();
        }
        return "";
    }

    // ---- chat

    synchronized boolean sendSingleChat(long h, long userId, String nbr, long buf, long isp) {
        Session s = session(h);
        Object content = handle(buf);
        if (s == null || s.user == null || !(content instanceof ChatPacket)) {
            return false;
        }
        ChatPacket pkt = ((ChatPacket) content).copy();
        ack(s, EV_SINGLE_SENT, isp);
        int to = (int) userId;
        if (to == 0) {
            ImSeed.User u = userByNbr(toInt(nbr));
            to = u != null ? u.user_id : 0;
        }
        Ev ev = new Ev(EV_SINGLE_CHAT, RET_OK);
        ev.peerInnerId = s.user.user_id;
        ev.peerNbr = String.valueOf(s.user.nbr);
        ev.time = now();
        ev.packet = pkt;
        toUser(to, 0, 0, ev, s);
        // the sender's other sessions see their own message
        for (Session o : liveSessions(s.user.user_id)) {
            if (o != s) {
                Ev mine = ev.copy();
                mine.peerInnerId = 0;
                mine.t2tPeerInnerId = to;
                push(o, mine);
            }
        }
        return true;
    }

    synchronized boolean sendTribeChat(long h, long gid, long buf, long isp) {
        Session s = session(h);
        Object content = handle(buf);
        if (s == null || s.user == null || !(content instanceof ChatPacket)) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t == null || !isMember(t, s.user.user_id)) {
            // the server refuses a message to a group or discussion the sender is not a member of
            Ev ev = new Ev(EV_TRIBE_SENT, RET_OK);
            Object o = handle(isp);
            ev.strUserKey = o instanceof Isp ? ((Isp) o).strUserKey : null;
            ev.lParam = -1;
            push(s, ev);
            return true;
        }
        ack(s, EV_TRIBE_SENT, isp);
        tribeChat(s, s.user, (int) gid, ((ChatPacket) content).copy());
        return true;
    }

    private static boolean isMember(ImSeed.Tribe t, int userId) {
        for (ImSeed.Member m : t.members) {
            if (m.user == userId) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean sendEntChat(long h, long deptId, long ccUserId, long buf, long isp) {
        Session s = session(h);
        Object content = handle(buf);
        if (s == null || s.user == null || !(content instanceof ChatPacket)) {
            return false;
        }
        ack(s, EV_ENT_SENT, isp);
        entChat(s, s.user, (int) deptId, ccUserId, ((ChatPacket) content).copy());
        return true;
    }

    synchronized boolean sendD2DChat(long h, long buf, long isp) {
        Session s = session(h);
        Object content = handle(buf);
        if (s == null || s.user == null || !(content instanceof ChatPacket)) {
            return false;
        }
        ack(s, EV_D2D_SENT, isp);
        ChatPacket pkt = ((ChatPacket) content).copy();
        for (Session o : liveSessions(s.user.user_id)) {
            if (o != s) {
                Ev ev = new Ev(EV_D2D_CHAT, RET_OK);
                ev.peerGuid = s.guid;
                ev.ccId = s.user.user_id;
                ev.peerNbr = String.valueOf(s.user.nbr);
                ev.time = now();
                ev.packet = pkt;
                push(o, ev);
            }
        }
        record(s.user.user_id, EV_D2D_CHAT, 0, s.user.user_id, 0, pkt.text());
        return true;
    }

    // ---- user-defined messages

    synchronized boolean sendT2T(long h, long userId, String nbr, long buf, long isp) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        int to = (int) userId;
        if (to == 0) {
            ImSeed.User u = userByNbr(toInt(nbr));
            to = u != null ? u.user_id : 0;
        }
        Ev ev = udEv(EV_T2T_UD, s.user, buf, isp);
        toUser(to, 0, 0, ev, s);
        return true;
    }

    synchronized boolean sendTbm(long h, long gid, long buf, long isp) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        Ev ev = udEv(EV_TBM_UD, s.user, buf, isp);
        ev.groupId = gid;
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t == null) {
            t = dissolved.get((int) gid);
        }
        if (t != null) {
            for (ImSeed.Member m : t.members) {
                if (m.user != s.user.user_id) {
                    toUser(m.user, 1, gid, ev, s);
                }
            }
        }
        return true;
    }

    synchronized boolean sendEbm(long h, long deptId, long buf, long isp, long ccUserId) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        Ev ev = udEv(EV_EBM_UD, s.user, buf, isp);
        ev.groupId = deptId;
        ev.ccId = ccUserId;
        for (ImSeed.User u : entMembers((int) deptId)) {
            if (u.user_id != s.user.user_id) {
                toUser(u.user_id, 2, deptId, ev, s);
            }
        }
        return true;
    }

    synchronized boolean sendD2DUd(long h, long buf, long isp) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        Ev ev = udEv(EV_D2D_UD, s.user, buf, isp);
        ev.peerGuid = s.guid;
        for (Session o : liveSessions(s.user.user_id)) {
            if (o != s) {
                push(o, ev.copy());
            }
        }
        return true;
    }

    private Ev udEv(int code, ImSeed.User from, long buf, long isp) {
        Object content = handle(buf);
        Object ispObj = handle(isp);
        Ev ev = new Ev(code, RET_OK);
        ev.wParam = ispObj instanceof Isp ? ((Isp) ispObj).busiCode : 0;
        ev.strUserKey = ispObj instanceof Isp ? ((Isp) ispObj).strUserKey : null;
        ev.peerInnerId = from.user_id;
        ev.peerNbr = String.valueOf(from.nbr);
        ev.time = now();
        ev.packet = content instanceof String ? content : "";
        return ev;
    }

    // ---- friends

    synchronized boolean sendAddBuddyInvite(long h, long myUserId, String myNbr, String myName, int fgid,
            long peerUserId, String peerNbr, String peerName, String authMsg) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User peer = userByIdOrNbr(peerUserId, peerNbr);
        if (peer == null) {
            return false;
        }
        addBuddyInvite(s.user, fgid, peer, authMsg);
        return true;
    }

    synchronized boolean sendAddBuddyResult(long h, int cmd, long myUserId, String myNbr, String myName, int fgid,
            long peerUserId, String peerNbr, String peerName, String msg) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User requester = userByIdOrNbr(peerUserId, peerNbr);
        if (requester == null) {
            return false;
        }
        addBuddyResult(s.user, cmd, requester, msg);
        return true;
    }

    synchronized boolean addBuddyToDB(long h, int fgid, String nbr) {
        Session s = session(h);
        ImSeed.User u = userByNbr(toInt(nbr));
        if (s == null || s.user == null || u == null) {
            return false;
        }
        addFriend(s.user.user_id, fgid, u.user_id);
        return true;
    }

    synchronized boolean moveBuddyToGroup(long h, int fgid, String nbr) {
        Session s = session(h);
        ImSeed.User u = userByNbr(toInt(nbr));
        if (s == null || s.user == null || u == null) {
            return false;
        }
        removeFriend(s.user.user_id, u.user_id);
        addFriend(s.user.user_id, fgid, u.user_id);
        return true;
    }

    synchronized boolean deleteBuddyToDB(long h, String nbr, long key) {
        Session s = session(h);
        ImSeed.User u = userByNbr(toInt(nbr));
        if (s == null || s.user == null) {
            return false;
        }
        if (u != null) {
            removeFriend(s.user.user_id, u.user_id);
        }
        Ev ev = new Ev(EV_DELETE_BUDDY, u != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("buddy_nbr", nbr)));
        push(s, ev);
        return true;
    }

    synchronized boolean sendDelBuddy(long h, long userId, String nbr) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User peer = userByIdOrNbr(userId, nbr);
        if (peer == null) {
            return false;
        }
        removeFriend(peer.user_id, s.user.user_id);
        Ev ev = new Ev(EV_PEER_DELETED_ME, RET_OK);
        ev.peerInnerId = s.user.user_id;
        ev.peerNbr = String.valueOf(s.user.nbr);
        toUser(peer.user_id, -1, 0, ev, s);
        return true;
    }

    synchronized boolean addBuddyGroup(long h, String name, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        List<ImSeed.FriendGroup> l = friendGroupsOf(s.user.user_id);
        int id = 1;
        for (ImSeed.FriendGroup g : l) {
            id = Math.max(id, g.id + 1);
        }
        ImSeed.FriendGroup g = new ImSeed.FriendGroup();
        g.owner = s.user.user_id;
        g.id = id;
        g.name = name;
        l.add(g);
        Ev ev = new Ev(EV_ADD_BUDDY_GROUP, RET_OK);
        ev.userKey = key;
        ev.packet = aot(one(attrs("group_id", id, "group_name", name)));
        push(s, ev);
        return true;
    }

    synchronized boolean changeBuddyGroup(long h, String oldName, int fgid, String newName, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.FriendGroup g = friendGroup(s.user.user_id, fgid);
        if (g != null) {
            g.name = newName;
        }
        Ev ev = new Ev(EV_CHANGE_BUDDY_GROUP, g != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("group_id", fgid, "new_group_name", newName, "old_group_name", oldName)));
        push(s, ev);
        return true;
    }

    synchronized boolean deleteBuddyGroup(long h, int fgid, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.FriendGroup g = friendGroup(s.user.user_id, fgid);
        if (g != null && fgid != 0) {
            friendGroupsOf(s.user.user_id).remove(g);
            for (Integer m : g.members) {
                addFriend(s.user.user_id, 0, m);
            }
        }
        Ev ev = new Ev(EV_DELETE_BUDDY_GROUP, g != null && fgid != 0 ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("group_id", fgid)));
        push(s, ev);
        return true;
    }

    synchronized boolean changeBuddyMemo(long h, String nbr, String memo, long key) {
        Session s = session(h);
        ImSeed.User u = userByNbr(toInt(nbr));
        if (s == null || s.user == null) {
            return false;
        }
        if (u != null) {
            Map<Integer, String> m = memos.get(s.user.user_id);
            if (m == null) {
                m = new HashMap<Integer, String>();
                memos.put(s.user.user_id, m);
            }
            m.put(u.user_id, memo);
        }
        Ev ev = new Ev(EV_CHANGE_MEMO, u != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("buddy_nbr", nbr, "buddy_nick_memo", memo)));
        push(s, ev);
        return true;
    }

    synchronized boolean getUserInfo(long h, String nbr, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User u = userByNbr(toInt(nbr));
        Ev ev = new Ev(EV_USER_INFO, u != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        if (u != null) {
            ev.packet = aot(one(userAttrs(u, s.user.user_id)));
        }
        push(s, ev);
        return true;
    }

    synchronized boolean changeTataInfo(long h, String nick, String sex, String birthday, String mobile, String homePhone,
            String workPhone, String telFixWork, String sign, String face, String faceUrl, String email, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User u = s.user;
        u.nick = nick;
        u.sex = toInt(sex);
        u.birthday = birthday;
        u.mobile = mobile;
        u.home_phone = homePhone;
        u.office_phone = workPhone;
        u.sign = sign;
        u.face = face;
        u.pic_url = faceUrl;
        u.email = email;
        Ev ev = new Ev(EV_CHANGE_INFO, RET_OK);
        ev.userKey = key;
        ev.packet = aot(one(userAttrs(u, 0)));
        push(s, ev);
        return true;
    }

    // ---- groups and discussions

    synchronized boolean createTribe(long h, String name, int type, int pic, int authFlag, String broadcast,
            String synopsis, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.Tribe t = newTribe(0, name, s.user.user_id);
        t.pic = pic;
        t.auth_flag = authFlag;
        t.broadcast = broadcast;
        t.synopsis = synopsis;
        Ev ev = new Ev(EV_CREATE_TRIBE, RET_OK);
        ev.userKey = key;
        ev.packet = aot(one(attrs("tribe_name", name, "tribe_id", t.id, "server_id", t.server_id, "pic", pic,
                "broadcast", broadcast, "synopsis", synopsis, "acc_nbr", s.user.nbr)));
        push(s, ev);
        return true;
    }

    synchronized boolean getTribeInfo(long h, long gid, long key) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        Ev ev = new Ev(EV_TRIBE_INFO, t != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        if (t != null) {
            ev.packet = aot(one(tribeInfoAttrs(t)));
        }
        push(s, ev);
        return true;
    }

    synchronized boolean changeTribeInfo(long h, long gid, String name, int pic, int authFlag, String broadcast,
            String synopsis, long key) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t != null) {
            t.name = name;
            t.pic = pic;
            t.auth_flag = authFlag;
            t.broadcast = broadcast;
            t.synopsis = synopsis;
        }
        Ev ev = new Ev(EV_CHANGE_TRIBE_INFO, t != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        if (t != null) {
            ev.packet = aot(one(tribeInfoAttrs(t)));
        }
        push(s, ev);
        return true;
    }

    /** Groups their creator dissolved: the client's dissolve notice (TBM 22042), sent after the
     * reply, still reaches their last members. */
    private final Map<Integer, ImSeed.Tribe> dissolved = new HashMap<Integer, ImSeed.Tribe>();

    /** The creator dissolves the group; anyone else leaves it. */
    synchronized boolean deleteTribe(long h, long gid, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t != null) {
            if (t.creator == s.user.user_id) {
                tribes.remove(t.id);
                dissolved.put(t.id, t);
            } else {
                removeMember(t, s.user.user_id);
            }
        }
        Ev ev = new Ev(EV_DELETE_TRIBE, t != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("tribe_id", gid)));
        push(s, ev);
        return true;
    }

    synchronized boolean deleteTribeMember(long h, long gid, String nbrs, long key) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t != null) {
            for (String n : nbrs.split(",")) {
                ImSeed.User u = userByNbr(toInt(n));
                if (u != null) {
                    removeMember(t, u.user_id);
                }
            }
        }
        Ev ev = new Ev(EV_DELETE_TRIBE_MEMBER, t != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("tribe_id", gid, "member_nbr", nbrs)));
        push(s, ev);
        return true;
    }

    synchronized boolean addMemberToTribe(long h, long gid, String nbrs, long key, int replyCode) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t != null) {
            for (String n : nbrs.split(",")) {
                ImSeed.User u = userByNbr(toInt(n));
                if (u != null) {
                    addMember(t, u.user_id);
                }
            }
            // the members learn about the new ones (22039)
            Ev note = new Ev(EV_TBM_UD, RET_OK);
            note.wParam = UD_ADD_TRIBE_MEMBER;
            note.groupId = gid;
            note.time = now();
            if (s.user != null) {
                note.peerInnerId = s.user.user_id;
                note.peerNbr = String.valueOf(s.user.nbr);
            }
            note.packet = udMsg("add_tribe_member", attrs("tribe_id", gid, "member_list", nbrs));
            for (ImSeed.Member m : t.members) {
                if (s.user == null || m.user != s.user.user_id) {
                    toUser(m.user, 1, gid, note, s);
                }
            }
        }
        if (replyCode != 0) {
            Ev ev = new Ev(replyCode, t != null ? RET_OK : RET_FAIL);
            ev.userKey = key;
            ev.packet = aot(one(attrs("tribe_id", gid, "member_list", nbrs)));
            push(s, ev);
        }
        return true;
    }

    synchronized boolean createTempTribe(long h, String name, String nbrs, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.Tribe t = newTribe(1, name, s.user.user_id);
        for (String n : nbrs.split(",")) {
            ImSeed.User u = userByNbr(toInt(n));
            if (u != null) {
                addMember(t, u.user_id);
            }
        }
        Ev ev = new Ev(EV_CREATE_TEMP_TRIBE, RET_OK);
        ev.userKey = key;
        ev.packet = aot(one(attrs("tribe_name", name, "tribe_id", t.id, "server_id", t.server_id)));
        push(s, ev);
        return true;
    }

    synchronized boolean changeTempTribeName(long h, String name, long gid, long key) {
        Session s = session(h);
        if (s == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t != null) {
            t.name = name;
        }
        Ev ev = new Ev(EV_CHANGE_TEMP_TRIBE_NAME, t != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("tribe_id", gid, "tribe_name", name)));
        push(s, ev);
        return true;
    }

    synchronized boolean exitTempTribe(long h, long gid, long key) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.Tribe t = tribes.get((int) gid);
        if (t != null) {
            removeMember(t, s.user.user_id);
        }
        Ev ev = new Ev(EV_EXIT_TEMP_TRIBE, t != null ? RET_OK : RET_FAIL);
        ev.userKey = key;
        ev.packet = aot(one(attrs("tribe_id", gid)));
        push(s, ev);
        return true;
    }

    synchronized boolean canYouJoinToTribe(long h, int pic, long gid, String name, long servId, String adminNbr,
            String adminName, long adminUserId, String newNbr, String newName, long newUserId) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User invitee = userByIdOrNbr(newUserId, newNbr);
        if (invitee == null) {
            return false;
        }
        tribeRequest(s, invitee, UD_CAN_YOU_JOIN, "can_you_join_tribe", pic, gid, name, servId, adminNbr, adminName,
                adminUserId, newNbr, newName, invitee.user_id);
        return true;
    }

    /** An invitation or an application about a group, as a user-defined message from s to one user. */
    private void tribeRequest(Session s, ImSeed.User to, int wParam, String element, int pic, long gid, String name,
            long servId, String adminNbr, String adminName, long adminUserId, String newNbr, String newName,
            long newInnerId) {
        Ev ev = new Ev(EV_T2T_UD, RET_OK);
        ev.wParam = wParam;
        ev.peerInnerId = s.user.user_id;
        ev.peerNbr = String.valueOf(s.user.nbr);
        ev.time = now();
        ev.packet = udMsg(element, attrs("admin_inner_id", adminUserId, "admin_nick_name", adminName,
                "admin_user_id", adminNbr, "tribe_id", gid, "tribe_name", name, "tribe_serv_id", servId, "ret", 0,
                "pic_id", pic, "new_member_user_id", newNbr, "new_member_nick_name", newName,
                "new_member_inner_id", newInnerId));
        toUser(to.user_id, 0, 0, ev, s);
    }

    /** An application to join (CanIJoinToTribe): 22037 to the group's admin. */
    synchronized boolean canIJoinToTribe(long h, int pic, long gid, String name, long servId, String adminNbr,
            String adminName, long adminUserId, String newNbr, String newName, long newUserId) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User admin = userByIdOrNbr(adminUserId, adminNbr);
        if (admin == null) {
            return false;
        }
        tribeRequest(s, admin, UD_CAN_I_JOIN, "can_i_join_tribe", pic, gid, name, servId, adminNbr, adminName,
                adminUserId, newNbr, newName, newUserId);
        return true;
    }

    synchronized boolean sendJoinToTribeResult(long h, int cmd, int pic, long gid, String name, long servId,
            String destNbr, String adminName, long adminUserId, String newNbr, String newName, long newUserId,
            String msg) {
        Session s = session(h);
        if (s == null || s.user == null) {
            return false;
        }
        ImSeed.User dest = userByNbr(toInt(destNbr));
        if (dest == null) {
            dest = users.get((int) adminUserId);
        }
        if (dest == null) {
            return false;
        }
        Ev ev = new Ev(EV_T2T_UD, RET_OK);
        ev.wParam = UD_JOIN_RESULT;
        ev.peerInnerId = s.user.user_id;
        ev.peerNbr = String.valueOf(s.user.nbr);
        ev.time = now();
        ev.packet = udMsg("join_tribe_result", attrs("admin_inner_id", adminUserId, "admin_nick_name", adminName,
                "admin_user_id", destNbr, "tribe_id", gid, "tribe_name", name, "tribe_serv_id", servId, "ret", cmd,
                "pic_id", pic, "new_member_user_id", newNbr, "new_member_nick_name", newName,
                "new_member_inner_id", newUserId, "msg", msg));
        toUser(dest.user_id, 0, 0, ev, s);
        return true;
    }

    // ------------------------------------------------------------------ internals

    private void ack(Session s, int code, long isp) {
        Object o = handle(isp);
        Ev ev = new Ev(code, RET_OK);
        ev.strUserKey = o instanceof Isp ? ((Isp) o).strUserKey : null;
        ev.lParam = 0;
        push(s, ev);
    }

    private ChatPacket packetFrom(ImSeed.User from) {
        ChatPacket p = new ChatPacket();
        p.senderNbr = String.valueOf(from.nbr);
        p.senderNickname = from.nick;
        return p;
    }

    private void tribeChat(Session sender, ImSeed.User from, int gid, ChatPacket pkt) {
        ImSeed.Tribe t = tribes.get(gid);
        if (t == null) {
            return;
        }
        Ev ev = new Ev(EV_TRIBE_CHAT, RET_OK);
        ev.groupId = gid;
        ev.peerInnerId = from.user_id;
        ev.peerNbr = String.valueOf(from.nbr);
        ev.time = now();
        ev.packet = pkt;
        for (ImSeed.Member m : t.members) {
            if (m.user != from.user_id) {
                toUser(m.user, 1, gid, ev, sender);
            }
        }
    }

    private void entChat(Session sender, ImSeed.User from, int deptId, long ccUserId, ChatPacket pkt) {
        Ev ev = new Ev(EV_ENT_CHAT, RET_OK);
        ev.groupId = deptId;
        ev.ccId = ccUserId;
        ev.peerInnerId = from.user_id;
        ev.peerNbr = String.valueOf(from.nbr);
        ev.time = now();
        ev.packet = pkt;
        for (ImSeed.User u : entMembers(deptId)) {
            if (u.user_id != from.user_id) {
                toUser(u.user_id, 2, deptId, ev, sender);
            }
        }
    }

    /**
     * Delivers to every live session of the user (subscribed to the group for kind 1/2); with none,
     * queues it for the matching Read*OfflineMsg (kind 0 buddy, 1 tribe, 2 ent; -1 never queued).
     */
    private void toUser(int userId, int kind, long groupId, Ev ev, Session except) {
        if (users.get(userId) == null) {
            return;
        }
        Object p = ev.packet;
        record(userId, ev.code, ev.wParam, (int) ev.peerInnerId, groupId,
                p instanceof ChatPacket ? ((ChatPacket) p).text() : (p == null ? "" : p.toString()));
        boolean delivered = false;
        for (Session s : liveSessions(userId)) {
            if (s == except) {
                continue;
            }
            if (kind == 1 && !s.tribes.contains(groupId)) {
                continue;
            }
            if (kind == 2 && !s.ents.contains(groupId)) {
                continue;
            }
            push(s, ev.copy());
            delivered = true;
        }
        // With no matching live session, the event waits in the offline list until a
        // Read*OfflineMsg call for the same kind, and for kinds 1 and 2 the same group. Kind -1,
        // used for 27236, is never queued.
        if (!delivered && kind >= 0) {
            List<Offline> l = offline.get(userId);
            if (l == null) {
                l = new ArrayList<Offline>();
                offline.put(userId, l);
            }
            l.add(new Offline(kind, groupId, ev.copy()));
        }
    }

    private void record(int userId, int code, long wParam, int from, long groupId, String body) {
        List<Received> l = inbox.get(userId);
        if (l == null) {
            l = new ArrayList<Received>();
            inbox.put(userId, l);
        }
        l.add(new Received(code, wParam, from, groupId, body));
    }

    private void forceOut(Session s) {
        Ev ev = new Ev(EV_FORCE_OUT, RET_OK);
        push(s, ev);
        s.online = false;
        if (s.user != null) {
            statusChanged(s.user.user_id, s);
        }
    }

    /** Sending time of the friend request being made, when not now. */
    private String requestTime;

    private void addBuddyInvite(ImSeed.User from, int fgid, ImSeed.User to, String authMsg) {
        Map<Integer, Integer> m = friendRequests.get(from.user_id);
        if (m == null) {
            m = new HashMap<Integer, Integer>();
            friendRequests.put(from.user_id, m);
        }
        m.put(to.user_id, fgid);
        Ev ev = new Ev(EV_T2T_UD, RET_OK);
        ev.wParam = UD_ADD_BUDDY_REQ;
        ev.peerInnerId = from.user_id;
        ev.peerNbr = String.valueOf(from.nbr);
        ev.time = requestTime != null ? requestTime : now();
        ev.packet = udMsg("add_buddy_req", attrs("sender_id", from.user_id, "sender_tata_name", from.nick,
                "sender_tata_num", from.nbr, "recver_id", to.user_id, "recver_tata_name", to.nick,
                "recver_tata_num", to.nbr, "auth_msg", authMsg));
        toUser(to.user_id, 0, 0, ev, null);
    }

    /** answerer answers requester's request; ret 0 accept. */
    private void addBuddyResult(ImSeed.User answerer, int ret, ImSeed.User requester, String msg) {
        Map<Integer, Integer> m = friendRequests.get(requester.user_id);
        Integer fgid = m != null ? m.remove(answerer.user_id) : null;
        int group = fgid != null ? fgid : 0;
        if (ret == 0) {
            addFriend(requester.user_id, group, answerer.user_id);
        }
        Ev ev = new Ev(EV_T2T_UD, RET_OK);
        ev.wParam = UD_ADD_BUDDY_RET;
        ev.peerInnerId = answerer.user_id;
        ev.peerNbr = String.valueOf(answerer.nbr);
        ev.time = now();
        ev.packet = udMsg("add_buddy_ret", attrs("sender_id", answerer.user_id, "sender_nick_name", answerer.nick,
                "sender_tata_num", answerer.nbr, "recver_id", requester.user_id, "recver_nick_name", requester.nick,
                "recver_tata_num", requester.nbr, "ret", ret, "msg", msg, "recver_want_add_to_group_id", group));
        toUser(requester.user_id, 0, 0, ev, null);
    }

    private List<ImSeed.FriendGroup> friendGroupsOf(int owner) {
        List<ImSeed.FriendGroup> l = friendGroups.get(owner);
        if (l == null) {
            l = new ArrayList<ImSeed.FriendGroup>();
            friendGroups.put(owner, l);
        }
        return l;
    }

    private ImSeed.FriendGroup friendGroup(int owner, int fgid) {
        for (ImSeed.FriendGroup g : friendGroupsOf(owner)) {
            if (g.id == fgid) {
                return g;
            }
        }
        return null;
    }

    private void addFriend(int owner, int fgid, int friend) {
        for (ImSeed.FriendGroup g : friendGroupsOf(owner)) {
            if (g.members.contains(friend)) {
                return;
            }
        }
        ImSeed.FriendGroup g = friendGroup(owner, fgid);
        if (g == null) {
            g = friendGroup(owner, 0);
        }
        if (g == null) {
            g = new ImSeed.FriendGroup();
            g.owner = owner;
            g.id = fgid;
            g.name = fgid == 0 ? "我的好友" : "分组" + fgid;
            friendGroupsOf(owner).add(g);
        }
        g.members.add(friend);
    }

    private void removeFriend(int owner, int friend) {
        for (ImSeed.FriendGroup g : friendGroupsOf(owner)) {
            g.members.remove(Integer.valueOf(friend));
        }
    }

    private ImSeed.Tribe newTribe(int type, String name, int creator) {
        ImSeed.Tribe t = new ImSeed.Tribe();
        t.id = nextTribeId++;
        t.type = type;
        t.name = name;
        t.server_id = 1;
        t.creator = creator;
        ImSeed.Member m = new ImSeed.Member();
        m.user = creator;
        m.power = 1;
        t.members.add(m);
        tribes.put(t.id, t);
        return t;
    }

    private void addMember(ImSeed.Tribe t, int userId) {
        for (ImSeed.Member m : t.members) {
            if (m.user == userId) {
                return;
            }
        }
        ImSeed.Member m = new ImSeed.Member();
        m.user = userId;
        t.members.add(m);
    }

    private void removeMember(ImSeed.Tribe t, int userId) {
        for (Iterator<ImSeed.Member> it = t.members.iterator(); it.hasNext();) {
            if (it.next().user == userId) {
                it.remove();
            }
        }
    }

    /** Users of a department and its sub-departments; the company id gives every user. */
    private List<ImSeed.User> entMembers(int id) {
        List<ImSeed.User> out = new ArrayList<ImSeed.User>();
        boolean all = company != null && company.id == id;
        for (ImSeed.User u : users.values()) {
            if (all || inDept(u.dept, id)) {
                out.add(u);
            }
        }
        return out;
    }

    private boolean inDept(int dept, int id) {
        Set<Integer> seen = new HashSet<Integer>();
        while (dept != 0 && seen.add(dept)) {
            if (dept == id) {
                return true;
            }
            ImSeed.Dept d = depts.get(dept);
            dept = d != null ? d.parent : 0;
        }
        return false;
    }

    private List<Session> liveSessions(int userId) {
        List<Session> out = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.isOnline() && s.user != null && s.user.user_id == userId) {
                out.add(s);
            }
        }
        return out;
    }

    private StatusRow statusOf(int userId) {
        StatusRow r = new StatusRow();
        r.innerId = userId;
        ImSeed.User u = users.get(userId);
        r.nbr = u != null ? String.valueOf(u.nbr) : "";
        r.status = STATUS_OFFLINE;
        List<Session> live = liveSessions(userId);
        List<Presence> other = presences.get(userId);
        if (!live.isEmpty()) {
            r.status = STATUS_ONLINE;
            r.loginMode = live.get(0).loginMode;
            r.guid = live.get(0).guid;
        } else if (other != null && !other.isEmpty()) {
            r.status = STATUS_ONLINE;
            r.loginMode = other.get(0).loginMode;
            r.guid = other.get(0).guid;
        }
        return r;
    }

    /** The user's logins other than this session, as my-device rows. */
    private List<StatusRow> deviceRows(int userId, Session self) {
        List<StatusRow> rows = new ArrayList<StatusRow>();
        ImSeed.User u = users.get(userId);
        for (Session s : liveSessions(userId)) {
            if (s != self) {
                StatusRow r = new StatusRow();
                r.innerId = userId;
                r.nbr = String.valueOf(u.nbr);
                r.status = STATUS_ONLINE;
                r.loginMode = s.loginMode;
                r.guid = s.guid;
                rows.add(r);
            }
        }
        List<Presence> other = presences.get(userId);
        if (other != null) {
            for (Presence p : other) {
                StatusRow r = new StatusRow();
                r.innerId = userId;
                r.nbr = String.valueOf(u.nbr);
                r.status = STATUS_ONLINE;
                r.loginMode = p.loginMode;
                r.guid = p.guid;
                rows.add(r);
            }
        }
        return rows;
    }

    /** Pushes the user's new status to the sessions that watch it (buddies, departments, own devices). */
    private void statusChanged(int userId, Session origin) {
        StatusRow row = statusOf(userId);
        for (Session s : new ArrayList<Session>(sessions)) {
            if (!s.isOnline() || s == origin || s.user == null) {
                continue;
            }
            if (s.user.user_id == userId) {
                Ev ev = new Ev(EV_MY_DEVICE_STATUS, RET_OK);
                List<StatusRow> rows = deviceRows(userId, s);
                if (origin != null && origin.user != null && !origin.isOnline()) {
                    StatusRow gone = new StatusRow();
                    gone.innerId = userId;
                    gone.status = STATUS_OFFLINE;
                    gone.loginMode = origin.loginMode;
                    gone.guid = origin.guid;
                    rows.add(gone);
                }
                ev.statuses = rows;
                push(s, ev);
                continue;
            }
            if (s.buddies.contains(userId)) {
                Ev ev = new Ev(EV_BUDDY_STATUS, RET_OK);
                ev.statuses = one(row);
                push(s, ev);
            }
            boolean inEnt = false;
            for (Long e : s.ents) {
                if ((company != null && company.id == e) || inDept(users.get(userId).dept, (int) (long) e)) {
                    inEnt = true;
                    break;
                }
            }
            if (inEnt) {
                Ev ev = new Ev(EV_ENT_STATUS, RET_OK);
                ev.statuses = one(row);
                push(s, ev);
            }
        }
    }

    List<long[]> pairs(long pairList) {
        Object o = handle(pairList);
        List<long[]> out = new ArrayList<long[]>();
        if (o instanceof List) {
            for (Object p : (List<?>) o) {
                if (p instanceof long[]) {
                    out.add((long[]) p);
                }
            }
        }
        return out;
    }

    private String userDataXml(ImSeed.User u) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Map<String, String> self = userAttrs(u, 0);
        self.put("r_type", "1");
        rows.add(self);
        if (company != null) {
            rows.add(attrs("r_type", 2, "ent_id", company.id, "version", company.org_version, "down_org_url",
                    expand(company.org_url)));
        }
        for (ImSeed.Policy p : u.policies) {
            rows.add(attrs("r_type", 3, "code", p.code, "obj", p.obj));
        }
        for (ImSeed.Tribe t : tribes.values()) {
            boolean member = false;
            for (ImSeed.Member m : t.members) {
                member |= m.user == u.user_id;
            }
            if (!member) {
                continue;
            }
            Map<String, String> r = attrs("r_type", 4, "clan_id", t.id, "clan_name", t.name, "type", t.type, "tdbs",
                    t.server_id, "pic", t.pic, "auth_flag", t.auth_flag, "broadcast", t.broadcast, "synopsis",
                    t.synopsis, "count", t.members.size(), "creator", creatorNbr(t), "ver", "1");
            rows.add(r);
        }
        return aot(rows);
    }

    private String buddyListXml(int owner) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (ImSeed.FriendGroup g : friendGroupsOf(owner)) {
            if (g.members.isEmpty()) {
                rows.add(attrs("group_id", g.id, "group_name", g.name));
                continue;
            }
            for (Integer id : g.members) {
                ImSeed.User u = users.get(id);
                if (u == null) {
                    continue;
                }
                Map<String, String> r = userAttrs(u, owner);
                r.put("group_id", String.valueOf(g.id));
                r.put("group_name", g.name);
                rows.add(r);
            }
        }
        return aot(rows);
    }

    private Map<String, String> userAttrs(ImSeed.User u, int viewer) {
        Map<Integer, String> m = memos.get(viewer);
        String memo = m != null && m.get(u.user_id) != null ? m.get(u.user_id) : "";
        return attrs("inner_id", u.user_id, "nbr", u.nbr, "nick_name", u.nick, "buddy_nick_memo", memo, "sex", u.sex,
                "face_custom", u.face, "pic_url", u.pic_url, "mobile", u.mobile, "email", u.email, "birthday",
                u.birthday, "home_phone", u.home_phone, "office_phone", u.office_phone, "self_info_ver", "1",
                "person_label", u.sign, "headship", u.headship, "login_name", u.login != null ? u.login : "");
    }

    private Map<String, String> tribeInfoAttrs(ImSeed.Tribe t) {
        return attrs("tribe_id", t.id, "clan_name", t.name, "pic_id", t.pic, "server_id", t.server_id, "type", t.type,
                "auth_flag", t.auth_flag, "broadcast", t.broadcast, "synopsis", t.synopsis, "count", t.members.size(),
                "creator", creatorNbr(t), "ver", "1");
    }

    private String creatorNbr(ImSeed.Tribe t) {
        ImSeed.User c = users.get(t.creator);
        return c != null ? String.valueOf(c.nbr) : "";
    }

    static Map<String, String> attrs(Object... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        return m;
    }

    static <T> List<T> one(T t) {
        List<T> l = new ArrayList<T>();
        l.add(t);
        return l;
    }

    /** LGS/Feature reply body: <aot><recordset count=".."><record .../>...</recordset></aot>, no whitespace. */
    static String aot(List<Map<String, String>> records) {
        StringBuilder b = new StringBuilder("<aot><recordset count=\"").append(records.size()).append("\">");
        for (Map<String, String> r : records) {
            element(b, "record", r);
        }
        return b.append("</recordset></aot>").toString();
    }

    static String udMsg(String name, Map<String, String> attrs) {
        StringBuilder b = new StringBuilder("<ud_msg>");
        element(b, name, attrs);
        return b.append("</ud_msg>").toString();
    }

    static void element(StringBuilder b, String name, Map<String, String> attrs) {
        b.append('<').append(name);
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            b.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        b.append("/>");
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&apos;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
