/*
 * Holds one notification and turns it into what the notification list shows. parsePush fills it
 * from a push Bundle: the Firebase keys are read when "google.message_id" is non-empty, otherwise
 * the older "msg" payload is read as JSON or as plain text. The read flag lida is shared by most
 * methods. It turns bold HTML on or off in getMensagem and getMensagemAgrupada, picks the on or
 * off icon in getThumbNotification, and sets which actions the dialog builders offer. Two
 * per-instance lists act as scratch space: thumbNotification is filled on the first icon lookup,
 * and stringsDialog is cleared and rebuilt on every dialog call.
 */
package br.lanvevo.livecom.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;

import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.push.GCM;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.IntentUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NumberUtils;
import br.lanvevo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class NotificationVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed key string exposed to callers; no method in this class reads it.
     */
    public static final String KEY = "notification";

    public Long id;
    public String tipo;
    public String titulo;
    public String texto;
    public Long postId;
    public Long comentarioId;
    /**
     * Read only by getPreviewDoComentario, for COMENTARIO and LIKE_COMENTARIO notifications.
     */
    public Comment comentario;
    public String dataHora;
    public String status;
    /**
     * Read only by getPreviewDoComentario for NEW_POST; HTML bodies are reduced to plain text
     * there.
     */
    public Post post;

    public String nomeUsuario;
    public String loginUsuario;
    /**
     * Read flag; false means unread, which gives bold text, the "on" icon and the extra dialog
     * actions.
     */
    public boolean lida;
    public Long idUsuario;
    public String urlFotoUsuario;
    public String urlThumbUsuario;

    public Long mensagemId;
    public Long conversaId;
    public Mensagem message;

    public String grupo;
    public Long grupoId;

    public boolean online;

    public String json;
    public String msg;
    public Long countMensagens;
    public Long countNotificacoes;
    public String pushId;
    public int badge;
    /**
     * Other users grouped into this notification; a non-empty list enables the grouped name text
     * and the "who commented/liked" dialog item.
     */
    public List<User> usuarios;

    public String titleNot;
    public String subTitleNot;
    /**
     * When non-empty, it takes precedence over texto in the default branch of both message
     * builders.
     */
    public String textoNotificacao;
    public String data;
    /**
     * Set only through the private constructor, so only the icon lookup entries carry real
     * drawable ids.
     */
    private int iconeOn;
    public Long identifier;
    private int iconeOff;
    /**
     * Lookup table of icon entries, built once per instance by setThumbsArray and scanned in
     * insertion order.
     */
    private List<NotificationVO> thumbNotification = new ArrayList<>();
    /**
     * Reused buffer for the dialog builders; each builder clears it before adding, then copies it
     * into a new array.
     */
    private List<String> stringsDialog = new ArrayList<>();

    /**
     * Push firebase campos
     */
    public boolean firebaseSilent;

    /**
     * Upper-case tipo values; getMensagem and getMensagemAgrupada upper-case tipo before
     * switching, but getPreviewDoComentario switches on tipo as stored.
     */
    public static final String COMENTARIO = "COMENTARIO";
    public static final String LIKE = "LIKE";
    public static final String LIKE_COMENTARIO = "LIKE_COMENTARIO";
    public static final String NEW_POST = "NEW_POST";
    public static final String FAVORITO = "FAVORITO";
    public static final String USUARIO_SOLICITAR_AMIZADE = "USUARIO_SOLICITAR_AMIZADE";
    public static final String USUARIO_DESFAZER_AMIZADE = "USUARIO_DESFAZER_AMIZADE";
    public static final String USUARIO_ACEITAR_AMIZADE = "USUARIO_ACEITAR_AMIZADE";
    public static final String GRUPO_SOLICITAR_PARTICIPAR = "GRUPO_SOLICITAR_PARTICIPAR";
    public static final String GRUPO_USUARIO_ACEITO = "GRUPO_USUARIO_ACEITO";
    public static final String GRUPO_SAIR = "GRUPO_SAIR";
    public static final String GRUPO_PARTICIPAR = "GRUPO_PARTICIPAR";
    public static final String GRUPO_USUARIO_RECUSADO = "GRUPO_USUARIO_RECUSADO";
    public static final String GRUPO_USUARIO_ADICIONADO = "GRUPO_USUARIO_ADICIONADO";
    public static final String GRUPO_USUARIO_REMOVIDO = "GRUPO_USUARIO_REMOVIDO";
    public static final String USUARIO_RECUSAR_AMIZADE = "USUARIO_RECUSAR_AMIZADE";
    /**
     * Prefix shared by every group tipo; isTipoGrupo tests it with startsWith and the icon lookup
     * with contains.
     */
    public static final String GRUPO_ = "GRUPO_";
    public static final String TIPO_MENSAGEM = "MENSAGEM";
    /**
     * Dialog labels returned to callers as the item texts; RECUSAR_AMIZADE and RECUSAR_GRUPO have
     * the same text, so the dialog they come from tells them apart.
     */
    public static final String VER_PERFIL = "Ver perfil";
    public static final String ACEITAR_AMIZADE = "Conectar";
    public static final String ACEITAR_GRUPO = "Aceitar";
    public static final String MARCAR_LIDA = "Marcar como lida";
    public static final String RECUSAR_AMIZADE = "Recusar";
    public static final String RECUSAR_GRUPO = "Recusar";
    public static final String QUEM_CURTIU = "Ver quem curtiu";
    public static final String QUEM_COMENTOU = "Ver quem comentou";

    public NotificationVO() {
    }

    /**
     * Builds an icon table entry that carries only tipo and the two drawable ids.
     */
    private NotificationVO(String tipo, int iconeOn, int iconeOff) {
        this.tipo = tipo;
        this.iconeOn = iconeOn;
        this.iconeOff = iconeOff;
    }

    /**
     * Returns "" instead of null, so callers can compare or concatenate without a null check.
     */
    public String getPushId() {
        return pushId == null ? "" : pushId;
    }

    /**
     * A non-empty "google.message_id" selects the Firebase key layout; anything else, including a
     * missing key, falls back to the older "msg"/"push_id" layout.
     */
    public void parsePush(Bundle extras) throws JSONException {

        String gcm = extras.getString("google.message_id");

        if (StringUtils.isNotEmpty(gcm)) {
            parseFirebase(extras);
        } else {
            parseJsonPushOld(extras);
        }
    }

    private void parseFirebase(Bundle extras) {
        // Bundle.getBoolean gives false when "contentAvailable" is absent.
        firebaseSilent = extras.getBoolean("contentAvailable");

        tipo = extras.getString("tipo");

        // A silent push whose "chat" extra equals "chat" is renamed to tipo "chat", so
        // isFirebaseSilent then returns false for it.
        String collapseKey = extras.getString("chat");
        if ("chat".equals(collapseKey) && "silent".equals(tipo)) {
            tipo = "chat";
        }

        pushId = extras.getString("pushId");
        id = NumberUtils.toLong(extras.getString("notificationId"));
        postId = NumberUtils.toLong(extras.getString("postId"));
        comentarioId = NumberUtils.toLong(extras.getString("comentarioId"));
        mensagemId = NumberUtils.toLong(extras.getString("mensagemId"));
        conversaId = NumberUtils.toLong(extras.getString("conversaId"));
        // 0 is passed as the fallback badge count for this value.
        badge = NumberUtils.toInteger(extras.getString("gcm.notification.badge"), 0);

        // Title, body and text come from the gcm.notification.* keys; none of them is defaulted,
        // so absent keys leave null.
        titleNot = extras.getString("gcm.notification.title");
        subTitleNot = extras.getString("gcm.notification.body");
        texto = extras.getString("gcm.notification.text");
    }


    /**
     * Keeps the raw msg in json either way. The payload counts as JSON only if it is non-empty and
     * contains both "{" and "}": for example "Oi" goes to parseSimplePushOld, while
     * {"notificacao":{...}} is parsed here. pushId and badge are stored before parsing, with
     * defaults "-1" and 0.
     */
    public void parseJsonPushOld(Bundle extras) throws JSONException {
        String push_id = IntentUtils.getString(extras, "push_id", "-1");
        GCM.log("onGCMMessage push_id: " + push_id);
        String json = extras.getString("msg");
        GCM.log("msg: " + json);
        int badge = IntentUtils.getInt(extras, "badge", 0);
        GCM.log("badge: " + badge);

        this.json = json;
        boolean jsonOk = false;
        if (StringUtils.isNotEmpty(json)) {
            if (json.contains("{") && json.contains("}")) {
                jsonOk = true;
            }
        }
        if (jsonOk) {
            // json format push
            try {
                this.pushId = push_id;
                this.badge = badge;

                // A JSONException is logged and swallowed, so any fields set before the failing
                // call keep their values and the rest keep their previous values.
                JSONObject jsonObject = new JSONObject(json);
                // Without a "notificacao" object only pushId, badge and json are set.
                JSONObject jsonNotification = jsonObject.optJSONObject("notificacao");
                if (jsonNotification != null) {
                    tipo = jsonNotification.optString("tipo");
                    nomeUsuario = jsonNotification.optString("nomeUsuario");
                    // optLong returns 0 for a missing key, so idUsuario is never null after this.
                    // A 0 triggers the fallback to "userId": {"userId":5} yields 5.
                    idUsuario = jsonNotification.optLong("idUsuario");

                    if (idUsuario == null || idUsuario == 0) {
                        idUsuario = jsonNotification.optLong("userId");
                    }

                    loginUsuario = jsonNotification.optString("loginUsuario");
                    urlFotoUsuario = jsonNotification.optString("urlFotoUsuario");
                    urlThumbUsuario = jsonNotification.optString("urlThumbUsuario");
                    msg = jsonNotification.optString("msg");

                    // optString returns "" for a missing key, so an absent "titleNot" falls back
                    // to "title".
                    titleNot = jsonNotification.optString("titleNot");
                    if (StringUtils.isEmpty(titleNot)) {
                        titleNot = jsonNotification.optString("title");
                    }

                    subTitleNot = jsonNotification.optString("subTitleNot");
                    // These ids become 0, not null, when absent; isTipoPost and isTipoChat treat 0
                    // as absent.
                    postId = jsonNotification.optLong("postId");
                    conversaId = jsonNotification.optLong("conversaId");
                    mensagemId = jsonNotification.optLong("mensagemId");
                    comentarioId = jsonNotification.optLong("comentarioId");

                    // The two counters are set only when a nested "count" object is present;
                    // otherwise they keep their previous values.
                    JSONObject jsonCount = jsonNotification.optJSONObject("count");
                    if (jsonCount != null) {
                        countMensagens = jsonCount.optLong("countMensagens");
                        countNotificacoes = jsonCount.optLong("countNotificacoes");
                    }
                }
            } catch (JSONException e) {
                Log.e(GCM.TAG, e.getMessage(), e);
            }
        } else {
            // simple format
            parseSimplePushOld(extras);
        }
    }

    /**
     * Plain-text push: the "msg" text becomes the subtitle, and the title defaults to "".
     */
    private void parseSimplePushOld(Bundle extras) {
        this.pushId = IntentUtils.getString(extras, "push_id", "-1");
        this.titleNot = IntentUtils.getString(extras, "title", "");
        this.subTitleNot = IntentUtils.getString(extras, "msg", "");
        this.badge = IntentUtils.getInt(extras, "badge", 0);
    }

    @Override
    public String toString() {
        // Serialises the whole object, public fields included, through JSONUtils.
        String vo = JSONUtils.toJSON(this);
        return vo;
    }

    /**
     * Picks an int id for the notification. The ic_notification drawable id is the default, a
     * positive postId replaces it, and a non-zero conversaId overrides both. Example: postId 42
     * with conversaId 7 gives 7; postId 42 with conversaId 0 gives 42; both 0 gives the drawable
     * id.
     */
    public int getNotificationId() {
        int notificationId = R.drawable.ic_notification;
        if (postId != null) {
            int i = NumberUtils.toInteger(postId.toString());
            if (i > 0) {
                notificationId = i;
            }
        }
        if (conversaId != null && conversaId != 0) {
            notificationId = conversaId.intValue();
        }

        return notificationId;
    }

    public boolean isComentario() {
        return "comentario".equalsIgnoreCase(tipo);
    }

    /**
     * Copies only the read flag; every other field keeps its own value.
     */
    public void copyFrom(NotificationVO notification) {
        this.lida = notification.lida;
    }

    public boolean isStatusOk() {
        return "ok".equalsIgnoreCase(status);
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public boolean isGrupoParticipar() {
        return NotificationVO.GRUPO_SOLICITAR_PARTICIPAR.equals(tipo);
    }


    /**
     * Needs both a "GRUPO_"-prefixed tipo and a positive grupoId; a group tipo without grupoId is
     * not treated as a group.
     */
    public boolean isTipoGrupo() {
        return tipo != null && tipo.startsWith(NotificationVO.GRUPO_) && grupoId != null && grupoId > 0;
    }

    public boolean isTipoPost() {
        return postId != null && postId > 0;
    }

    /**
     * Decides from tipo alone and ignores the firebaseSilent field.
     */
    public boolean isFirebaseSilent() {
        return "silent".equals(tipo);
    }

    public boolean isTipoChat() {
        // The comparison is case-sensitive against lower-case "mensagem", and a positive
        // mensagemId is also required.
        return "mensagem".equals(tipo) && mensagemId != null && mensagemId > 0;
    }

    public boolean isTipoComment() {
        return StringUtils.equalsIgnoreCase(NotificationVO.COMENTARIO, tipo);
    }

    public boolean isTipoLikePost() {
        return StringUtils.equalsIgnoreCase(NotificationVO.LIKE, tipo);
    }

    public boolean isTipoLikeComentario() {
        return StringUtils.equalsIgnoreCase(NotificationVO.LIKE_COMENTARIO, tipo);
    }

    /**
     * A friend request counts only when loginUsuario is non-empty, because callers need the login
     * to act on it.
     */
    public boolean isSolicitouAmizade() {
        boolean solicitarAmizade = NotificationVO.USUARIO_SOLICITAR_AMIZADE.equals(tipo);
        return solicitarAmizade && StringUtils.isNotEmpty(loginUsuario);
    }

    public boolean isAmizade() {
        boolean aceitarAmizade = NotificationVO.USUARIO_ACEITAR_AMIZADE.equals(tipo);
        boolean recusarAmizade = NotificationVO.USUARIO_RECUSAR_AMIZADE.equals(tipo);
        boolean desfazerAmizade = NotificationVO.USUARIO_DESFAZER_AMIZADE.equals(tipo);
        return (aceitarAmizade || recusarAmizade || desfazerAmizade) && StringUtils.isNotEmpty(loginUsuario);
    }

    /**
     * Returns true exactly when getItemsDialogNotification would return at least one item. Unread
     * notifications always get "mark as read"; read ones qualify only when grouped users exist and
     * tipo is comment or like.
     */
    public boolean hasDialogOnLongClick() {
        if (!lida) {
            return true;
        } else if (ListUtils.isNotEmpty(usuarios)) {
            return isTipoComment() || isTipoLikePost();
        }

        return false;
    }

    /**
     * Builds the grouped actor text from nomeUsuario plus the users list size. Example:
     * nomeUsuario "Ana" with one user "Bia" gives "Ana e Bia", and with three users gives "Ana e
     * mais 3". An empty or null list gives "".
     */
    public String getNomeUsuarios() {
        String nomes = "";
        if (ListUtils.isNotEmpty(usuarios)) {
            nomes = nomeUsuario;
            if (usuarios.size() == 1) {
                nomes += " e " + usuarios.get(0).nome;
            } else if (usuarios.size() > 1) {
                nomes += " e mais " + usuarios.size();
            }
        }

        return nomes;
    }

    /**
     * Chooses a phrase by the upper-cased tipo (a null tipo throws NullPointerException) and fills
     * the three slots of getStringFormat with actor, phrase and title or group. The HTML result is
     * converted with Html.fromHtml, using the flags overload on API 24 and later. The %1s-style
     * specifiers have width 1, so an empty argument prints as one space; friendship cases pass ""
     * as the third slot, which gives "<b> </b>" when unread. A null nomeUsuario prints as "null".
     */
    public Spanned getMensagem() {
        Spanned txtMensagem;
        String mensagem = "";

        switch (tipo.toUpperCase()) {

            case LIKE:
                // Unread example: nomeUsuario "Ana" and titulo "Festa" produce "<b>Ana</b>
                // <cutiu_a_publicacao text> <b>Festa</b>"; when read, the same text appears
                // without bold.
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.cutiu_a_publicacao), getTitulo());
                break;

            case LIKE_COMENTARIO:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.cutiu_seu_comentario), getTitulo());
                break;

            case COMENTARIO:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.comentou_na_publicacao), getTitulo());
                break;

            case NEW_POST:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.publicou), getTitulo());
                break;

            case FAVORITO:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.favoritou_a_publicacao), getTitulo());
                break;

            case USUARIO_SOLICITAR_AMIZADE:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.quer_se_conectar), "");
                break;

            case USUARIO_DESFAZER_AMIZADE:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.nao_e_mais_uma_conexao), "");
                break;

            case USUARIO_ACEITAR_AMIZADE:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.agora_e_conexao), "");
                break;

            case GRUPO_SOLICITAR_PARTICIPAR:
                // Group cases put the group name in the third slot instead of the post title.
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.solicitou_entrar_no_grupo), grupo);
                break;

            case GRUPO_USUARIO_ACEITO:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.aprovou_participacao_grupo), grupo);
                break;

            case GRUPO_SAIR:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.saiu_do_grupo), grupo);
                break;

            case GRUPO_PARTICIPAR:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.entrou_no_grupo), grupo);
                break;

            case GRUPO_USUARIO_RECUSADO:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.recusou_participacao_grupo), grupo);
                break;

            case GRUPO_USUARIO_ADICIONADO:
                // This variable stays in scope for the next case, which only reassigns it, because
                // all switch cases share one block.
                String format = "  <b>%1s</b>";
                if (lida) {
                    format = "%1s";
                }

                mensagem = String.format("voce foi adicionado ao grupo " + format, grupo);
                break;

            case GRUPO_USUARIO_REMOVIDO:
                format = "  <b>%1s</b>";
                if (lida) {
                    format = "%1s";
                }

                mensagem = String.format("voce foi removido do grupo " + format, grupo);
                break;

            default:
                // Any other tipo shows textoNotificacao, or texto when that is empty, wrapped in
                // bold while unread.
                String textNotificacao = (StringUtils.isNotEmpty(this.textoNotificacao)) ? this.textoNotificacao : this.texto;
                if (lida) {
                    mensagem = String.format("%1s", textNotificacao);
                } else {
                    mensagem = String.format("<b>%1s</b>", textNotificacao);
                }
        }

        // Resolve formatação da string
        if (Build.VERSION.SDK_INT >= 24) {
            //noinspection ResourceType
            txtMensagem = Html.fromHtml(mensagem, 0);
        } else {
            //noinspection deprecation
            txtMensagem = Html.fromHtml(mensagem);
        }

        return txtMensagem;
    }

    /**
     * Same pipeline as getMensagem, but like, like-comment, comment and favourite use the grouped
     * actor text from getNomeUsuarios, while NEW_POST keeps the single nomeUsuario. Group and
     * friendship types fall to the default branch and show the raw text. With no grouped users the
     * actor slot is empty and prints as a single space.
     */
    public Spanned getMensagemAgrupada() {
        String mensagem = "";
        Spanned txtMensagem;

        switch (tipo.toUpperCase()) {

            case LIKE:
                mensagem = String.format(getStringFormat(), getNomeUsuarios(), getContext().getString(R.string.cutiram_na_publicacao), getTitulo());
                break;

            case LIKE_COMENTARIO:
                mensagem = String.format(getStringFormat(), getNomeUsuarios(), getContext().getString(R.string.cutiram_no_comentario), getTitulo());
                break;

            case COMENTARIO:
                mensagem = String.format(getStringFormat(), getNomeUsuarios(), getContext().getString(R.string.comentaram_na_publicacao), getTitulo());
                break;

            case NEW_POST:
                mensagem = String.format(getStringFormat(), nomeUsuario, getContext().getString(R.string.publicou), getTitulo());
                break;

            case FAVORITO:
                mensagem = String.format(getStringFormat(), getNomeUsuarios(), getContext().getString(R.string.favoritou_a_publicacao), getTitulo());
                break;

            default:
                String textNotificacao = (StringUtils.isNotEmpty(this.textoNotificacao)) ? this.textoNotificacao : this.texto;
                if (lida) {
                    mensagem = String.format("%1s", textNotificacao);
                } else {
                    mensagem = String.format("<b>%1s</b>", textNotificacao);
                }
        }

        // Resolve formatação da string
        if (Build.VERSION.SDK_INT >= 24) {
            //noinspection ResourceType
            txtMensagem = Html.fromHtml(mensagem, 0);
        } else {
            //noinspection deprecation
            txtMensagem = Html.fromHtml(mensagem);
        }

        return txtMensagem;
    }

    /**
     * Resolves string resources through the application-wide context from AndroidUtils, so this
     * object holds no Context of its own.
     */
    private Context getContext() {
        return AndroidUtils.getContext();
    }

    /**
     * Three positional slots (actor, phrase, target); unread notifications bold the actor and the
     * target, and read ones use plain text.
     */
    @NonNull
    private String getStringFormat() {
        String format;
        if (lida) {
            format = "%1s %2s %3s";
        } else {
            format = "<b>%1s</b> %2s <b>%3s</b>";
        }
        return format;
    }

    /**
     * Never returns null, so a missing title prints as "" in the formats.
     */
    public String getTitulo() {
        return StringUtils.isNotEmpty(titulo) ? titulo : "";
    }

    /**
     * Switches on tipo exactly as stored, so lower-case values go to default and return "", and a
     * null tipo throws. The cases fall through when their object is null: a COMENTARIO with no
     * comentario but with a post returns the post preview. For NEW_POST, a null post.mensagem is
     * returned as null.
     */
    public String getPreviewDoComentario() {
        String preview;

        switch (tipo) {
            case COMENTARIO:
                if (comentario != null) {
                    preview = StringUtils.isNotEmpty(comentario.mensagem) ? comentario.mensagem : "";
                    return preview;
                }

            case LIKE_COMENTARIO:
                if (comentario != null) {
                    preview = StringUtils.isNotEmpty(comentario.mensagem) ? comentario.mensagem : "";
                    return preview;
                }

            case NEW_POST:
                if (post != null) {
                    preview = post.mensagem;
                    if (post.isHtml && StringUtils.isNotEmpty(preview)) {
                        preview = Jsoup.parse(preview).text();
                    }
                    return preview;
                }
                break;

            default:
                return "";
        }


        return "";
    }

    /**
     * Returns the first table entry, in insertion order, whose tipo matches ignoring case, or the
     * GRUPO_ entry for any tipo containing "GRUPO_". Read notifications get iconeOff and unread
     * ones iconeOn. No match gives 0; for example LIKE_COMENTARIO matches neither LIKE nor
     * COMENTARIO exactly.
     */
    public int getThumbNotification() {
        setThumbsArray();
        for (NotificationVO notification : thumbNotification) {
            if (StringUtils.equalsIgnoreCase(notification.tipo, tipo)) {
                return lida ? notification.iconeOff : notification.iconeOn;
            } else if (GRUPO_.equals(notification.tipo) && StringUtils.contains(tipo, GRUPO_)) {
                return lida ? notification.iconeOff : notification.iconeOn;
            }
        }

        return 0;
    }

    /**
     * Runs only while the list is empty, so the entries are built once per instance.
     * USUARIO_ACEITAR_AMIZADE reuses the group icons, and the desfazer and recusar types share the
     * reject icons.
     */
    private void setThumbsArray() {
        if (ListUtils.isEmpty(thumbNotification)) {
            thumbNotification.add(new NotificationVO(LIKE, R.drawable.notification_like_on, R.drawable.notification_like));
            thumbNotification.add(new NotificationVO(COMENTARIO, R.drawable.notification_comment_on, R.drawable.notification_comment));
            thumbNotification.add(new NotificationVO(NEW_POST, R.drawable.notification_publish_on, R.drawable.notification_publish));
            thumbNotification.add(new NotificationVO(FAVORITO, R.drawable.notification_favorito_on, R.drawable.notification_favorito));
            thumbNotification.add(new NotificationVO(USUARIO_SOLICITAR_AMIZADE, R.drawable.notification_user_accept_on, R.drawable.notification_user_accept_off));
            thumbNotification.add(new NotificationVO(USUARIO_ACEITAR_AMIZADE, R.drawable.notification_grupo, R.drawable.notification_grupo_off));
            thumbNotification.add(new NotificationVO(USUARIO_DESFAZER_AMIZADE, R.drawable.notification_user_reject_on, R.drawable.notification_user_reject_off));
            thumbNotification.add(new NotificationVO(USUARIO_RECUSAR_AMIZADE, R.drawable.notification_user_reject_on, R.drawable.notification_user_reject_off));
            thumbNotification.add(new NotificationVO(GRUPO_, R.drawable.notification_grupo, R.drawable.notification_grupo_off));
        }
    }

    /**
     * Maps screen density and the masked size class (1 small, 2 normal, 3 large, 4 xlarge) to a
     * user count, reading the system Resources rather than an app context. Unlisted densities and
     * size classes keep the default of 4. Examples: medium density on a large screen gives 9,
     * xxhigh on a normal screen gives 6, and xhigh on an xlarge screen gives 4.
     */
    public static int getmaxUsersByScreen() {
        int maxUser = 4;
        int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        int screenSize = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                if (1 == screenSize) {
                    maxUser = 4;
                } else if (2 == screenSize) {
                    maxUser = 5;
                }
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                if (3 == screenSize) {
                    maxUser = 9;
                } else if (2 == screenSize) {
                    maxUser = 5;
                }
                break;

            case DisplayMetrics.DENSITY_HIGH:
                maxUser = 5;
                break;

            case DisplayMetrics.DENSITY_420:
                maxUser = 7;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                if (3 == screenSize) {
                    maxUser = 7;
                } else if (2 == screenSize) {
                    maxUser = 6;
                }
                break;

            case DisplayMetrics.DENSITY_560:
                maxUser = 7;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                if (3 == screenSize) {
                    maxUser = 7;
                } else if (2 == screenSize) {
                    maxUser = 6;
                }
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                if (3 == screenSize) {
                    maxUser = 7;
                } else if (2 == screenSize) {
                    maxUser = 6;
                }
                break;
        }

        return maxUser;
    }

    /**
     * "Ver perfil" always comes first; unread requests add accept and decline. Example: a read
     * request gives ["Ver perfil"].
     */
    public String[] getItemsDialogAceitarNoGrupo() {
        stringsDialog.clear();
        stringsDialog.add(VER_PERFIL);
        if (!lida) {
            stringsDialog.add(ACEITAR_GRUPO);
            stringsDialog.add(RECUSAR_GRUPO);
        }
        String[] items = new String[stringsDialog.size()];
        for (int i = 0; i < stringsDialog.size(); i++) {
            items[i] = stringsDialog.get(i);
        }
        return items;
    }

    /**
     * Same layout as the group dialog, but the accept label is "Conectar".
     */
    public String[] getItemsDialogAmizade() {
        stringsDialog.clear();
        stringsDialog.add(VER_PERFIL);
        if (!lida) {
            stringsDialog.add(ACEITAR_AMIZADE);
            stringsDialog.add(RECUSAR_AMIZADE);
        }
        String[] items = new String[stringsDialog.size()];
        for (int i = 0; i < stringsDialog.size(); i++) {
            items[i] = stringsDialog.get(i);
        }
        return items;
    }

    /**
     * The "who commented/liked" item, present only when grouped users exist, comes before "Marcar
     * como lida", which only unread notifications get. Example: an unread comment with users gives
     * [QUEM_COMENTOU, MARCAR_LIDA], and a read like without users gives an empty array.
     */
    public String[] getItemsDialogNotification() {
        stringsDialog.clear();
        if (ListUtils.isNotEmpty(usuarios)) {
            if (isTipoComment()) {
                stringsDialog.add(QUEM_COMENTOU);
            } else if (isTipoLikePost()) {
                stringsDialog.add(QUEM_CURTIU);
            }
        }
        if (!lida) {
            stringsDialog.add(MARCAR_LIDA);
        }
        String[] items = new String[stringsDialog.size()];
        for (int i = 0; i < stringsDialog.size(); i++) {
            items[i] = stringsDialog.get(i);
        }
        return items;
    }
}
