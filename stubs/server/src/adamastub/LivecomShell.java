package adamastub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static adamastub.Livecom.get;
import static adamastub.Livecom.l;
import static adamastub.Livecom.map;
import static adamastub.Livecom.obj;
import static adamastub.Livecom.ok;
import static adamastub.Livecom.str;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The parts of the Livecom server ({@link Livecom}) that Livecom's own screens and background jobs use: the
 * drawer menus and the version check in the login reply (data: livecom/shell.json), forgot password, logout,
 * device registration, the push receipts of /ws/recebeuPush.htm (sent by the app's Livecom services and by its
 * push server client, PushServer, pointed here too) and the trial activation of /rest/v1/empresa/trial, which
 * always refuses (there are no trial codes here). The parameters of every call are kept in memory
 * ({@link #received(String)}).
 */
public final class LivecomShell {
    private static final Map<Livecom, LivecomShell> MOUNTED = new HashMap<>();
    private final Livecom livecom;
    private final List<Object> menus;
    private final Map<String, Object> controleVersao;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    private LivecomShell(Livecom l, File dataDir) throws IOException {
        livecom = l;
        Map<String, Object> d = map(Json.parse(new String(Files.readAllBytes(new File(dataDir, "shell.json").toPath()), UTF_8)));
        menus = l(d.get("menuMobile"));
        controleVersao = map(d.get("controleVersao"));
        Livecom.Endpoint login = l.endpoint("/ws/login.htm");
        l.on("/ws/login.htm", r -> login(login, r));
        l.on("/ws/esqueciSenha.htm", this::esqueciSenha);
        for (String path : new String[]{"/ws/logout.htm", "/ws/registerDevice.htm", "/ws/recebeuPush.htm"})
            l.on(path, r -> { keep(r); return ok(); });
        l.on("/rest/v1/empresa/trial", r -> {
            keep(r);
            return obj("status", "NOK", "message", "Código de ativação inválido: " + r.s("codigo"));
        });
    }

    /** Adds the shell's endpoints to l; data from dataDir/shell.json. */
    static LivecomShell mount(Livecom l, File dataDir) throws IOException {
        LivecomShell s = new LivecomShell(l, dataDir);
        synchronized (MOUNTED) { MOUNTED.put(l, s); }
        return s;
    }

    /** The shell mounted on l. */
    public static LivecomShell of(Livecom l) {
        synchronized (MOUNTED) { return MOUNTED.get(l); }
    }

    /** The parameters of the calls to path received so far, oldest first. */
    public List<Map<String, String>> received(String path) {
        synchronized (livecom) { return new ArrayList<>(received.getOrDefault(path, new ArrayList<>())); }
    }

    /** Forgets the calls received. */
    public void clear() {
        synchronized (livecom) { received.clear(); }
    }

    private void keep(Livecom.Req r) {
        received.computeIfAbsent(r.path, k -> new ArrayList<>()).add(new LinkedHashMap<>(r.p));
    }

    /** The login reply with the server's drawer menus and, for the accounts that have one, the version notice. */
    private Object login(Livecom.Endpoint login, Livecom.Req r) throws IOException {
        Map<String, Object> reply = map(login.call(r)), user = map(reply.get("user"));
        map(user.get("livecomConfig")).put("menuMobile", menus);
        Object cv = controleVersao.get(str(user.get("login")).toLowerCase());
        if (cv != null) user.put("controleVersao", cv);
        return reply;
    }

    /** A new password goes to the e-mail of a known login; an unknown one is refused. */
    private Object esqueciSenha(Livecom.Req r) {
        keep(r);
        for (Object u : livecom.users)
            if (str(get(u, "login")).equalsIgnoreCase(r.s("login")) || str(get(u, "email")).equalsIgnoreCase(r.s("login")))
                return obj("status", "ok", "mensagem", "Uma nova senha foi enviada para " + get(u, "email") + ".");
        throw new Livecom.Refuse("Usuário não encontrado: " + r.s("login"), "login");
    }
}
