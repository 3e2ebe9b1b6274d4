/*
 * Converts between a chat Mensagem and a stored outgoing-message entity. setMensagem fills the
 * entity from a Mensagem and gives both the same new identifier, and toMensagem builds a Mensagem
 * back from the entity, using the current time and the logged-in user as the sender. Attachments
 * and the card are looked up by that identifier through "id_mensagem" in addArquivos and addCard.
 * So after loading entities, call those two before toMensagem, or the result has no files or card.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageToSend extends Entity {

    /**
     * Identificador da mensagem
     */
    public Long identifier;

    /**
     * Conversation id, copied to and from Mensagem.conversaId.
     */
    public long conversa;

    public long grupo;

    public String texto;

    /**
     * Set to 0 by setMensagem and passed through as Mensagem.wasSend.
     */
    public int wasWrite;

    /**
     * Set to 0 by setMensagem; toMensagem does not read it and stamps the current time instead.
     */
    public long dateSend;

    /**
     * hasLocation counts a null or 0 coordinate as no location.
     */
    public Double longitude;

    public Double latitude;

    @Ignore
    public List<Arquivo> arquivos;

    public Card card;

    /**
     * Database key, separate from identifier, which links attachments and cards.
     */
    public Long id;

    public MessageToSend() {
    }

    /**
     * Returns an empty list for null input and keeps the input order.
     */
    public static List<Mensagem> toMensagem(List<MessageToSend> messagesBD) {
        List<Mensagem> messages = new ArrayList<>();

        if(messagesBD!=null) {
            for (MessageToSend messageToSend : messagesBD) {

                Mensagem message = messageToSend.toMensagem();
                messages.add(message);
            }
        }

        return messages;
    }

    /**
     * Latitude, longitude and dateSend are not copied. Sender fields stay unset when no user is
     * logged in.
     */
    public Mensagem toMensagem() {
        User userLogado = LivecomApplication.getInstance().getUser_2();

        if(userLogado == null){
            userLogado = LivecomApplication.getInstance().getUser_2();
        }
        Mensagem msg = new Mensagem();
        msg.data = new Date().getTime();
        msg.identifier = this.identifier;
        msg.msg = this.texto;
        msg.conversaId = this.conversa;
        msg.grupoId = this.grupo;
        if(userLogado != null) {
            msg.fromId = userLogado.id;
            msg.fromNome = userLogado.nome;
            msg.fromLogin = userLogado.login;
        }
        msg.wasSend = this.wasWrite;
        msg.arquivos = toArquivos(this);

        if(card!=null){
            msg.card = card;
        }

        return msg;
    }

    /**
     * Makes new Arquivo copies carrying only nome, extensao and filePath, which becomes url. A
     * null list yields an empty list.
     */
    private static List<Arquivo> toArquivos(MessageToSend messageToSend) {
        List<Arquivo> list = new ArrayList<>();

        if(messageToSend.arquivos!=null) {
            for (Arquivo arquivosBD : messageToSend.arquivos) {
                Arquivo arquivo = new Arquivo();
                arquivo.nome = arquivosBD.nome;
                arquivo.url = arquivosBD.filePath;
                arquivo.extensao = arquivosBD.extensao;
                list.add(arquivo);
            }
        }
        return list;
    }

    /**
     * msg.arquivos must not be null, since it is iterated directly. This changes msg: it writes
     * back the identifier and sets each Arquivo's filePath from its url. The same Arquivo objects
     * are then shared with this entity.
     */
    public void setMensagem(Mensagem msg) {

        // The new identifier is written back to msg so both objects name the same message, and
        // later lookups by id_mensagem find its rows.
        this.identifier = ChatUtils.getIdentifier();
        msg.identifier = identifier;
        this.conversa = msg.conversaId;
        this.grupo = msg.grupoId;
        this.texto = msg.msg;
        this.dateSend = 0;
        this.wasWrite = 0;

        this.latitude = msg.latitude;
        this.longitude = msg.longitude;

        arquivos = new ArrayList<>();
        for (Arquivo arquivo : msg.arquivos) {
            arquivo.filePath = arquivo.url;
            this.arquivos.add(arquivo);
        }

        // The first entry of cards takes priority over the single card. If neither is present,
        // card keeps its earlier value.
        if (ListUtils.isNotEmpty(msg.cards)) {
            this.card = msg.cards.get(0);
        } else if (msg.card != null) {
            this.card = msg.card;
        }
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
     * Example: latitude -23.5 with longitude 0 gives false.
     */
    public boolean hasLocation() {
        return this.latitude != null && this.latitude != 0 &&
                this.longitude != null
                && this.longitude != 0;
    }

    public boolean hasArquivos() {
        return this.arquivos != null && this.arquivos.size() > 0;
    }

    /**
     * Runs one query per message and replaces each arquivos list with the result.
     */
    public static void addArquivos(List<MessageToSend> msgs){
        if(ListUtils.isNotEmpty(msgs)) {
            for (MessageToSend msg : msgs) {
                List<Arquivo> arquivosBDs = SqlUtils.findAll(Arquivo.class, "id_mensagem = ?", msg.identifier);
                msg.arquivos = arquivosBDs;
            }
        }
    }

    /**
     * Runs one single-row query per message; the result, possibly null, replaces card.
     */
    public static void addCard(List<MessageToSend> msgs){
        if(ListUtils.isNotEmpty(msgs)) {
            for (MessageToSend msg : msgs) {
                Card c = (Card) SqlUtils.find(Card.class, "id_mensagem = ?", msg.identifier);
                msg.card = c;
            }
        }
    }

    @Override
    public String toString() {
        return JSONUtils.toJSON(this);
    }


    public boolean hasArquivo() {
        return this.arquivos != null && this.arquivos.size() > 0;
    }

    public boolean hasCardLink() {
        return this.card != null && this.card.isLink();
    }
}
