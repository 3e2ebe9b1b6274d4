/*
 * Gathers the string keys, text labels, numeric type codes and request and result codes shared
 * across the app as public static final fields, with no behaviour of its own. The int, long and
 * String fields are initialised with literals, so they are compile-time constants: Java copies
 * their values into each class that reads them, and changing a value here needs every such reader
 * recompiled too.
 */
package br.lanvevo.livecom.utils;

public class Constantes {

    public static final String MENSAGENS = "mensagens";

    public static final String SCROLL_DOWN = "SCROLL DOWN";

    public static final String DRAWER_ITEM_GRAFICOS = "Gráfico Transação";

    /**
     * Highlight type codes run from 0 to 3 as long values. DESTAQUE_TIPO_NONE is 0, which is also
     * the value a long field holds before it is assigned.
     */
    public static final long DESTAQUE_TIPO_NONE = 0;
    public static final long DESTAQUE_TIPO_VIDEO = 1;
    public static final long DESTAQUE_TIPO_IMAGEM = 2;
    public static final long DESTAQUE_TIPO_LINK = 3;

    public static final String INTENT_TIPO = "tipo";
    public static final String INTENT_ACAO = "Acao";

    public static final String PROFILE_TIPO_FONE = "FONE";
    public static final String PROFILE_TIPO_LINHA = "LINHA";
    public static final String PROFILE_TIPO_LADO = "LADO";

    public static final String RECENT_USERS = "USUARIOS_RECENTES";
    public static final String RECENT_GRUPOS = "GRUPOS_RECENTES";

    /**
     * Request codes are all distinct: 2, plus every number from 101 to 119, though not in
     * declaration order (116 sits before 114 and 115). A new code must not reuse any of these, and
     * 120 is the next free value in the run.
     */
    public static final int REQUEST_CODE_SELECT_USER = 2;
    public static final int REQUEST_CODE_POST_DETALHE_ACTIVITY = 101;
    public static final int REQUEST_CODE_POST_DETALHE_FRAGMENT = 117;
    public static final int REQUEST_CODE_GALERIA_IMAGENS = 102;
    public static final int REQUEST_CODE_SELECIONA_EXTRA_ACTIVITY = 103;
    public static final int REQUEST_CODE_TIRAR_FOTO = 104;
    public static final int REQUEST_CODE_TIRAR_VIDEO = 118;
    public static final int REQUEST_CODE_ESCREVER_MENSAGEM_ACTIVITY = 105;
    public static final int REQUEST_CODE_CONVERSA_DETALHE_ACTIVITY = 106;
    public static final int REQUEST_CODE_CONVERSA_DETALHE_ACTIVITY_ESCREVER = 107;
    public static final int REQUEST_CODE_ATENDIMENTO_DETALHE_ACTIVITY_ESCREVER = 108;
    public static final int REQUEST_CODE_USER_DETALHE_ACTIVITY = 109;
    public static final int REQUEST_CODE_NOVO_POST_ACTIVITY = 110;
    public static final int REQUEST_CODE_EDITAR_COMENTARIO_ACTIVITY = 111;
    public static final int REQUEST_CODE_CONVERSA_DETALHE_FRAGMENT = 112;
    public static final int REQUEST_CODE_USERS_FRAGMENT = 113;
    public static final int REQUEST_CODE_NOVO_GRUPO = 116;
    public static final int REQUEST_CODE_EDIT_GRUPO = 114;
    public static final int REQUEST_CODE_EDIT_GRUPO_ADD_USER = 115;
    public static final int REQUEST_CODE_SELECIONA_TAGS = 119;

    /**
     * Result codes 202 to 205 are all positive, so none equals the platform's Activity.RESULT_OK
     * (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_VOLTA_PRA_FAVORITOS = 202;
    public static final int RESULT_CODE_VOLTA_PRA_LISTA_CONVERSAS = 203;
    public static final int RESULT_CODE_CONVERSA_CRIADA = 204;
    public static final int RESULT_CODE_SAIU_DO_GRUPO_CHAT = 205;

    public static final String FILE_PARA_FOTO_CAMERA = "File para foto Camera";
    public static final String IS_CHECKBOX = "IS_CHECKBOX";
    public static final String IS_PICKER = "IS_PICKER";

    //Prefs NOTIFICACAO
    public static final String NOTIFICACOES_LER_TODAS_AS_MENSAGENS = "1";
    public static final String NOTIFICACOES_LER_UMA_MENSAGEM = "1";
    public static final String NOTIFICACOES_LER_RESULT_OK = "OK";
    /**
     * Read as a java.text date pattern, this gives twelve digits with no separators: four for the
     * year, then two each for month, day, hour of day on the 24-hour clock (HH) and minute.
     */
    public static final String FORMATO_DATA_HORA_NOTIFICACAO = "yyyyMMddHHmm";
    /**
     * These are the ISO 639 language code and the ISO 3166 country code; together they name
     * Portuguese as used in Brazil.
     */
    public static final String IDIOMA_NOTIFICACAO = "pt";
    public static final String PAIS_NOTIFICACAO = "BR";

    /**
     * NOTIFICACAO, SOM_DE_NOTIFICACAO and VIBRACAO end in an underscore, leaving room for a
     * suffix. NOTIFICACAO plus "POST" or "GRUPO" gives exactly the text of the next two fields, so
     * a key built from the prefix with those suffixes shares their value.
     */
    public static final String NOTIFICACAO = "NOTIFICACAO_";
    public static final String NOTIFICACAO_POST = "NOTIFICACAO_POST";
    public static final String NOTIFICACAO_GRUPO = "NOTIFICACAO_GRUPO";
    public static final String SOM_DE_NOTIFICACAO = "SOM_DE_NOTIFICACAO_";
    public static final String VIBRACAO = "VIBRACAO_";
    public static final String LAST_NOTIFICATION_ID = "lastNotificationId";
    public static final String NOTIFICACOES_LIST_TYPE = "NOTIFICACOES_LIST_TYPE";
    public static final String NOVO_POST = "NOVO_POST";
    public static final String SHOW_KEYBOARD = "SHOW_KEYBOARD";

    /**
     * Type values are case-sensitive, and NOTIFICATION_TYPE_NEW_POST is the camel-case "newPost",
     * so comparisons must match that exact spelling.
     */
    public static final String NOTIFICATION_TYPE_COMENTARIO = "comentario";
    public static final String NOTIFICATION_TYPE_LIKE = "like";
    public static final String NOTIFICATION_TYPE_MENSAGEM = "mensagem";
    public static final String NOTIFICATION_TYPE_FAVORITO = "favorito";
    public static final String NOTIFICATION_TYPE_NEW_POST = "newPost";

    public static final String STATUS_POST_AGENDADO = "agendado";
    public static final String SERVICO_DE_EMAIL = "Escolha um serviço de EMAIL";

    public static final String BUSCA_POR_GRUPO = "buscaPorGrupo";
    public static final String BUSCA_POR_GRUPO_MURAL = "buscaPorGrupoMural";
    public static final String BUSCA_POR_CATEGORIA = "buscaPorCategoria";

    public static final String NOTIFICATION_REFRESH_POST_DETALHE = "notificationRefreshPostDetalhe";
    public static final String NOTIFICATION_SHOW_BARRA_COMENTARIO = "notificationShowBarraComentario";
    public static final String NOTIFICATION_SHOW_BARRA_EDITAR_COMENTARIO = "notificationShowBarraEditarComentario";
    public static final String NOTIFICATION_LER_MENSAGEM = "notificationLerMensagem";
    public static final String IS_LISTA_FAVORITOS = "IS_LISTA_FAVORITOS";
    public static final String IS_ESCREVER_MENSAGEM = "IS_ESCREVER_MENSAGEM";
    public static final String IS_ESCREVER_MENSAGEM_ATENDIMENTO = "IS_ESCREVER_MENSAGEM_ATENDIMENTO";
    public static final String IS_ATENDIMENTO = "IS_ATENDIMENTO";
    public static final String REDIRECIONA_IMAGEM = "redirecionaImagem";

    /**
     * Filter values are distinct lower-case singular words.
     */
    public static final String IMAGEM_FILTRO_CHECKBOX = "imagem";
    public static final String VIDEO_FILTRO_CHECKBOX = "video";
    public static final String DOCUMENTOS_FILTRO_CHECKBOX = "documento";

    //LogError - Gravação dos Logs:
    public static final String LOGERROR_LIVECOM = "LivecomLogError: ";
    public static final String LOGERROR_JSON_MISSING = "Não retornou o json";
    /**
     * It ends in a colon and a space, so appended text reads as "label: name".
     */
    public static final String LOGERROR_JSON_OBJ_MISSING = "O seguinte JSON Object não foi encontrado: ";

    public static final String LOGERROR_CONVERSA_NULA = "Retornou Conversa Nula";
    public static final String LOGERROR_CONVERSA_SEM_MENSAGEM = "Retornou Conversa sem Mensagem";
    /**
     * -1 lies below zero, outside any zero-based page number.
     */
    public static final int SEM_PAGINACAO = -1;
    public static final String TITULO_MURAL_TOOLBAR = "TITULO_MURAL_STRING";
    public static final String FROM_CATEGORIAS_BTN = "FROM_CATEGORIAS_BTN";
    public static final String FROM_MEUS_DADOS= "FROM_MEUS_DADOS";
    public static final String FROM_TAGS_BTN = "FROM_TAGS_BTN";
    public static final String FILE_LIVECOM = "fileLivecom";
    public static final String LISTA_ARQUIVOS = "ListaArquivos";
    public static final String PRIORITARIOS = "prioritarios";
    public static final String TASKS = "tasks";
    public static final String RASCUNHOS = "rascunhos";

    public static final String PROPRIETARIO_DO_ARQUIVO_TODOS = "todos";
    public static final String PROPRIETARIO_DO_ARQUIVO_MEUS_ARQUIVOS = "meusArquivos";

    //EditarGrupo
    public static final String IS_EDICAO = "IS_EDICAO";
    public static final String NOME_NOVO_GRUPO = "NOME_NOVO_GRUPO";
    public static final String FOTO_GRUPO = "FOTO_GRUPO";
    public static final String FOTO_GRUPO_FILE = "FOTO_GRUPO_FILE";
    /**
     * These key values differ from their field names (IS_FROM_USER holds "buscaPorUser"), so
     * matching must use the string value.
     */
    public static final String IS_FROM_USER = "buscaPorUser";
    public static final String IS_FROM_USER_NAME = "buscaPorUserNome";
    public static final String IS_EDIT_GRUPO = "is_edit_grupo";
    /**
     * Five rows per page, so with zero-based positions the comment at position 12 falls on page 2
     * (12 / 5).
     */
    public static final int MAX_ROWS_COMENTARIOS_POR_PAGINA = 5;

    public static final String FROM_GRUPOS_BTN = "FROM_GRUPOS_BTN";

    public static final String INCIDENTES_STRING = "Incidentes";
}
