/*
 * Gathers the app's static helpers for talking to the server and for keeping its data locally.
 * Most calls build an HttpHelper with getHttpHelper, add the shared form fields from
 * getHttpParams, post or get a path under URL_SERVER, and then parse the JSON reply, either by
 * hand or through JSONResponse. URL_SERVER is read once by init, which the static block runs when
 * the class loads, so the LivecomApplication instance must already exist by then. The logged user
 * comes from LivecomApplication.getUser_2(), and the getUser helpers fall back to values in
 * preferences when no user is cached.
 */
package br.lanvevo.livecom.domain.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.exception.DomainException;
import br.lanvevo.http.HttpHelper;
import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Cargos;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.DestaqueVO;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.Thumb;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.upload.MyMultipartEntity;
import br.lanvevo.push.PushServer;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.IOUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.VideoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LivecomService {

    private static final boolean CRYPT_ON = false;

    /**
     * Set by init from the application config; each endpoint below is this value plus a path.
     */
    public static String URL_SERVER;

    public static final String TAG = LivecomService.class.getSimpleName();

    /**
     * Only ever forced to false here, and that happens in release builds; other builds keep
     * whatever value it is given elsewhere.
     */
    public static boolean localhost;
    /**
     * The value getLocalIP hands back, unchanged.
     */
    public static String LOCAL_IP = "192.168.50.45";
    public static int CHAT_PORT = 9091;

    public static boolean FAKE_ON = false;

    /**
     * A public tunable that is never read in this class.
     */
    public static int QTDE_MSG_TO_LOAD_MORE = 50;

    /**
     * The deprecated getDestaque builds its query URL from this prefix, then the URL-encoded link,
     * then LINK_PREVIEW_SUFIX.
     */
    public static final String LINK_PREVIEW_PREFIX = "https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20htmlstring%20where%20url%3D'";
    public static final String LINK_PREVIEW_SUFIX = "'%20and%20xpath%3D'%2F%2Fhead%7C%2F%2Fbody'&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";

    static {
        // Runs once, when the class is first loaded, so URL_SERVER is filled in before any static
        // request method builds a URL.
        init();
    }

    /**
     * Can be called again to re-read the server URL from the application config, for example after
     * that config has changed.
     */
    public static void init() {
        if (LivecomApplication.getInstance().isRelease()) {
            localhost = false;
        }

        URL_SERVER = LivecomApplication.getInstance().getConfig().getUrlServer();
        LogUtil.log("URL_SERVER: " + URL_SERVER);
    }

    @NonNull
    public static String getLocalIP() {
        String imei = AndroidUtils.getIMEI();
        LogUtil.log("imei: " + imei + " - " + AndroidUtils.getDeviceModel());
        return LOCAL_IP;
    }

    /**
     * Copies status, mensagem and errorCode from the nested "mensagem" object into a JSONResponse
     * and leaves the decision to its checkError. A reply with no "mensagem" object always ends in
     * the generic unexpected-return error.
     */
    public static void onWebServiceError(Context context, JSONObject jObj) throws DomainException {
        JSONObject jsonMsg = jObj.optJSONObject("mensagem");
        // throw generic DomainException, something gone wrong
        if (jsonMsg == null)
            throw new DomainException(context.getString(R.string.erro_no_servidor_retorno_inesperado));
        String status = jsonMsg.optString("status");
        String mensagem = jsonMsg.optString("mensagem");
        String errorCode = jsonMsg.optString("errorCode");
        JSONResponse r = new JSONResponse();
        r.status = status;
        r.mensagem = mensagem;
        r.errorCode = errorCode;
        r.checkError();
    }

    /**
     * StringUtils.isNotEmpty(), retorna somente > 0, podendo vir string =
     * "null"
     */
    public static String getCampo(JSONObject json, String... campos) {
        for (String s : campos) {
            String value = json.optString(s);
            if (StringUtils.isNotEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * A null or empty list does nothing.
     */
    public static void savePosts(List<Post> posts) {
        if (ListUtils.isNotEmpty(posts)) {
            for (Post p : posts) {
                savePost(p);
            }
        }
    }

    /**
     * Saves a post together with its category, its highlight and its attachments. The post is
     * saved before its highlight and attachments are linked, because p.id is read only after that
     * save.
     */
    public static void savePost(Post p) {
        Categoria categoria = p.categoria;
        if (categoria != null) {
            // The category is saved on its own, and its id is copied onto the post as a string.
            p.categoriaId = categoria.id.toString();
            categoria.save();
        }
        // verifico se tem flag que tem um link
        if (p.destaque != null && StringUtils.isNotEmpty(p.destaque.link)) {
            p.hasDestaque = true;
        }
        SqlUtils.saveInTx(p);
        Destaque destaque = p.destaque;
        if (destaque != null) {
            destaque.idPost = p.id;
            SqlUtils.saveInTx(destaque);
        }

        // Every attachment gets a local filePath: PDFs go under "pdf" and all other files under
        // "arquivos". An attachment with idPost 0 is linked to this post, and its thumbs are
        // linked to it; attachments that already have a post keep it.
        List<Arquivo> arquivos = p.arquivos;
        if (arquivos != null && arquivos.size() > 0) {
            for (Arquivo a : arquivos) {
                String fileName = a.getNomeArquivo();
                String DIR;
                if (a.isPdf()) {
                    DIR = "pdf";
                } else {
                    DIR = "arquivos";
                }
                File file = Livecom.getFile(DIR, fileName);
                a.filePath = file.getPath();
                // relaciona
                if (a.idPost == 0) {
                    a.idPost = p.id;
                    if (a.hasThumbs) {
                        for (Thumb t : a.thumbs) {
                            t.arquivoId = a.id;
                            t.save();
                        }
                    }
                }
            }
        }
        SqlUtils.saveInTx(arquivos);
    }

    /**
     * Pages posts from the local database, newest timestamp_pub first. With no reference post it
     * returns the first maxRows rows. Otherwise it returns 10 posts whose id is lower than the
     * reference post's id, so passing the oldest post shown loads the next older page. grupoId and
     * userId take no part in the query.
     */
    static List<Post> findAllPosts(int maxRows, Post post, Long grupoId, Long userId) {
        if (post == null) {
            return SqlUtils.findAllOrderBy(Post.class, "timestamp_pub desc", 0, maxRows);

        } else {
            return SqlUtils.findAll(Post.class, " id < ?", new Long[]{post.getId()}, null, "timestamp_pub desc", "10");
        }
    }

    private static JSONResponse getJsonResponse(String json) throws DomainException, JSONException {
        JSONResponse response = JSONResponse.create(json);
        return response;
    }

    /**
     * Asks the server for link metadata and turns it into a Destaque. The link is URL-encoded into
     * the query string. Any failure while parsing the reply is only printed, and in that case, or
     * when the reply has no entity, the method returns null.
     */
    public static Destaque getDestaque(String url) throws DomainException, IOException {
        DestaqueVO destaqueVO = null;

        HttpHelper http = getHttpHelper();
        http.doGet(URL_SERVER+"/rest/v1/links/info?url=" + URLEncoder.encode(url, "UTF-8"));
        String json = http.getString();

        try {
            JSONResponse response = JSONResponse.create(json);
            destaqueVO = response.entity;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(destaqueVO != null) {
            Destaque destaque = destaqueVO.copyToDestaque();
            // tipo is 1 for YouTube links and 3 for every other link.
            if (VideoUtil.isYoutubeVideo(url)) {
                destaque.tipo = 1L;
            } else {
                destaque.tipo = 3L;
            }
            return destaque;
        } else {
            return null;
        }
    }

    @Deprecated
    public static Destaque getDestaque(Context context, String url) throws DomainException {
        Destaque destaque = new Destaque(url, 3L);
        String icon = null;
        try {
            HttpHelper http = getHttpHelper();
            http.setAddDefaultHttpParams(false);

            String urlEscapada = URLEncoder.encode(url, "UTF-8");

            String url4Yahoo = LINK_PREVIEW_PREFIX + urlEscapada + LINK_PREVIEW_SUFIX;

            http.doGet(url4Yahoo);
            String json = http.getString();

            if (StringUtils.isNotEmpty(json)) {
                JSONObject jsonQuery = new JSONObject(json).optJSONObject("query");

                if (jsonQuery != null) {
                    JSONObject jsonResults = jsonQuery.optJSONObject("results");

                    if (jsonResults != null) {
                        // getString throws when "result" is missing; the catch below then logs the
                        // error and keeps the bare Destaque.
                        String result = jsonResults.getString("result");

                        if (StringUtils.isNotEmpty(result)) {
                            Document document = Jsoup.parse(result);
                            Elements metaTitle = document.select("meta[property=og:title]");
                            if (metaTitle != null) {
                                destaque.title = metaTitle.attr("content");
                            }

                            Elements metaDescription = document.select("meta[property=og:description]");
                            if (metaDescription != null) {
                                destaque.description = metaDescription.attr("content");
                            }

                            // The shortcut icon is read only from the head, and it is used just as
                            // the fallback image when og:image gives nothing.
                            Elements metaFavIcon = document.head().select("link[rel=shortcut icon]");
                            if (metaFavIcon != null) {
                                icon = metaFavIcon.attr("href");
                            }

                            Elements metaImage = document.select("meta[property=og:image]");
                            if (metaImage != null) {
                                destaque.imageUrl = metaImage.attr("content");
                            }

                            if (StringUtils.isEmpty(destaque.imageUrl)) {
                                destaque.imageUrl = icon;
                            }

                            if (VideoUtil.isYoutubeVideo(url)) {
                                destaque.tipo = 1L;
                            } else {
                                destaque.tipo = 3L;

                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            LogUtil.logError(e.getMessage(), e);
        }
        return destaque;
    }

    public static HttpHelper getHttpHelper() throws DomainException {
        // A 120000 ms, or 2 minute, default for both connecting and reading.
        int timeout = 120000;
        return getHttpHelper(timeout);
    }

    /**
     * Returns a new helper on every call with the "livecom-android" user agent and the same
     * timeout for connecting and for reading, so settings such as setAddDefaultHttpParams never
     * carry over from one request to the next.
     */
    public static HttpHelper getHttpHelper(int timeout) throws DomainException {
        HttpHelper http = new HttpHelper();
        http.setUserAgent("livecom-android");

        http.setConnectTimeout(timeout);
        http.setReadTimeout(timeout);

        return http;
    }

    /**
     * Returns a new map on every call. It always holds form_name, mode and buildType. With a
     * cached user it adds user_id, user_logado_id, timestampLogin and wstoken; without one it adds
     * only user_logado_id, taken from User.getUserId().
     */
    public static Map<String, String> getHttpParams() {
        Map<String, String> params = new HashMap<>();

        params.put("form_name", "form");
        params.put("mode", "json");

        String buildName =  LivecomApplication.getInstance().getBuildType();
        params.put("buildType", buildName);

        User user = LivecomApplication.getInstance().getUser_2();
        if (user != null) {
            String usuarioId = user.id.toString();
            if (StringUtils.isNotEmpty(usuarioId)) {
                params.put("user_id", getUserIdString());
                params.put("user_logado_id", usuarioId);
            }
            params.put("timestampLogin", user.timestampLogin);
            params.put("wstoken", user.wstoken);
        } else {
            String userId = String.valueOf(User.getUserId());
            if (StringUtils.isNotEmpty(userId)) {
                params.put("user_logado_id",userId);
            }
        }
        return params;
    }

    /**
     * Uploads a file as one form field: it reads the whole file into memory and encodes it as
     * Base64 with NO_WRAP, so the text has no line breaks. It returns the "id" of the "file"
     * object in the reply. It returns null when the reply is empty, and every exception in the
     * try, including errors thrown from onWebServiceError, is turned into the same generic upload
     * DomainException.
     */
    public static String uploadFoto(File f) throws DomainException, IOException {
        String idFoto;
        if (f == null || !f.exists()) {
            throw new DomainException("Informe o arquivo para upload.");
        }

        String imgPath = f.getAbsolutePath();
        HttpHelper http = getHttpHelper();
        Map<String, String> params = getHttpParams();

        try {
            File file = new File(imgPath);
            String fileName = file.getName();

            InputStream in = new FileInputStream(file);
            String base64;
            try {
                base64 = Base64.encodeToString(IOUtils.toByteArray(in), Base64.NO_WRAP);
            } finally {
                IOUtils.closeQuietly(in);
            }
            // Replaces the user_id that getHttpParams set with the raw getUserId value.
            params.put("user_id", String.valueOf(getUserId()));
            params.put("fileName", fileName);
            params.put("fileBase64", base64);
            params.put("dir", "arquivos");

            http.doPost(URL_SERVER+"/ws/uploadFile.htm", params);
            String json = http.getString();
            if (StringUtils.isNotEmpty(json)) {

                JSONObject obj = new JSONObject(json);
                JSONObject jfile = obj.getJSONObject("file");
                if (jfile != null) {
                    idFoto = jfile.getString("id");
                    return idFoto;
                } else {
                    onWebServiceError(AndroidUtils.getContext(), obj);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage(), e);
            throw new DomainException("Ocorreu um erro ao fazer o upload");
        }

        return null;
    }

    public static String postFoto(File f) throws DomainException {
        return postFoto(f, false);
    }


    /**
     * Sends the file as a multipart "fileField" part on a client built for this call, with a 15 s
     * connect timeout and a 50 s socket timeout, and returns the uploaded file's id. Protocol and
     * IO errors are logged and give null, while a reply that can't be parsed throws
     * DomainException. The finally block shuts the client's connection manager down on every path.
     */
    public static String postFoto(File f, boolean updateFotoUser) throws DomainException {
        String idFoto;
        if (f == null || !f.exists()) {
            throw new DomainException("Informe o arquivo para upload.");
        }

        HttpClient client = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15*1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50*1000);

            client = new DefaultHttpClient(httpParameters);
            String imgPath = f.getAbsolutePath();
            File file = new File(imgPath);

            String url = URL_SERVER + "/ws/uploadFile.htm";
            HttpPost post = new HttpPost(url);
            FileBody fileBody = new FileBody(file);
            long totalSize = fileBody.getContentLength();
            // Size is logged in whole kilobytes: 2048000 bytes is logged as 2000 kb.
            LogUtil.log("livecom_upload", file + " - " + totalSize / 1024 + " kb");

            MultipartEntity entity = new MyMultipartEntity(new MyMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                }
            });

            entity.addPart("form_name", new StringBody("form"));
            entity.addPart("mode", new StringBody("json"));
            entity.addPart("dir", new StringBody("arquivos"));
            entity.addPart("user_id", new StringBody(getUserIdString()));
            entity.addPart("fileField", fileBody);
            post.setEntity(entity);

            long time = System.currentTimeMillis();
            LogUtil.log("livecom_upload", "> upload");
            HttpResponse response = client.execute(post);

            int statusCode = response.getStatusLine().getStatusCode();
            LogUtil.log("livecom_upload", "> upload ok, statusCode: " + statusCode);

            // Elapsed time is truncated to whole seconds, so 2500 ms is logged as 2 seg.
            long time1 = System.currentTimeMillis() - time;
            LogUtil.log("livecom_upload", "> time: " + (time1 / 1000) + " seg");

            String json = EntityUtils.toString(response.getEntity());
            try {
                if (StringUtils.isNotEmpty(json)) {
                    JSONObject jObj = new JSONObject(json);
                    JSONObject jsonFile = jObj.getJSONObject("file");
                    idFoto = jsonFile.getString("id");

                    // When asked to, it also stores the new photo URLs on the cached user and
                    // saves it back with setUserLogado, so the rest of the app sees the new
                    // profile picture.
                    if (updateFotoUser) {
                        User user = LivecomApplication.getInstance().getUser_2();
                        user.urlFotoUsuarioThumb = jsonFile.optString("urlThumb");
                        user.urlFotoUsuario = jsonFile.optString("url");

                        // Atualiza o usuario logado
                        LivecomApplication.getInstance().setUserLogado(user);
                    }

                    return idFoto;
                }
            } catch (Exception e) {
                LogUtil.logError(e.getMessage(), e);
                throw new DomainException("Ocorreu um erro ao fazer o upload");
            }
        } catch (ClientProtocolException e) {
            LogUtil.logError(e.getMessage(), e);
        } catch (IOException e) {
            LogUtil.logError(e.getMessage(), e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    /**
     * Tells the server to use an uploaded file as the logged user's profile photo. The result is
     * true only when the response body contains "Upload ok". A missing body or any exception
     * thrown inside the try gives false. The logged user is read before the try.
     */
    public static boolean atualizaFotoPerfilUsuario(String idFoto){
        User userlogado = LivecomApplication.getInstance().getUser_2();

        String UPLOAD_URL = URL_SERVER+"/rest/usuario/uploadImagem?fotoId="+idFoto+"&usuarioId="+ userlogado.getId()+"&tipo=fotoProfile";

        boolean foiEnviado = false;
        HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(UPLOAD_URL);

            HttpResponse response = httpclient.execute(httpPost);
            InputStream inputStream = response.getEntity().getContent();

            if (inputStream == null){
                foiEnviado = false;
            }else{
                if (IOUtils.toString(inputStream).contains("Upload ok")) {
                    foiEnviado = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            foiEnviado = false;
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return foiEnviado;
    }

    /**
     * Creates a group conversation on the server with the chosen members and an optional photo
     * file id. The method is synchronized on the class. With FAKE_ON set, with no network or with
     * no logged user, no request is sent and an empty Conversa comes back without any error. A
     * reply whose parsed conversa id is null or 0 throws DomainException.
     */
    public static synchronized Conversa setNovoGrupoMensagem(Context context, String nomeGrupo, List<User> listaUsuariosGrupo, String fotoGrupoId) throws Exception{
        String json = null;
        User user = LivecomApplication.getInstance().getUser_2();
        Conversa conversa = new Conversa();

        if (!LivecomService.FAKE_ON) {
            if (NetworkUtils.isNetworkAvailable(context) && user != null) {
                HttpHelper http = LivecomService.getHttpHelper();
                Map<String, String> params = getHttpParams();

                params.put("user", String.valueOf(user.getId()));
                params.put("nome", nomeGrupo);
                params.put("usuario_ids", geraStringListaGruposIds(listaUsuariosGrupo));
                if (fotoGrupoId != null) params.put("arquivo_id", fotoGrupoId);

                http.doPost(URL_SERVER + "/ws/novoGrupoMensagem.htm", params);

                json = http.getString();

            } else {
                LogUtil.log("Erro: sem conex\u00e3o");
            }
        }

        if (StringUtils.isNotEmpty(json)) {

            JSONObject jObj = new JSONObject(json);

            JSONObject jsonConversa = jObj.optJSONObject("conversa");
            conversa.parseJson(context, jObj, jsonConversa);

            if (conversa.id == null || conversa.id == 0) {
                throw new DomainException(context.getString(R.string.erro_dados_conversa));
            }
        }
        return conversa;
    }

    /**
     * Joins member ids with commas: ids 3, 7 and 9 give "3,7,9". It returns null when the list is
     * empty or its first entry is null.
     */
    private static String geraStringListaGruposIds(List<User> listaUsuariosGrupo) {
        String stringListaGruposIds;
        if (listaUsuariosGrupo.size() > 0 && listaUsuariosGrupo.get(0) != null) {
            stringListaGruposIds = listaUsuariosGrupo.get(0).id.toString();
            for (int i = 1; i < listaUsuariosGrupo.size(); i++)
                stringListaGruposIds += "," + listaUsuariosGrupo.get(i).id;
        } else {
            stringListaGruposIds = null;
        }
        return stringListaGruposIds;
    }

    /**
     * Reports a push notification's status to the server along with this device's push
     * registration id, using 60 s timeouts. The reply is only logged, and any error reaches the
     * caller.
     */
    public static synchronized void feedbackNotificacao(Context context, String pushId, String status) throws Exception{

        String regId = PushServer.getRegistrationId();
        HttpHelper http = new HttpHelper(context);
        http.setConnectTimeout(60 * 1000);
        http.setReadTimeout(60 * 1000);

        Map<String, String> params = getHttpParams();
        params.put("pushId", pushId);
        params.put("status", status);
        params.put("registration_id", regId);
        params.put("user_id", LivecomService.getUserIdString());

        HttpHelper.log("recebeuPush-params: pushId=" + pushId + ", status=" + status);
        http.doPost(URL_SERVER + "/ws/recebeuPush.htm", params);

        String json = http.getString();
        LogUtil.log(json);

    }

    /**
     * Checks connectivity against a fixed external address, with 5000 ms timeouts. It returns true
     * or throws the same "server did not respond" DomainException; it never returns false.
     */
    public static boolean ping(Context context) throws DomainException {
        LogUtil.log("ping");
        HttpHelper helper = new HttpHelper();
        try {
            boolean ok = helper.ping("http://checkip.amazonaws.com/", 5000, 5000, true, "UTF-8");
            LogUtil.log("ping: " + ok);
            if (!ok) {
                throw new DomainException(context.getString(R.string.servidor_nao_respodeu_verifique_conexao));
            }
            return ok;
        } catch (SocketTimeoutException e) {
            LogUtil.logError(e.getMessage(), e);
            throw new DomainException(context.getString(R.string.servidor_nao_respodeu_verifique_conexao));
        } catch (IOException e) {
            LogUtil.logError(e.getMessage(), e);
            throw new DomainException(context.getString(R.string.servidor_nao_respodeu_verifique_conexao));
        }
    }

    /**
     * Prefers the cached user and falls back to the login stored in preferences.
     */
    public static String getUserLogin() {
        User user = LivecomApplication.getInstance().getUser_2();
        if (user != null)
            return user.login;
        String login = User.getLoginPrefs();
        return login;
    }

    /**
     * Same fallback as getUserLogin; the result can be null when neither source has an id.
     */
    public static Long getUserId() {
        User user = LivecomApplication.getInstance().getUser_2();
        if (user != null)
            return user.getId();
        Long userId = User.getUserIdPrefs();
        return userId;
    }

    public static String getUserToken() {
        User user = LivecomApplication.getInstance().getUser_2();
        if (user != null) {
            return user.wstoken;
        }
        return "";
    }

    /**
     * Maps both null and 0 to "", so 42 gives "42" and 0 gives "".
     */
    public static String getUserIdString() {
        Long userId = getUserId();

        if (userId != null && userId == 0) {
            return "";
        }

        return userId != null ? String.valueOf(userId) : "";
    }

    /**
     * An instance method, unlike the rest of this class. Only YouTube and Vimeo URLs count as
     * having a thumbnail.
     */
    public boolean videoHasThumb(String urlVideo) {
        if (VideoUtil.isYoutubeVideo(urlVideo)) {
            return true;
        }
        if (VideoUtil.isVimeoVideo(urlVideo)) {
            return true;
        }

        return false;
    }

    static void log(String json) {
        LogUtil.log(TAG, json);
    }

    /**
     * Loads the job roles for the logged user with a GET to funcao/combo/{userId} and turns each
     * element of the JSON array into a Cargos. Being offline, having no user or getting an empty
     * reply all end in the same DomainException.
     */
    public static List<Cargos> getCargos(LivecomActivity context) throws IOException, JSONException, DomainException {
        boolean internetOk = NetworkUtils.isNetworkAvailable(context);
        User user = LivecomApplication.getInstance().getUser_2();
        List<Cargos> lista = new ArrayList<>();

        String json = null;
        if (internetOk && user != null) {
            HttpHelper http = LivecomService.getHttpHelper();
            http.setAddDefaultHttpParams(false);
            String URL = String.format(URL_SERVER+"/rest/v1/funcao/combo/%s", user.id.toString());
            http.doGet(URL);

            json = http.getString();
        } else {
            log("Erro: sem conex\u00e3o");
        }
        if (StringUtils.isNotEmpty(json)) {

            JSONArray jsonArray = new JSONArray(json);
            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Cargos cargo = new Cargos();
                cargo.setJsonObject(jsonObject);
                lista.add(cargo);

            }
        } else {
            throw new DomainException("Erro: URL sem retorno");
        }

        return lista;
    }

    public static boolean isNetworkAvailable(){
        return AndroidUtils.isNetworkAvailable();
    }

    /**
     * Adds the shared params into the caller's own map, so the map is changed, and a key the
     * caller already set that getHttpParams also sets is overwritten. It returns the raw reply
     * text.
     */
    public static String post(String pathWs, Map<String, String> params) throws DomainException, IOException {
        HttpHelper http = getHttpHelper();

        params.putAll(getHttpParams());

        http.doPost(URL_SERVER + pathWs, params);
        String json = http.getString();

        return json;
    }

    /**
     * Sends the same request as post, but parses the reply with JSONResponse.create.
     */
    public static JSONResponse postCompat(String pathWs, Map<String, String> params) throws IOException, DomainException, JSONException {
        HttpHelper http = getHttpHelper();

        params.putAll(getHttpParams());

        http.doPost(URL_SERVER + pathWs, params);
        String json = http.getString();

        JSONResponse response = JSONResponse.create(json);

        return response;
    }

    /**
     * A GET without the shared form params: only the path is appended to URL_SERVER.
     */
    public static JSONResponse get(String pathWs) throws DomainException, IOException, JSONException {
        HttpHelper http = getHttpHelper();

        http.doGet(URL_SERVER + pathWs);
        String json = http.getString();

        JSONResponse response = JSONResponse.create(json);

        return response;
    }

    public static JSONResponse get(String pathWs, boolean checkStatus) throws DomainException, IOException, JSONException {
        HttpHelper http = getHttpHelper();

        http.doGet(URL_SERVER + pathWs);
        String json = http.getString();

        // checkStatus is handed on to JSONResponse.create.
        JSONResponse response = JSONResponse.create(json, checkStatus);

        return response;
    }

    /**
     * Builds the labels for a user action dialog in a fixed order: chat, then wall, then profile.
     * Chat and wall are each shown only when user.isParamentroOn is true for their flag, with true
     * passed as the second argument. Profile is always added, so a null user gives just the
     * profile label.
     */
    public static String[] getOpcoesDialogUser(Context context, User user) {
        String perfil = context.getString(R.string.abrir_perfil);
        String chat = context.getString(R.string.abrir_chat);
        String mural = context.getString(R.string.ver_mural);

        List<String> opcoesList = new ArrayList<>();

        boolean muralOn = false;
        boolean chatOn = false;

        if(user != null && user.isParamentroOn("app.mural.on", true)) {
            muralOn = true;
        }

        if(user != null && user.isParamentroOn("app.chat.on", true)) {
            chatOn = true;
        }

        if (chatOn)
            opcoesList.add(chat);
        if (muralOn)
            opcoesList.add(mural);
        opcoesList.add(perfil);

        String[] arrayOpcoes = new String[opcoesList.size()];
        arrayOpcoes = opcoesList.toArray(arrayOpcoes);

        return arrayOpcoes;
    }
}
