/*
 * Models one chat message, filled either from a server JSON object by parseJson or from stored
 * fields by setValues, saved through the Entity base together with its attachments, cards and
 * buttons, and reloaded in bulk by fill. The integer fields lida, entregue and msgAdmin are turned
 * into the boolean checkmark and admin flags, and friendOnline is chosen by comparing fromId with
 * the logged-in user held by the application instance. Child rows point back through idMensagem,
 * so the message id must be known before they are saved. save and saveAll set the hasArquivos,
 * hasCards and hasBotoes flags that fill later reads to decide which child tables to query. equals
 * and hashCode key first on the app-side identifier and then on id.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Badges;
import br.lanvevo.livecom.domain.NotificationChatList;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mensagem extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	@Ignore
	public boolean selected;

	@Ignore
	public boolean isHeader;

	@Ignore
	public boolean animMessageReceived;

	public Long conversaId;
	public String titulo;
	public String msg;
	@Ignore
	public List<Arquivo> arquivos = new ArrayList<Arquivo>();
	public boolean hasArquivos;
	public Long fromId;
	public String fromNome;

	/**
	 * Gson reads and writes this field under the key "from", the same key parseJson reads.
	 */
	@SerializedName("from")
	public String fromLogin;
	public String fromUrlFotoThumb;
	public String fromUrlFoto;

	public Long toId;
	public String toNome;
	@SerializedName("to")
	public String toLogin;
	public String toUrlFotoThumb;
	public String toUrlFoto;

	@Ignore
	private boolean fromChatOn;
	@Ignore
	private boolean toChatOn;

	/**
	 * Online state of the other party, taken from toChatOn when the logged-in user sent the
	 * message and from fromChatOn otherwise.
	 */
	public boolean friendOnline;

	@Ignore
	private long entregue;
	@Ignore
	private long lida;
	@Ignore
	private int msgAdmin;
	public boolean isMsgAdmin;

	public Long id;
	public long data;

	@Ignore
	public int progress;

	@Ignore
	public boolean isAdmin;

	/**
	 * Raw JSON text kept only by parseJson for getJson; being transient, Java serialization and
	 * Gson both leave it out.
	 */
	private transient String json;

	public boolean status_check_1_cinza;
	public boolean status_check_2_cinza;
	public boolean status_check_2_azul;

	public int wasSend;

	public Mensagem() {
		super();
	}

	/**
	 * Makes a message with only isHeader set; every other field keeps its default.
	 */
	public Mensagem(boolean isHeader) {
		this.isHeader = isHeader;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Every field is read with opt*, so a missing key gives 0, "" or false instead of throwing; a
	 * missing id becomes 0, which isLocal treats as unsaved. Attachments, cards and buttons are
	 * appended to the existing lists, so parsing twice into one object duplicates them.
	 */
	public void parseJson(JSONObject json) throws JSONException {
		if (json == null)
			return;

		this.json = json.toString();

		id = json.optLong("id");
		conversaId = json.optLong("conversaId");
		titulo = json.optString("titulo");
		msg = json.optString("msg");

		fromId = json.optLong("fromId");
		fromLogin = json.optString("from");
		fromNome = json.optString("fromNome");
		fromUrlFoto = json.optString("fromUrlFoto");
		fromUrlFotoThumb = json.optString("fromUrlFotoThumb");

		toId = json.optLong("toId");
		toLogin = json.optString("to");
		toNome = json.optString("toNome");
		toUrlFoto = json.optString("toUrlFoto");
		toUrlFotoThumb = json.optString("toUrlFotoThumb");

		fromChatOn = json.optBoolean("fromChatOn", false);
		toChatOn = json.optBoolean("toChatOn", false);

		// If no user is logged in, isFrom(null) is false and friendOnline falls back to
		// fromChatOn.
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (isFrom(userLogado)) {
			friendOnline = toChatOn;
		} else {
			friendOnline = fromChatOn;
		}

		int optInt = json.optInt("msgAdmin");

		isMsgAdmin = 1 == optInt;

		// The -1 default marks "no group": the group name, photo and user count are read only when
		// the key exists. A grupoId of 0 in the JSON is kept as 0, which isGrupo also treats as no
		// group.
		grupoId = json.optLong("grupoId", -1);
		if (grupoId != -1) {
			nomeGrupo = json.optString("nomeGrupo");

			JSONObject fotoGrupo = json.optJSONObject("fotoGrupo");
			if (fotoGrupo != null) {
				fotoGrupoUrlThumb = fotoGrupo.optString("urlThumb");
				fotoGrupoUrl = fotoGrupo.optString("url");
			}

			grupoQtdeUsers = json.optInt("grupoQtdeUsers");
		}

		JSONArray arquivos = json.optJSONArray("arquivos");
		if (arquivos != null && arquivos.length() > 0) {
			for (int i = 0; i < arquivos.length(); i++) {
				JSONObject jsonArquivo = arquivos.optJSONObject(i);
				if (jsonArquivo != null) {
					Arquivo a = new Arquivo();
					a.setJsonObject(jsonArquivo);
					this.arquivos.add(a);
				}

			}
		}

		// Badge
		JSONObject b = json.optJSONObject("badge");
		if (b != null) {
			badges = b.optInt("mensagens");
		}

		// Se eu recebi
		// entregue=1 - aparece doi risquinho cinsa, leu
		// lida=1 - Leu, then entregue=0;

		// se eu enviei
		// entregue = 0 - Enviando 1 risquinho
		// entregue = 1 - Depois de entregue aparece doi risquinho cinza
		// lida=1 - Leu (Then entregue=0) doi risquinho azul

		// se msg nao tem id - enviando 1 risquinho

		status_check_1_cinza = true;
		// lida=1 gives the blue double check and entregue=1 the gray double check;
		// status_check_1_cinza is forced true just above, so isRelogio is false for any parsed
		// message.
		status_check_2_azul = 1 == json.optLong("lida");
		status_check_2_cinza = 1 == json.optLong("entregue");

		progress = 0;

		data = json.optLong("data");

		JSONObject loc = json.optJSONObject("location");
		if (loc != null) {
			// optDouble yields NaN for a missing key, and NaN is not equal to 0, so isMapa would
			// count it as a location.
			double latitude = loc.optDouble("lat");
			double longitude = loc.optDouble("lng");

			this.latitude = latitude;
			this.longitude = longitude;
		}

		JSONObject cardObject = json.optJSONObject("card");

		if (cardObject != null) {
			Card card = new Card();
			card.parseJson(cardObject);
			this.card = card;
		}

		JSONArray cardsArray = json.optJSONArray("cards");

		if (cardsArray != null) {
			for (int j = 0; j < cardsArray.length(); j++) {
				// getJSONObject throws JSONException for an element that is not an object, unlike
				// the optJSONObject used for attachments.
				JSONObject jsonCards = cardsArray.getJSONObject(j);

				Card card = new Card();
				card.parseJson(jsonCards);
				cards.add(card);
			}
		}

		JSONArray buttonsArray = json.optJSONArray("buttons");

		if (buttonsArray != null) {
			for (int x = 0; x < buttonsArray.length(); x++) {

				JSONObject jsonButton = buttonsArray.getJSONObject(x);
				ChatButtons cardButton = new ChatButtons();
				cardButton.parseBotao(jsonButton);
				this.botoes.add(cardButton);
			}

		}

	}

	/**
	 * Prefers the count parsed from JSON or copied by setValues, then the badge object, and
	 * returns 0 when neither is present.
	 */
	public long getBadge() {
		if (badges > 0) {
			return badges;
		}
		return badge != null ? badge.mensagens : 0;
	}

	/**
	 * Rebuilds the derived state after loading from storage: 0/1 integers become booleans, each
	 * attachment's nome is copied from file (the image and video counters read nome), and a stored
	 * grupoId of 0 becomes -1.
	 */
	public void setValues() {
		status_check_2_azul = 1 == lida;
		status_check_2_cinza = 1 == entregue;
		isMsgAdmin = 1 == msgAdmin;

		if (ListUtils.isNotEmpty(arquivos)) {
			for (Arquivo a : arquivos) {
				a.nome = a.file;
			}
		}
		grupoId = grupoId == 0 ? -1 : grupoId;

		if (grupoId != -1 && fotoGrupo != null) {
			fotoGrupoUrlThumb = fotoGrupo.urlThumb;
			fotoGrupoUrl = fotoGrupo.url;
		}

		if (badge != null) {
			badges = badge.mensagens;
		}

		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (isFrom(userLogado)) {
			friendOnline = toChatOn;
		} else {
			friendOnline = fromChatOn;
		}

		status_check_1_cinza = true;
		progress = 0;

	}

	/**
	 * Counts the attachments whose nome ImageUtil accepts as an image; indimg1 and indimg2 only
	 * track the first two matching indices.
	 */
	public long getNumeroDeImagens() {
		long i = 0;

		int indimg1 = -1;
		int indimg2 = -1;

		if (ListUtils.isNotEmpty(arquivos)) {
			for (int j = 0; j < arquivos.size(); j++) {
				Arquivo a = arquivos.get(j);
				String file = a.nome;
				if (ImageUtil.isImage(file)) {
					i++;
					if (indimg1 < 0) {
						indimg1 = j;
					} else if (indimg2 < 0) {
						indimg2 = j;
					}
				}
			}
		}

		return i;
	}

	/**
	 * Same scan as getNumeroDeImagens, but counts the names ImageUtil accepts as video.
	 */
	public long getNumeroDeVideos() {
		long i = 0;

		int indimg1 = -1;
		int indimg2 = -1;

		if (ListUtils.isNotEmpty(arquivos)) {
			for (int j = 0; j < arquivos.size(); j++) {
				Arquivo a = arquivos.get(j);
				String file = a.nome;
				if (ImageUtil.isVideo(file)) {
					i++;
					if (indimg1 < 0) {
						indimg1 = j;
					} else if (indimg2 < 0) {
						indimg2 = j;
					}
				}
			}
		}

		return i;
	}

	public String getJson() {
		return json;
	}

	public boolean hasArquivo() {
		return ListUtils.isNotEmpty(arquivos);
	}
	
	public boolean hasCards() {
		return getCard() != null;
	}
	
	/**
	 * A non-empty cards list wins over the single card field, so hasCards is true when either one
	 * is set.
	 */
	public Card getCard() {
		return ListUtils.isNotEmpty(cards) ? cards.get(0) : card;
	}
	
	public boolean hasBotoes() {
		return ListUtils.isNotEmpty(botoes);
	}

	public Arquivo getArquivo() {
		if (hasArquivo()) {
			return arquivos.get(0);
		}
		return null;
	}

	public String getArquivoUrl() {
		Arquivo a = getArquivo();
		if (a != null) {
			return a.url;
		}

		return null;
	}

	public boolean isArquivoAudio() {
		Arquivo a = getArquivo();
		if (a != null) {
			return a.isArquivoAudio();
		}
		return false;
	}

	public boolean isArquivoVideo() {
		Arquivo a = getArquivo();
		if (a != null) {
			return a.isArquivoVideo();
		}
		return false;
	}

	public boolean isArquivoFoto() {
		Arquivo a = getArquivo();
		if (a != null) {
			return a.isImage();
		}
		return false;
	}

	public boolean isFrom(User user) {
		if (user == null) {
			return false;
		}
		boolean from = isFrom(user.id);
		return from;
	}

	/**
	 * Compares primitive values, so two distinct Long objects with equal values match; a null on
	 * either side gives false.
	 */
	public boolean isFrom(Long userId) {
		if (userId == null || fromId == null) {
			return false;
		}
		return fromId.longValue() == userId.longValue();
	}

	public boolean isTo(User user) {
		if (user == null)
			return false;
		boolean to = isTo(user.id);
		return to;
	}

	public boolean isTo(Long userId) {
		if (userId == null || toId == null)
			return false;
		return toId.longValue() == userId.longValue();
	}

	/**
	 * Both the -1 default and a raw 0 fail this test.
	 */
	public boolean isGrupo() {
		return grupoId > 0;
	}

	/**
	 * Returns the other party's photo, the sender's when the logged-in user is the recipient, and
	 * prefers the full URL over the thumbnail when it is not empty. fromId and the user's id must
	 * be non-null, or unboxing throws.
	 */
	public String getUrlFotoAmigo() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (userLogado == null) {
			return "";
		}
		String toUrlFoto = StringUtils.isEmpty(this.toUrlFoto) ? this.toUrlFotoThumb : this.toUrlFoto;
		String fromUrlFoto = StringUtils.isEmpty(this.fromUrlFoto) ? this.fromUrlFotoThumb : this.fromUrlFoto;
		String url = userLogado.id.longValue() == fromId.longValue() ? toUrlFoto : fromUrlFoto;
		return url;
	}

	public String getNomeAmigo() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (userLogado == null) {
			return "";
		}

		String nome = userLogado.id.longValue() == fromId.longValue() ? toNome : fromNome;
		return nome;
	}

	/**
	 * Unboxes fromId and toId, so the chosen one must be non-null; returns 0 only when no user is
	 * logged in.
	 */
	public long getIdAmigo() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (userLogado == null) {
			return 0;
		}

		long id = userLogado.id.longValue() == fromId.longValue() ? toId : fromId;
		return id;
	}

	/**
	 * A message with either coordinate exactly 0 is not treated as a map.
	 */
	public boolean isMapa() {
		return latitude != 0 && longitude != 0;
	}

	/**
	 * True only while the message is neither delivered nor read, whatever value
	 * status_check_1_cinza holds.
	 */
	public boolean isStatusCheck1Cinza() {
		return !status_check_2_cinza && !status_check_2_azul;
	}

	public String getDataChat() {
		return ChatUtils.getDataChat(data);
	}

	public static final String KEY = Mensagem.class.getSimpleName();

	/**
	 * Unread message count copied from the badge, read first by getBadge.
	 */
	private long badges;

	@Ignore
	public FotoGrupo fotoGrupo;
	public String fotoGrupoUrl;
	public String fotoGrupoUrlThumb;

	public String nomeGrupo;
	public long grupoId;
	public int grupoQtdeUsers;

	/**
	 * Loads the child rows for messages read from storage; each helper queries only the messages
	 * whose has* flag is set and matches children by idMensagem against msg.id, so those ids must
	 * be non-null.
	 */
	public static void fill(List<Mensagem> msgs) {
		if (ListUtils.isEmpty(msgs))
			return;

		addArquivos(msgs);
		addCards(msgs);
		addButtons(msgs);
	}

	/**
	 * One IN query covers every flagged message, and a nested loop then attaches each file to its
	 * message; results are appended, so running it twice on the same objects duplicates
	 * attachments.
	 */
	public static void addArquivos(List<Mensagem> msgs) {
		List<Long> msgsIds = new ArrayList<Long>();
		for (Mensagem msg : msgs) {
			if (msg.hasArquivos) {
				msgsIds.add(msg.id);
			}
		}

		if (msgsIds.isEmpty())
			return;

		String ids = SqlUtils.getInIds(msgsIds);
		List<Arquivo> arquivosBDs = SqlUtils.findAll(Arquivo.class, "id_mensagem in " + ids);

		if (ListUtils.isNotEmpty(arquivosBDs) && ListUtils.isNotEmpty(msgs)) {
			for (Arquivo a : arquivosBDs) {
				for (Mensagem msg : msgs) {
					if (msg.id.equals(a.idMensagem)) {
						msg.arquivos.add(a);
					}
				}
			}
		}
	}
	
	/**
	 * Plain negation, so this is also true when no user is logged in.
	 */
	public boolean isRecebidaPorMim() {
		return !isEnviadaPorMim();
	}

	public boolean isEnviadaPorMim() {
		User userLogado = LivecomApplication.getInstance().getUser_2();
		if (userLogado != null) {
			boolean from = isFrom(userLogado);
			return from;
		}
		return false;
	}

	/** Salva no DB todas as mensagens/arquivos/cards */
	public static void saveAll(List<Mensagem> msgs) {
		// The has* flags are set before saving so that fill can reload the children later.
		// Children take msg.id as it stands, so ids must already be assigned; buttons of list
		// cards are saved through c.saveBotoes before the cards themselves, and the four batches
		// are saved in the order messages, files, cards, buttons.
		List<Card> cards = new ArrayList<Card>();
		List<Arquivo> allArquivos = new ArrayList<Arquivo>();
		List<ChatButtons> allBotoes = new ArrayList<ChatButtons>();
		for (Mensagem msg : msgs) {

			msg.hasArquivos = msg.hasArquivo();
			msg.hasCards = msg.hasCards();
			msg.hasBotoes = msg.hasBotoes();
			
			List<Arquivo> arquivos = msg.arquivos;
			if (ListUtils.isNotEmpty(arquivos)) {
				for (Arquivo a : arquivos) {
					a.idMensagem = msg.id;
					allArquivos.add(a);
				}
			}

			if (msg.card != null) {
				msg.card.idMensagem = msg.id;
				cards.add(msg.card);
			}

			if (ListUtils.isNotEmpty(msg.cards)) {
				for (Card c : msg.cards) {
					c.idMensagem = msg.id;
					cards.add(c);
					c.saveBotoes();
				}
			}

			if (ListUtils.isNotEmpty(msg.botoes)) {
				for (ChatButtons b : msg.botoes) {
					b.idMensagem = msg.id;
					allBotoes.add(b);
				}
			}
		}

		SqlUtils.saveInTx(msgs);
		SqlUtils.saveInTx(allArquivos);
		SqlUtils.saveInTx(cards);
		SqlUtils.saveInTx(allBotoes);
	}

	@Override
	public long save() {
		// Requires a logged-in user. With the bot parameter off, cards and buttons are neither
		// flagged nor saved, though attachments still are.
		boolean botOn = LivecomApplication.getInstance().getUser_2().isParamentroOn("app.chat.bot.on");
		if (hasArquivo())
			hasArquivos = true;
		// The flags are set before super.save so they are stored with the message row itself.
		if (botOn && (card != null || ListUtils.isNotEmpty(cards)))
			hasCards = true;
		if (botOn && hasBotoes())
			hasBotoes = true;

		long id = super.save();

		// Salva arquivos
		saveArquivos();

		// Salva cards
		if (botOn) {
			saveCards();
			saveButtons();
		}

		return id;
	}

	/**
	 * Links every attachment to getId() and saves them in one batch; an empty list is skipped.
	 */
	private void saveArquivos() {
		if (ListUtils.isEmpty(arquivos))
			return;

		hasArquivos = true;

		Long msgId = getId();
		List<Arquivo> list = new ArrayList<Arquivo>();
		for (Arquivo a : this.arquivos) {
			a.idMensagem = msgId;
			list.add(a);
		}

		SqlUtils.saveInTx(list);
	}

	/**
	 * The single card is saved alone, while each list card first saves its buttons and then all
	 * list cards are saved in one batch.
	 */
	private void saveCards() {
		Long msgId = getId();
		if(card != null) {
			hasCards = true;
			card.idMensagem = msgId;
			SqlUtils.saveInTx(card);
		}
		
		if (ListUtils.isNotEmpty(cards)) {

			hasCards = true;
			
			List<Card> list = new ArrayList<Card>();
			for (Card c : this.cards) {
				c.idMensagem = msgId;
				list.add(c);

				c.saveBotoes();
			}

			SqlUtils.saveInTx(list);
		}
		

	}


	public boolean isFromAmigo() {
		return !isEnviadaPorMim();
	}

	@Override
	public String toString() {
		return JSONUtils.toJSON(this);
	}

	/**
	 * Builds a new unsaved message carrying the text, location, group and attachments, with a
	 * fresh identifier from ChatUtils and the current user as sender; id, status flags, cards and
	 * buttons are not carried over.
	 */
	public Mensagem copy() {
		Mensagem mensagem = new Mensagem();
		mensagem.conversaId = conversaId;
		mensagem.titulo = titulo;
		mensagem.msg = msg;
		// This shares the source list, and it is replaced below by copies only when there are
		// attachments, so an empty list stays shared by both messages.
		mensagem.arquivos = arquivos;
		mensagem.grupoId = grupoId;
		mensagem.identifier = ChatUtils.getIdentifier();
		mensagem.latitude = latitude;
		mensagem.longitude = longitude;
		mensagem.fromId = User.getUserId();

		if (hasArquivo()) {
			mensagem.arquivos = new ArrayList<>();
			for (Arquivo arq : arquivos) {
				Arquivo newArq = new Arquivo();
				newArq.extensao = arq.extensao;
				newArq.file = arq.file;
				newArq.filePath = arq.filePath;
				newArq.foto = arq.foto;
				// Copied attachments point at the new app-side identifier, since the copy has no
				// id yet.
				newArq.idMensagem = mensagem.identifier;
				newArq.url = arq.url;
				newArq.tipo = arq.tipo;
				newArq.nome = arq.nome;
				newArq.urlThumb = arq.urlThumb;
				newArq.thumbs = arq.thumbs;

				mensagem.arquivos.add(newArq);
			}
		}

		return mensagem;
	}

	/**
	 * App-generated key; 0 means unset for equals and hashCode.
	 */
	public long identifier;
	@SerializedName("lat")
	public double latitude;
	@SerializedName("lng")
	public double longitude;

	public static final String MSG_ID_KEY = "mensagemId";

	/**
	 * Link cards are put in the single card field (if a message has several, the last one read
	 * wins) and all others go into cards; Card.addBotoes then loads the buttons of every card
	 * found.
	 */
	private static void addCards(List<Mensagem> msgs) {
		List<Long> msgsIds = new ArrayList<Long>();
		for (Mensagem msg : msgs) {
			if (msg.hasCards) {
				msgsIds.add(msg.id);
			}
		}

		if (msgsIds.isEmpty())
			return;

		String ids = SqlUtils.getInIds(msgsIds);
		List<Card> cardsDb = SqlUtils.findAll(Card.class, "id_mensagem in " + ids);

		if (ListUtils.isNotEmpty(msgs) && ListUtils.isNotEmpty(cardsDb)) {
			for (Card c : cardsDb) {
				for (Mensagem msg : msgs) {
					if (msg.id.equals(c.idMensagem)) {
						if(c.isLink()) {
							msg.card = c;
						} else {
							msg.cards.add(c);
						}
					}
				}
			}
		}
		
		Card.addBotoes(cardsDb);
	}

	/**
	 * Same IN-query-and-match pattern as addArquivos, for buttons.
	 */
	private static void addButtons(List<Mensagem> msgs) {
		List<Long> msgsIds = new ArrayList<Long>();
		for (Mensagem msg : msgs) {
			if (msg.hasBotoes) {
				msgsIds.add(msg.id);
			}
		}

		if (msgsIds.isEmpty())
			return;

		String ids = SqlUtils.getInIds(msgsIds);
		List<ChatButtons> buttonsList = SqlUtils.findAll(ChatButtons.class, "id_mensagem in " + ids);

		if (ListUtils.isNotEmpty(msgs) && ListUtils.isNotEmpty(buttonsList)) {
			for (ChatButtons c : buttonsList) {
				for (Mensagem msg : msgs) {
					if (msg.id.equals(c.idMensagem)) {
							msg.botoes.add(c);
					}
				}
			}
		}
		
	}

	@Ignore
	public Card card;
	@Ignore
	public List<Card> cards = new ArrayList<Card>();
	@Ignore
	public Badges badge;
	@Ignore
	public NotificationChatList notifications;

	public boolean hasCards;
	public boolean hasBotoes;

	/**
	 * True only when the first list card exists and is not a link.
	 */
	public boolean isCardMsg(){
		return (ListUtils.isNotEmpty(cards) && !cards.get(0).isLink());
	}
	
	public boolean isCardLink() {
		return (card != null && card.isLink());
	}

	@Ignore
	@SerializedName("buttons")
	public List<ChatButtons> botoes = new ArrayList<ChatButtons>();

	public boolean isButtonsMsg() {
		return (botoes != null && botoes.size() > 0);
	}

	/**
	 * Links each button to getId(); save calls it only after super.save, so the id is already
	 * there.
	 */
	public void saveButtons() {
		if (ListUtils.isEmpty(botoes))
			return;

		hasBotoes = true;

		Long msgId = getId();
		List<ChatButtons> list = new ArrayList<ChatButtons>();
		for (ChatButtons c : this.botoes) {
			c.idMensagem = msgId;
			list.add(c);
		}

		SqlUtils.saveInTx(list);
	}

	/**
	 * Every call draws a new identifier from ChatUtils, so two calls give two different
	 * identifiers, and the attachments are copied onto that identifier. grupo may be -1, the
	 * no-group marker.
	 */
	public MessageToSend toMessageToSend() {
		MessageToSend mensagem = new MessageToSend();
		mensagem.conversa = conversaId;
		mensagem.texto = msg;
		mensagem.grupo = grupoId;
		mensagem.identifier = ChatUtils.getIdentifier();
		mensagem.latitude = latitude;
		mensagem.longitude = longitude;
		
		if (hasArquivo()) {
			mensagem.arquivos = new ArrayList<>();
			for (Arquivo arq : arquivos) {
				Arquivo newArq = new Arquivo();
				newArq.extensao = arq.extensao;
				newArq.file = arq.file;
				newArq.filePath = arq.filePath;
				newArq.foto = arq.foto;
				newArq.idMensagem = mensagem.identifier;
				newArq.url = arq.url;
				newArq.tipo = arq.tipo;
				newArq.nome = arq.nome;
				newArq.urlThumb = arq.urlThumb;
				newArq.thumbs = arq.thumbs;

				mensagem.arquivos.add(newArq);
			}
		}

		return mensagem;
	}

	/**
	 * null or 0 both mean the message has no official id yet.
	 */
	public boolean isLocal() {
		return id == null || id == 0;
	}

	/**
	 * True only when all three check flags are false; parseJson, setValues and updateBoolStatus
	 * each set status_check_1_cinza, so this holds only for a message none of them has touched.
	 */
	public boolean isRelogio() {
		boolean relogio = status_check_1_cinza || status_check_2_cinza || status_check_2_azul;

		return !relogio;
	}

	/**
	 * Keeps the text before the first space, so "First Last" gives "First"; if the split gives no
	 * parts, the whole name is returned.
	 */
	public String getFirstFromName() {
		String[] split = StringUtils.split(fromNome, " ");
		String firstName = split.length > 0 ? split[0] : fromNome;
		return firstName;
	}

	// Identificadores de mensagem (id = msgId oficial ; identifier = mensagemId único do app)

	@Override
	public boolean equals(Object o) {

		// Identifiers decide when both are nonzero; otherwise ids decide when both are nonzero.
		// Example: a with identifier 5 and id 10, b with identifier 0 and id 10, skips the first
		// test and compares ids, giving true.
		if(o instanceof Mensagem) {
			try {
				Mensagem m = (Mensagem) o;
				if (identifier != 0 && m.identifier != 0) {
					return m.identifier == identifier;
				} else if (id != null && id != 0 && m.id != null && m.id != 0) {
					return m.id.equals(id);
				} else {
					return super.equals(o);
				}
			} catch (Exception e) {
				return super.equals(o);
			}
		} else {
			return super.equals(o);
		}


	}

	// Identificadores de mensagem (id = msgId oficial ; identifier = mensagemId único do app)

	@Override
	public int hashCode() {
		// Uses the same key order as equals, falling back to super.hashCode() when neither is set.
		int hascode = super.hashCode();
		try {
			if(identifier != 0) {
				return Long.valueOf(identifier).hashCode();
			} else if(id != null && id != 0) {
				return Long.valueOf(id.longValue()).hashCode();
			}
		} catch (Exception e) {
			return hascode;
		}

		return hascode;
	}

	/**
	 * Re-derives only the three check flags from lida and entregue, leaving every other field as
	 * it is, unlike setValues.
	 */
	public void updateBoolStatus() {
		status_check_2_azul = 1 == lida;
		status_check_2_cinza = 1 == entregue;
		status_check_1_cinza = true;
	}
}
