/*
 * Renders the chat conversation list in a paging RecyclerView. Each Conversa row shows a title and
 * photo, an away or online marker, an unread badge, the time of the last message, its text or a
 * pending chat event, send-status ticks, a mute icon and an attachment icon. Positions at or past
 * the end of the list are progress rows. onBindBaseViewHolder runs a fixed sequence of setters;
 * setTypingStatus stores its result in a field that setArquivoFotoAudioVideo reads later in the
 * same bind. Clicks, long clicks and dialog choices are all forwarded to the OnClickListener
 * supplied by the screen.
 */
package br.lanvevo.livecom.chat.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.prefs.ChatPrefs;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.PlayerMp3;
import br.lanvevo.utils.ColorUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseRecyclerViewAdapter {

    /**
     * These are the view types returned by getItemViewType; TYPE_PROGRESS marks positions at or
     * beyond the list size.
     */
    private static final int TYPE_PROGRESS = 0;
    private static final int TYPE_ROW = 1;

    private List<Conversa> list;
    private LivecomActivity context;
    private LayoutInflater inflater;
    private OnClickListener onClickListener;
    /**
     * Written by setTypingStatus during each bind and read by setArquivoFotoAudioVideo in that
     * same bind, so it describes only the row currently being bound.
     */
    private boolean isTyping;
    /**
     * Read once at construction. Binding is skipped when it has no id, and the status ticks and
     * audio icon compare message senders against it.
     */
    private User userLogado;
    /**
     * Read once from the app parameter; when on, the long-press menu offers deleting the
     * conversation.
     */
    private boolean deletarConversa;
    /**
     * Set from outside through setScroll and read in getCount.
     */
    private boolean scroll;

    public ChatListAdapter(LivecomActivity context, List<Conversa> list, OnClickListener onClickListener, boolean progressVisible, int pageSize) {
        super(context, progressVisible, pageSize);

        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;

        inflater = LayoutInflater.from(context);
        userLogado = LivecomApplication.getInstance().getUser_2();
        deletarConversa = LivecomApplication.getInstance().isParamOn("app.chat.apagarConversa.on");
        // Stable ids come from getItemId, which maps each row to its conversation id. This lets
        // RecyclerView keep views tied to the same conversation when the list changes.
        setHasStableIds(true);
    }

    /**
     * Only the reference is replaced and no notify call is made here, so the caller has to trigger
     * the refresh.
     */
    public void setConversas(List<Conversa> list) {
        this.list = list;
    }

    @Override
    protected BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both layouts get a ChatListViewHolder. For the progress layout its view lookups find
        // nothing, but binding returns before any view is used for that type.
        if (viewType == TYPE_ROW) {
            view = inflater.inflate(R.layout.chat_adapter_list, parent, false);
        } else {
            view = inflater.inflate(R.layout.adapter_progress, parent, false);
        }
        ChatListViewHolder holder = new ChatListViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
        // Progress rows carry no data, so binding stops here for them.
        int type = getItemViewType(position);
        if(type == TYPE_PROGRESS) {
            return;
        }
        final Conversa c = list.get(position);

        // A conversation with no last message, or a bind with no logged-in user id, returns early
        // and leaves the holder showing its previous contents.
        Mensagem msg = c.getLastMessage();
        if (msg == null) {
            return;
        }

        boolean hasUser = userLogado != null && userLogado.id != null;
        if (!hasUser) {
            ToastUtils.toast(context, "User nulo.");
            return;
        }

        final ChatListViewHolder holder = (ChatListViewHolder) baseViewHolder;

        setNomeFoto(c, holder);

        setUserStatusOnline(c, holder);

        setBadge(c, holder);

        setDataMsg(msg, holder);

        // Order matters here. setTypingStatus sets isTyping, and setArquivoFotoAudioVideo below
        // reads it and may replace the preview text with an attachment label.
        setTypingStatus(c, msg, holder);

        setStatusMsg(c, msg, holder);

        setSom(c, holder);

        setArquivoFotoAudioVideo(msg, holder);

        // Listeners are reattached on every bind so that they capture this position and
        // conversation rather than those of an earlier bind of the recycled holder.
        addOnClickListener(position, c, holder);
    }

    @Override
    public long getItemId(int position) {
        // For example, with 10 conversations, position 10 (the progress row) gets id 0 and
        // positions 0 to 9 get their conversation's id. A null or empty list, or a null entry,
        // falls back to the position.
        if(ListUtils.isNotEmpty(list)) {
            if(list.size() == position) {
                return 0;
            }
            Conversa c = list.get(position);
            if(c != null) {
                return c.getId();
            }
        }
        return  position;
    }

    private void addOnClickListener(final int position, final Conversa conversa, final ChatListViewHolder holder) {
        // Without a listener no handlers are set, and rows do not react to touches.
        if(onClickListener != null) {
            holder.layoutConversa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClickConversa(conversa, holder.imgFotoUsuario, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onClickListener.onAdapterLongClick(holder.itemView, position);
                    return true;
                }
            });
            holder.imgFotoUsuario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onAdapterClickFoto(conversa, holder.imgFotoUsuario, position);
                }
            });
            holder.layoutConversa.setOnLongClickListener(onLongClickConversa(conversa));
        }
    }

    private void setTypingStatus(Conversa conversa, Mensagem msg, ChatListViewHolder holder) {
        // A conversation with no messages hides the preview with INVISIBLE, so its space stays.
        if (conversa.mensagens.size() > 0) {
            // A non-null lastChatEvent is shown as the preview in the typing color, replacing the
            // last message.
            isTyping = conversa.lastChatEvent != null;
            if (isTyping) {
                setTextView(holder.tMensagem, conversa.lastChatEvent, View.INVISIBLE);
                holder.tMensagem.setTextColor(getColor(R.color.chat_typing));
            } else {
                // In groups the preview becomes the sender's first name, then ": ", then the text.
                // Admin messages are shown without a name.
                if(conversa.isGrupo()) {
                    String firstName = msg.getFirstFromName();

                    if(msg.isMsgAdmin) {
                        setTextView(holder.tMensagem, getTextoMsg(msg), View.INVISIBLE);
                    } else {
                        setTextView(holder.tMensagem, firstName + ": " + getTextoMsg(msg), View.INVISIBLE);
                    }
                } else {
                    setTextView(holder.tMensagem, getTextoMsg(msg), View.INVISIBLE);
                }
                holder.tMensagem.setTextColor(getColor(R.color.livecom_cinza_02));
            }
            // The preview is capped at two lines in both branches.
            holder.tMensagem.setMaxLines(2);
        } else {
            holder.tMensagem.setVisibility(View.INVISIBLE);
        }
    }

    private String getTextoMsg(Mensagem msg) {
        return msg.msg;
    }

    private void setDataMsg(Mensagem msg, ChatListViewHolder holder) {
        String data = msg.getDataChat();
        // Empty text or "0" removes the time view with GONE instead of leaving a gap.
        setTextView(holder.tHora, data, View.GONE);
    }

    private void setStatusMsg(Conversa conversa, Mensagem msg, ChatListViewHolder holder) {
        if (userLogado != null && userLogado.id != null) {
            boolean isMyMsg = userLogado.id.intValue() == msg.fromId.longValue();
            // Ticks appear only on the user's own messages, and only when no chat event is
            // showing.
            boolean showCheckStatus = isMyMsg && conversa.lastChatEvent == null;
            if (showCheckStatus) {
                boolean status_check_1_cinza = msg.status_check_1_cinza;
                boolean status_check_2_cinza = msg.status_check_2_cinza;
                boolean status_check_2_azul = msg.status_check_2_azul;
                holder.imgStatus.setVisibility(View.VISIBLE);
                // States are checked from most to least advanced: read, delivered, sent, then in
                // progress. A message flagged both delivered and read shows the read icon. With no
                // tick flag set, wasSend equal to 1 picks the blue progress icon and any other
                // value picks the plain one.
                if (status_check_2_azul) {
                    holder.imgStatus.setImageResource(R.drawable.chat_status_3_read);
                } else if (status_check_2_cinza) {
                    holder.imgStatus.setImageResource(R.drawable.chat_status_2_delivered);
                } else if (status_check_1_cinza) {
                    holder.imgStatus.setImageResource(R.drawable.chat_status_1_sent);
                } else {
                    boolean wasSend = msg.wasSend == 1;
                    if (wasSend) {
                        holder.imgStatus.setImageResource(R.drawable.chat_status_0_progress_azul);
                    } else {
                        holder.imgStatus.setImageResource(R.drawable.chat_status_0_progress);
                    }
                }
            } else {
                holder.imgStatus.setVisibility(View.GONE);
            }
        }
    }

    private void setNomeFoto(Conversa c, ChatListViewHolder holder) {
        String titulo = c.getTitulo();
        String url = c.getUrlFoto();
        setTextView(holder.tFrom, titulo, View.INVISIBLE);
        // Groups load their photo with a group placeholder. One-to-one chats load the friend's
        // profile thumbnail using the friend's id and login.
        if (c.isGrupo()) {
            ImageUtil.loadThumb(holder.imgFotoUsuario, url, 0, R.drawable.placeholder_grupo);
        } else {
            Long userId = c.getIdAmigo();
            String login = c.getLoginAmigo();
            ImageView img = holder.imgFotoUsuario;
            ImageUtil.loadThumbUserProfile(url, img, userId, login);
        }
    }

    private void setUserStatusOnline(Conversa c, ChatListViewHolder holder) {
        // Away takes priority over online, and group rows never show the marker.
        if (c.away && !c.isGrupo()) {
            holder.imgUserStatus.setVisibility(View.VISIBLE);
            holder.imgUserStatus.setImageResource(R.drawable.chat_away);
        } else if (c.online && !c.isGrupo()) {
            holder.imgUserStatus.setVisibility(View.VISIBLE);
            holder.imgUserStatus.setImageResource(R.drawable.chat_online);
        } else {
            holder.imgUserStatus.setVisibility(View.GONE);
        }
    }

    private void setBadge(Conversa c, ChatListViewHolder holder) {
        long badge = c.getBadges();
        // A count of zero or less hides the badge with INVISIBLE, so the row layout keeps its
        // space.
        boolean hasBadge = badge > 0;
        if (hasBadge) {
            holder.tBadge.setText(String.valueOf(badge));
            holder.tBadge.setVisibility(View.VISIBLE);
        } else {
            holder.tBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void setArquivoFotoAudioVideo(Mensagem msg, ChatListViewHolder holder) {
        boolean isMyMsg = userLogado.id.intValue() == msg.fromId.longValue();
        boolean showFotoStatusOrAudio = msg.hasArquivo() || msg.isCardMsg();
        // While a chat event is showing, the icon is hidden and the event text stays. Otherwise,
        // an attachment or card replaces the preview text with its label.
        if (showFotoStatusOrAudio && !isTyping) {
            holder.imgMensagem.setVisibility(View.VISIBLE);
            // If no branch matches, icone stays 0: the icon view keeps its previous image and the
            // text is set to empty.
            int icone = 0;
            String texto = "";
            if (msg.isArquivoFoto()) {
                icone = R.drawable.chat_status_cam;
                texto = context.getString(R.string.imagem_com_espaco);
            } else if (msg.isArquivoAudio()) {
                // For audio, the user's own messages always use the sent mic. Received ones use it
                // only once marked read and show the new-audio mic before that. The text is the
                // clip duration from PlayerMp3.
                if(isMyMsg) {
                    icone = R.drawable.chat_mic_enviado;
                } else {
                    icone = msg.status_check_2_azul ? R.drawable.chat_mic_enviado : R.drawable.chat_mic_novo;
                }
                texto = PlayerMp3.getTimeMediaPlayer(msg.getArquivoUrl());
            } else if (msg.isArquivoVideo()) {
                icone = R.drawable.chat_status_video;
                texto = context.getString(R.string.video);
            } else if (msg.isMapa()) {
                icone = R.drawable.chat_location;
                texto = context.getString(R.string.localizacao);
            } else if (msg.isCardMsg()) {
                icone = R.drawable.chat_icon_card;
                texto = context.getString(R.string.card);
            } else if(msg.getArquivo().isDocument()) {
                icone = R.drawable.chat_icon_card;
                texto = msg.getArquivo().nome;
            }

            if(icone > 0) {
                holder.imgMensagem.setImageResource(icone);
            }
            holder.tMensagem.setText(texto);
            holder.tMensagem.setVisibility(View.VISIBLE);
        } else {
            holder.imgMensagem.setVisibility(View.GONE);
        }
    }

    private void setSom(Conversa conversa, ChatListViewHolder holder) {
        // When ChatPrefs reports notifications off for this conversation, the mute icon is shown.
        boolean beepOn = ChatPrefs.isNotificacaoAtivo(conversa);
        if (!beepOn) {
            holder.imgMudo.setVisibility(View.VISIBLE);
        } else {
            holder.imgMudo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 conversations, position 5 is TYPE_PROGRESS and positions 0 to 4 are TYPE_ROW.
        if (position >= list.size()) {
            return TYPE_PROGRESS;
        }
        return TYPE_ROW;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero; otherwise the count is the list size.
        if (list != null && list.size() > 0) {
            if (isScroll() && NetworkUtils.isNetworkAvailable(context)) {
                return list.size();
            }
            return list.size();
        }
        return 0;
    }

    private int getColor(int color) {
        return ColorUtils.getColor(context, color);
    }

    /**
     * Entries come in this order: see contact or group details, then leave group for a non-admin
     * group member, then delete conversation when the parameter is on. A non-admin group with
     * deletion on gets three entries; a one-to-one chat with deletion off gets one.
     */
    private String[] getLongClickList(Context context, Conversa c) {
        final boolean isGrupo = c.isGrupo();
        final boolean isAdmin = c.isAdmin;

        final String verContato = context.getString(R.string.ver_contato);
        final String detalheGrupo = context.getString(R.string.detalhes_grupo);
        final String apagarConversa = context.getString(R.string.apagar_conversa_dialog);
        final String sairGrupo = context.getString(R.string.sair_grupo_dialog);

        final List<String> list = new ArrayList<>();
        list.add(isGrupo ? detalheGrupo : verContato);
        // On two booleans, & evaluates both sides but gives the same result as &&.
        if(isGrupo & !isAdmin) {
            list.add(sairGrupo);
        }
        if(deletarConversa) {
            list.add(apagarConversa);
        }
        final String[] array = list.toArray(new String[list.size()]);
        return array;
    }

    private View.OnLongClickListener onLongClickConversa(final Conversa conversa) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The options are rebuilt on each long click, so they reflect the conversation's
                // current group and admin flags.
                String[] list = getLongClickList(getContext(), conversa);
                DialogUtis.alertListDialog(context, list, onClickOpcao(list, conversa));
                // Returns true, so the long click is consumed and no click follows.
                return true;
            }
        };
    }

    private DialogInterface.OnClickListener onClickOpcao(final String[] opcoes, final Conversa conversa) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The chosen option is identified by comparing its label with the localized
                // strings. The labels built in getLongClickList must therefore come from the same
                // resources.
                final String op = opcoes[i];
                final boolean apagarConversa = StringUtils.equals(op, context.getString(R.string.apagar_conversa_dialog));
                final boolean sairGrupo =  StringUtils.equals(op, context.getString(R.string.sair_grupo_dialog));
                final boolean deletarGrupo =  StringUtils.equals(op, context.getString(R.string.deletar_grupo));
                if(apagarConversa) {
                    if(onClickListener != null) {
                        onClickListener.apagarConversa(conversa);
                    }
                } else if(sairGrupo) {
                    if(onClickListener != null) {
                        onClickListener.sairDoGrupo(conversa);
                    }
                } else if(deletarGrupo) {
                    if(onClickListener != null) {
                        onClickListener.deletarGrupo(conversa);
                    }
                } else {
                    // Contact details and group details both lead to the same callback.
                    boolean verContato = StringUtils.equals(op, context.getString(R.string.ver_contato));
                    boolean detalhesGrupo = StringUtils.equals(op, context.getString(R.string.detalhes_grupo));
                    if(verContato || detalhesGrupo) {
                        if(onClickListener != null) {
                            onClickListener.onAdapterShowContato(conversa);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof ChatListViewHolder) {
            ChatListViewHolder viewHolder = (ChatListViewHolder) holder;
            viewHolder.imgFotoUsuario.setImageResource(ColorUtils.getColor(context, R.color.transparente));
        }
    }

    void setTextView(final TextView t, String text, int visibility) {
        // Text that is empty or exactly "0" counts as missing. The view then gets the given
        // fallback visibility and keeps its old text.
        if (StringUtils.isNotEmpty(text) && StringUtils.notEquals("0", text)) {
            t.setText(text);
            t.setVisibility(View.VISIBLE);
        } else {
            t.setVisibility(visibility);
        }
    }

    public boolean isScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void notifyCorrectItemChanged(long from) {
        // Only the first row whose friend id matches is notified; if none matches, nothing
        // happens.
        for (int i = 0; i < list.size(); i++) {
            Conversa c = list.get(i);
            if (c.getIdAmigo().equals(from)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void notifyCorrectItemChangedFromConversa(long conversaId) {
        // Only the first row with this conversation id is notified; if none matches, nothing
        // happens.
        for (int i = 0; i < list.size(); i++) {
            Conversa c = list.get(i);
            if (c.getId().equals(conversaId)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void notifyCorrectItemDeleted(Conversa conversa) {
        // The row is found by conversation id, so the conversation must still be in the list when
        // this is called. Only the removal is reported here; the list itself is not changed.
        for (int i = 0; i < list.size(); i++) {
            Conversa c = list.get(i);
            if (c.id.equals(conversa.id)) {
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Finds the row's views once, when the holder is created. The bind setters read these
     * package-private fields directly.
     */
    static class ChatListViewHolder extends BaseViewHolder {

        LinearLayout layoutConversa;
        ImageView imgFotoUsuario;
        TextView tFrom;
        TextView tHora;
        TextView tMensagem;
        ImageView imgStatus;
        ImageView imgUserStatus;
        ImageView imgMudo;
        ImageView imgMensagem;
        TextView tBadge;

        ChatListViewHolder(View itemView) {
            super(itemView);

            layoutConversa = (LinearLayout) itemView.findViewById(R.id.layoutConversa);
            imgFotoUsuario = (ImageView) itemView.findViewById(R.id.imgFotoUsuario);
            tFrom = (TextView) itemView.findViewById(R.id.tFrom);
            tHora = (TextView) itemView.findViewById(R.id.tHora);
            tMensagem = (TextView) itemView.findViewById(R.id.tMensagem);
            imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
            imgUserStatus = (ImageView) itemView.findViewById(R.id.imgUserStatus);
            imgMudo = (ImageView) itemView.findViewById(R.id.imgMudo);
            imgMensagem = (ImageView) itemView.findViewById(R.id.imgMensagem);
            tBadge = (TextView) itemView.findViewById(R.id.tBadge);
        }
    }

    /**
     * Implemented by the screen. The adapter calls these methods for taps on a row and its photo,
     * for long presses, and for each option chosen in the long-press dialog.
     */
    public interface OnClickListener {
        void onClickConversa(Conversa c, ImageView imgFotoUsuario, int position);
        void onAdapterLongClick(View view, int position);
        void onAdapterClickFoto(Conversa c, ImageView imgFotoUsuario, int position);
        void onAdapterShowContato(Conversa c);
        void apagarConversa(Conversa c);
        void sairDoGrupo(Conversa c);
        void deletarGrupo(Conversa c);
    }

}
