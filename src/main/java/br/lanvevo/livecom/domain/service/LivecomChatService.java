/*
 * Loads chat conversations, messages and users' chat status for the app. Conversation reads check
 * an in-memory cache (LivecomChat), then the local database (ChatDatabaseService), then the web
 * service; with refresh or a search query the local steps are skipped. Web-service results are
 * written back into the cache and the DB, and returned conversations pass through addNaoEnviadas,
 * which merges in unsent messages kept in the DB and resets per-conversation event and presence
 * fields. Status, session, presence and attachment-menu helpers call REST endpoints or read
 * resources and map the results into value objects. The conversation read, delete and leave
 * methods are static synchronized, so those calls are serialized on the class.
 */
package br.lanvevo.livecom.domain.service;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.exception.DomainException;
import br.lanvevo.http.HttpHelper;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.ItemAttach;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.domain.MessageInfo;
import br.lanvevo.livecom.chat.prefs.ChatPrefs;
import br.lanvevo.livecom.domain.DestaqueVO;
import br.lanvevo.livecom.domain.StatusMensagemUsuario;
import br.lanvevo.livecom.domain.StatusVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivecomChatService extends LivecomServiceV2 {

    /**
     * Conversation page size: sent as maxRows to the conversas web service for non-search
     * listings, and used as the conversation limit on every DB read in getConversasFromDb.
     */
    public static final int MAX_ROWS_CONVERSAS_CHAT = 100;
    /**
     * Messages per conversation page. getConversaById sends it as maxRows and also uses it to
     * decide whether a later DB page is full enough to serve locally.
     */
    public static final int MAX_ROWS_MENSAGENS_CHAT = 50;

    /**
     * The search flag comes from the query: any non-empty query counts as a search, so its results
     * are neither cached nor saved to the DB.
     */
    public static synchronized List<Conversa> getConversas(String query, int page, boolean refresh) throws Exception {
        return getConversas(query, page, refresh, StringUtils.isNotEmpty(query));
    }

    /**
     * Lookup order: the cache (page 0 only), then the DB, then the web service. With refresh set,
     * or a query, both local steps are skipped. Returns null when offline with nothing local, so
     * callers must handle null as well as an empty list.
     */
    public static synchronized List<Conversa> getConversas(String query, int page,
            boolean refresh, final boolean search) throws Exception {
        try {
            if (!refresh && StringUtils.isEmpty(query)) {
                List<Conversa> conversas = LivecomChat.getInstance().getConversas();
                // The cache only serves page 0; later pages always go to the DB, which takes the
                // page as an offset.
                if (ListUtils.isNotEmpty(conversas) && page == 0) {
                    // Não busca do DB.
                    // Inclui as conversas pendentes do DB na cache
                    // e retorna a cache.
                    synchronized (conversas) {
                        // The list returned here is the cache list itself, and addNaoEnviadas
                        // modifies it in place rather than copying it.
                        return addNaoEnviadas(conversas);
                    }
                }

                // Passes 1 as the per-conversation message limit, in line with the web-service
                // path below, where each Conversa holds the single Mensagem it was built from.
                conversas = getConversasFromDb(page, 1);
                if (ListUtils.isNotEmpty(conversas)) {
                    return conversas;
                }
            }

            // Returning null rather than an empty list tells callers that neither a local source
            // nor the network could be used.
            if (!isNetworkAvailable()) {
                return null;
            }

            final List<Conversa> conversas = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(User.getUserId()));
            params.put("page", String.valueOf(page));
            params.put("reload", "1");
            // Search requests carry no maxRows parameter; only plain listings are capped at
            // MAX_ROWS_CONVERSAS_CHAT.
            if (StringUtils.isEmpty(query)) {
                params.put("maxRows", String.valueOf(MAX_ROWS_CONVERSAS_CHAT));
            }
            params.put("findAllMensagens", String.valueOf(0));
            params.put("search", query);

            String json = post("/ws/conversas.htm", params);
            JSONResponse response = JSONResponse.create(json);
            if (response.isOk()) {
                // Only a positive id is stored, so a missing or zero value in the response never
                // overwrites the saved last system message id.
                if (response.lastSystemMsgId != null && response.lastSystemMsgId > 0) {
                    ChatDatabaseService.setLastSystemMensagemId(response.lastSystemMsgId);
                }
                final List<Mensagem> msgs = response.mensagens;
                // Each message in the response yields one Conversa, which takes its badges, admin
                // flag, copied fields and lastMsgId from that message. The idx field keeps the
                // response order: the third message gets idx 2.
                for (int i = 0; i < msgs.size(); i++) {
                    Conversa conversa = new Conversa();
                    conversas.add(conversa);
                    Mensagem msg = msgs.get(i);
                    conversa.mensagens.add(msg);
                    msg.setValues();
                    conversa.setBadges(msg.getBadge(), false);
                    conversa.isAdmin = msg.isAdmin;
                    conversa.copyFrom(msg);
                    conversa.idx = i;
                    conversa.lastMsgId = msg.id;
                    // A message whose notification settings carry notification=false marks its
                    // conversation as silenced in ChatPrefs; nothing in this loop un-silences a
                    // conversation when the flag is true.
                    if (msg.notifications != null && !msg.notifications.notification) {
                        ChatPrefs.silenciarConversa(conversa, false);
                    }
                }

                // An empty result leaves the DB and the cache untouched, so a refresh that returns
                // nothing does not wipe stored conversations.
                if (ListUtils.isNotEmpty(conversas)) {
                    // The DB is cleared only for a refreshed full listing. Search results are
                    // partial and must not replace the stored list.
                    if (refresh && !search) {
                        ChatDatabaseService.deleteAllConversas();
                    }
                    if (!search) {
                        LivecomChat.getInstance().setConversas(conversas);
                        // The DB writes run on a background thread, so the list is in the cache
                        // and returned before it is persisted. A DB read made right afterwards may
                        // not see it yet.
                        ThreadUtils.start(new Runnable() {
                            @Override
                            public void run() {
                                SqlUtils.saveInTx(conversas);
                                Mensagem.saveAll(msgs);
                            }
                        });
                        // Garante que as mensagens não enviadas sejam incluídas.
                        synchronized (conversas) {
                            // This is the same list instance just placed in the cache, so the
                            // pending messages become visible through the cache too.
                            addNaoEnviadas(conversas);
                        }
                    }
                }

                if (LivecomChat.LOG_ON) {
                    LivecomChat.getInstance().log(
                            "<< conversas [" + conversas.size()
                                    + "] from ws.");
                }
            }

            // When the response is not OK, an empty list is returned, unlike the null returned
            // when offline.
            return conversas;
        } catch (Exception e) {
            // Errors are logged under the service tag and rethrown unchanged.
            LogUtil.logError(LivecomService.TAG, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Fetches link metadata for a URL from the links/info REST endpoint and wraps it in a Card;
     * linkLoaded records which URL the data belongs to.
     */
    public static Card getDestaqueMsg(String url) {
        Card card = null;
        try {
            HttpHelper http = new HttpHelper();
            http.setAddDefaultHttpParams(false);

            // Encoding the link as UTF-8 keeps characters such as & and ? inside the url parameter
            // instead of splitting the query string.
            String urlString = LivecomService.URL_SERVER + "/rest/v1/links/info?url=" + URLEncoder.encode(url, "UTF-8");
            http.doGet(urlString);
            String json = http.getString();

            JSONResponse response = JSONResponse.create(json);
            DestaqueVO destaqueVO = response.entity;
            if (destaqueVO != null) {
                destaqueVO.linkLoaded = url;
                card = new Card();
                card.create(destaqueVO);
            }
        } catch (IOException | DomainException e) {
        }
        // Null is returned both when the response has no entity and when an IOException or
        // DomainException was caught, so callers cannot tell a failure from a link without data.
        return card;
    }

    @Nullable
    public static List<Conversa> getConversasFromDb(int page) {
        // Uses the full message page size, unlike getConversas, which asks for one message per
        // conversation.
        return getConversasFromDb(page, MAX_ROWS_MENSAGENS_CHAT);
    }

    /**
     * On page 0 the DB result replaces the cache; later pages are appended to it. Pages must
     * therefore be loaded in order 0, 1, 2… for the cache to stay ordered, and loading page 0
     * again resets it.
     */
    @Nullable
    public static List<Conversa> getConversasFromDb(int page, int maxRowsMessageChat) {
        // Busca do DB
        List<Conversa> conversas = ChatDatabaseService.getConversas(page, MAX_ROWS_CONVERSAS_CHAT, maxRowsMessageChat);
        if (ListUtils.isNotEmpty(conversas)) {
            // Guarda em cache, se primeira página
            if (page == 0) {
                LivecomChat.getInstance().setConversas(conversas);
            } else {
                List<Conversa> cache = LivecomChat.getInstance().getConversas();
                cache.addAll(conversas);
            }
            synchronized (conversas) {
                return addNaoEnviadas(conversas);
            }
        }
        // An empty DB result gives null, which getConversas treats as a reason to try the network.
        return null;
    }

    /**
     * When either id is null, an empty Conversa is returned instead of null, and no request is
     * made.
     */
    public static synchronized Conversa getConversaByUserGrupo(Context context, Long idUser,
            Long idGrupo, boolean refresh) throws Exception {

        Conversa conversa = new Conversa();

        if (idUser == null || idGrupo == null) {
            return conversa;
        }
        HttpHelper http = getHttpHelper();
        Map<String, String> params = getHttpParams();
        params.put("user_logado_id", idUser.toString());
        params.put("grupo_id", idGrupo.toString());
        String urlString = LivecomService.URL_SERVER + "/ws/getConversaUserGrupo.htm";
        http.doPost(urlString, params);
        String json = http.getString();

        if (StringUtils.isNotEmpty(json)) {
            JSONObject jObj = new JSONObject(json);
            JSONObject jsonConversa = jObj.optJSONObject("conversa");
            // The root object and its "conversa" child are both passed to parseJson. If the child
            // is missing, optJSONObject supplies null.
            conversa.parseJson(context, jObj, jsonConversa);
        }
        // Inclui mensagens não enviadas
        addNaoEnviadas(conversa);
        return conversa;
    }

    public static synchronized Conversa getConversaByUser(Context context, Long fromId, Long toId,
            boolean refresh) throws Exception {

        Conversa conversa = new Conversa();

        if (fromId == null || toId == null) {
            return conversa;
        }

        // Verifica se a conversa já está no DB.
        if (!refresh) {
            // A conversation found in the DB is returned as stored, without the unsent-message
            // merge done at the end of this method.
            Conversa c = ChatDatabaseService.findConversaByUser(fromId, toId);
            if (c != null) {
                return c;
            }
        }

        HttpHelper http = getHttpHelper();
        Map<String, String> params = getHttpParams();
        params.put("wsVersion", String.valueOf(2));
        params.put("user_from_id", fromId.toString());
        params.put("user_to_id", toId.toString());
        String urlString = LivecomService.URL_SERVER + "/ws/getConversaUser.htm";
        http.doPost(urlString, params);
        String json = http.getString();

        if (StringUtils.isNotEmpty(json)) {
            JSONObject jObj = new JSONObject(json);
            JSONObject jsonConversa = jObj.optJSONObject("conversa");
            conversa.parseJson(context, jObj, jsonConversa);
        }

        // Inclui mensagens não enviadas
        addNaoEnviadas(conversa);
        return conversa;
    }

    /**
     * Conversa pela ID.
     */
    public static synchronized Conversa getConversaById(final Context context, final Long id,
            final int page, boolean refresh) throws Exception {

        Conversa conversa = null;

        final int maxRowsMsgs = MAX_ROWS_MENSAGENS_CHAT;
        final boolean offline = !AndroidUtils.isNetworkAvailable();

        if (!refresh) {

            // Verifica no DB se tem a conversa.
            conversa = ChatDatabaseService.getConversa(id, page, maxRowsMsgs);

            // The DB copy is usable only when it has messages. On page 0 any count is enough; for
            // page 2, only exactly MAX_ROWS_MENSAGENS_CHAT (50) messages qualify, so a shorter
            // page such as 30 falls through to the web service.
            boolean foundOK = conversa != null;
            boolean hasMsgs = foundOK && ListUtils.isNotEmpty(conversa.mensagens);
            if (foundOK && hasMsgs) {
                boolean primeiraPage = page == 0;
                boolean proximaPage = page > 0 && conversa.mensagens.size() == MAX_ROWS_MENSAGENS_CHAT;

                if (primeiraPage || proximaPage) {
                    // Se estiver offline ou já sincronizado na página 0
                    boolean forceDb = offline || conversa.initialized;
                    if (forceDb) {
                        addNaoEnviadas(conversa);

                        // Presence flags are taken from the cached conversation when one exists,
                        // so the returned object reflects the cache's online/away state.
                        Conversa c = LivecomChat.getInstance().getConversaById(id);
                        if (c != null) {
                            conversa.online = c.online;
                            conversa.away = c.away;
                        }

                        return conversa;
                    }
                }
            }
        }

        // Vai trazer do WS completo.
        if (AndroidUtils.isNetworkAvailable()) {
            Map<String, String> params = getHttpParams();
            params.put("id", id.toString());
            params.put("user_id", String.valueOf(User.getUserId()));
            params.put("page", String.valueOf(page));
            params.put("maxRows", String.valueOf(maxRowsMsgs));
            params.put("reload", "1");

            String json = post("/ws/conversa.htm", params);
            JSONResponse response = JSONResponse.create(json);
            conversa = response.conversa;
            conversa.setValues();

            if (refresh) {
                // The stored copy is deleted before saving, so the refreshed conversation replaces
                // it rather than merging with it.
                ChatDatabaseService.deleteConversa(id);
            }

            // Only page 0 marks the conversation initialized, sets lastMsgId from the last message
            // and saves the Conversa row. Later pages only save their messages.
            if (page == 0) {
                conversa.initialized = true;

                if (ListUtils.isNotEmpty(conversa.mensagens)) {
                    Mensagem last = ListUtils.last(conversa.mensagens);
                    conversa.lastMsgId = last.id;
                }
                long idx = conversa.save();
                // save() returns the row id. If it differs from the server id, a RuntimeException
                // is thrown before any message is saved or cached.
                if (idx != conversa.id) {
                    throw new RuntimeException("Erro ao salvar Conversa.");
                }
            }

            if (conversa.hasMensagens()) {
                synchronized (conversa.mensagens) {
                    Mensagem.saveAll(conversa.mensagens);
                }

                //cache
                LivecomChat.getInstance().addNewConversa(conversa);
            }

            // Inclui mensagens não enviadas
            addNaoEnviadas(conversa);
        }

        return conversa;
    }

    /**
     * Tolerates null, so callers can pass the result of a lookup directly; the same object is
     * returned.
     */
    private static Conversa addNaoEnviadas(Conversa conversa) {
        if (conversa != null) {
            ChatDatabaseService.addMensagensNaoEnviadas(conversa);
        }
        return conversa;
    }

    /**
     * Merges pending messages from the DB into each conversation. When offline, every
     * conversation's online/away flags are cleared; lastChatEvent is cleared in every case. The
     * network check runs between the two locked sections, outside the lock.
     */
    private static List<Conversa> addNaoEnviadas(List<Conversa> conversas) {
        synchronized (conversas) {
            ChatDatabaseService.addMensagensNaoEnviadas(conversas);
        }

        final boolean offline = !AndroidUtils.isNetworkAvailable();

        synchronized (conversas) {
            if (ListUtils.isNotEmpty(conversas)) {
                for (Conversa c : conversas) {
                    if (offline) {
                        c.online = false;
                        c.away = false;
                    }
                    c.lastChatEvent = null;
                }
            }
        }
        return conversas;
    }

    /**
     * List all validas
     */
    public static List<StatusVO> getListUserStatus(Long idUser) throws Exception {
        HttpHelper http = LivecomService.getHttpHelper();
        String urlString = LivecomService.URL_SERVER + "/rest/v1/chatStatus/list/user/" + idUser;

        http.doGet(urlString);
        String json = http.getString();

        List<StatusVO> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(json)) {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                if (jsonObject != null) {
                    int id = jsonObject.optInt("id");
                    String nome = jsonObject.optString("nome");
                    long userId = jsonObject.optLong("userId");

                    StatusVO statusVO = new StatusVO();
                    statusVO.id = id;
                    statusVO.nome = nome;
                    statusVO.userId = userId;

                    list.add(statusVO);
                }
            }

            return list;
        }

        return null;
    }

    /**
     * Status ativo do usuario
     */
    public static StatusVO getUserStatusAtual(Long idUser) throws Exception {
        HttpHelper http = getHttpHelper();
        String urlString = LivecomService.URL_SERVER + "/rest/v1/chatStatus/user/" + idUser + "/status";

        http.doGet(urlString);
        String json = http.getString();

        StatusVO statusVO = (StatusVO) JSONUtils.fromJSON(json, StatusVO.class);
        statusVO.userId = idUser;

        return statusVO;
    }

    /**
     * Sessões do usuario, lidas do status atual
     */
    public static List<StatusVO> getUserSessions(Long idUser) throws Exception {
        HttpHelper http = getHttpHelper();
        List<StatusVO> list = new ArrayList<>();

        String urlString = LivecomService.URL_SERVER + "/rest/v1/chatStatus/user/" + idUser + "/status";

        http.doGet(urlString);
        String json = http.getString();

        if (json != null) {

            JSONObject object = new JSONObject(json);

            JSONArray array = object.optJSONArray("sessions");

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException on an entry that is not an object, unlike
                    // the optJSONObject loops elsewhere, so one bad entry fails the whole call.
                    JSONObject obj = array.getJSONObject(i);

                    StatusVO statusVO = (StatusVO) JSONUtils.fromJSON(obj.toString(), StatusVO.class);

                    list.add(statusVO);
                }
            }
        }

        return list;
    }

    /**
     * The chosen status id goes in the URL path and the POST body is empty. The new status is
     * parsed from the response, and null is returned for an empty body.
     */
    public static StatusVO setUserStatusAtual(Context context, Long idUser, int idStatus) throws Exception {
        HttpHelper http = getHttpHelper();
        String urlString = LivecomService.URL_SERVER + "/rest/v1/chatStatus/user/" + idUser + "/status/" + idStatus;
        http.doPost(urlString, "", "UTF-8");
        String json = http.getString();

        if (StringUtils.isNotEmpty(json)) {

            JSONObject jsonObject = new JSONObject(json);

            int id = jsonObject.optInt("id");
            String nome = jsonObject.optString("nome");
            long userId = jsonObject.optLong("userId");

            StatusVO statusVO = new StatusVO();
            statusVO.id = id;
            statusVO.nome = nome;
            statusVO.userId = userId;

            return statusVO;
        }

        return null;
    }

    /**
     * Adiciona um novo status na lista do usuario
     */
    public static StatusVO saveNewStatus(Context context, String statusName, Long idUser) throws Exception {
        HttpHelper http = getHttpHelper();

        String urlString = LivecomService.URL_SERVER + "/rest/v1/chatStatus/user";

        JSONObject statusJson = new JSONObject();
        statusJson.put("nome", statusName);

        JSONObject jsonUsuario = new JSONObject();
        jsonUsuario.put("id", idUser);

        statusJson.put("usuario", jsonUsuario);

        http.setContentType("application/json");
        http.doPost(urlString, statusJson.toString(), "UTF-8");
        String json = http.getString();

        if (StringUtils.isNotEmpty(json)) {

            JSONObject jsonObject = new JSONObject(json);

            int id = jsonObject.optInt("id");
            String nome = jsonObject.optString("nome");
            // Here the user id is read from the nested usuario object, unlike the flat userId
            // field in the other status responses.
            long userId = jsonObject.optJSONObject("usuario").optLong("id");

            StatusVO statusVO = new StatusVO();
            statusVO.id = id;
            statusVO.nome = nome;
            statusVO.userId = userId;

            return statusVO;
        }

        return null;
    }

    /**
     * Both ids are taken from the StatusVO, so it must carry the userId and id it was loaded with.
     * The response body is read but not used.
     */
    public static void deleteStatusUser(Context context, StatusVO statusVO) throws Exception {
        HttpHelper http = getHttpHelper();

        String urlString = LivecomService.URL_SERVER + "/rest/v1/chatStatus/user/" + statusVO.userId + "/status/" + statusVO.id;
        http.doDelete(urlString);
        String json = http.getString();

        if (StringUtils.isNotEmpty(json)) {
            // NOP
        }
    }

    /**
     * Builds the attachment menu in a fixed order: gallery, camera, video when the chat_video_on
     * resource is true, location, and documents only below Android O (API 26). Item positions
     * therefore shift with these two conditions.
     */
    public static List<ItemAttach> getItensAttach(Context context) {
        List<ItemAttach> listItens = new ArrayList<>();
        listItens.add(new ItemAttach(R.drawable.chat_attach_gallery, context.getString(R.string.galeria)));
        listItens.add(new ItemAttach(R.drawable.chat_attach_camera, context.getString(R.string.foto)));

        if (context.getResources().getBoolean(R.bool.chat_video_on)) {
            listItens.add(new ItemAttach(R.drawable.chat_attach_video, context.getString(R.string.video)));
        }

        listItens.add(new ItemAttach(R.drawable.chat_attach_location, context.getString(R.string.local)));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            listItens.add(new ItemAttach(R.drawable.chat_attach_document, context.getString(R.string.arquivos)));
        }
        return listItens;
    }

    /**
     * Posts the message id and the current user id, and returns the msgInfo parsed from the
     * response, which JSONResponse.create fills.
     */
    public static MessageInfo getMensagemInfo(Long id) throws IOException,
            JSONException, DomainException {
        Map<String, String> params = getHttpParams();
        params.put("id", id.toString());
        params.put("user_id", String.valueOf(User.getUserId()));

        String json = post("/ws/mensagemInfo.htm", params);
        JSONResponse response = JSONResponse.create(json);
        MessageInfo msgInfo = response.msgInfo;
        return msgInfo;
    }

    /**
     * Offline, an empty map is returned without a request. Online, the user id comes from the
     * application's current user.
     */
    public static Map<Long, Boolean> getUsuariosOnline() throws IOException, JSONException,
            DomainException {
        if (!isNetworkAvailable()) {
            return new HashMap<>();
        }
        User user = LivecomApplication.getInstance().getUser_2();
        JSONResponse response = get("/rest/chat/usersOnline/user/" + user.id);
        Map<Long, Boolean> chatOnline = response.chatOnline;
        return chatOnline;
    }

    /**
     * Retorna o status das mensagens (visualizadas)
     */
    public static List<StatusMensagemUsuario> getStatusMensagemUsuario(Context context,
            Long idMsg) throws IOException, JSONException, DomainException {
        List<StatusMensagemUsuario> list = new ArrayList<>();

        HttpHelper http = getHttpHelper();
        Map<String, String> params = LivecomService.getHttpParams();
        params.put("id", idMsg.toString());
        params.put("user_id", String.valueOf(User.getUserId()));

        String urlString = LivecomService.URL_SERVER + "/ws/statusMensagemUsuario.htm";
        http.doPost(urlString, params);
        String json = http.getString();

        if (StringUtils.isNotEmpty(json)) {
            JSONObject jsonList = new JSONObject(json);
            JSONArray arrayStatusUsuarios = jsonList.optJSONArray("list");

            if (arrayStatusUsuarios != null && arrayStatusUsuarios.length() > 0) {
                for (int k = 0; k < arrayStatusUsuarios.length(); k++) {
                    JSONObject jsonUsuarios = arrayStatusUsuarios.optJSONObject(k);
                    if (jsonUsuarios != null) {
                        StatusMensagemUsuario s = new StatusMensagemUsuario();
                        s.parse(jsonUsuarios);
                        list.add(s);
                    }
                }
            }
        }

        return list;
    }

    /**
     * The conversation is removed from the cache right after the delete request returns and before
     * its response is parsed. A non-OK status is only logged, and the method returns true in every
     * case that does not throw.
     */
    public static synchronized boolean apagarConversa(Conversa conversa) throws Exception {
        Map<String, String> params = getHttpParams();
        params.put("id", String.valueOf(conversa.id));
        params.put("user_id", String.valueOf(User.getUserId()));
        params.put("tipo", "conversa");

        String json = post("/ws/deletar.htm", params);
        LivecomChat.getInstance().deleteConversa(conversa.id);

        JSONResponse response = JSONResponse.create(json, false);
        String status = response.status;
        String mensagemRetorno = response.mensagem;
        boolean ok = StringUtils.equalsIgnoreCase(status, "OK");
        if (!ok) {
            LogUtil.logError("apagarConversa, status: " + status + ", msg: " + mensagemRetorno);
        }
        return true;
    }

    /**
     * Envia para o servidor que o usuario sera removido do grupo.<br/> <br/>
     * Método de Sincronia
     *
     * @return true se a operação foi concluída com sucesso ou exception.
     */
    public static synchronized boolean sairDaConversa(Long idUser, Long idGrupo) throws Exception {
        Map<String, String> params = getHttpParams();
        params.put("user_id", String.valueOf(idUser));
        params.put("grupo_id", String.valueOf(idGrupo));

        String json = post("/ws/sairGrupoMensagem.htm", params);
        JSONResponse response = JSONResponse.create(json);

        String status = response.status;
        String mensagemRetorno = response.mensagem;

        if (!StringUtils.equalsIgnoreCase(status, "OK")) {
            throw new DomainException(status + ": " + mensagemRetorno);
        }
        return true;
    }
}
