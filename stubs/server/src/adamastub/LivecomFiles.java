package adamastub;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static adamastub.Livecom.l;
import static adamastub.Livecom.map;
import static adamastub.Livecom.num;
import static adamastub.Livecom.ok;
import static adamastub.Livecom.str;

/**
 * Livecom's files library (/ws/arquivosFiltro.htm) on the store of {@link Livecom}: the files of the posts the user
 * sees (those of dataDir/arquivos and the uploads posted through LivecomPosts), newest post first, filtered by
 * modoBusca (todos, or meusArquivos: the user's own posts), "tipo arquivo" (imagem, video, documento, comma
 * separated) and texto (in the name); paged by maxRows and page (from 0). Sizes in Kb.
 */
final class LivecomFiles {
    private LivecomFiles() {
    }

    static void mount(Livecom lc, File dataDir) {
        lc.on("/ws/arquivosFiltro.htm", r -> {
            Map<String, Object> me = r.me();
            String texto = r.s("texto").toLowerCase(), tipos = r.s("tipo arquivo");
            List<Object> posts = new ArrayList<>(lc.posts), found = new ArrayList<>();
            posts.sort((a, b) -> Long.compare(num(map(b).get("timestampPub")), num(map(a).get("timestampPub"))));
            for (Object o : posts) {
                Map<String, Object> p = map(o);
                if (!lc.visible(p, me) || r.s("modoBusca").equals("meusArquivos") && num(p.get("usuarioId")) != num(me.get("id"))) continue;
                Map<String, Object> v = lc.postView(p, me);
                for (Object f : l(v.get("arquivos"))) {
                    Map<String, Object> a = map(f);
                    String nome = str(a.get("file"));
                    if (!nome.toLowerCase().contains(texto) || !tipos.isEmpty() && !("," + tipos + ",").contains("," + tipo(nome) + ",")) continue;
                    long bytes = a.containsKey("length") ? num(a.get("length")) : new File(dataDir, "arquivos/" + nome).length();
                    a.put("nome", nome);
                    a.put("tipo", tipo(nome));
                    a.put("data", v.get("dataPubStr"));
                    a.put("length", String.valueOf((bytes + 1023) / 1024));
                    a.put("idPost", p.get("id"));
                    found.add(a);
                }
            }
            int rows = r.n("maxRows") > 0 ? (int) r.n("maxRows") : 50, from = (int) Math.max(0, r.n("page")) * rows;
            return ok("listFiles", new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + rows, found.size()))));
        });
    }

    private static String tipo(String nome) {
        String ext = nome.substring(nome.lastIndexOf('.') + 1).toLowerCase();
        return ext.matches("jpe?g|png|gif|ico") ? "imagem" : ext.matches("mp4|m4v|mkv|avi|mov|mpe?g|wmv|flv|ogv") ? "video" : "documento";
    }
}
