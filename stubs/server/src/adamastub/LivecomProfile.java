package adamastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static adamastub.Livecom.byId;
import static adamastub.Livecom.get;
import static adamastub.Livecom.l;
import static adamastub.Livecom.map;
import static adamastub.Livecom.num;
import static adamastub.Livecom.obj;
import static adamastub.Livecom.str;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The profile part of the Livecom server ({@link Livecom}): the phones and groups added to the user of
 * /ws/usuario.htm, the profile photo (/rest/usuario/uploadImagem: a file the user sent to /ws/uploadFile.htm
 * becomes the user's photo) and the job titles of /rest/v1/funcao/combo/{userId} (livecom.json "funcoes").
 */
final class LivecomProfile {
    private final Livecom lc;
    private final LivecomPosts posts;
    private final List<Object> funcoes;

    private LivecomProfile(HttpServer http, Livecom lc, LivecomPosts posts, File dataDir) throws IOException {
        this.lc = lc;
        this.posts = posts;
        funcoes = l(get(Json.parse(new String(Files.readAllBytes(new File(dataDir, "livecom.json").toPath()), UTF_8)), "funcoes"));
        funcoes.sort((a, b) -> str(get(a, "nome")).compareToIgnoreCase(str(get(b, "nome"))));
        Livecom.Endpoint usuario = lc.endpoint("/ws/usuario.htm");
        lc.on("/ws/usuario.htm", r -> usuario(usuario, r));
        lc.on("/rest/v1/funcao/combo", this::funcoes);
        http.createContext("/rest/usuario/uploadImagem", this::foto);
    }

    /** Adds the profile endpoints to lc (after the chat's /ws/usuario.htm); job titles from dataDir/livecom.json. */
    static void mount(HttpServer http, Livecom lc, LivecomPosts posts, File dataDir) throws IOException { new LivecomProfile(http, lc, posts, dataDir); }

    /** The user as the chat part gives it, with phones (digits as stored, and as the app reads them) and groups. */
    private Object usuario(Livecom.Endpoint usuario, Livecom.Req r) throws IOException {
        Map<String, Object> reply = map(usuario.call(r)), v = map(reply.get("user")), u = lc.user(num(v.get("id")));
        v.putAll(obj("celular", u.get("celular"), "telefoneCelular", u.get("celular"), "fixo", u.get("fixo"), "telefoneFixo", u.get("fixo")));
        List<Object> gs = new ArrayList<>();
        for (Object g : l(u.get("grupos"))) if (byId(lc.grupos, num(g)) != null) gs.add(obj("id", g, "nome", get(byId(lc.grupos, num(g)), "nome")));
        v.put("grupos", gs);
        return reply;
    }

    /** The job titles a known user may choose from, by name (a bare array). */
    private Object funcoes(Livecom.Req r) {
        if (lc.user(num(r.seg[r.seg.length - 1])) == null) throw new Livecom.Refuse("Usuário não encontrado", "usuario");
        return funcoes;
    }

    /** fotoId (a file usuarioId uploaded) becomes usuarioId's profile photo; the app reads "Upload ok". */
    private void foto(HttpExchange x) throws IOException {
        Map<String, String> q = new java.util.HashMap<>();
        for (String kv : String.valueOf(x.getRequestURI().getQuery()).split("&")) q.put(kv.replaceAll("=.*", ""), kv.replaceAll("^[^=]*=?", ""));
        String out;
        synchronized (lc) {
            Map<String, Object> u = lc.user(num(q.get("usuarioId"))), f = posts.upload(num(q.get("fotoId")));
            if (u == null) out = "Erro: usuário não encontrado";
            else if (f == null || num(f.get("userId")) != num(u.get("id")) || f.get("width") == null) out = "Erro: foto não encontrada";
            else if (!"fotoProfile".equals(q.get("tipo"))) out = "Erro: tipo inválido";
            else {
                u.put("urlFotoUsuario", "http://" + x.getRequestHeaders().getFirst("Host") + "/livecom/arquivos/" + f.get("file"));
                out = "Upload ok";
            }
        }
        byte[] b = out.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        x.sendResponseHeaders(out.startsWith("Erro") ? 400 : 200, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }
}
