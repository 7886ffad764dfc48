/* Host side of the stand-in for the SIP engine LanvaVel (libLanvaVel, through ShadowLanvaVel): the line
 * model of the SIP server on the same in-memory server as the IM stand-in (ImServer). The app's user agent
 * registers to the server's voip_addr; its calls ring users of the IM state by number, and the other end
 * (answer, reject, busy, hang-up, a call to the app) is played through the public API by a test, a try or
 * the start. Events reach the app through LanvaVel.on_event, posted to the main looper after the call that
 * caused them has returned; a REGISTER that nobody answers fails after the SIP timeout of the device's clock
 * and is sent again later. A new ImServer (ImServer.reset) brings a new SipServer. */
package cn.calnotra.host;

import com.lanvavel.LanvaVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SipServer {

    /** LanvaVel.on_event codes. */
    public static final int EV_REG_OK = 2, EV_REG_FAIL = 4, EV_LINE_RELEASED = 11, EV_CONNECTED = 12,
            EV_BE_HANGUP = 13, EV_CALLOUT_RING = 21, EV_INCOMING_RING = 22, EV_CALLOUT_FAIL = 23;

    /** Reasons of a failed registration (SimbaVoipUtils.getResReasonName). */
    public static final String REG_NO_RESPONSE = "1", REG_BAD_PASSWORD = "2", REG_NO_NUMBER = "4";

    /** SIP status codes of a failed call (SipCodeUtil). */
    public static final int SIP_BUSY = 486, SIP_NOT_FOUND = 404, SIP_TIMEOUT = 408, SIP_DECLINE = 603,
            SIP_UNAVAILABLE = 480;

    public static final int DEFAULT_SIP_PORT = 5060;

    /** A REGISTER that no server answers fails after the SIP transaction timeout (Timer F, 64*T1 = 32 s). */
    public static final long NO_ANSWER_MS = 64 * 500;
    /** The user agent sends a registration that got no answer again after this while (a usual UA default). */
    public static final long REG_RETRY_MS = 5 * 60 * 1000;

    /** The engine's lines (LanvavelOperater.lineStates has 5); the app uses line 1. */
    static final int LINES = 5;
    static final int LINE = 1;

    public enum State {
        RINGING, TALKING, ENDED, FAILED
    }

    /** One call of the app's user agent, kept after it ends. Changed only under the server's lock. */
    public static class Call {
        public final int line;
        /** True for a call another user placed to the app. */
        public final boolean incoming;
        /** The other end's number (digits as dialled). */
        public final String number;
        /** The request URI the app dialled, or null for an incoming call. */
        public final String uri;
        volatile State state = State.RINGING;
        volatile int code;
        volatile String endedBy = "";
        final StringBuffer dtmf = new StringBuffer();
        volatile boolean micMuted;
        volatile boolean speakerMuted;
        volatile boolean ringToneStopped;

        Call(int line, boolean incoming, String number, String uri) {
            this.line = line;
            this.incoming = incoming;
            this.number = number;
            this.uri = uri;
        }

        public State state() {
            return state;
        }

        public boolean isActive() {
            return state == State.RINGING || state == State.TALKING;
        }

        /** SIP status of a failed call (486, 404, ...), 0 otherwise. */
        public int code() {
            return code;
        }

        /** "app" or "peer" for an ended call, "cleanup" when the engine was shut down during it. */
        public String endedBy() {
            return endedBy;
        }

        /** DTMF the app sent during the call: 0-9, '*', '#'. */
        public String dtmf() {
            return dtmf.toString();
        }

        public boolean micMuted() {
            return micMuted;
        }

        public boolean speakerMuted() {
            return speakerMuted;
        }

        /** The app silenced the ring of this incoming call (no_ring). */
        public boolean ringToneStopped() {
            return ringToneStopped;
        }

        @Override
        public String toString() {
            return (incoming ? "in " : "out ") + number + " line " + line + " " + state
                    + (code != 0 ? " " + code : "") + (endedBy.length() > 0 ? " by " + endedBy : "");
        }
    }

    private static SipServer instance;

    /** The SIP server of the current ImServer (a new one after ImServer.reset). */
    public static synchronized SipServer get() {
        ImServer im = ImServer.get();
        if (instance == null || instance.im != im) {
            instance = new SipServer(im);
        }
        return instance;
    }

    private final ImServer im;

    // the app's user agent
    private boolean registered;
    private boolean online = true;
    private String password = "";
    /** Counts the user agent's REGISTERs and cleanups: a timer of an older one does nothing. */
    private int attempt;
    private String user = "";
    private String registrar = "";
    private String stun = "";
    private String localIp = "";
    private boolean resourcesLoaded;
    private final Map<String, Integer> params = new HashMap<String, Integer>();
    private final Call[] lines = new Call[LINES];
    private final List<Call> calls = new ArrayList<Call>();

    SipServer(ImServer im) {
        this.im = im;
    }

    public ImServer imServer() {
        return im;
    }

    // ------------------------------------------------------------------ state for tests

    public synchronized boolean isRegistered() {
        return registered;
    }

    /** The number the app registered with. */
    public synchronized String registeredUser() {
        return registered ? user : null;
    }

    /** The server and STUN addresses the app last started with, and its local address. */
    public synchronized String registrar() {
        return registrar;
    }

    public synchronized String stun() {
        return stun;
    }

    public synchronized String localIp() {
        return localIp;
    }

    public synchronized boolean resourcesLoaded() {
        return resourcesLoaded;
    }

    /** An engine parameter the app set (set_int_param: enable-p2p, mic-mute, speaker-mute), or null. */
    public synchronized Integer param(String name) {
        return params.get(name);
    }

    /** The call on the app's line, or null when the line is idle. */
    public synchronized Call current() {
        return lines[LINE];
    }

    /** The latest call with this number (active or not), or null. */
    public synchronized Call call(String number) {
        String n = digits(number);
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).number.equals(n)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** Every call of the app, oldest first. */
    public synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    // ------------------------------------------------------------------ API: the other end

    /** The SIP server stops answering (false: down or unreachable) or answers again (true). */
    public synchronized void setOnline(boolean online) {
        this.online = online;
    }

    /** The callee answers the app's ringing call. */
    public synchronized boolean answer(String number) {
        Call c = active(number);
        if (c == null || c.incoming || c.state != State.RINGING) {
            return false;
        }
        c.state = State.TALKING;
        event(EV_CONNECTED, c.line, c.number);
        return true;
    }

    /** The callee declines the app's ringing call (603). */
    public boolean reject(String number) {
        return fail(number, SIP_DECLINE);
    }

    /** The callee is busy (486). */
    public boolean busy(String number) {
        return fail(number, SIP_BUSY);
    }

    /** Nobody answers the app's call (408). */
    public boolean noAnswer(String number) {
        return fail(number, SIP_TIMEOUT);
    }

    /** The app's ringing call fails with this SIP status: 23 with the code, then the line is released. */
    public synchronized boolean fail(String number, int sipCode) {
        Call c = active(number);
        if (c == null || c.incoming || c.state != State.RINGING) {
            return false;
        }
        c.state = State.FAILED;
        c.code = sipCode;
        c.endedBy = "peer";
        release(c);
        event(EV_CALLOUT_FAIL, c.line, String.valueOf(sipCode));
        event(EV_LINE_RELEASED, c.line, c.number);
        return true;
    }

    /** The other end hangs up: a talking call, or its own call to the app while it still rings
     * (13, then 11). On the app's ringing call it is a refusal (603). */
    public synchronized boolean hangup(String number) {
        Call c = active(number);
        if (c == null) {
            return false;
        }
        if (!c.incoming && c.state == State.RINGING) {
            return reject(number);
        }
        end(c, "peer");
        event(EV_BE_HANGUP, c.line, "");
        event(EV_LINE_RELEASED, c.line, c.number);
        return true;
    }

    /** Another user (or any number) calls the app's user: it rings (22) when the app is registered and
     * its line is idle; otherwise the call fails at once with 480 (not registered) or 486 (line busy). */
    public synchronized Call placeIncomingCall(String fromNumber) {
        String n = digits(fromNumber);
        Call c = new Call(LINE, true, n, null);
        calls.add(c);
        if (!registered) {
            c.state = State.FAILED;
            c.code = SIP_UNAVAILABLE;
            return c;
        }
        if (lines[LINE] != null) {
            c.state = State.FAILED;
            c.code = SIP_BUSY;
            return c;
        }
        lines[LINE] = c;
        event(EV_INCOMING_RING, LINE, n);
        return c;
    }

    /** Same, for a user of the IM state by id. */
    public Call placeIncomingCall(int fromUserId) {
        ImSeed.User u = im.user(fromUserId);
        return u == null ? null : placeIncomingCall(String.valueOf(u.nbr));
    }

    // ------------------------------------------------------------------ natives (called by ShadowLanvaVel)

    synchronized int startup(String user, String password, String server, String stun, String localIp) {
        registered = false;
        this.user = user == null ? "" : user;
        this.registrar = server == null ? "" : server;
        this.stun = stun == null ? "" : stun;
        this.localIp = localIp == null ? "" : localIp;
        this.password = password;
        sendRegister();
        return 0;
    }

    /** One REGISTER of the app's user agent: the server's answer comes back at once; when none comes, the
     * failure comes after the timeout, and the user agent tries again after REG_RETRY_MS. */
    private void sendRegister() {
        final int sent = ++attempt;
        final String reason = register(user, password, registrar);
        if (!REG_NO_RESPONSE.equals(reason)) {
            registered = reason == null;
            event(registered ? EV_REG_OK : EV_REG_FAIL, 0, registered ? "" : reason);
            return;
        }
        im.postLater(new Runnable() {
            @Override
            public void run() {
                synchronized (SipServer.this) {
                    if (sent != attempt) {
                        return;
                    }
                    im.postLater(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (SipServer.this) {
                                if (sent == attempt) {
                                    sendRegister();
                                }
                            }
                        }
                    }, REG_RETRY_MS);
                }
                LanvaVel.on_event(EV_REG_FAIL, 0, reason);
            }
        }, NO_ANSWER_MS);
    }

    /** Null when the registration succeeds, else its reason. */
    private String register(String user, String password, String server) {
        if (!online || !namesVoipAddr(server)) {
            return REG_NO_RESPONSE;
        }
        ImSeed.User u = userByNumber(user);
        if (u == null || u.password == null) {
            return REG_NO_NUMBER;
        }
        if (!u.password.equals(password)) {
            return REG_BAD_PASSWORD;
        }
        return null;
    }

    /** True when the address is the server's voip_addr (127.0.0.1 and localhost alike, 5060 when no port). */
    public boolean namesVoipAddr(String addr) {
        String[] mine = hostPort(im.config("voip_addr"));
        String[] his = hostPort(addr);
        return mine != null && his != null && mine[0].equals(his[0]) && mine[1].equals(his[1]);
    }

    private static String[] hostPort(String addr) {
        if (addr == null || addr.trim().length() == 0) {
            return null;
        }
        String a = addr.trim();
        String host = a;
        String port = String.valueOf(DEFAULT_SIP_PORT);
        int i = a.lastIndexOf(':');
        if (i >= 0) {
            host = a.substring(0, i).trim();
            port = a.substring(i + 1).trim();
        }
        if ("localhost".equalsIgnoreCase(host)) {
            host = "127.0.0.1";
        }
        return new String[] { host, port };
    }

    synchronized void cleanup() {
        for (int i = 0; i < LINES; i++) {
            if (lines[i] != null) {
                end(lines[i], "cleanup");
            }
        }
        registered = false;
        resourcesLoaded = false;
        attempt++;
    }

    synchronized int loadResource() {
        resourcesLoaded = true;
        return 0;
    }

    synchronized void setLocalIp(String ip) {
        localIp = ip == null ? "" : ip;
    }

    synchronized int setIntParam(String name, int value) {
        params.put(name, value);
        for (Call c : lines) {
            if (c == null) {
                continue;
            }
            if ("mic-mute".equals(name)) {
                c.micMuted = value != 0;
            } else if ("speaker-mute".equals(name)) {
                c.speakerMuted = value != 0;
            }
        }
        return 0;
    }

    /** Returns the line of the new call, or -1 (not registered, line busy, no number). The callee rings
     * (21) when the number is a user's; otherwise the call fails with 404. */
    synchronized int invite(String callee) {
        if (!registered || lines[LINE] != null) {
            return -1;
        }
        String n = digits(userPart(callee));
        if (n.length() == 0) {
            return -1;
        }
        Call c = new Call(LINE, false, n, callee);
        c.micMuted = isSet("mic-mute");
        c.speakerMuted = isSet("speaker-mute");
        calls.add(c);
        lines[LINE] = c;
        if (userByNumber(n) == null) {
            c.state = State.FAILED;
            c.code = SIP_NOT_FOUND;
            release(c);
            event(EV_CALLOUT_FAIL, LINE, String.valueOf(SIP_NOT_FOUND));
            event(EV_LINE_RELEASED, LINE, n);
        } else {
            event(EV_CALLOUT_RING, LINE, n);
        }
        return LINE;
    }

    synchronized int answer(int line) {
        Call c = line(line);
        if (c == null || !c.incoming || c.state != State.RINGING) {
            return -1;
        }
        c.state = State.TALKING;
        event(EV_CONNECTED, line, c.number);
        return 0;
    }

    /** Ends the call on the line (cancel, refusal or bye): 11. */
    synchronized int hangup(int line) {
        Call c = line(line);
        if (c == null) {
            return -1;
        }
        end(c, "app");
        event(EV_LINE_RELEASED, line, c.number);
        return 0;
    }

    synchronized void sendDtmf(int line, int digit) {
        Call c = line(line);
        if (c == null || c.state != State.TALKING) {
            return;
        }
        char ch = digit == 10 ? '*' : digit == 11 ? '#' : (char) ('0' + digit);
        c.dtmf.append(ch);
    }

    synchronized void noRing() {
        for (Call c : lines) {
            if (c != null && c.incoming && c.state == State.RINGING) {
                c.ringToneStopped = true;
            }
        }
    }

    synchronized String statusText(int line) {
        Call c = line(line);
        if (c == null) {
            return null;
        }
        if (c.state == State.TALKING) {
            return "talking";
        }
        return c.incoming ? "callin ringing" : "callout ringing";
    }

    synchronized String peerIp(int line) {
        return line(line) == null ? null : "127.0.0.1";
    }

    // ------------------------------------------------------------------ internals

    private Call line(int line) {
        return line >= 0 && line < LINES ? lines[line] : null;
    }

    private Call active(String number) {
        String n = digits(number);
        for (Call c : lines) {
            if (c != null && c.number.equals(n)) {
                return c;
            }
        }
        return null;
    }

    private boolean isSet(String param) {
        Integer v = params.get(param);
        return v != null && v != 0;
    }

    private void end(Call c, String by) {
        c.state = State.ENDED;
        c.endedBy = by;
        release(c);
    }

    private void release(Call c) {
        if (lines[c.line] == c) {
            lines[c.line] = null;
        }
    }

    /** A user of the IM state by number (its IM number, or its mobile). */
    private ImSeed.User userByNumber(String number) {
        String n = digits(number);
        if (n.length() == 0) {
            return null;
        }
        for (ImSeed.User u : im.users()) {
            if (n.equals(String.valueOf(u.nbr)) || n.equals(digits(u.mobile))) {
                return u;
            }
        }
        return null;
    }

    /** "sip:80002@domain" -> "80002"; a plain number stays. */
    private static String userPart(String uri) {
        if (uri == null) {
            return "";
        }
        String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(0, at) : s;
    }

    /** The number as the engine dials it: digits only, a leading + as 00. */
    static String digits(String number) {
        if (number == null) {
            return "";
        }
        String d = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "00" + d : d;
    }

    /** Upcall to the app, on the main looper after the current call has returned. */
    private void event(final int code, final int line, final String param) {
        im.post(new Runnable() {
            @Override
            public void run() {
                LanvaVel.on_event(code, line, param);
            }
        });
    }
}
