/*
 * Static chat data layer over SqlUtils that stores and reads conversations (Conversa), their
 * messages (Mensagem), queued outgoing messages (MessageToSend) and their attached files. Queued
 * messages are saved under a local identifier and merged into loaded conversations by
 * addMensagensNaoEnviadas. Once sent, their files move to the server id through
 * updateMensagemIdArquivo. Conversation order lives in the idx column, which getConversas and the
 * update methods rewrite. The status_check_2_cinza and status_check_2_azul columns drive the
 * unread and pending queries.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.utils.Pref;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ChatDatabaseService {

    private static final String TAG = ChatDatabaseService.class.getSimpleName();

    public static void deleteMessageToSend(Long identifier) {
        SqlUtils.execSQL("delete from message_to_send where identifier = ?", identifier);
    }

    /**
     * Removes each queued message's files before the message itself, then every pending ChatString
     * JSON.
     */
    public static void deleteAllMessageBD() {
        List<MessageToSend> msgs = SqlUtils.findAll(MessageToSend.class);

        for (MessageToSend msg : msgs) {
            SqlUtils.execSQL("delete from arquivo where id_mensagem = ? ", msg.identifier);
            msg.delete();
        }

        SqlUtils.deleteAll(ChatString.class);
    }

    /**
     * The user only gates the call: the query is not filtered by it, and each queued message comes
     * back with its files and card attached.
     */
    public static List<MessageToSend> getMsgsNaoEnviadas(User user) {

        if (user == null) {
            return new ArrayList<MessageToSend>();
        }

        List<MessageToSend> messageToSends = SqlUtils.findAll(MessageToSend.class);
        MessageToSend.addArquivos(messageToSends);
        MessageToSend.addCard(messageToSends);

        return messageToSends;
    }

    /**
     * Returns null without saving when no user is logged in. The queued row is saved first so it
     * gets its identifier, which is then copied onto msg and into each file and the card as
     * idMensagem before they are saved.
     */
    public static MessageToSend saveMessageToSend(Mensagem msg) throws IOException {

        User userLogado = LivecomApplication.getInstance().getUser_2();
        if (userLogado == null) {
            return null;
        }

        MessageToSend messageToSend = new MessageToSend();

        messageToSend.setMensagem(msg);
        messageToSend.save();

        msg.identifier = messageToSend.identifier;

        Long identifier = messageToSend.identifier;

        if (messageToSend.hasArquivos()) {

            for (Arquivo arquivo : messageToSend.arquivos) {
                arquivo.idMensagem = identifier;

                arquivo.save();
            }
        }

        if (messageToSend.hasCardLink()) {
            messageToSend.card.idMensagem = identifier;
            messageToSend.card.save();
        }

        return messageToSend;

    }

    /**
     * A queued message whose identifier matches a message already in the conversation counts as
     * delivered, so it is dropped and its queued row deleted. For example, queued identifiers 5
     * and 6 with 5 already present leave only 6 appended and remove row 5.
     */
    public static void addMensagensNaoEnviadas(Conversa conversa) {

        List<MessageToSend> msgs = SqlUtils.findAll(MessageToSend.class, "conversa = ?", conversa.id);
        if (ListUtils.isNotEmpty(msgs)) {

            MessageToSend.addArquivos(msgs);
            MessageToSend.addCard(msgs);

            List<Mensagem> listMsgsTemp = MessageToSend.toMensagem(msgs);

            for (Mensagem msg : conversa.mensagens) {

                // Iterator.remove lets entries be dropped during the scan without a
                // ConcurrentModificationException.
                Iterator<Mensagem> iterator = listMsgsTemp.iterator();

                while (iterator.hasNext()) {
                    Mensagem msgTemp = iterator.next();

                    boolean repetida = (msg.identifier == msgTemp.identifier);
                    if (repetida) {

                        iterator.remove();

                        deleteMessageToSend(msgTemp.identifier);
                    }
                }
            }

            if (ListUtils.isNotEmpty(listMsgsTemp)) {
                conversa.mensagens.addAll(listMsgsTemp);
            }
        }
    }

    /**
     * Unlike the single-conversation overload, this appends every queued message without checking
     * for duplicates or deleting rows. Both lists are locked for code that synchronizes on them.
     */
    public static void addMensagensNaoEnviadas(List<Conversa> conversas) {

        if (ListUtils.isEmpty(conversas)) {
            return;
        }

        synchronized (conversas) {

            for (int i = 0; i < conversas.size(); i++) {

                Conversa c = conversas.get(i);
                List<MessageToSend> msgs = SqlUtils.findAll(MessageToSend.class, "conversa = ?", c.id);
                if (ListUtils.isNotEmpty(msgs)) {

                    MessageToSend.addArquivos(msgs);
                    MessageToSend.addCard(msgs);

                    synchronized (c.mensagens) {
                        c.mensagens.addAll(MessageToSend.toMensagem(msgs));
                    }
                }
            }
        }
    }

    /**
     * On the first page with one message each, only each conversation's last message is attached,
     * and the stored idx order is returned unchanged. Otherwise each conversation gets its latest
     * maxRowsMsgs messages, reversed to oldest first, and the list is re-sorted.
     */
    public static List<Conversa> getConversas(int page, int maxRows, int maxRowsMsgs) {

        List<Conversa> conversas = SqlUtils.findAllOrderBy(Conversa.class, "idx", page, maxRows);

        boolean firstTime = (page == 0 && maxRowsMsgs == 1);
        if (firstTime) {
            addLastMensagens(conversas);
            return conversas;
        }

        List<Mensagem> msgs = new ArrayList<>();
        if (ListUtils.isNotEmpty(conversas)) {

            for (Conversa c : conversas) {

                List<Mensagem> mensagens = getMensagens(c.id, page, maxRowsMsgs);
                Collections.reverse(mensagens);

                c.mensagens = mensagens;

                msgs.addAll(mensagens);
            }
        }

        // Refaz os indices qdo fututamente teve uma nova mensagem
        Collections.sort(conversas, new Comparator<Conversa>() {
            @Override
            public int compare(Conversa conversa, Conversa t1) {
                Mensagem lastMsg = conversa.getLastMessage();
                Mensagem lastMsg2 = t1.getLastMessage();

                // A higher last-message id sorts first, so conversations whose last ids are 40 and
                // 25 come out in that order. Conversations without messages go last.
                if (lastMsg != null && lastMsg2 != null) {
                    if (lastMsg.id > lastMsg2.id) {
                        return -1;
                    } else if (lastMsg.id < lastMsg2.id) {
                        return 1;
                    }
                    return 0;
                }
                if (lastMsg == null && lastMsg2 == null) {
                    return 0;
                }
                return lastMsg == null ? 1 : -1;
            }
        });

        // Positions are relative to this page. Any conversation whose stored idx differs from its
        // new position is written back; for example, one stored at idx 3 that now sits first
        // becomes idx 0.
        for (int i = 0; i < conversas.size(); i++) {
            Conversa c = conversas.get(i);

            if (i != c.idx) {
                updateIdxConversa(c, i);
            }
        }

        return conversas;
    }

    /**
     * Fetches the positive lastMsgId values in one query, then attaches each message to its
     * conversation before filling them.
     */
    private static void addLastMensagens(List<Conversa> conversas) {

        List<Long> msgsIds = new ArrayList<>();

        for (Conversa c : conversas) {
            if (c.lastMsgId != null && c.lastMsgId > 0) {
                msgsIds.add(c.lastMsgId);
            }
        }

        String ids = SqlUtils.getInIds(msgsIds);
        List<Mensagem> msgs = SqlUtils.findAll(Mensagem.class, "id in " + ids);
        if (ListUtils.isNotEmpty(msgs)) {

            for (Conversa c : conversas) {

                for (Mensagem msg : msgs) {
                    if (msg.id.equals(c.lastMsgId)) {
                        c.addMsg(msg);
                    }
                }
            }

            Mensagem.fill(msgs);
        }
    }

    /**
     * A conversation not yet initialized is returned without messages. Otherwise its page of
     * messages replaces the current list, oldest first.
     */
    public static Conversa getConversa(Long conversaId, int page, int maxRows) {

        Conversa c = SqlUtils.get(Conversa.class, conversaId);

        if (c != null) {
            if (!c.initialized) {
                return c;
            }

            List<Mensagem> list = getMensagens(conversaId, page, maxRows);
            Collections.reverse(list);

            c.mensagens = list;
        }

        return c;
    }

    /**
     * getSqlLimit turns page and maxRows into the LIMIT clause, and results are newest first by
     * id. A positive conversation id filters and fills the results; otherwise all messages are
     * read and returned unfilled.
     */
    public static List<Mensagem> getMensagens(Long conversaId, int page, int maxRows) {
        String limit = SqlUtils.getSqlLimit(page, maxRows);

        if (conversaId != null && conversaId > 0) {
            List<Mensagem> msgs = SqlUtils.query(Mensagem.class, "select * from mensagem where conversa_id = ? order by id desc limit " + limit, conversaId);
            Mensagem.fill(msgs);

            return msgs;
        }

        return SqlUtils.query(Mensagem.class, "select * from mensagem order by id desc limit " + limit);
    }

    /**
     * Looks up a single message by id with the same paging; a null or non-positive id leaves msgs
     * null.
     */
    public static List<Mensagem> getMensagen(Long idMsg, int page, int maxRows) {
        String limit = SqlUtils.getSqlLimit(page, maxRows);

        List<Mensagem> msgs = null;
        if (idMsg != null && idMsg > 0) {
            msgs = SqlUtils.query(Mensagem.class, "select * from mensagem where id = ? order by id desc limit " + limit, idMsg);
        }
        Mensagem.fill(msgs);

        return msgs;
    }

    /**
     * Delete a conversa e suas mensagens
     */
    public static void deleteConversa(long conversaId) {
        // Deleting the conversation row first is harmless here, because the later statements key
        // on mensagem.conversa_id, not on the conversa row.
        SqlUtils.delete(Conversa.class, conversaId);
        // Arquivos antes das mensagens, pois a subquery depende delas
        SqlUtils.execSQL("delete from arquivo where id_mensagem in (select id from mensagem where conversa_id=?)", conversaId);

        SqlUtils.deleteAll(Mensagem.class, "conversa_id = ?", conversaId);
    }

    public static void deleteAllConversas() {
        SqlUtils.deleteAll(Conversa.class);
        SqlUtils.deleteAll(Mensagem.class);
        SqlUtils.deleteAll(MessageToSend.class);

        // Thumbs antes dos arquivos, pois a subquery depende deles
        SqlUtils.execSQL("delete from thumb where arquivo_id in (select id from arquivo where id_mensagem is not null)");
        SqlUtils.execSQL("delete from arquivo where id_mensagem is not null");
    }

    // Salva no banco. Chamar fora da Thread UI
    public static long save(Mensagem msg) {

        // Null and header messages are skipped and return 0 without writing.
        if (msg == null) {
            return 0;
        }
        if (msg.isHeader) {
            return 0;
        }

        // The has-flags are recomputed from the current content so the stored row matches it. A
        // missing or zero conversaId throws instead of storing a message with no conversation.
        msg.hasArquivos = msg.hasArquivo();
        msg.hasCards = msg.hasCards();
        msg.hasBotoes = msg.hasBotoes();

        if (msg.conversaId == null || msg.conversaId == 0l) {
            throw new RuntimeException("Mensagem invalida: " + msg.conversaId + " - " + msg);
        }

        long id = msg.save();
        return id;
    }

    /**
     * If the last message already has an id, then idx, last_msg_id and the current badge count are
     * written together and mirrored on c. Otherwise only the idx column is stored, and c.idx is
     * left unchanged.
     */
    public static void updateConversa(Conversa c, int idx) {
        Mensagem msg = c.getLastMessage();
        boolean lastMsgHasId = msg != null && msg.id != null;

        if (lastMsgHasId) {
            c.idx = idx;
            c.lastMsgId = msg.id;

            long badges = c.getBadges();

            SqlUtils.execSQL("update conversa set idx=?,badges=?, last_msg_id=? where id=?", idx, badges, msg.id, c.id);
        } else {
            updateIdxConversa(c, idx);
        }
    }

    public static void updateLastMsgIdConversa(Conversa c, long lastMsgId) {
        // Non-positive ids are ignored, so last_msg_id is never cleared here.
        if (lastMsgId > 0) {
            SqlUtils.execSQL("update conversa set last_msg_id=? where id=?", lastMsgId, c.id);
        }
    }

    public static void updateIdxConversa(Conversa c, int idx) {
        SqlUtils.execSQL("update conversa set idx=? where id=?", idx, c.id);
    }

    public static void updateBadge(long conversaId, long qtde) {
        SqlUtils.execSQL("update conversa set badges = ? where id = ?", qtde, conversaId);
    }

    /**
     * Moves a sent message's files from the local identifier to the server id. If that message is
     * the conversation's last one, last_msg_id is updated too.
     */
    public static void updateMensagemIdArquivo(Conversa c, Long identifier, Long msgIdServer) {
        SqlUtils.execSQL("update arquivo set id_mensagem = ? where id_mensagem = ?", msgIdServer, identifier);

        if (c != null) {
            Mensagem last = c.getLastMessage();
            if (last != null && last.identifier == identifier) {
                updateLastMsgIdConversa(c, msgIdServer);
            }
        }
    }

    public static Conversa findConversaByUser(Long fromId, Long toId) {
        // Matches the pair in either direction, so (1,2) and (2,1) find the same conversation.
        Conversa c = SqlUtils.find(Conversa.class, "(from_id=? and to_id=?) or (to_id=? and from_id=?)", fromId, toId, fromId, toId);
        return c;
    }

    public static Long getLastSystemMensagemId() {
        // Kept in preferences, so deleteAllConversas does not reset it.
        Long msgId = Pref.getLong("last_system_msg_id", 0L);
        return msgId;
    }

    public static void setLastSystemMensagemId(long systemId) {
        Pref.setLong("last_system_msg_id", systemId);
    }

    public static Long getLastMensagemId() {
        Long msgId = NumberUtils.toLong(SqlUtils.queryField("select id from mensagem order by id desc limit 1"));
        return msgId;
    }

    /**
     * Starts from the distinct conversations holding incoming messages without
     * status_check_2_azul. It then adds in-memory conversations from LivecomChat that have
     * positive badges, skipping ids already present, so each id appears once.
     */
    public static List<Long> getConversasIdsNaoLidas() {
        List<Long> ids = new ArrayList<>();

        Long userId = User.getUserId();
        Long[] cIds = SqlUtils.queryFieldsAsLong("select distinct conversa_id from mensagem where status_check_2_azul = 0 and from_id <> ?", userId);
        ids.addAll(Arrays.asList(cIds));

        // Tbm verifica as conversas badges =1 ou >
        List<Conversa> conversas = LivecomChat.getInstance().getConversas();
        for (Conversa c : conversas) {
            if (c.getBadges() > 0 && !ids.contains(c.getId())) {
                ids.add(c.getId());
            }
        }

        return ids;
    }

    /**
     * Conversation ids without a row are skipped. Each conversation found carries only its
     * incoming messages without status_check_2_azul.
     */
    public static List<Conversa> getConversasNaoLidas() {
        List<Long> conversaIds = getConversasIdsNaoLidas();

        List<Conversa> conversas = new ArrayList<>();

        if (ListUtils.isNotEmpty(conversaIds)) {

            Long userId = User.getUserId();

            for (Long cId : conversaIds) {
                Conversa c = SqlUtils.get(Conversa.class, cId);

                if (c != null) {
                    conversas.add(c);

                    c.mensagens = SqlUtils.query(Mensagem.class, "select * from mensagem where status_check_2_azul = 0 and from_id <> ? and conversa_id = ?", userId, c.id);
                }
            }
        }

        return conversas;
    }

    /**
     * The user's own messages with neither read-state flag set.
     */
    public static List<Long> getMensagens1C() {
        Long userId = User.getUserId();
        String[] sids = SqlUtils.queryFields("select id from mensagem where status_check_2_azul = 0 and status_check_2_cinza = 0 and from_id = ?", userId);

        List<Long> ids = new ArrayList<>();
        if (sids != null) {
            for (String s : sids) {
                ids.add(new Long(s));
            }
        }

        return ids;
    }

    /**
     * Own messages with status_check_2_cinza set but status_check_2_azul not set.
     */
    public static List<Long> getMensagens2C() {
        Long userId = User.getUserId();
        // 2 cinzas
        String[] sids = SqlUtils.queryFields("select id from mensagem where status_check_2_azul = 0 and status_check_2_cinza = 1 and from_id = ?", userId);

        List<Long> ids = new ArrayList<>();
        if (sids != null) {
            for (String s : sids) {
                ids.add(new Long(s));
            }
        }
        return ids;
    }

    /**
     * A positive conversation id limits the update to that conversation. A null or non-positive id
     * marks incoming messages everywhere and also zeroes their badges column.
     */
    public static void updateC2A(Long conversaId) {
        Long userId = User.getUserId();

        if (conversaId != null && conversaId > 0) {
            SqlUtils.execSQL("update mensagem set status_check_2_azul = 1 where from_id <> ? and conversa_id = ?", userId, conversaId);
        } else {
            SqlUtils.execSQL("update mensagem set status_check_2_azul = 1 where from_id <> ?", userId);
            SqlUtils.execSQL("update mensagem set badges = 0 where from_id <> ?", userId);
        }
    }

    /**
     * Same scoping as updateC2A, applied to status_check_2_cinza.
     */
    public static void updateC2C(Long conversaId) {
        Long userId = User.getUserId();

        if (conversaId != null && conversaId > 0) {
            SqlUtils.execSQL("update mensagem set status_check_2_cinza = 1 where from_id <> ? and conversa_id = ?", userId, conversaId);
        } else {
            SqlUtils.execSQL("update mensagem set status_check_2_cinza = 1 where from_id <> ?", userId);
            SqlUtils.execSQL("update mensagem set badges = 0 where from_id <> ?", userId);
        }
    }

    /**
     * Resets every queued row; the overload below limits the reset to the given identifiers.
     */
    public static void clearMsgsTimeout() {
        SqlUtils.execSQL("update message_to_send set was_write=0, date_send = 0");
    }

    public static void clearMsgsTimeout(List<Long> identifiers) {
        String in = SqlUtils.getInIds(identifiers);
        SqlUtils.execSQL("update message_to_send set was_write=0, date_send = 0 where identifier in " + in);
    }

    public static List<Long> getMensagensRelogioAzul() {
        String[] sids = SqlUtils.queryFields("select identifier from message_to_send where was_write=1");

        List<Long> ids = new ArrayList<>();
        if (sids != null) {
            for (String s : sids) {
                ids.add(Long.valueOf(s));
            }
        }

        return ids;
    }
}
