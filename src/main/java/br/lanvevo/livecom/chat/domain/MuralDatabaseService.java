/*
 * Stores a newly written post locally and hands it to PostIntentService for upload. savePostToBD
 * resets counters, copies the author from the logged-in user and saves once to get the post id. It
 * then uses that id to store the tag, group and category ids under Pref keys, and to link a
 * Destaque row and one Arquivo row per photo. It then stamps date fields, reloads the stored
 * Destaque, flags the post for upload, saves again and starts the service. savePostToBD_Old
 * follows the same path but saves tags, groups and the category as rows tied to the post id.
 */
package br.lanvevo.livecom.chat.domain;

import android.content.Context;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.service.PostIntentService;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.DateUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MuralDatabaseService {
    private static final String TAG = MuralDatabaseService.class.getSimpleName();

    /**
     * Returns false for null, otherwise the result of post.delete().
     */
    public static boolean deletePost(Post post){
        boolean sqlDelete = false;

        if (post != null) {
            sqlDelete = post.delete();
        }
        return sqlDelete;
    }


    /**
     * Requires a logged-in user, non-null fotos and arquivos, and a non-null destaque when
     * urlDestaque is not empty, since each of these is dereferenced.
     */
    public static void savePostToBD(Post novoPost, String urlDestaque) {

        if (novoPost == null) {
            return;
        }

        novoPost.likeCount = 0L;
        novoPost.commentCount = 0L;

        User userLogado = LivecomApplication.getInstance().getUser_2();

        novoPost.urlFotoUsuarioThumb = userLogado.getUrlFotoUsuarioThumb();
        novoPost.usuarioLogin = userLogado.login;
        novoPost.usuarioNome = userLogado.nome;

        novoPost.sendPush = true;

        // This first save supplies the id used in the Pref keys and linked rows below, so it must
        // come before them.
        Long idPost = novoPost.save();

        // Ids are joined with commas and no trailing comma: tag ids 3 and 7 give "3,7". A null
        // list stores "".
        String tags = "";

        List<Tag> listaTags = novoPost.tagsList;
        if (listaTags != null){
            for (int i = 0; i < listaTags.size(); i++) {
                Tag t = listaTags.get(i);
                if (i == listaTags.size()-1) {
                    tags += t.id;
                }else{
                    tags += t.id + ",";
                }
            }
        }
        // Example key for post 42: "tags_42".
        Pref.setString("tags_"+idPost, tags);

        String grupos = "";
        List<Grupo> listaGrupos = novoPost.grupos;
        if(listaGrupos != null){
            for (int i = 0; i < listaGrupos.size(); i++ ) {
                Grupo g = listaGrupos.get(i);
                if(i == listaGrupos.size()-1){
                    grupos += g.id;
                }else{
                    grupos += g.id + ",";
                }
            }
        }
        Pref.setString("grupos_"+idPost, grupos);

        String categorias = "";
        Categoria categoria = novoPost.categoria;
        if(categoria != null){
            categorias += categoria.id;
        }
        // Holds the single category id, or "" when there is no category.
        Pref.setString("categorias_"+idPost, categorias);

        // Description and title both take urlDestaque; link, image and tipo come from the post's
        // current destaque.
        if(StringUtils.isNotEmpty(urlDestaque)){
            Destaque destaque = new Destaque();
            destaque.description = urlDestaque;
            destaque.title = urlDestaque;
            destaque.link = novoPost.destaque.link;
            destaque.imageUrl = novoPost.destaque.imageUrl;
            destaque.tipo = novoPost.destaque.tipo;
            destaque.idPost = idPost;
            destaque.save();
        }
        // Each photo becomes an Arquivo row with its absolute path in both filePath and url, and
        // is also appended to the post's arquivos.
        for (File f : novoPost.fotos) {
            Arquivo arquivoPostBD = new Arquivo();
            arquivoPostBD.idPost = idPost;
            arquivoPostBD.filePath = f.getAbsolutePath();
            arquivoPostBD.url = f.getAbsolutePath();
            arquivoPostBD.save();
            novoPost.arquivos.add(arquivoPostBD);
        }

        // One Date feeds all fields so they agree. For example, on the 3rd of the month "03"
        // parses to diaDoMes 3.
        Date dateandTime = new Date();
        novoPost.timeHHmm = DateUtils.toString(dateandTime, "HH:mm", Locale.getDefault());
        novoPost.dateddMMYYYY = DateUtils.toString(dateandTime, "dd/MM/yyyy", Locale.getDefault());
        novoPost.diaDoMes = Integer.valueOf(DateUtils.toString(dateandTime, "dd", Locale.getDefault()));
        novoPost.mes = Integer.valueOf(DateUtils.toString(dateandTime, "MM", Locale.getDefault()));
        novoPost.ano = Integer.valueOf(DateUtils.toString(dateandTime, "yyyy", Locale.getDefault()));
        novoPost.showStatusNaoEnviado = true;

        Long postId = novoPost.getId();
        // Replaces the in-memory destaque with the first stored row for this post, if there is
        // one.
        List<Destaque> destaqueBDList = SqlUtils.query(Destaque.class, "select * from destaque where ID_POST = ?", String.valueOf(postId));

        if(ListUtils.isNotEmpty(destaqueBDList)){
            Destaque destaqueBD = destaqueBDList.get(0);
            novoPost.destaque = destaqueBD;
        }

        novoPost.contaImagens(novoPost.fotos);
        novoPost.toUpload = true;

        // The second save stores the date fields, flags and destaque before the upload service is
        // started.
        novoPost.save();

        PostIntentService.start(AndroidUtils.getContext());
    }


    /**
     * Unlike savePostToBD, this writes tags, groups and the category as rows carrying idPost. Its
     * destaque has only a description, and its files are marked enviado false. It starts the
     * service with the given context.
     */
    public static void savePostToBD_Old(Context context, Post novoPost, String urlDestaque) {

        if (novoPost == null) {
            return;
        }

        novoPost.likeCount = 0L;
        novoPost.commentCount = 0L;

        User userLogado = LivecomApplication.getInstance().getUser_2();

        novoPost.urlFotoUsuarioThumb = userLogado.getUrlFotoUsuarioThumb();
        novoPost.usuarioLogin = userLogado.login;
        novoPost.usuarioNome = userLogado.nome;

        novoPost.sendPush = true;

        Long idPost = novoPost.save();

        List<Tag> listaTags = novoPost.tagsList;
        if (listaTags != null){
            for (Tag t : listaTags) {
                t.idPost = idPost;
                t.save();
            }
        }

        List<Grupo> listaGrupos = novoPost.grupos;
        if(listaGrupos != null){
            for (Grupo g : listaGrupos) {
                g.idPost = idPost;
                g.save();
            }
        }

        Categoria categoria = novoPost.categoria;
        if(categoria != null){
            categoria.idPost = idPost;
            categoria.save();
        }

        if(StringUtils.isNotEmpty(urlDestaque)){
            Destaque d = new Destaque();
            d.description = urlDestaque;
            d.idPost = idPost;
            d.save();
        }

        for (File f : novoPost.fotos) {
            Arquivo arquivoPostBD = new Arquivo();
            arquivoPostBD.idPost = idPost;
            arquivoPostBD.filePath = f.getAbsolutePath();
            arquivoPostBD.url = f.getAbsolutePath();
            arquivoPostBD.enviado = false;
            arquivoPostBD.save();
            novoPost.arquivos.add(arquivoPostBD);
        }

        Date dateandTime = new Date();
        novoPost.timeHHmm = DateUtils.toString(dateandTime, "HH:mm", Locale.getDefault());
        novoPost.dateddMMYYYY = DateUtils.toString(dateandTime, "dd/MM/yyyy", Locale.getDefault());
        novoPost.diaDoMes = Integer.valueOf(DateUtils.toString(dateandTime, "dd", Locale.getDefault()));
        novoPost.mes = Integer.valueOf(DateUtils.toString(dateandTime, "MM", Locale.getDefault()));
        novoPost.ano = Integer.valueOf(DateUtils.toString(dateandTime, "yyyy", Locale.getDefault()));
        novoPost.showStatusNaoEnviado = true;
        // Count of fotos, or 0 when the list is empty.
        novoPost.numeroDeImagens = ListUtils.isNotEmpty(novoPost.fotos) ? novoPost.fotos.size() : 0L;

        Long postId = novoPost.getId();
        List<Destaque> destaqueBDList = SqlUtils.query(Destaque.class, "select * from destaque where ID_POST = ?", String.valueOf(postId));

        if(destaqueBDList != null && destaqueBDList.size() > 0){
            Destaque destaqueBD = destaqueBDList.get(0);
            novoPost.destaque = destaqueBD;
        }

        novoPost.contaImagens();
        novoPost.toUpload = true;

        novoPost.save();

        PostIntentService.start(context);
    }
}
