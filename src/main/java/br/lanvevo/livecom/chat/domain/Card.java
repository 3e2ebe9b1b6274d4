/*
 * Card attached to a chat message, filled either from server JSON by parseJson or from a
 * DestaqueVO by create, and persisted through the Entity base. Its buttons are CardButton rows of
 * their own. saveBotoes stamps each button with this card's id before a transactional save, and
 * addBotoes later reattaches them to loaded cards by matching that id. The card therefore needs
 * its id before saveBotoes runs.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.domain.DestaqueVO;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Card extends Entity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int LINK = 1;
    public static final int BOT = 2;

    public String title;
    public String subTitle;
    public String url;
    public long value;
    public String link;

    public int tipo;

    public Long id;

    public Long idMensagem;

    @Ignore
    public String linkLoaded;

    /**
     * Gson maps the JSON key "buttons" to this list. Starting it non-null lets parseJson and
     * addBotoes append without a null check.
     */
    @Ignore
    @SerializedName("buttons")
    public List<CardButton> botoes = new ArrayList<>();

    public static final String KEY = Card.class.getSimpleName();


    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Missing keys fall back to the optString and optLong defaults, so a card without an id gets
     * id 0. Buttons are appended rather than replaced, so parsing twice into the same card
     * duplicates them. Non-object array entries are skipped.
     */
    public void parseJson(JSONObject json) {

        if (json != null) {

            url = json.optString("url");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            link = json.optString("link");
            tipo = json.optInt("tipo");
            id = json.optLong("id");
            value = json.optLong("value");

            JSONArray arrayBotoes = json.optJSONArray("buttons");
            if (arrayBotoes != null) {
                for (int i = 0; i < arrayBotoes.length(); i++) {
                    JSONObject jsonBotao = arrayBotoes.optJSONObject(i);
                    if (jsonBotao != null) {
                        CardButton cardButton = new CardButton();
                        cardButton.parseBotao(jsonBotao);
                        botoes.add(cardButton);
                    }
                }
            }
        }
    }

    public boolean isLink() {
        return tipo == LINK;
    }

    public void create(DestaqueVO d) {
        title = d.titulo;
        subTitle = d.descricao;
        link = d.dominio;
        linkLoaded = d.linkLoaded;
        url = d.imagem;
        tipo = LINK;
    }

    /**
     * A card counts as usable when it has a title or a subtitle; url and link alone do not
     * qualify.
     */
    public boolean isOk() {
        return StringUtils.isNotEmpty(title) || StringUtils.isNotEmpty(subTitle);
    }

    /**
     * Loads every button whose id_card is among the cards' ids in one query, then appends each
     * button to the card with the matching id. Each card needs a non-null id, since equals is
     * called on it.
     */
    public static void addBotoes(List<Card> cards) {
        if (ListUtils.isEmpty(cards)) {
            return;
        }

        String ids = SqlUtils.getIn(cards);
        List<CardButton> botoesList = SqlUtils.findAll(CardButton.class, "id_card in " + ids);

        if (ListUtils.isNotEmpty(cards)) {
            for (CardButton b : botoesList) {
                for (Card c : cards) {

                    if (c.id.equals(b.idCard)) {
                        c.botoes.add(b);
                    }
                }
            }
        }
    }

    public void saveBotoes() {

        Long cardId = getId();

        List<CardButton> list = new ArrayList<>();
        if (!ListUtils.isEmpty(botoes)) {
            for (CardButton a : botoes) {
                a.idCard = cardId;
                list.add(a);
            }
        }

        SqlUtils.saveInTx(list);
    }
}
