/*
 * Renders a chat conversation in a RecyclerView, giving each message a row layout based on who
 * sent it and what it carries: text, photo, video, audio, map, card, card link, document, buttons,
 * admin notice or a load-more header. getItemViewType sorts each message into a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the row to the
 * right-side or left-side builder before the shared click, admin, file and location steps run.
 * State shared across binds includes the isDoc flag, written by getItemViewType and read by
 * setFiles, and the per-group name colour map with its lastColor cursor. Video thumbnails and
 * audio durations load on background threads, and tags on the views stop a late result from
 * landing on a recycled row.
 */
package br.lanvevo.livecom.chat.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.CardUtil;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.ChatButtons;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.listeners.CardListener;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.LivecomVideoUtils;
import br.lanvevo.livecom.utils.PlayerMp3;
import br.lanvevo.livecom.view.CardLinkChatView;
import br.lanvevo.livecom.view.ProgressWheel;
import br.lanvevo.utils.ColorUtils;
import br.lanvevo.utils.FileExtensionUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list is used as given and never copied, so the caller must notify the adapter whenever it
 * adds, removes or reorders messages in it.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatUserViewHolder> {
    /**
     * A compile-time switch for the status-icon fade in setImgStatus; while it is true, a message
     * flagged animMessageReceived gets the fade instead of an immediate swap.
     */
    private static final boolean ANIMATION_ON = true;
    /**
     * View type ids. Each value must stay distinct and have a case in onCreateViewHolder.
     */
    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_RIGHT_MSG = 1;
    private static final int VIEW_RIGHT_FOTO = 2;
    private static final int VIEW_RIGHT_VIDEO = 3;
    private static final int VIEW_RIGHT_AUDIO = 4;
    private static final int VIEW_RIGHT_MAPA = 5;
    private static final int VIEW_LEFT_MSG = 6;
    private static final int VIEW_LEFT_FOTO = 7;
    private static final int VIEW_LEFT_VIDEO = 8;
    private static final int VIEW_LEFT_AUDIO = 9;
    private static final int VIEW_LEFT_MAPA = 10;
    private static final int VIEW_MORE = 11;
    private static final int VIEW_TEMP = 12;
    private static final int VIEW_MSG_ADMIN = 13;
    private static final int VIEW_RIGHT_CARD = 14;
    private static final int VIEW_LEFT_CARD = 15;
    private static final int VIEW_LEFT_DOC = 16;
    private static final int VIEW_RIGHT_DOC = 17;
    private static final int VIEW_RIGHT_BUTTON = 18;
    private static final int VIEW_RIGHT_CARD_LINK = 19;
    private static final int VIEW_LEFT_CARD_LINK = 20;

    private Context context;
    private List<Mensagem> mensagens;
    private LayoutInflater inflater;
    private OnClickListener onClickListener;
    /**
     * Maps a sender id to the colour resource used for that sender's name in a group chat. It
     * stays null until the first group message is bound, then holds the map shared through
     * LivecomApplication.
     */
    private Map<Long, Integer> colorsUserMap;
    /**
     * Not per row: getItemViewType overwrites it for whatever position it was last asked about.
     * onBindViewHolder asks for the current position several times before setFiles reads it, so at
     * that point it reflects the message being bound.
     */
    private boolean isDoc = false;

    private final FragmentManager fragmentManager;
    private final CardListener listener;
    /**
     * Twenty name-colour resource ids in random order. Each adapter instance shuffles its own
     * copy, so two adapters can hand out colours in a different order.
     */
    private List<Integer> colors = getColors();
    private ButtonListener listenerButton;

    /**
     * Index into colors for the next sender who has no colour yet; setNome advances it and wraps
     * it back to 0.
     */
    private int lastColor = 0;

    /**
     * All listeners may be null: setOnClick and onClickDocuments check onClickListener first, and
     * onClickBtn checks listenerButton first.
     */
    public ChatAdapter(Context context, List<Mensagem> mensagens, OnClickListener onClickListener, FragmentManager fragmentManager, CardListener listener, ButtonListener listenerButton) {
        this.context = context;
        this.mensagens = mensagens;
        this.onClickListener = onClickListener;
        inflater = LayoutInflater.from(context);
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.listenerButton = listenerButton;


    }

    /**
     * Builds the palette once per adapter, when the field initialiser runs; the shuffle randomises
     * which sender gets which colour.
     */
    private List<Integer> getColors() {
        List<Integer> ints = new ArrayList<>();
        ints.add(R.color.color_grupo_name_1);
        ints.add(R.color.color_grupo_name_2);
        ints.add(R.color.color_grupo_name_3);
        ints.add(R.color.color_grupo_name_4);
        ints.add(R.color.color_grupo_name_5);
        ints.add(R.color.color_grupo_name_6);
        ints.add(R.color.color_grupo_name_7);
        ints.add(R.color.color_grupo_name_8);
        ints.add(R.color.color_grupo_name_9);
        ints.add(R.color.color_grupo_name_10);
        ints.add(R.color.color_grupo_name_11);
        ints.add(R.color.color_grupo_name_12);
        ints.add(R.color.color_grupo_name_13);
        ints.add(R.color.color_grupo_name_14);
        ints.add(R.color.color_grupo_name_15);
        ints.add(R.color.color_grupo_name_16);
        ints.add(R.color.color_grupo_name_17);
        ints.add(R.color.color_grupo_name_18);
        ints.add(R.color.color_grupo_name_19);
        ints.add(R.color.color_grupo_name_20);
        Collections.shuffle(ints);
        return ints;
    }

    /**
     * Returns the adapter's own backing list, so changes made through it change what the adapter
     * shows.
     */
    public List<Mensagem> getMensagens() {
        return mensagens;
    }

    /**
     * One holder type serves every layout. Each field is looked up by id, and a field whose view
     * is absent from the inflated layout stays null, which is why the bind helpers test fields for
     * null to tell layouts apart.
     */
    public class ChatUserViewHolder extends RecyclerView.ViewHolder {

        public TextView tMensagem;
        LinearLayout layoutBalao;
        ImageView imgFotoBalaoMsg;
        ProgressWheel progressWheel;
        ImageView imgMsgStatus;
        ProgressBar adapterProgress;
        ProgressBar progressFotoUsuario;
        TextView tNomeFrom;
        TextView tData;
        TextView tHora;
        ListView listViewArquivos;
        LinearLayout layoutAdapterMensagem;
        LinearLayout btnCarregarMais;
        ImageView userFoto;
        public ImageView btnPlayPause;
        TextView tProgressTime;
        ImageView imgMapa;
        public SeekBar seekBar;
        TextView tMsgAdminData;
        TextView tHeaderData;
        ImageView imgVideoPreview;
        public ImageView imgCard;
        public TextView tTitulo;
        public TextView tSubTitulo;
        ImageView imgArquivoBalaoMsg;
        TextView tTipoArquivo;
        CardLinkChatView cardLinkChatView;
        TextView tNamePlace;
        TextView tEndPlace;
        public LinearLayout lCard;
        public LinearLayout layoutMensagem;

        /**
         * Runs every lookup for each layout; a lookup that finds nothing just leaves that field
         * null.
         */
        public ChatUserViewHolder(View itemView) {
            super(itemView);
            imgMsgStatus = (ImageView) itemView.findViewById(R.id.imgMsgStatus);
            adapterProgress = (ProgressBar) itemView.findViewById(R.id.adapterProgress);
            progressFotoUsuario = (ProgressBar) itemView.findViewById(R.id.progressFotoUsuario);
            tMensagem = (TextView) itemView.findViewById(R.id.tMensagem);
            tNomeFrom = (TextView) itemView.findViewById(R.id.tNomeFrom);
            tData = (TextView) itemView.findViewById(R.id.tData);
            tHora = (TextView) itemView.findViewById(R.id.tHora);
            layoutBalao = (LinearLayout) itemView.findViewById(R.id.layoutBalao);
            imgFotoBalaoMsg = (ImageView) itemView.findViewById(R.id.imgFotoBalaoMsg);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progressWheel);
            listViewArquivos = (ListView) itemView.findViewById(R.id.listViewArquivos);
            layoutAdapterMensagem = (LinearLayout) itemView.findViewById(R.id.layoutAdapterMensagem);
            btnCarregarMais = (LinearLayout) itemView.findViewById(R.id.btnCarregarMais);
            userFoto = (ImageView) itemView.findViewById(R.id.imgFotoUser);
            btnPlayPause = (ImageView) itemView.findViewById(R.id.btnPlayPause);
            tProgressTime = (TextView) itemView.findViewById(R.id.progressTime);
            imgMapa = (ImageView) itemView.findViewById(R.id.imgMapa);
            tNamePlace = (TextView) itemView.findViewById(R.id.tNamePlace);
            tEndPlace = (TextView) itemView.findViewById(R.id.tEndPlace);
            seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
            tMsgAdminData = (TextView) itemView.findViewById(R.id.tMsgAdminData);
            tHeaderData = (TextView) itemView.findViewById(R.id.tMsgAdminData);
            imgVideoPreview = (ImageView) itemView.findViewById(R.id.imgVideoPreview);
            imgCard = (ImageView) itemView.findViewById(R.id.imgCard);
            tTitulo = (TextView) itemView.findViewById(R.id.tTitulo);
            tSubTitulo = (TextView) itemView.findViewById(R.id.tSubTitulo);
            imgArquivoBalaoMsg = (ImageView) itemView.findViewById(R.id.imgArquivoBalaoMsg);
            tTipoArquivo = (TextView) itemView.findViewById(R.id.tTipoArquivo);
            cardLinkChatView = (CardLinkChatView) itemView.findViewById(R.id.layoutDestaqueAdapter);
            lCard = (LinearLayout) itemView.findViewById(R.id.lCard);
            layoutMensagem = (LinearLayout) itemView.findViewById(R.id.layoutMensagem);

        }
    }

    /**
     * Maps each view type from getItemViewType to its layout resource, with parent attachment left
     * to the RecyclerView.
     */
    @Override
    public ChatUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_PROGRESS:
                view = inflater.inflate(R.layout.adapter_progress, viewGroup, false);
                break;
            case VIEW_RIGHT_FOTO:
                view = inflater.inflate(R.layout.chat_adapter_user_right_foto, viewGroup, false);
                break;
            case VIEW_RIGHT_VIDEO:
                view = inflater.inflate(R.layout.chat_adapter_user_right_video, viewGroup, false);
                break;
            case VIEW_RIGHT_AUDIO:
                view = inflater.inflate(R.layout.chat_adapter_user_right_audio, viewGroup, false);
                break;
            case VIEW_RIGHT_MAPA:
                view = inflater.inflate(R.layout.chat_adapter_user_right_mapa, viewGroup, false);
                break;
            case VIEW_LEFT_MSG:
                view = inflater.inflate(R.layout.chat_adapter_user_left, viewGroup, false);
                break;
            case VIEW_LEFT_FOTO:
                view = inflater.inflate(R.layout.chat_adapter_user_left_foto, viewGroup, false);
                break;
            case VIEW_LEFT_VIDEO:
                view = inflater.inflate(R.layout.chat_adapter_user_left_video, viewGroup, false);
                break;
            case VIEW_LEFT_AUDIO:
                view = inflater.inflate(R.layout.chat_adapter_user_left_audio, viewGroup, false);
                break;
            case VIEW_LEFT_MAPA:
                view = inflater.inflate(R.layout.chat_adapter_user_left_mapa, viewGroup, false);
                break;
            case VIEW_MORE:
                view = inflater.inflate(R.layout.adapter_message_more, viewGroup, false);
                break;
            case VIEW_MSG_ADMIN:
                view = inflater.inflate(R.layout.adapter_msg_admin, viewGroup, false);
                break;
            case VIEW_RIGHT_MSG:
                view = inflater.inflate(R.layout.chat_adapter_user_right, viewGroup, false);
                break;
            case VIEW_TEMP:
                view = inflater.inflate(R.layout.adapter_message_temp, viewGroup, false);
                break;
            case VIEW_RIGHT_CARD:
                view = inflater.inflate(R.layout.chat_adapter_user_right_card, viewGroup, false);
                break;
            case VIEW_LEFT_CARD:
                view = inflater.inflate(R.layout.chat_adapter_user_left_card, viewGroup, false);
                break;
            case VIEW_LEFT_DOC:
                view = inflater.inflate(R.layout.chat_adapter_user_left_doc, viewGroup, false);
                break;
            case VIEW_RIGHT_DOC:
                view = inflater.inflate(R.layout.chat_adapter_user_right_doc, viewGroup, false);
                break;
            case VIEW_RIGHT_BUTTON:
                view = inflater.inflate(R.layout.adapter_right_button, viewGroup, false);
                break;
            case VIEW_RIGHT_CARD_LINK:
                view = inflater.inflate(R.layout.chat_adapter_user_right_card_link, viewGroup, false);
                break;

            case VIEW_LEFT_CARD_LINK:
                view = inflater.inflate(R.layout.chat_adapter_user_left_card_link, viewGroup, false);
                break;

        }
        ChatUserViewHolder holder = new ChatUserViewHolder(view);
        return holder;
    }

    /**
     * Binds in a fixed order: it resets the message text, builds the side-specific layout, then
     * attaches click handlers, the admin text, file previews and the map image. Progress rows
     * return before any of this because they have no message behind them.
     */
    @Override
    public void onBindViewHolder(final ChatUserViewHolder holder, final int position) {
        Mensagem msg;
        // Each isMessageType helper calls getItemViewType again for the same position, so the
        // derived type and isDoc are recomputed consistently for this row before anything is
        // bound.
        int type = getItemViewType(position);
        boolean right = isMessageTypeRight(position);
        boolean left = isMessageTypeLeft(position);
        boolean header = isMessageTypeHeader(position);
        boolean admin = isMessageTypeAdmin(position);
        boolean isButton = isMessageTypeButton(position);

        msg = null;

        /**
         * Reseta texto
         */
        setTextView(holder.tMensagem, "", View.INVISIBLE);

        /**
         * Progress
         */
        if (type == VIEW_PROGRESS) {
            // A progress row can sit at position == mensagens.size(), so it must return before any
            // mensagens.get(position).
            return;
        } else if (right) {
            Mensagem mensagemDireita = mensagens.get(position);
            msg = mensagemDireita;
            createRightLayout(holder, mensagemDireita, position);
        } else if (left) {
            Mensagem mensagemEsquerda = mensagens.get(position);
            msg = mensagemEsquerda;
            createLeftLayout(holder, mensagemEsquerda, position);
        } else if (header) {
            Mensagem mensagem = mensagens.get(position);
            msg = mensagem;
        } else if (admin) {
            Mensagem mensagem = mensagens.get(position);
            msg = mensagem;
        } else if (isButton) {
            Mensagem mensagem = mensagens.get(position);
            msg = mensagem;
            // Button rows skip the right/left builders and only get their buttons rebuilt from
            // msg.botoes.
            setButton(holder, mensagem);
        }

        /**
         * Set onClick listener
         */
        setOnClick(holder, position, msg, right, left);

        // These helpers run for every row type except progress; each checks that its own views
        // exist in the holder, so rows whose layout lacks them are left unchanged.
        setMsgAdmin(holder, msg);
        setFiles(holder, msg);

        setLocation(holder, msg);

    }

    /**
     * Listeners are attached again on every bind because holders are recycled; the captured
     * position and message are those of the current bind. With no onClickListener, none of the
     * item or play/pause listeners are installed.
     */
    private void setOnClick(final ChatUserViewHolder holder, final int position, Mensagem msg, final boolean right, final boolean left) {
        /**
         * Seta onCLik()
         */
        if (onClickListener != null) {
            final Mensagem finalMsg = msg;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap reports the right flag, so the listener can tell outgoing messages
                    // from the rest.
                    onClickListener.onAdapterClick(holder, position, finalMsg, right);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so a normal click does not fire after
                    // it; this callback passes the left flag.
                    onClickListener.onAdapterLongClick(holder, position, finalMsg, left);
                    return true;
                }
            });

            /**
             * Btn play/pause
             */
            if (msg != null && msg.isArquivoAudio()) {
                // Only audio layouts have a play/pause button, so other rows skip this even when
                // the message is an audio file.
                if (holder.btnPlayPause != null) {
                    holder.btnPlayPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onPlayPauseClick(holder, position, finalMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only map layouts have imgMapa, so other rows return at once; errors while building the URL
     * or loading the image are printed and swallowed so the row still binds.
     */
    private void setLocation(ChatUserViewHolder holder, Mensagem msg) {
        /**
         * Carrega a imagem do mapa
         */
        if (holder.imgMapa != null && msg.isMapa()) {
            try {

                if (holder.tNamePlace != null) {
                    TextView tNamePlace = holder.tNamePlace;
                }

                TextView tEndPlace = holder.tEndPlace;
                // The static map is centred on the message's coordinates and fetched through
                // ImageUtil.loadThumb like any other thumbnail.
                String urlGoogle = createGoogleMapsUrl(msg.latitude, msg.longitude);
                ImageUtil.loadThumb(holder.imgMapa, urlGoogle, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of three paths: layouts with a video preview get an asynchronous thumbnail;
     * document rows, as flagged by isDoc, get a file-type icon and their file name; any other
     * message with an attached file gets the icon and a click handler on the balloon.
     */
    private void setFiles(ChatUserViewHolder holder, Mensagem msg) {
        /**
         * Seta Files onClick
         */
        final ChatUserViewHolder finalHolder = holder;
        if (msg != null) {
            if (finalHolder.imgVideoPreview != null) {
                // The message is stored as a tag under this view's id so the background task can
                // later check whether the holder has since been rebound to another message.
                finalHolder.imgVideoPreview.setTag(R.id.imgVideoPreview, msg);
                if (msg.arquivos != null && msg.arquivos.size() > 0) {
                    Arquivo arquivo = msg.arquivos.get(0);
                    final String url = arquivo.getUrlFoto(context);

                    // Extracting a frame can be slow, so it runs off the UI thread and the result
                    // is posted back to the view.
                    ThreadUtils.start(new Runnable() {
                        @Override
                        public void run() {
                            // Tries the platform's mini thumbnail first and falls back to
                            // LivecomVideoUtils only when that returns null; any error in the
                            // fallback is printed and leaves the preview unchanged.
                            Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (videoThumbnail == null) {
                                try {
                                    videoThumbnail = LivecomVideoUtils.retriveVideoFrameFromVideo(url);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }

                            if (videoThumbnail != null) {
                                final Bitmap finalVideoThumbnail = videoThumbnail;
                                holder.imgVideoPreview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Compared by reference: if the holder was recycled for
                                        // another message while the frame loaded, the tag no
                                        // longer matches and the stale bitmap and click handler
                                        // are dropped.
                                        if (finalHolder.imgVideoPreview.getTag(R.id.imgVideoPreview) != msg) {
                                            return;
                                        }
                                        finalHolder.imgVideoPreview.setImageBitmap(finalVideoThumbnail);
                                        finalHolder.imgVideoPreview.setOnClickListener(onClickVideo(msg));
                                    }
                                });
                            }
                        }
                    });


                }
            } else if(isDoc && holder.imgArquivoBalaoMsg != null){
                // The file name goes into the message text view, with GONE used when the name is
                // empty; tapping the balloon opens the document through the listener.
                Arquivo arquivo = msg.getArquivo();
                if(arquivo != null){
                    setImageDocument(holder.imgArquivoBalaoMsg, arquivo);
                    setTextView(holder.tMensagem, arquivo.nome, View.GONE);
                    holder.layoutBalao.setOnClickListener(onClickDocuments(arquivo));
                }
            } else if(msg.getArquivo() != null) {
                // Reached for layouts without a video preview when isDoc is false but the message
                // still reports a file; setImageDocument ignores a null icon view.
                Arquivo arquivo = msg.getArquivo();
                setImageDocument(holder.imgArquivoBalaoMsg, arquivo);
                holder.layoutBalao.setOnClickListener(onClickDocuments(arquivo));
            }


        }
    }

    /**
     * Builds a click handler that forwards the file to onClickListener, checking for null at click
     * time.
     */
    private View.OnClickListener onClickDocuments(final Arquivo arquivo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null){
                    onClickListener.onClickDocuments(arquivo);
                }
            }
        };
    }

    /**
     * The icon resource comes from Arquivo.getDrawable; nothing happens when either argument is
     * null.
     */
    private void setImageDocument(ImageView imgArquivoBalaoMsg, Arquivo arquivo) {
        if(arquivo != null && imgArquivoBalaoMsg != null){
            int drawable = arquivo.getDrawable();
            imgArquivoBalaoMsg.setImageResource(drawable);

        }
    }

    /**
     * Only shows the text when the flag is set; a recycled admin row keeps whatever visibility its
     * layout or last bind gave it.
     */
    private void setMsgAdmin(ChatUserViewHolder holder, Mensagem msg) {
        /**
         * Seta Msg Admin
         */
        if (msg != null && holder.tMsgAdminData != null) {
            if (msg.isMsgAdmin) {
                holder.tMsgAdminData.setText(getTextoMsg(msg));
                holder.tMsgAdminData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On tap, opens the first attachment whose file name the extension check identifies as a
     * video; nothing is sent if none matches or there is no listener.
     */
    private View.OnClickListener onClickVideo(final Mensagem msg) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    List<Arquivo> arquivos = msg.arquivos;
                    if (arquivos != null && arquivos.size() > 0) {
                        for (Arquivo arquivo : arquivos) {
                            if (FileExtensionUtils.isVideo(arquivo.nome)) {
                                onClickListener.onClickVideo(arquivo);
                                break;
                            }
                        }

                    }
                }
            }
        };
    }

    /**
     * True for every outgoing layout type, which getItemViewType chooses only when the logged-in
     * user's id equals the sender's id.
     */
    private boolean isMessageTypeRight(int position) {
        int type = getItemViewType(position);
        return type == VIEW_RIGHT_MSG || type == VIEW_RIGHT_FOTO || type == VIEW_RIGHT_VIDEO || type == VIEW_RIGHT_AUDIO || type == VIEW_RIGHT_MAPA || type == VIEW_RIGHT_CARD || type == VIEW_RIGHT_CARD_LINK || type == VIEW_RIGHT_DOC;
    }

    private boolean isMessageTypeLeft(int position) {
        int type = getItemViewType(position);
        return type == VIEW_LEFT_MSG || type == VIEW_LEFT_FOTO || type == VIEW_LEFT_VIDEO || type == VIEW_LEFT_AUDIO || type == VIEW_LEFT_MAPA || type == VIEW_LEFT_CARD || type == VIEW_LEFT_CARD_LINK || type == VIEW_LEFT_DOC;
    }

    /**
     * The load-more header row, shown for messages flagged isHeader.
     */
    private boolean isMessageTypeHeader(int position) {
        int type = getItemViewType(position);
        return type == VIEW_MORE;
    }
    private boolean isMessageTypeAdmin(int position) {
        int type = getItemViewType(position);
        return type == VIEW_MSG_ADMIN;
    }

    private boolean isMessageTypeButton(int position) {
        int type = getItemViewType(position);
        return type == VIEW_RIGHT_BUTTON;
    }

    /**
     * A null message list counts as empty rather than failing.
     */
    @Override
    public int getItemCount() {
        return mensagens != null ? mensagens.size() : 0;
    }

    /**
     * Checks run in a fixed order, and the first match wins: no logged-in user or an out-of-range
     * position gives progress, then admin, then buttons, then header. After that the sender picks
     * the side, and content picks the layout in the order audio, video, map, photo, card, card
     * link, document, plain text. For example, an audio message from the user is VIEW_RIGHT_AUDIO
     * even if it also has a card.
     */
    @Override
    public int getItemViewType(int position) {
        User userLogado = LivecomApplication.getInstance().getUser_2();
        if (userLogado == null) {
            return VIEW_PROGRESS;
        } else if (position >= mensagens.size()) {
            return VIEW_PROGRESS;
        }

        Mensagem mensagem = mensagens.get(position);
        // Admin messages are checked before the isDoc assignment below, so for them isDoc keeps
        // its previous value.
        if (mensagem.isMsgAdmin) return VIEW_MSG_ADMIN;

        boolean direita = false;
        boolean audio = mensagem.isArquivoAudio();
        boolean video = mensagem.isArquivoVideo();
        // Side effect: records whether this message has a file, for setFiles to use during the
        // bind that follows.
        isDoc = mensagem.getArquivo() != null;
        boolean mapa = mensagem.isMapa();
        boolean imagem = mensagem.isArquivoFoto();
        boolean isCard = mensagem.isCardMsg();
        boolean isCardLink = mensagem.isCardLink();
        boolean isButton = mensagem.isButtonsMsg();

        // Button messages always use the right-side button layout, whoever sent them.
        if(isButton) return VIEW_RIGHT_BUTTON;

        if (mensagem.isHeader) {
            return VIEW_MORE;
        }

        if (position >= mensagens.size()) {
            return VIEW_PROGRESS;
        }

        // If either id is null, the message falls through to the left-side types, the same as a
        // message from someone else.
        if (userLogado.id != null && mensagem.fromId != null) {
            direita = userLogado.id.longValue() == mensagem.fromId.longValue();
            if (direita) {

                // Audio is checked first, so a message that also counts as video, map or photo
                // still gets the audio layout.
                if (audio) {
                    return VIEW_RIGHT_AUDIO;
                }

                if (video) {
                    return VIEW_RIGHT_VIDEO;
                }

                if (mapa) {
                    return VIEW_RIGHT_MAPA;
                }

                if (imagem) {
                    return VIEW_RIGHT_FOTO;
                }

                if (isCard) {
                    return VIEW_RIGHT_CARD;
                }

                if (isCardLink) {
                    return VIEW_RIGHT_CARD_LINK;
                }

                if(isDoc){
                    return VIEW_RIGHT_DOC;
                }

                return VIEW_RIGHT_MSG;
            }
        }
        // Incoming messages follow the same priority order as the outgoing branch.
        if (audio) {
            return VIEW_LEFT_AUDIO;
        }

        if (video) {
            return VIEW_LEFT_VIDEO;
        }

        if (mapa) {
            return VIEW_LEFT_MAPA;
        }

        if (imagem) {
            return VIEW_LEFT_FOTO;
        }

        if (isCard) {
            return VIEW_LEFT_CARD;
        }

        if (isCardLink) {
            return VIEW_LEFT_CARD_LINK;
        }

        if(isDoc){
            return VIEW_LEFT_DOC;
        }

        return VIEW_LEFT_MSG;
    }

    /**
     * With a non-empty string, the view is shown with that text and, when color is a positive
     * resource id, recoloured. With an empty or null string, only the given visibility is applied
     * and the old text stays in the view.
     */
    void setTextView(TextView tView, String string, int visibility, int color) {
        if (tView != null) {
            if (StringUtils.isNotEmpty(string)) {
                tView.setText(string);
                tView.setVisibility(View.VISIBLE);
                if (color > 0) {
                    tView.setTextColor(ColorUtils.getColor(context, color));
                }
            } else {
                tView.setVisibility(visibility);
            }
        }
    }


    /**
     * Passes -1 as the colour, which setTextView treats as "keep the current text colour".
     */
    void setTextView(TextView tView, String string, int visibility) {
        setTextView(tView, string, visibility, -1);
    }

    /**
     * Handles outgoing messages. Text, time and delivery status are set first, then the background
     * for the selected state, then media, audio, balloon shape and card, in that order.
     */
    private void createRightLayout(ChatUserViewHolder holder, Mensagem msg, int position) {
        if (msg == null || holder == null) return;

        // Called on outgoing messages too, so that colorsUserMap is ready before any later group
        // message is bound.
        setUsersColorsMap(msg);

        setTextView(holder.tMensagem, getTextoMsg(msg), View.INVISIBLE);

        setDate(holder.tHora, msg);

        setStatusMsg(holder, msg);

        // Selected messages get a highlighted row and a pressed balloon; others get a transparent
        // row and the normal selector. Both views must exist for either to be set.
        if (holder.layoutAdapterMensagem != null) {
            if (holder.layoutBalao != null) {
                if (msg.selected) {
                    holder.layoutAdapterMensagem.setBackgroundColor(ContextCompat.getColor(context, R.color.livecom_grupo_A03));
                    holder.layoutBalao.setBackgroundResource(R.drawable.chat_balloon_outgoing_pressed);

                } else {
                    holder.layoutAdapterMensagem.setBackgroundColor(ContextCompat.getColor(context, R.color.transparente));
                    holder.layoutBalao.setBackgroundResource(R.drawable.chat_selector_mensagem_right);

                }
            }
        }

        // Video messages load their preview into imgVideoPreview, while everything else goes
        // through the photo path.
        if (msg.isArquivoVideo()) {
            setVideo(holder, msg);
        } else {
            setImg(holder, msg);
        }
        setAudioRight(holder, msg);
        // Runs after the selection backgrounds, so when setBalon picks a balloon shape it replaces
        // the background chosen above.
        setBalon(holder, msg, position, true);
        setCard(holder, msg);


    }

    /**
     * Clears the container first because recycled holders still hold the previous message's
     * buttons. One view is inflated per ChatButtons entry, and msg.botoes must not be null.
     */
    private void setButton(ChatUserViewHolder holder, Mensagem msg) {
        holder.layoutMensagem.removeAllViews();
        for(final ChatButtons b : msg.botoes){
            LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_card_btn, null);
            // The height and margins are raw pixel values, not dp: 120 px tall with a 90 px left
            // margin and 15 px above and below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
            layoutParams.setMargins(90, 15, 0, 15);
            inflate.setLayoutParams(layoutParams);
            holder.layoutMensagem.addView(inflate);
            TextView tLabel = (TextView) inflate.findViewById(R.id.tLabel);
            tLabel.setText(b.title);
            inflate.setOnClickListener(onClickBtn(listenerButton, b));
        }
    }

    /**
     * The listener is checked for null at tap time, and the tapped ChatButtons object is passed to
     * it.
     */
    private View.OnClickListener onClickBtn(final ButtonListener listenerButton, final ChatButtons b ) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listenerButton != null){
                    listenerButton.onClickBtn(b);
                }
            }
        };
    }

        /**
         * For outgoing audio, the duration is loaded in the background and the avatar view shows
         * the logged-in user's photo, if there is a URL.
         */
        private void setAudioRight(ChatUserViewHolder holder, Mensagem msg) {
        User userLogado = LivecomApplication.getInstance().getUser_2();
        if (userLogado != null && msg.isArquivoAudio()) {
            setDurationTime(msg.getArquivoUrl(), holder);

            String url = userLogado.urlFotoUsuario;
            setImageViewAdapter(holder, url, true, View.VISIBLE, null);

        }
    }

    /**
     * Chooses the icon from the strongest flag: blue double check, then grey double check, then
     * single grey, else a pending icon. For the checked states the previous stage's icon is set
     * first, so an animated change fades from that stage to the new one.
     */
    private void setStatusMsg(ChatUserViewHolder holder, Mensagem msg) {
        if (holder.imgMsgStatus != null) {
            boolean status_check_1_cinza = msg.status_check_1_cinza;
            boolean status_check_2_cinza = msg.status_check_2_cinza;
            boolean status_check_2_azul = msg.status_check_2_azul;
            // For example, a read message shows delivered first, then setImgStatus replaces it
            // with read, fading only if animMessageReceived is set.
            if (status_check_2_azul) {
                holder.imgMsgStatus.setImageResource(R.drawable.chat_status_2_delivered);
                setImgStatus(msg, holder.imgMsgStatus, R.drawable.chat_status_3_read);
            } else if (status_check_2_cinza) {
                holder.imgMsgStatus.setImageResource(R.drawable.chat_status_1_sent);
                setImgStatus(msg, holder.imgMsgStatus, R.drawable.chat_status_2_delivered);
            } else if (status_check_1_cinza) {
                setImgStatus(msg, holder.imgMsgStatus, R.drawable.chat_status_1_sent);
            } else {

                // A pending message uses the blue progress icon only when wasSend equals exactly
                // 1.
                boolean wasSend =  msg.wasSend == 1;
                if (wasSend) {
                    holder.imgMsgStatus.setImageResource(R.drawable.chat_status_0_progress_azul);
                } else {
                    holder.imgMsgStatus.setImageResource(R.drawable.chat_status_0_progress);
                }

                holder.imgMsgStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a static map image URL with the centre and a red marker both at lat,lng, zoom 15 and
     * a 300x200 image. The base can be overridden with the livecom.staticMapUrl system property.
     */
    private String createGoogleMapsUrl(double lat, double lng) {
        String url = System.getProperty("livecom.staticMapUrl", "http://maps.google.com/maps/api/staticmap") + "?center=" + lat + "," + lng + "&zoom=15&size=300x200&sensor=false&markers=color:red%7C" + lat + "," + lng;
        return url;
    }

    /**
     * Gives a message the continuation balloon shape when it follows a message from the same
     * sender. The first row, and a row right after a header, keep the background set earlier.
     */
    private void setBalon(ChatUserViewHolder holder, Mensagem msg, int position, boolean isRight) {
        if (holder.layoutBalao == null) {
            return;
        }
        /**
         * SET BALON
         */
        Mensagem msgAnterior = null;
        int size = mensagens.size();

        // Only a real previous message counts; at position 0 msgAnterior stays null and the shape
        // is not changed.
        if (size > 1 && position > 0) {
            msgAnterior = mensagens.get(position - 1);
        }

        boolean showBalloon = true;
        if (msg == null || msg.fromId == null) {
            showBalloon = false;
        } else if (msgAnterior == null) {
            showBalloon = false;
        } else if (msgAnterior.isHeader) {
            showBalloon = false;
        }

        if (showBalloon) {
            // Senders are compared by intValue of their ids. For example, two consecutive messages
            // from sender 42 give the second one the "_ext" balloon.
            if (msgAnterior != null && msgAnterior.fromId != null && msg.fromId.intValue() == msgAnterior.fromId.intValue()) {
                holder.layoutBalao.setBackgroundResource(isRight ? R.drawable.chat_balloon_outgoing_normal_ext : R.drawable.chat_balloon_incoming_normal_ext);
            } else {
                holder.layoutBalao.setBackgroundResource(isRight ? R.drawable.chat_balloon_outgoing_normal : R.drawable.chat_balloon_incoming_normal);
            }
        }
    }

    /**
     * Sets the icon at once unless the message is flagged for animation, in which case it fades
     * out over 200 ms, swaps the image and fades back in over 200 ms.
     */
    private void setImgStatus(Mensagem msg, final ImageView imgMsgStatus, final int img) {
        if (!msg.animMessageReceived) {
            imgMsgStatus.setImageResource(img);
            imgMsgStatus.setVisibility(View.VISIBLE);
        } else {
            // The flag is cleared before animating, so later binds of the same message set the
            // icon without fading.
            msg.animMessageReceived = false;
            if (ANIMATION_ON) {
                // Esmaece o ícone de status antes de trocar a imagem.
                ViewPropertyAnimator.animate(imgMsgStatus).alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Troca a imagem e faz o ícone reaparecer.
                        ViewPropertyAnimator.animate(imgMsgStatus).alpha(1).setDuration(200);
                        imgMsgStatus.setImageResource(img);
                        imgMsgStatus.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Handles incoming messages. It sets the text, makes sure the colour map exists before setNome
     * reads it, then sets audio, sender name, time, selection background, photo, balloon shape and
     * card.
     */
    private void createLeftLayout(ChatUserViewHolder holder, Mensagem msg, int position) {
        if (msg == null || holder == null) return;
        setTextView(holder.tMensagem, getTextoMsg(msg), View.INVISIBLE);

        setUsersColorsMap(msg);

        setAudioLeft(holder, msg);

        setNome(holder, msg);

        setDate(holder.tHora, msg);

        if (holder.layoutAdapterMensagem != null) {
            if (holder.layoutBalao != null) {
                if (msg.selected) {
                    holder.layoutAdapterMensagem.setBackgroundColor(ContextCompat.getColor(context, R.color.livecom_grupo_A03));
                    holder.layoutBalao.setBackgroundResource(R.drawable.chat_balloon_incoming_pressed);

                } else {
                    holder.layoutAdapterMensagem.setBackgroundColor(ContextCompat.getColor(context, R.color.transparente));
                    holder.layoutBalao.setBackgroundResource(R.drawable.chat_selector_mensagem_left);

                }
            }
        }

        setImg(holder, msg);
        setBalon(holder, msg, position, false);
        setCard(holder, msg);

    }

    /**
     * Link-card layouts show the card or hide the card area when there is none. Other card layouts
     * are filled by CardUtil, and only when a card exists.
     */
    private void setCard(ChatUserViewHolder holder, Mensagem msg) {
        if (holder.cardLinkChatView != null) {
            Card cardLink = msg.getCard();
            if (cardLink != null) {
                holder.cardLinkChatView.show(cardLink, false);
            } else {
                holder.cardLinkChatView.goneLayoutDestaque();
            }
        } else if (holder.lCard != null) {
            Card card = msg.getCard();
            if (card != null) {
                CardUtil.setUpCard(context, holder, card, listener);
            }
        }

    }

    /**
     * Loads the group's colour map once per adapter, keyed by the grupoId of the first group
     * message bound. If the application has no map yet, an empty one is created and stored there,
     * so colours given here persist for that group.
     */
    private void setUsersColorsMap(Mensagem msg) {
        if (colorsUserMap == null && msg.isGrupo()) {
            Map<Long, Integer> colorsUserMap = LivecomApplication.getInstance().getColorsUserMap(msg.grupoId);
            if (colorsUserMap != null) {
                this.colorsUserMap = colorsUserMap;
            } else {
                this.colorsUserMap = new HashMap<>();
                LivecomApplication.getInstance().getMapColorsGroups().put(msg.grupoId, this.colorsUserMap);
            }
        }
    }

    /**
     * For incoming audio, the avatar shows the sender's photo URL or, with no URL, a cached
     * profile bitmap for fromId.
     */
    private void setAudioLeft(ChatUserViewHolder holder, Mensagem msg) {
        if (msg.isArquivoAudio()) {
            setDurationTime(msg.getArquivoUrl(), holder);
            Bitmap bitmap = ImageUtil.getProfilePicture(msg.fromId);
            String url = msg.getUrlFotoAmigo();
            setImageViewAdapter(holder, url, true, View.VISIBLE, bitmap);
        }
    }

    /**
     * Names appear only in group chats. The user's own messages show the name without a colour;
     * each other sender gets a palette colour the first time they are seen and keeps it
     * afterwards.
     */
    private void setNome(ChatUserViewHolder holder, Mensagem msg) {
        if (holder.tNomeFrom == null) return;

        if (msg.isGrupo()) {
            holder.tNomeFrom.setVisibility(View.VISIBLE);
            holder.tNomeFrom.setTypeface(holder.tNomeFrom.getTypeface(), Typeface.BOLD);

            /**
             * Cor do nome do usuário
             */

            if (msg.isEnviadaPorMim()) {
                setTextView(holder.tNomeFrom, msg.getNomeAmigo(), View.INVISIBLE);
            } else {
                // colorsUserMap is non-null here because createLeftLayout calls setUsersColorsMap
                // for this group message before setNome.
                if (!colorsUserMap.containsKey(msg.getIdAmigo())) {
                    /**
                     * Zera a cor já utilizada
                     */
                    if (lastColor == 19) lastColor = 0;
                    // Colours are taken in palette order and the cursor goes back to index 0 when
                    // it reaches 19. For example, the first new sender gets colors.get(0) and the
                    // next gets colors.get(1).
                    int color = colors.get(lastColor);
                    lastColor++;
                    setTextView(holder.tNomeFrom, msg.getNomeAmigo(), View.INVISIBLE, color);
                    colorsUserMap.put(msg.getIdAmigo(), color);

                    /**
                     * Send maps
                     */
                    if (!LivecomApplication.getInstance().getMapColorsGroups().containsKey(msg.grupoId)) {
                        // Registers this map for the group if the application does not have one
                        // yet.
                        LivecomApplication.getInstance().getMapColorsGroups().put(msg.grupoId, colorsUserMap);
                    }
                } else {
                    setTextView(holder.tNomeFrom, msg.getNomeAmigo(), View.INVISIBLE, colorsUserMap.get(msg.getIdAmigo()));
                }
            }

        } else {
            holder.tNomeFrom.setVisibility(View.GONE);
        }
    }

    /**
     * The time label always gets the live_grupo_06 colour; with no date text it is only made
     * invisible.
     */
    private void setDate(TextView tHora, Mensagem msg) {
        String data = msg.getDataChat();
        setTextView(tHora, data, View.INVISIBLE, R.color.live_grupo_06);
    }

    /**
     * Needs a preview view and at least one video attachment; otherwise only the progress wheel is
     * hidden. arquivos must not be null here because its size is read directly.
     */
    private void setVideo(ChatUserViewHolder holder, Mensagem mensagem) {
        if (holder.imgVideoPreview == null) {
            return;
        }

        // Both the attachment count and the video count must be positive before the preview is
        // shown.
        if (mensagem.arquivos.size() <= 0 || mensagem.getNumeroDeVideos() <= 0) {
            if (holder.progressWheel != null) {
                holder.progressWheel.setVisibility(View.GONE);
            }
            return;
        }

        // Mostra imagem do video.
        holder.imgVideoPreview.setVisibility(View.VISIBLE);

        List<Arquivo> listFotos = new ArrayList<>();

        // Every video attachment is loaded into the same preview view, so the last one that
        // matches is what stays visible.
        for (int j = 0; j < mensagem.arquivos.size(); j++) {
            Arquivo arquivo = mensagem.arquivos.get(j);

            if (ImageUtil.isVideo(arquivo.nome)) {

                listFotos.add(arquivo);

                String urlFoto = arquivo.getUrlFoto(context, true);

                setImageViewAdapterFotoBalao(holder, urlFoto, false, mensagem, View.GONE, true);

                if (StringUtils.isEmpty(mensagem.msg)) {
                    holder.tMensagem.setText("");
                    holder.tMensagem.setVisibility(View.GONE);
                } else {
                    holder.tMensagem.setText(getTextoMsg(mensagem));
                    holder.tMensagem.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    /**
     * Central place for the text shown for a message; it currently returns the raw msg field,
     * which may be null.
     */
    private String getTextoMsg(Mensagem msg) {
        return msg.msg;
    }

    /**
     * Hides the photo view when there are no attachments or no images; otherwise every image
     * attachment loads into the same view, and the caption follows the message text.
     */
    private void setImg(ChatUserViewHolder holder, Mensagem mensagem) {
        if (holder.imgFotoBalaoMsg == null) {
            return;
        }

        if(mensagem.arquivos == null || mensagem.arquivos.size() <= 0){
            holder.imgFotoBalaoMsg.setVisibility(View.GONE);
            return;
        }
        if (mensagem.getNumeroDeImagens() <= 0) {
            holder.imgFotoBalaoMsg.setVisibility(View.GONE);
            return;
        }

        // Mostra a foto.
        holder.imgFotoBalaoMsg.setVisibility(View.VISIBLE);

        List<Arquivo> listFotos = new ArrayList<>();

        // The last matching image is the one left displayed, while listFotos collects all of them,
        // in order, for the click handler.
        for (int j = 0; j < mensagem.arquivos.size(); j++) {
            Arquivo arquivo = mensagem.arquivos.get(j);

            if (ImageUtil.isImage(arquivo.nome)) {

                listFotos.add(arquivo);

                String urlFoto = arquivo.getUrlFoto(context, true);

                setImageViewAdapterFotoBalao(holder, urlFoto, false, mensagem, View.GONE, false);

                if (StringUtils.isEmpty(mensagem.msg)) {
                    holder.tMensagem.setText("");
                    holder.tMensagem.setVisibility(View.GONE);
                } else {
                    holder.tMensagem.setText(mensagem.msg);
                    holder.tMensagem.setVisibility(View.VISIBLE);
                }
            }

        }
        // The caption is read back from the text view, so it is an empty string when the message
        // has no text.
        String legenda = holder.tMensagem.getText().toString();
        holder.imgFotoBalaoMsg.setOnClickListener(onClickFoto(listFotos, legenda));
    }

    /**
     * A tap opens the first collected photo together with the caption.
     */
    private View.OnClickListener onClickFoto(final List<Arquivo> listFotos, final String legenda) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListener.onClickFoto(v, listFotos.get(0), legenda);
            }
        };
    }

    /**
     * Fills the avatar view when isFoto is true, else the photo balloon. It uses a remote URL, a
     * local file path or the fallback bitmap, in that order; with none of them it recolours the
     * time label and applies the given visibility.
     */
    void setImageViewAdapter(ChatUserViewHolder holder, String url, boolean isFoto, int visibility, Bitmap userBitmapPhoto) {
        ImageView img;
        if (isFoto) {
            img = holder.userFoto;
        } else {
            img = holder.imgFotoBalaoMsg;
        }

        if (img == null) {
            return;
        }

        if (StringUtils.isNotEmpty(url)) {
            // Anything starting with "http" is fetched as a thumbnail; any other non-empty value
            // is decoded as a local file path.
            if (url.startsWith("http")) {
                ImageUtil.loadThumb(img, url, 0);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                img.setImageBitmap(bitmap);
            }

            img.setVisibility(View.VISIBLE);
        } else if (userBitmapPhoto != null) {
            img.setImageBitmap(userBitmapPhoto);
        } else {
            holder.tHora.setTextColor(ColorUtils.getColor(context, R.color.live_grupo_06));
            img.setVisibility(visibility);
        }
    }

    /**
     * Like setImageViewAdapter but for the media balloon: isVideo picks the video preview over the
     * photo view. Remote images are cropped to 240x220 dp, and an upload in progress drives the
     * progress wheel.
     */
    void setImageViewAdapterFotoBalao(ChatUserViewHolder holder, String url, boolean isFoto, Mensagem mensagem, int visibility, boolean isVideo) {
        ImageView img;
        if (isFoto) {
            img = holder.userFoto;
        } else {
            if (isVideo) {
                img = holder.imgVideoPreview;
            } else {
                img = holder.imgFotoBalaoMsg;

            }
        }

        if (img == null) {
            return;
        }

        if (StringUtils.isNotEmpty(url)) {
            if (url.startsWith("http")) {
                // Picasso loads the image asynchronously and centre-crops it to the pixel size
                // that dpToPx computes for this screen.
                Picasso.with(context).load(url).centerCrop().resize(dpToPx(240), dpToPx(220)).into(img);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                img.setImageBitmap(bitmap);
            }

            // Mostra a imagem.
            img.setVisibility(View.VISIBLE);

            // Barra de progresso do envio da imagem.
            if (holder.progressWheel != null) {
                if (mensagem.progress > 0) {
                    // Converts a percentage to wheel degrees: progress 50 gives 50 * 360 / 100 =
                    // 180. A progress of 0 hides the wheel.
                    holder.progressWheel.setProgress((mensagem.progress * 360) / 100);
                    holder.progressWheel.setVisibility(View.VISIBLE);
                } else {
                    holder.progressWheel.setVisibility(View.GONE);
                }
            }
        } else {
            holder.tHora.setTextColor(ColorUtils.getColor(context, R.color.live_grupo_06));
            img.setVisibility(visibility);
        }
    }

    /**
     * Uses the system display density, so 240 dp at density 2.0 gives 480 px; the fraction is
     * truncated.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reads the media duration on a background thread and posts the text back to the view. The
     * audio layout must have tProgressTime, which is used without a null check.
     */
    public void setDurationTime(final String url, final ChatUserViewHolder holder) {
        final Object token = new Object();
        // A fresh token per call marks the current bind; a later bind of the same holder replaces
        // it.
        holder.tProgressTime.setTag(R.id.progressTime, token);
        ThreadUtils.start(new Runnable() {
            @Override
            public void run() {
                final String total = PlayerMp3.getTimeMediaPlayer(url);

                holder.tProgressTime.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared by reference, so a duration that finishes after the holder was
                        // rebound is dropped instead of showing on another message.
                        if (holder.tProgressTime.getTag(R.id.progressTime) != token) {
                            return;
                        }
                        holder.tProgressTime.setText(total);
                    }
                });
            }
        });
    }

    /**
     * Receives the ChatButtons entry whose view was tapped in a button row.
     */
    public interface ButtonListener{
        void onClickBtn(ChatButtons button);
    }

    /**
     * Callbacks from rows: tap and long press on any item, photo, video and document taps, and the
     * audio play/pause button.
     */
    public interface OnClickListener {
        void onAdapterClick(final ChatUserViewHolder holder, final int position, final Mensagem msg, boolean rightMessage);

        void onAdapterLongClick(final ChatUserViewHolder holder, final int position, final Mensagem msg, boolean rightMessage);

        void onClickFoto(View v, final Arquivo arquivo, String legenda);

        void onClickVideo(final Arquivo arquivo);

        void onClickDocuments(final Arquivo arquivo);

        void onPlayPauseClick(ChatUserViewHolder holder, int position, Mensagem mensagem);
    }
}
