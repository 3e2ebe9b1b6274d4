package adamastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static adamastub.Livecom.get;
import static adamastub.Livecom.l;
import static adamastub.Livecom.map;
import static adamastub.Livecom.num;
import static adamastub.Livecom.obj;
import static adamastub.Livecom.ok;
import static adamastub.Livecom.str;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the Livecom chat server: a socket on 127.0.0.1 speaking frames of a 4-byte big-endian length and that
 * many UTF-8 bytes of JSON (the app's LivecomChat), plus the chat web services the app posts to (/ws/conversa*.htm,
 * chat groups, message info, /rest/chat, /rest/v1/chatStatus) registered on the HTTP server beside it.
 * Conversations, messages, receipts and statuses are kept in memory. The users are those of the given store
 * (maps with id, login, nome, senha, urlFotoUsuario ...).
 * Frames: login, getAllV2, msgFile, msg, msg2C, msg2A, c2A, allc2A, typing, forward, userStatus, keepAliveOk, broadcast,
 * msg2CSystem, getConfig, config in; loginResponse, msgs, msg, msg0C, msg1C, msg2C, msg2A, c2A, typing, userStatus,
 * online, keepAlive, broadcast, systemMsg, config out.
 */
public final class Chat {
    private final ServerSocket server;
    private final String base;
    private final Livecom livecom;
    private final List<Map<String, Object>> conversas = new ArrayList<>(), mensagens = new ArrayList<>(), sistema = new ArrayList<>();
    private final List<Map<String, Object>> statusList = new ArrayList<>();
    private final Map<Long, Long> statusAtual = new HashMap<>(), vistoEm = new HashMap<>();
    private final Map<Long, byte[]> arquivos = new HashMap<>();
    private final List<Conn> conns = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chat-keepAlive");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1;

    /**
     * Listens on port (0 = any free) and registers the chat web services on http; users gives the user store. Every
     * keepAlive seconds each connection is sent a keepAlive, and one that sent nothing since the previous one is closed.
     */
    public static Chat start(int port, HttpServer http, Livecom livecom, int keepAlive) throws IOException {
        return new Chat(port, http, livecom, keepAlive);
    }

    public int port() { return server.getLocalPort(); }

    /** Back to no conversations, messages or statuses, every connection closed (ids keep growing). */
    public void reset() {
        for (Conn c : conns()) closed(c);
        synchronized (this) {
            for (List<?> l : Arrays.asList(conversas, mensagens, sistema, statusList)) l.clear();
            statusAtual.clear();
            vistoEm.clear();
            arquivos.clear();
        }
    }

    public void stop() {
        timer.shutdownNow();
        try { server.close(); } catch (IOException e) { /* closing */ }
        for (Conn c : conns()) c.close();
    }

    private Chat(int port, HttpServer http, Livecom livecom, int keepAlive) throws IOException {
        this.livecom = livecom;
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        http.createContext("/chat/arquivos/", this::arquivo);
        mount(livecom);
        Thread t = new Thread(this::accept, "chat-accept");
        t.setDaemon(true);
        t.start();
        timer.scheduleAtFixedRate(this::keepAlive, keepAlive, keepAlive, TimeUnit.SECONDS);
    }

    // ---- socket

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                Thread t = new Thread(c, "chat-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) { /* closed */ }
        }
    }

    /** One client connection: reads frames until the stream ends. */
    private final class Conn implements Runnable {
        final Socket s;
        final DataInputStream in;
        final OutputStream out;
        Map<String, Object> user;
        volatile long heard = System.currentTimeMillis(), pinged;

        Conn(Socket s) throws IOException {
            this.s = s;
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        long uid() { return user == null ? 0 : num(user.get("id")); }

        public void run() {
            try {
                while (true) {
                    String f = readFrame(in);
                    if (f == null) break;
                    heard = System.currentTimeMillis();
                    Object o;
                    try { o = Json.parse(f); } catch (IllegalArgumentException e) { break; }
                    frame(this, map(o));
                }
            } catch (IOException e) { /* connection dropped */ }
            closed(this);
        }

        void send(Map<String, Object> frame) {
            try {
                synchronized (out) { writeFrame(out, Json.write(frame)); }
            } catch (IOException e) {
                close();
            }
        }

        void close() { try { s.close(); } catch (IOException e) { /* closed */ } }
    }

    /** Frame writing: 4-byte big-endian length of the UTF-8 bytes, then the bytes. */
    public static void writeFrame(OutputStream out, String json) throws IOException {
        byte[] b = json.getBytes(UTF_8);
        out.write(ByteBuffer.allocate(4).putInt(b.length).array());
        out.write(b);
        out.flush();
    }

    /** One frame, or null at the end of the stream. */
    public static String readFrame(InputStream in) throws IOException {
        DataInputStream d = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
        int n;
        try { n = d.readInt(); } catch (EOFException e) { return null; }
        if (n < 0) throw new IOException("Tamanho de mensagem inválido: " + n);
        byte[] b = new byte[n];
        d.readFully(b);
        return new String(b, UTF_8);
    }

    private synchronized List<Conn> conns() { return new ArrayList<>(conns); }

    private void closed(Conn c) {
        c.close();
        long uid;
        synchronized (this) {
            if (!conns.remove(c) || c.user == null) return;
            uid = c.uid();
            if (online(uid)) return;
            vistoEm.put(uid, System.currentTimeMillis());
        }
        presence(uid);
    }

    /** One keep-alive round: drops the connections silent since the last keepAlive sent, then sends one to every logged one. */
    public void keepAlive() {
        for (Conn c : conns()) {
            if (c.pinged > 0 && c.heard < c.pinged) closed(c);
            else if (c.user != null) {
                c.pinged = System.currentTimeMillis();
                c.send(obj("code", "keepAlive"));
            }
        }
    }

    /** Logins of the connections that have not answered the last keepAlive yet. */
    public synchronized List<String> silent() {
        List<String> out = new ArrayList<>();
        for (Conn c : conns) if (c.user != null && c.heard < c.pinged) out.add(str(c.user.get("login")));
        return out;
    }

    /** Logins of the users connected now. */
    public synchronized List<String> connected() {
        List<String> out = new ArrayList<>();
        for (Conn c : conns) if (c.user != null && !out.contains(str(c.user.get("login")))) out.add(str(c.user.get("login")));
        return out;
    }

    private void frame(Conn c, Map<String, Object> f) {
        String code = str(f.get("code"));
        if (code.equals("login")) {
            login(c, f);
            return;
        }
        if (c.user == null) {
            c.send(obj("code", "loginResponse", "status", "erro", "msg", "Faça o login"));
            return;
        }
        switch (code) {
            case "getAllV2": getAll(c, f); break;
            case "msg": message(c, f); break;
            case "msg2C": case "msg2A": receipt(c, f, code.equals("msg2A")); break;
            case "c2A": readAll(c.uid(), num(f.get("cId"))); break;
            case "allc2A": for (Map<String, Object> cv : convsOf(c.uid())) readAll(c.uid(), num(cv.get("id"))); break;
            case "typing": typing(c, f); break;
            case "forward": forward(c, f); break;
            case "userStatus": userStatus(c, f); break;
            case "broadcast": toUser(num(f.get("to")), obj("code", "broadcast", "from", c.uid(), "action", f.get("action"), "msg", f.get("msg"))); break;
            case "msg2CSystem": systemReceived(c.uid(), num(f.get("id"))); break;
            case "getConfig": c.send(config(c.uid(), num(f.get("cId")))); break;
            case "config": config(c, f); break;
            default: break; // ping, keepAliveOk, msgFile: heard is enough
        }
    }

    private void login(Conn c, Map<String, Object> f) {
        Map<String, Object> u = userByLogin(str(f.get("user")));
        boolean ok = u != null && str(f.get("pass")).equals(str(u.get("senha")));
        c.send(obj("code", "loginResponse", "status", ok ? "ok" : "erro", "msg", ok ? "" : "Usuário ou senha inválidos"));
        if (!ok) return;
        boolean first;
        synchronized (this) {
            c.user = u;
            first = !online(c.uid());
            conns.add(c);
            if (Boolean.TRUE.equals(f.get("away"))) away.put(c, true);
        }
        c.send(onlineFrame(c.uid()));
        if (first) presence(c.uid());
    }

    private final Map<Conn, Boolean> away = Collections.synchronizedMap(new HashMap<>());

    /** Sync: messages after lastMsgId, acks of what the server has of msgIdentifiers (msg0C for the rest), receipts. */
    private void getAll(Conn c, Map<String, Object> f) {
        long uid = c.uid(), last = num(f.get("lastMsgId"));
        List<Object> msgs = new ArrayList<>(), badges = new ArrayList<>(), missing = new ArrayList<>();
        List<Map<String, Object>> acks = new ArrayList<>(), receipts = new ArrayList<>(), sys = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> m : mensagens)
                if (num(m.get("id")) > last && visible(uid, m)) msgs.add(Json.write(msgJson(m, uid)));
            for (Map<String, Object> cv : convsOf(uid)) {
                int n = unread(uid, cv);
                if (n > 0) badges.add(obj("cId", cv.get("id"), "count", n));
            }
            for (Object i : l(f.get("msgIdentifiers"))) {
                Map<String, Object> m = byIdentifier(uid, num(i));
                if (m == null) missing.add(i);
                else acks.add(ack(m));
            }
            for (Object i : l(f.get("msgIds"))) {
                Map<String, Object> m = byId(mensagens, num(i));
                if (m != null && num(m.get("fromId")) == uid && delivered(m)) receipts.add(receiptFrame(m, 0, read(m)));
            }
            for (Map<String, Object> s : sistema)
                if (num(s.get("userId")) == uid && num(s.get("id")) > num(f.get("lastSystemMsgId")) && !Boolean.TRUE.equals(s.get("recebida")))
                    sys.add(obj("code", "systemMsg", "id", s.get("id"), "cId", s.get("cId"), "action", s.get("action")));
        }
        for (Map<String, Object> a : acks) c.send(a);
        if (!missing.isEmpty()) c.send(obj("code", "msg0C", "identifiers", missing));
        for (Map<String, Object> r : receipts) c.send(r);
        for (Map<String, Object> s : sys) c.send(s);
        c.send(obj("code", "msgs", "msgs", msgs, "count", msgs.size(), "badges", badges));
    }

    /** A new message: stored once per sender and identifier, acked with msg1C, relayed to every member's connections. */
    private void message(Conn c, Map<String, Object> f) {
        long uid = c.uid();
        Map<String, Object> m;
        synchronized (this) {
            Map<String, Object> cv = conv(num(f.get("cId")));
            if (cv == null || !members(cv).contains(uid)) {
                c.send(obj("code", "msg1C", "identifier", f.get("identifier"), "cId", f.get("cId"), "status", "erro"));
                return;
            }
            m = byIdentifier(uid, num(f.get("identifier")));
            if (m == null) m = store(cv, uid, f);
        }
        c.send(ack(m));
        relay(m);
    }

    private Map<String, Object> store(Map<String, Object> cv, long uid, Map<String, Object> f) {
        long id = nextId++, now = System.currentTimeMillis();
        List<Object> files = new ArrayList<>();
        for (Object a : l(f.get("files"))) {
            String nome = str(s(get(a, "nome"))).isEmpty() ? "arquivo" : str(s(get(a, "nome")));
            long aid = nextId++;
            arquivos.put(aid, Base64.getMimeDecoder().decode(str(get(a, "base64"))));
            String url = base + "/chat/arquivos/" + aid + "/" + nome.replaceAll("[^\\w.-]", "_");
            String ext = nome.contains(".") ? nome.substring(nome.lastIndexOf('.') + 1).toLowerCase() : "";
            files.add(obj("id", aid, "file", nome, "nome", nome, "tipo", str(get(a, "tipo")), "extensao", ext, "url", url, "urlThumb", url,
                    "length", String.valueOf(arquivos.get(aid).length)));
        }
        Map<String, Object> m = obj("id", id, "conversaId", cv.get("id"), "fromId", uid, "identifier", num(f.get("identifier")),
                "msg", f.get("msg") == null ? "" : f.get("msg"), "data", now, "arquivos", files, "loc", f.get("loc"), "card", f.get("card"),
                "entregue", new LinkedHashMap<String, Object>(), "lida", new LinkedHashMap<String, Object>());
        mensagens.add(m);
        cv.put("data", now);
        return m;
    }

    private Map<String, Object> ack(Map<String, Object> m) {
        return obj("code", "msg1C", "identifier", m.get("identifier"), "msgId", m.get("id"), "cId", m.get("conversaId"),
                "gId", grupo(m), "status", "ok", "date", m.get("data"));
    }

    /** The message to every connection of every member, the sender's too (its other devices; the app knows its own). */
    private void relay(Map<String, Object> m) {
        Map<String, Object> u = user(num(m.get("fromId")));
        Map<String, Object> fr = obj("code", "msg", "msgId", m.get("id"), "cId", m.get("conversaId"), "gId", grupo(m), "from", m.get("fromId"),
                "fromName", s(get(u, "nome")), "fromLogin", s(get(u, "login")), "date", m.get("data"), "msg", m.get("msg"), "status", "1C",
                "files", m.get("arquivos"), "loc", m.get("loc"), "card", m.get("card"), "msgAdmin", Boolean.TRUE.equals(m.get("admin")) ? 1 : 0);
        for (long to : members(conv(num(m.get("conversaId"))))) toUser(to, fr);
    }

    /** msg2C / msg2A from the receiver (the connection's user): recorded, then told to the sender. */
    private void receipt(Conn c, Map<String, Object> f, boolean lida) {
        long uid = c.uid();
        List<Object> ids = f.get("msgIds") != null ? l(f.get("msgIds")) : Collections.singletonList(f.get("msgId"));
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (this) {
            for (Object i : ids) {
                Map<String, Object> m = byId(mensagens, num(i));
                if (m == null || num(m.get("fromId")) == uid || !visible(uid, m)) continue;
                String k = String.valueOf(uid);
                long now = System.currentTimeMillis();
                map(m.get("entregue")).putIfAbsent(k, now);
                if (lida) map(m.get("lida")).putIfAbsent(k, now);
                out.add(m);
            }
        }
        for (Map<String, Object> m : out) toUser(num(m.get("fromId")), receiptFrame(m, uid, lida && read(m)));
    }

    private Map<String, Object> receiptFrame(Map<String, Object> m, long by, boolean allRead) {
        return obj("code", allRead ? "msg2A" : "msg2C", "msgId", m.get("id"), "cId", m.get("conversaId"), "gId", grupo(m), "from", by,
                "g2C", delivered(m) ? 1 : 0, "g2A", allRead ? 1 : 0);
    }

    /** The user read the whole conversation: the others are told with c2A, and the user's other devices too. */
    private void readAll(long uid, long cId) {
        Map<String, Object> cv;
        boolean all = true;
        synchronized (this) {
            cv = conv(cId);
            if (cv == null || !members(cv).contains(uid)) return;
            long now = System.currentTimeMillis();
            for (Map<String, Object> m : mensagens)
                if (num(m.get("conversaId")) == cId && num(m.get("fromId")) != uid) {
                    map(m.get("entregue")).putIfAbsent(String.valueOf(uid), now);
                    map(m.get("lida")).putIfAbsent(String.valueOf(uid), now);
                    all &= read(m);
                }
        }
        Map<String, Object> fr = obj("code", "c2A", "cId", cId, "from", uid, "gId", num(cv.get("grupoId")), "g2A", all ? 1 : 0, "status", "OK");
        for (long to : members(cv)) toUser(to, fr);
    }

    private void typing(Conn c, Map<String, Object> f) {
        Map<String, Object> cv = conv(num(f.get("cId")));
        if (cv == null || !Boolean.TRUE.equals(f.get("typing"))) return;
        Map<String, Object> fr = obj("code", "typing", "cId", cv.get("id"), "gId", num(cv.get("grupoId")), "from", c.uid(),
                "fromName", c.user.get("nome"));
        for (long to : members(cv)) if (to != c.uid()) toUser(to, fr);
    }

    /** Copies of the given messages (text, files, place, card) into conversation cId, each acked by its new identifier. */
    private void forward(Conn c, Map<String, Object> f) {
        List<Map<String, Object>> done = new ArrayList<>();
        synchronized (this) {
            Map<String, Object> cv = conv(num(f.get("cId")));
            if (cv == null || !members(cv).contains(c.uid())) return;
            for (Object o : l(f.get("msgs"))) {
                Map<String, Object> orig = byId(mensagens, num(get(o, "msgId")));
                if (orig == null || !visible(c.uid(), orig) || byIdentifier(c.uid(), num(get(o, "identifier"))) != null) continue;
                Map<String, Object> m = store(cv, c.uid(), obj("identifier", get(o, "identifier"), "msg", orig.get("msg"), "loc", orig.get("loc"),
                        "card", orig.get("card")));
                m.put("arquivos", orig.get("arquivos"));
                done.add(m);
            }
        }
        for (Map<String, Object> m : done) {
            c.send(ack(m));
            relay(m);
        }
    }

    private void userStatus(Conn c, Map<String, Object> f) {
        away.put(c, Boolean.TRUE.equals(f.get("away")));
        presence(c.uid());
    }

    /** Tells everyone sharing a conversation with uid whether uid is online, away or when last seen. */
    private void presence(long uid) {
        Map<String, Object> fr = obj("code", "userStatus", "from", uid, "online", online(uid), "away", isAway(uid), "dateOnlineChat", seen(uid));
        for (long to : contacts(uid)) toUser(to, fr);
    }

    private Map<String, Object> onlineFrame(long uid) {
        List<Object> ids = new ArrayList<>(), idsAway = new ArrayList<>();
        for (long o : contacts(uid)) if (online(o)) (isAway(o) ? idsAway : ids).add(o);
        return obj("code", "online", "ids", ids, "idsAway", idsAway);
    }

    private synchronized boolean online(long uid) {
        for (Conn c : conns) if (c.uid() == uid) return true;
        return false;
    }

    private synchronized boolean isAway(long uid) {
        boolean any = false;
        for (Conn c : conns)
            if (c.uid() == uid) {
                if (!Boolean.TRUE.equals(away.get(c))) return false;
                any = true;
            }
        return any;
    }

    private synchronized long seen(long uid) { return online(uid) ? System.currentTimeMillis() : vistoEm.getOrDefault(uid, 0L); }

    private synchronized List<Long> contacts(long uid) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> cv : conversas)
            if (members(cv).contains(uid)) for (long o : members(cv)) if (o != uid && !out.contains(o)) out.add(o);
        return out;
    }

    private void toUser(long uid, Map<String, Object> frame) { toUser(uid, frame, null); }

    private void toUser(long uid, Map<String, Object> frame, Conn except) {
        for (Conn c : conns()) if (c != except && c.uid() == uid) c.send(frame);
    }

    // ---- per-conversation settings and system messages

    private synchronized Map<String, Object> config(long uid, long cId) {
        Map<String, Object> cfg = map(map(get(conv(cId), "config")).get(String.valueOf(uid)));
        return obj("code", "config", "cId", cId, "notification", !Boolean.FALSE.equals(cfg.get("notification")),
                "sound", !Boolean.FALSE.equals(cfg.get("sound")), "vib", !Boolean.FALSE.equals(cfg.get("vib")));
    }

    /** Stores the user's notification, sound and vibration choice for the conversation; the user's other devices are told. */
    private void config(Conn c, Map<String, Object> f) {
        synchronized (this) {
            Map<String, Object> cv = conv(num(f.get("cId")));
            if (cv == null || !members(cv).contains(c.uid())) return;
            cv.put("config", map(cv.get("config")));
            map(cv.get("config")).put(String.valueOf(c.uid()), obj("notification", f.get("notification"), "sound", f.get("sound"), "vib", f.get("vib")));
        }
        system(c.uid(), num(f.get("cId")), "config", c);
    }

    private void system(long uid, long cId, String action, Conn except) {
        Map<String, Object> s;
        synchronized (this) {
            s = obj("id", nextId++, "userId", uid, "cId", cId, "action", action, "recebida", false);
            sistema.add(s);
        }
        toUser(uid, obj("code", "systemMsg", "id", s.get("id"), "cId", cId, "action", action), except);
    }

    private synchronized void systemReceived(long uid, long id) {
        for (Map<String, Object> s : sistema) if (num(s.get("id")) == id && num(s.get("userId")) == uid) s.put("recebida", true);
    }

    private synchronized long lastSystem(long uid) {
        long n = 0;
        for (Map<String, Object> s : sistema) if (num(s.get("userId")) == uid) n = Math.max(n, num(s.get("id")));
        return n;
    }

    // ---- web services

    /** The bytes of a file sent in a message (/chat/arquivos/{id}/{name}). */
    private void arquivo(HttpExchange x) throws IOException {
        byte[] out;
        synchronized (this) {
            String[] s = x.getRequestURI().getPath().split("/");
            out = s.length > 3 ? arquivos.get(num(s[3])) : null;
        }
        x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) { if (out != null) os.write(out); }
    }

    /** The chat web services, on Livecom's router: its session gives the user. */
    private void mount(Livecom lc) {
        lc.on("/ws/conversas.htm", r -> list(uid(r), (int) r.n("page"), r.n("maxRows") > 0 ? (int) r.n("maxRows") : 100, r.s("search")));
        lc.on("/ws/conversa.htm", r -> conversa(uid(r), r.n("id"), (int) r.n("page"), r.n("maxRows") > 0 ? (int) r.n("maxRows") : 50));
        lc.on("/ws/getConversaUser.htm", r -> direct(uid(r), r.n("user_to_id") == uid(r) ? r.n("user_from_id") : r.n("user_to_id")));
        lc.on("/ws/getConversaUserGrupo.htm", r -> livecomGrupo(uid(r), r.n("grupo_id")));
        lc.on("/ws/novoGrupoMensagem.htm", r -> novoGrupo(uid(r), r.s("nome"), ids(r.s("usuario_ids")), r.p.get("arquivo_id")));
        lc.on("/ws/editarConversaEmGrupo.htm", r -> editGrupo(uid(r), r.n("grupo_id"), r.p.get("nomeGrupo"), r.p.get("fotoGrupo")));
        lc.on("/ws/manageGrupoMensagem.htm", r -> members(uid(r), r.n("grupo_id"), ids(r.s("usuarios")), r.s("action"), false));
        lc.on("/ws/manageAdminGrupoMensagem.htm", r -> members(uid(r), r.n("grupo"), ids(r.s("usuario")), r.s("action"), true));
        lc.on("/ws/getUsersGrupoMensagem.htm", r -> groupUsers(uid(r), r.n("grupo_id"), r.s("texto")));
        lc.on("/ws/sairGrupoMensagem.htm", r -> leave(uid(r), r.n("grupo_id")));
        lc.on("/ws/mensagemInfo.htm", r -> info(uid(r), r.n("id")));
        lc.on("/ws/statusMensagemUsuario.htm", r -> receipts(uid(r), r.n("id")));
        lc.on("/ws/deletar.htm?tipo=conversa", r -> apagarConversa(uid(r), r.n("id")));
        lc.on("/rest/chat/usersOnline", r -> rest(r.method, r.seg, r.body));
        lc.on("/rest/v1/chatStatus", r -> rest(r.method, r.seg, r.body));
        lc.mensagensNaoLidas = u -> unread(num(u.get("id")));
        // the profile a chat is opened from (when Livecom has no such endpoint)
        if (lc.endpoint("/ws/usuario.htm") == null) lc.on("/ws/usuario.htm", r -> {
            r.me();
            Map<String, Object> u = userByLogin(r.s("user"));
            if (u == null) throw new Livecom.Refuse("Usuário não encontrado.", "usuario");
            Map<String, Object> v = lc.userView(u);
            v.put("email", u.get("email"));
            return ok("user", v);
        });
    }

    private static long uid(Livecom.Req r) { return num(r.me().get("id")); }

    /** Sets a parameter of the server (Livecom's, sent to the app at login), such as app.chat.on = "1". */
    public void parametro(String nome, String valor) {
        synchronized (livecom) {
            for (Object o : livecom.parametros)
                if (str(get(o, "nome")).equals(nome)) {
                    map(o).put("valor", valor);
                    return;
                }
            livecom.parametros.add(obj("nome", nome, "valor", valor));
        }
    }

    /** The user's conversations newest first, each as its last message with the unread count; search matches names and texts. */
    private synchronized Object list(long uid, int page, int max, String search) {
        List<Map<String, Object>> cs = new ArrayList<>();
        String q = search.toLowerCase();
        for (Map<String, Object> cv : convsOf(uid)) {
            Map<String, Object> last = lastMsg(uid, cv);
            if (last == null) continue;
            boolean hit = q.isEmpty() || str(titulo(cv, uid)).toLowerCase().contains(q);
            for (Map<String, Object> m : mensagens)
                hit |= num(m.get("conversaId")) == num(cv.get("id")) && visible(uid, m) && str(m.get("msg")).toLowerCase().contains(q);
            if (hit) cs.add(cv);
        }
        cs.sort((a, b) -> Long.compare(num(get(lastMsg(uid, b), "id")), num(get(lastMsg(uid, a), "id"))));
        List<Object> out = new ArrayList<>();
        for (int i = page * max; i < Math.min(cs.size(), (page + 1) * max); i++) {
            Map<String, Object> m = msgJson(lastMsg(uid, cs.get(i)), uid);
            m.put("badge", obj("mensagens", unread(uid, cs.get(i))));
            m.put("notifications", obj("notification", get(config(uid, num(cs.get(i).get("id"))), "notification")));
            out.add(m);
        }
        return ok("mensagens", out, "lastSystemMsgId", lastSystem(uid));
    }

    private synchronized Object conversa(long uid, long id, int page, int max) {
        Map<String, Object> cv = conv(id);
        if (cv == null || !members(cv).contains(uid)) return nok("Conversa não encontrada");
        return ok("conversa", convJson(cv, uid, page, max));
    }

    /** The one-to-one conversation of the two users, made on first use. */
    private synchronized Object direct(long uid, long other) {
        if (user(other) == null || other == uid) return nok("Usuário não encontrado");
        Map<String, Object> cv = null;
        for (Map<String, Object> c : conversas)
            if (num(c.get("grupoId")) == 0 && members(c).contains(uid) && members(c).contains(other)) cv = c;
        if (cv == null) {
            cv = obj("id", nextId++, "grupoId", 0L, "fromId", uid, "toId", other, "membros", new ArrayList<>(Arrays.asList(uid, other)),
                    "data", System.currentTimeMillis(), "ocultaPara", new LinkedHashMap<String, Object>());
            conversas.add(cv);
        }
        return ok("conversa", convJson(cv, uid, 0, 50));
    }

    /** The conversation of a Livecom group (called under Livecom's lock): its members are the group's, as they are now. */
    private synchronized Object livecomGrupo(long uid, long grupoId) {
        Map<String, Object> g = Livecom.byId(livecom.grupos, grupoId);
        List<Object> membros = new ArrayList<>();
        for (Object u : users()) if (Livecom.has(get(u, "grupos"), grupoId)) membros.add(num(get(u, "id")));
        if (g == null || !membros.contains(uid)) return nok("Grupo não encontrado");
        Map<String, Object> cv = grupo(grupoId);
        if (cv == null) {
            cv = obj("id", nextId++, "grupoId", grupoId, "nome", g.get("nome"), "fromId", uid, "toId", 0L, "admins", new ArrayList<>(),
                    "data", System.currentTimeMillis(), "ocultaPara", new LinkedHashMap<String, Object>());
            conversas.add(cv);
        }
        cv.put("membros", membros);
        return ok("conversa", convJson(cv, uid, 0, 50));
    }

    /** A new chat group: the creator (its admin) and the given users; members are told by a notice. */
    private synchronized Object novoGrupo(long uid, String nome, List<Long> ids, String foto) {
        if (nome.isEmpty()) return nok("Informe o assunto do grupo");
        nextId = Math.max(nextId, Livecom.nextId(livecom.grupos)); // one id space with Livecom's groups, as their conversations keep theirs
        List<Object> membros = new ArrayList<>(Collections.singletonList(uid));
        for (long i : ids) if (user(i) != null && !membros.contains(i)) membros.add(i);
        Map<String, Object> cv = obj("id", nextId++, "grupoId", nextId++, "nome", nome, "fromId", uid, "toId", 0L, "membros", membros,
                "admins", new ArrayList<>(Collections.singletonList(uid)), "data", System.currentTimeMillis(), "ocultaPara", new LinkedHashMap<String, Object>());
        if (foto != null) cv.put("foto", foto(foto));
        conversas.add(cv);
        aviso(cv, uid, " criou o grupo " + nome);
        return ok("conversa", convJson(cv, uid, 0, 50));
    }

    /** A notice of the group's life (by the user), as an admin message sent to every member. */
    private void aviso(Map<String, Object> cv, long uid, String texto) {
        Map<String, Object> m = store(cv, uid, obj("msg", get(user(uid), "nome") + texto));
        m.put("admin", true);
        relay(m);
    }

    private synchronized Object editGrupo(long uid, long grupoId, String nome, String foto) {
        Map<String, Object> cv = grupo(grupoId);
        if (cv == null || !members(cv).contains(uid)) return nok("Grupo não encontrado");
        if (!l(cv.get("admins")).contains(uid)) return nok("Somente administradores podem editar o grupo");
        if (nome != null && !nome.trim().isEmpty()) {
            cv.put("nome", nome.trim());
            aviso(cv, uid, " mudou o nome do grupo para " + nome.trim());
        }
        if (foto != null && !foto.isEmpty()) {
            cv.put("foto", foto(foto));
            aviso(cv, uid, " mudou a foto do grupo");
        }
        return ok();
    }

    /** Adds or removes members (or admins) of a chat group; only an admin may. */
    private synchronized Object members(long uid, long grupoId, List<Long> ids, String action, boolean admins) {
        Map<String, Object> cv = grupo(grupoId);
        if (cv == null || !members(cv).contains(uid)) return nok("Grupo não encontrado");
        if (!l(cv.get("admins")).contains(uid)) return nok("Somente administradores podem alterar o grupo");
        if (!action.equals("adicionar") && !action.equals("remover")) return nok("Ação inválida: " + action);
        List<Object> list = l(cv.get(admins ? "admins" : "membros"));
        for (long i : ids) if (user(i) == null || admins && !members(cv).contains(i)) return nok("Usuário não encontrado: " + i);
        for (long i : ids) {
            if (action.equals("adicionar") && !list.contains(i)) {
                list.add(i);
                if (!admins) aviso(cv, uid, " adicionou " + get(user(i), "nome"));
            }
            if (action.equals("remover") && list.remove(i) && !admins) {
                l(cv.get("admins")).remove(i);
                aviso(cv, uid, " removeu " + get(user(i), "nome"));
            }
        }
        if (l(cv.get("admins")).isEmpty() && !members(cv).isEmpty()) l(cv.get("admins")).add(members(cv).get(0));
        return ok();
    }

    private synchronized Object groupUsers(long uid, long grupoId, String texto) {
        Map<String, Object> cv = grupo(grupoId);
        if (cv == null || !members(cv).contains(uid)) return new ArrayList<>();
        List<Object> out = new ArrayList<>();
        for (long i : members(cv)) {
            Map<String, Object> u = userJson(i);
            if (!str(u.get("nome")).toLowerCase().contains(texto.toLowerCase())) continue;
            u.put("adminChat", l(cv.get("admins")).contains(i));
            u.put("chatOn", online(i));
            out.add(u);
        }
        return out;
    }

    private synchronized Object leave(long uid, long grupoId) {
        Map<String, Object> cv = grupo(grupoId);
        if (cv == null || !members(cv).contains(uid)) return nok("Grupo não encontrado");
        aviso(cv, uid, " saiu do grupo");
        l(cv.get("membros")).remove(uid);
        l(cv.get("admins")).remove(uid);
        if (l(cv.get("admins")).isEmpty() && !members(cv).isEmpty()) l(cv.get("admins")).add(members(cv).get(0));
        return ok();
    }

    /** Deletes the conversation for this user (a new message brings it back); the user's other devices are told. */
    private Object apagarConversa(long uid, long id) {
        synchronized (this) {
            Map<String, Object> cv = conv(id);
            if (cv == null || !members(cv).contains(uid)) return nok("Conversa não encontrada");
            map(cv.get("ocultaPara")).put(String.valueOf(uid), nextId++);
        }
        system(uid, id, "deleteConversa", null);
        return ok();
    }

    private synchronized Object info(long uid, long id) {
        Map<String, Object> m = byId(mensagens, id);
        if (m == null || !visible(uid, m)) return nok("Mensagem não encontrada");
        List<Object> fs = l(m.get("arquivos"));
        return ok("msgInfo", obj("id", id, "conversaId", m.get("conversaId"), "data", fmt(num(m.get("data"))), "dataPush", fmt(num(m.get("data"))),
                "dataEntregue", fmt(latest(map(m.get("entregue")))), "dataLida", fmt(latest(map(m.get("lida")))), "msg", m.get("msg"),
                "fileUrl", fs.isEmpty() ? "" : get(fs.get(0), "url"), "isGrupo", grupo(m) > 0));
    }

    /** Delivery and reading of the message by each other member. */
    private synchronized Object receipts(long uid, long id) {
        Map<String, Object> m = byId(mensagens, id);
        List<Object> out = new ArrayList<>();
        if (m != null && visible(uid, m))
            for (long to : members(conv(num(m.get("conversaId"))))) {
                if (to == num(m.get("fromId"))) continue;
                Map<String, Object> u = user(to);
                long e = num(map(m.get("entregue")).get(String.valueOf(to))), r = num(map(m.get("lida")).get(String.valueOf(to)));
                out.add(obj("id", id, "userId", to, "userLogin", s(get(u, "login")), "userNome", s(get(u, "nome")), "userUrlFoto", s(get(u, "urlFotoUsuario")),
                        "dataEntregue", fmt(e), "dataEntregueString", fmt(e), "dataLida", fmt(r), "dataLidaString", fmt(r)));
            }
        return obj("list", out);
    }

    /** /rest/chat/usersOnline/user/{id} and /rest/v1/chatStatus/...: the statuses a user keeps and the one set. */
    private synchronized Object rest(String method, String[] s, String body) {
        if (s[1].equals("chat") && s.length == 5 && s[2].equals("usersOnline")) {
            Map<String, Object> on = new LinkedHashMap<>();
            for (long o : contacts(num(s[4]))) on.put(String.valueOf(o), online(o));
            return obj("chatOnline", on);
        }
        if (!s[1].equals("v1") || s.length < 4) return null;
        String k = String.join("/", Arrays.copyOfRange(s, 3, s.length));
        if (method.equals("GET") && k.matches("list/user/\\d+")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> st : statusList) if (num(st.get("userId")) == num(s[5])) out.add(st);
            return out;
        }
        if (method.equals("POST") && k.equals("user")) {
            Map<String, Object> b = map(Json.parse(body));
            long u = num(get(b, "usuario", "id"));
            if (user(u) == null || str(b.get("nome")).isEmpty()) throw new IllegalArgumentException("Informe nome e usuário");
            Map<String, Object> st = obj("id", nextId++, "nome", str(b.get("nome")), "userId", u);
            statusList.add(st);
            return obj("id", st.get("id"), "nome", st.get("nome"), "usuario", obj("id", u));
        }
        if (!k.matches("user/\\d+/status(/\\d+)?")) return null;
        long u = num(s[4]);
        if (user(u) == null) throw new IllegalStateException("Usuário não encontrado");
        if (method.equals("GET") && s.length == 6) {
            Map<String, Object> st = byId(statusList, statusAtual.getOrDefault(u, 0L));
            return obj("id", st == null ? 0 : st.get("id"), "nome", st == null ? "" : st.get("nome"), "userId", u, "chatOn", online(u), "away", isAway(u),
                    "dataLoginChat", fmt(seen(u)), "sessions", sessions(u));
        }
        Map<String, Object> st = s.length == 7 ? byId(statusList, num(s[6])) : null;
        if (st == null || num(st.get("userId")) != u) throw new IllegalStateException("Status não encontrado");
        if (method.equals("POST")) statusAtual.put(u, num(st.get("id")));
        else if (method.equals("DELETE")) {
            statusList.remove(st);
            statusAtual.remove(u, num(st.get("id")));
        } else return null;
        return st;
    }

    private synchronized List<Object> sessions(long uid) {
        List<Object> out = new ArrayList<>();
        for (Conn c : conns) if (c.uid() == uid) out.add(obj("id", 0, "nome", "android", "chatOn", true, "away", Boolean.TRUE.equals(away.get(c)), "userId", uid));
        return out;
    }

    // ---- data

    /** Livecom's users (read without its lock: the chat's lock never waits for Livecom's). */
    private List<Object> users() { return livecom.users; }

    private Map<String, Object> user(long id) {
        for (Object u : users()) if (num(get(u, "id")) == id) return map(u);
        return null;
    }

    private Map<String, Object> userByLogin(String login) {
        for (Object u : users()) if (str(s(get(u, "login"))).equalsIgnoreCase(login) || str(s(get(u, "email"))).equalsIgnoreCase(login)) return map(u);
        return null;
    }

    private Map<String, Object> userJson(long id) {
        Map<String, Object> u = user(id);
        return obj("id", id, "login", s(get(u, "login")), "nome", s(get(u, "nome")), "email", s(get(u, "email")),
                "urlFotoUsuario", s(get(u, "urlFotoUsuario")), "urlFotoUsuarioThumb", s(get(u, "urlFotoUsuarioThumb")));
    }

    private synchronized Map<String, Object> conv(long id) { return byId(conversas, id); }

    private synchronized Map<String, Object> grupo(long grupoId) {
        for (Map<String, Object> c : conversas) if (grupoId > 0 && num(c.get("grupoId")) == grupoId) return c;
        return null;
    }

    private static List<Long> members(Map<String, Object> cv) {
        List<Long> out = new ArrayList<>();
        for (Object o : l(get(cv, "membros"))) out.add(num(o));
        return out;
    }

    private synchronized List<Map<String, Object>> convsOf(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : conversas) if (members(c).contains(uid)) out.add(c);
        return out;
    }

    private long grupo(Map<String, Object> m) { return num(get(conv(num(m.get("conversaId"))), "grupoId")); }

    /** A message the user may see: of a conversation of theirs, after they last deleted it. */
    private boolean visible(long uid, Map<String, Object> m) {
        Map<String, Object> cv = conv(num(m.get("conversaId")));
        return cv != null && members(cv).contains(uid) && num(m.get("id")) > num(map(cv.get("ocultaPara")).get(String.valueOf(uid)));
    }

    private Map<String, Object> lastMsg(long uid, Map<String, Object> cv) {
        Map<String, Object> last = null;
        for (Map<String, Object> m : mensagens) if (num(m.get("conversaId")) == num(cv.get("id")) && visible(uid, m)) last = m;
        return last;
    }

    private synchronized long unread(long uid) {
        long n = 0;
        for (Map<String, Object> cv : convsOf(uid)) n += unread(uid, cv);
        return n;
    }

    private int unread(long uid, Map<String, Object> cv) {
        int n = 0;
        for (Map<String, Object> m : mensagens)
            if (num(m.get("conversaId")) == num(cv.get("id")) && num(m.get("fromId")) != uid && visible(uid, m) && !map(m.get("lida")).containsKey(String.valueOf(uid))) n++;
        return n;
    }

    private Map<String, Object> byIdentifier(long uid, long identifier) {
        for (Map<String, Object> m : mensagens) if (identifier != 0 && num(m.get("fromId")) == uid && num(m.get("identifier")) == identifier) return m;
        return null;
    }

    private List<Long> others(Map<String, Object> m) {
        List<Long> out = members(conv(num(m.get("conversaId"))));
        out.remove(num(m.get("fromId")));
        return out;
    }

    private boolean delivered(Map<String, Object> m) {
        for (long o : others(m)) if (!map(m.get("entregue")).containsKey(String.valueOf(o))) return false;
        return true;
    }

    private boolean read(Map<String, Object> m) {
        for (long o : others(m)) if (!map(m.get("lida")).containsKey(String.valueOf(o))) return false;
        return true;
    }

    private String titulo(Map<String, Object> cv, long uid) {
        if (num(cv.get("grupoId")) > 0) return str(cv.get("nome"));
        for (long o : members(cv)) if (o != uid) return str(get(user(o), "nome"));
        return "";
    }

    private Map<String, Object> foto(String arquivoId) {
        String url = livecom.arquivoUrl.apply(num(arquivoId));
        return obj("id", num(arquivoId), "url", url, "urlThumb", url);
    }

    private Map<String, Object> convJson(Map<String, Object> cv, long uid, int page, int max) {
        Map<String, Object> f = user(num(cv.get("fromId"))), t = user(num(cv.get("toId")));
        boolean grupo = num(cv.get("grupoId")) > 0;
        Map<String, Object> j = obj("id", cv.get("id"), "fromId", cv.get("fromId"), "from", s(get(f, "login")), "fromNome", s(get(f, "nome")),
                "fromUrlFoto", s(get(f, "urlFotoUsuario")), "fromUrlFotoThumb", s(get(f, "urlFotoUsuarioThumb")), "toId", cv.get("toId"),
                "to", s(get(t, "login")), "toNome", s(get(t, "nome")), "toUrlFoto", s(get(t, "urlFotoUsuario")), "toUrlFotoThumb", s(get(t, "urlFotoUsuarioThumb")),
                "isAdmin", l(cv.get("admins")).contains(uid), "data", cv.get("data"));
        if (grupo) j.putAll(obj("grupoId", cv.get("grupoId"), "nomeGrupo", cv.get("nome"), "fotoGrupo", cv.get("foto"), "grupoQtdeUsers", members(cv).size()));
        // the other user's presence, as the app's Conversa reads it with the conversation (online, away, dateOnline)
        long o = num(cv.get("fromId")) == uid ? num(cv.get("toId")) : num(cv.get("fromId"));
        if (!grupo) j.putAll(obj("online", online(o), "away", isAway(o), "dateOnline", seen(o)));
        List<Map<String, Object>> ms = new ArrayList<>();
        for (Map<String, Object> m : mensagens) if (num(m.get("conversaId")) == num(cv.get("id")) && visible(uid, m)) ms.add(m);
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, ms.size() - (page + 1) * max); i < ms.size() - page * max; i++) out.add(msgJson(ms.get(i), uid));
        j.put("mensagens", out);
        return j;
    }

    /** A message as the user reads it: delivered and read mean by them (received) or by everyone else (sent). */
    private Map<String, Object> msgJson(Map<String, Object> m, long viewer) {
        Map<String, Object> cv = conv(num(m.get("conversaId")));
        long from = num(m.get("fromId")), to = num(cv.get("grupoId")) > 0 ? 0 : from == num(cv.get("fromId")) ? num(cv.get("toId")) : num(cv.get("fromId"));
        Map<String, Object> f = user(from), t = user(to);
        String v = String.valueOf(viewer);
        boolean mine = from == viewer, e = mine ? delivered(m) : map(m.get("entregue")).containsKey(v), r = mine ? read(m) : map(m.get("lida")).containsKey(v);
        Map<String, Object> j = obj("id", m.get("id"), "conversaId", m.get("conversaId"), "msg", m.get("msg"), "from", s(get(f, "login")), "fromId", from,
                "fromNome", s(get(f, "nome")), "fromUrlFoto", s(get(f, "urlFotoUsuario")), "fromUrlFotoThumb", s(get(f, "urlFotoUsuarioThumb")),
                "to", s(get(t, "login")), "toId", to, "toNome", s(get(t, "nome")), "toUrlFoto", s(get(t, "urlFotoUsuario")), "toUrlFotoThumb", s(get(t, "urlFotoUsuarioThumb")),
                "fromChatOn", online(from), "toChatOn", to != 0 && online(to), "data", m.get("data"), "entregue", e || r ? 1 : 0, "lida", r ? 1 : 0,
                "msgAdmin", Boolean.TRUE.equals(m.get("admin")) ? 1 : 0, "isAdmin", l(cv.get("admins")).contains(viewer), "arquivos", m.get("arquivos"),
                "card", m.get("card"));
        if (m.get("loc") != null) j.putAll(obj("lat", get(m, "loc", "lat"), "lng", get(m, "loc", "lng"), "location", m.get("loc")));
        if (num(cv.get("grupoId")) > 0)
            j.putAll(obj("grupoId", cv.get("grupoId"), "nomeGrupo", cv.get("nome"), "fotoGrupo", cv.get("foto"), "grupoQtdeUsers", members(cv).size()));
        return j;
    }

    private static long latest(Map<String, Object> times) {
        long n = 0;
        for (Object t : times.values()) n = Math.max(n, num(t));
        return n;
    }

    private static String fmt(long t) {
        if (t == 0) return "";
        SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        d.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return d.format(new Date(t));
    }

    private static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        for (String s : str(csv).split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        return out;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, long id) {
        for (Map<String, Object> o : list) if (num(o.get("id")) == id) return o;
        return null;
    }

    /** A text for the app: "" for none (org.json reads a null as "null"). */
    private static String s(Object o) { return o == null ? "" : o.toString(); }

    private static Map<String, Object> nok(String msg) { return obj("status", "NOK", "mensagem", msg); }
}
