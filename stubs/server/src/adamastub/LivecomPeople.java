package adamastub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static adamastub.Livecom.byId;
import static adamastub.Livecom.get;
import static adamastub.Livecom.has;
import static adamastub.Livecom.l;
import static adamastub.Livecom.map;
import static adamastub.Livecom.num;
import static adamastub.Livecom.obj;
import static adamastub.Livecom.ok;
import static adamastub.Livecom.str;

/**
 * Livecom's users and groups directory, on the store of {@link Livecom}: the users search
 * (/ws/usuariosAutoComplete.htm, by name or login and by group), the groups a user may see (/ws/grupos.htm), joining
 * or leaving an open group (PUT /rest/grupo/participar) and muting one (/rest/grupo/configuracoes, kept in the
 * user's "silenciados"); the groups lists of /ws/gruposAutoComplete.htm also carry the user's mute state, and
 * one asked by grupo_id is found when the user sees it (open or theirs), member or not.
 */
final class LivecomPeople {
    private final Livecom lc;

    private LivecomPeople(Livecom l) {
        lc = l;
        l.on("/ws/usuariosAutoComplete.htm", this::usuarios);
        l.on("/ws/grupos.htm", this::grupos);
        l.on("/rest/grupo/participar", this::participar);
        l.on("/rest/grupo/configuracoes", this::configuracoes);
        Livecom.Endpoint auto = l.endpoint("/ws/gruposAutoComplete.htm");
        l.on("/ws/gruposAutoComplete.htm", r -> {
            Map<String, Object> me = r.me(), g = byId(lc.grupos, r.n("grupo_id"));
            if (g != null && (has(me.get("grupos"), r.n("grupo_id")) || !"PRIVADO".equals(g.get("tipo")))) r.p.remove("participo");
            Map<String, Object> reply = map(auto.call(r));
            for (Object o : l(reply.get("groups")))
                map(o).put("grupoUsuarios", obj("grupoId", get(o, "id"), "usuarioId", me.get("id"), "push", !has(me.get("silenciados"), num(get(o, "id")))));
            return reply;
        });
    }

    /** Adds the directory's endpoints to l (after LivecomPosts, whose groups list it extends). */
    static LivecomPeople mount(Livecom l) { return new LivecomPeople(l); }

    /** Users by name ordered by name: q in name or login, grupoId its members; page of maxRows when sent. */
    private Object usuarios(Livecom.Req r) {
        r.me();
        String q = r.s("q").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : lc.users) {
            Map<String, Object> u = map(o);
            if (Boolean.FALSE.equals(u.get("ativo")) || r.n("grupoId") > 0 && !has(u.get("grupos"), r.n("grupoId"))) continue;
            if ((str(u.get("nome")) + " " + str(u.get("login"))).toLowerCase().contains(q)) found.add(u);
        }
        found.sort((a, b) -> str(a.get("nome")).compareToIgnoreCase(str(b.get("nome"))));
        int rows = r.n("maxRows") > 0 ? (int) r.n("maxRows") : found.size(), from = (int) Math.max(0, r.n("page")) * rows;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(found.size(), from + rows); i++) {
            Map<String, Object> v = lc.userView(found.get(i));
            v.put("email", found.get(i).get("email"));
            out.add(v);
        }
        return ok("users", out);
    }

    /** The groups the user sees: the open ones and their own. */
    private Object grupos(Livecom.Req r) {
        Map<String, Object> me = r.me();
        List<Object> out = new ArrayList<>();
        for (Object g : lc.grupos) {
            boolean participa = has(me.get("grupos"), num(get(g, "id")));
            if (participa || !"PRIVADO".equals(get(g, "tipo"))) out.add(obj("id", get(g, "id"), "nome", get(g, "nome"), "tipo", get(g, "tipo"), "participa", participa));
        }
        return ok("groups", out);
    }

    /** participar=true joins an open group, false leaves it; the reply's message tells which. */
    private Object participar(Livecom.Req r) {
        Map<String, Object> me = r.me(), g = byId(lc.grupos, r.n("grupoId"));
        if (g == null) return obj("status", "NOK", "message", "Grupo não encontrado.");
        long id = num(g.get("id"));
        List<Object> meus = l(me.get("grupos"));
        me.put("grupos", meus);
        if (!r.on("participar")) {
            meus.removeIf(o -> num(o) == id);
            return ok("message", "Você saiu do grupo " + g.get("nome") + ".");
        }
        if ("PRIVADO".equals(g.get("tipo")) && !has(meus, id)) return obj("status", "NOK", "message", "O grupo " + g.get("nome") + " é privado.");
        if (!has(meus, id)) meus.add(id);
        return ok("message", "Você entrou no grupo " + g.get("nome") + ".");
    }

    /** pushOn: whether the user gets the pushes of a group of theirs. */
    private Object configuracoes(Livecom.Req r) {
        Map<String, Object> me = r.me();
        long id = r.n("grupoId");
        if (!has(me.get("grupos"), id)) throw new Livecom.Refuse("Você não participa deste grupo.", "grupo");
        List<Object> mudos = l(me.get("silenciados"));
        me.put("silenciados", mudos);
        mudos.removeIf(o -> num(o) == id);
        if (!r.on("pushOn")) mudos.add(id);
        return ok();
    }
}
