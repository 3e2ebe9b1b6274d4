/*
 * Runs the chat screen for one conversation. It finds the conversation from its arguments (an id,
 * a user or a group) and loads its messages a page at a time into a RecyclerView. It sends text,
 * files, audio and locations through LivecomChat, and it reacts to chat broadcasts and Otto bus
 * events. Most methods read or write the shared fields conversa, file, cardLink, page and adapter.
 * The order is: onCreate reads the arguments and registers on the bus, onCreateView wires the
 * views, and onResume starts the load task. That task's updateView builds the adapter, handles any
 * pending share and then starts the chat connection.
 */
package br.lanvevo.livecom.chat.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.ChatPhotoSendConfirmationActivity;
import br.lanvevo.livecom.activity.InformacoesUsuarioActivity;
import br.lanvevo.livecom.activity.PdfActivity;
import br.lanvevo.livecom.activity.PicassoActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.UsersListActivity;
import br.lanvevo.livecom.activity.VideoViewActivity;
import br.lanvevo.livecom.activity.WebViewActivity;
import br.lanvevo.livecom.chat.ChatUtils;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.activity.ChatInfoMessageActivity;
import br.lanvevo.livecom.chat.activity.ChatPickerConversaActivity;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.activity.EditGrupoActivity;
import br.lanvevo.livecom.chat.activity.LogMessageActivity;
import br.lanvevo.livecom.chat.activity.MessageInfoActivity;
import br.lanvevo.livecom.chat.adapters.ChatAdapter;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.ChatButtons;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.chat.listeners.CardListener;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.fragment.sheet.CameraItemListDialogFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.share.ShareUtils;
import br.lanvevo.livecom.share.SharedFile;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.AnimUtils;
import br.lanvevo.livecom.utils.AudioRecorderUtil;
import br.lanvevo.livecom.utils.DownloadManagerUtil;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.PlayerMp3;
import br.lanvevo.livecom.utils.URIUtils;
import br.lanvevo.livecom.utils.WebexUtil;
import br.lanvevo.livecom.view.CardLinkChatView;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.BrowserUtils;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.DateUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.IntentUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.PermissionUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;
import br.lanvevo.view.CircleImageView;
import br.veltaren.view.ViewUtils;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the CardListener and ButtonListener that each ChatAdapter receives, so card and
 * button taps inside messages come back to the onClickBtn overloads.
 */
public class ChatFragment extends LivecomFragment implements CardListener, ChatAdapter.ButtonListener {
	/**
	 * Prefixes the class name with the application tag so log lines can be filtered per app.
	 */
	private static final String TAG = LivecomApplication.getInstance().getTag() + "_" + ChatFragment.class.getSimpleName();

	/**
	 * Bundle key set to true when UserActivity is opened from this chat's toolbar.
	 */
	public static final String FROM_CHAT = "FROM_CHAT";
	/**
	 * Request codes compared in onActivityResult. Both confirm codes return from
	 * ChatPhotoSendConfirmationActivity, which carries an "ok" flag and an optional caption.
	 */
	public static final int RESULT_LOAD_IMAGE = 10013;
	public static final int RESULT_MAP = 10014;
	public static final int RESULT_CONFIRM_SEND_IMAGE = 10015;
	public static final int RESULT_CONFIRM_SEND_VIDEO = 10016;
	private static final int RESULT_LOAD_VIDEO = 10017;
	private static final int RESULT_LOAD_DOCUMENT = 10018;

	/**
	 * Runs the self-reposting seek bar refresh loop. startPlayProgressUpdater and onDestroy clear
	 * it.
	 */
	Handler handlerSeekbar = new Handler();

	/**
	 * Holds delayed link-card loads posted by findLinkFromText. removeDestaque clears all of them.
	 */
	Handler handlerLoadCard = new Handler();

	/**
	 * A value of 0 is read as nothing played yet, which sends onPlayPauseClick down its first
	 * branch.
	 */
	private int lastAudioClickedPosition = 0;
	private ChatAdapter.ChatUserViewHolder lastViewHolderClicked;
	/**
	 * Set to false by picker and camera results so the onResume that follows them does not reload
	 * the message list.
	 */
	private boolean refresh = true;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private EditText tMsg;
	private FrameLayout fragAttach;

	private Conversa conversa;
	private User user;
	private Grupo grupo;
	private long conversaId;

	/**
	 * Page index sent to getConversaById. loadMore increments it and the refresh menu item resets
	 * it to 0.
	 */
	private int page = 0;
	private List<Mensagem> mensagens = new ArrayList<Mensagem>();
	/**
	 * Recomputed after every page load as the page size plus one (the header row). createAdapter
	 * scrolls to it when the header is shown.
	 */
	private int positionToScroll = LivecomService.QTDE_MSG_TO_LOAD_MORE + 1; // deve ser o offset de quantidade de mensagens a serem puxadas + 1
	private ChatAdapter adapter;
	/**
	 * Forces onResume to reload while a load-more is pending. The load task's updateView resets
	 * it.
	 */
	private boolean fromLoadMore = false;
	private MenuItem menuItemActionInfo;
	private MenuItem menuItemActionInfoDb;
	private MenuItem menuItemActionDelete;
	private ActionMode actionMode;

	/**
	 * Latest text from afterTextChanged. taskGetCardLink reads it to hide the card when the field
	 * was emptied during the load.
	 */
	private String text;
	/**
	 * Messages received in the arguments for forwarding. The first completed load forwards them
	 * and then sets this to null, so reloads do not forward again.
	 */
	private List<Mensagem> selectedMsgs;

	private AudioRecorderUtil audioRecorder = new AudioRecorderUtil();
	/**
	 * Attachment waiting between the picker or camera and the confirm result. taskEnviarMensagem
	 * sets it to null after a send succeeds.
	 */
	private File file;
	private SharedFile sharedFile;

	private ChatUserAttachFragment chatUserAttachFragment;
	private PlayerMp3 playerMp3 = new PlayerMp3();

	private CircleImageView imgFoto;
	private FrameLayout btnSend;
	private FrameLayout btnRecord;
	private FrameLayout btnFoto;
	private LinearLayout animSlideLayout;
	private TextView messageTime;

	Handler handlerFadeData = null;

	/**
	 * Turned off when a confirmed photo or video is sent, so the caption put into tMsg does not
	 * start a link preview. It is turned back on after the send succeeds.
	 */
	private boolean isCardLinkEnabled = true;
	/**
	 * Debounce in milliseconds before a link preview is fetched.
	 */
	long delay = 1300;
	long lastTextTime = 0;
    /**
     * Time of the last typing event sent. It is 0 after the field is cleared or a message is sent,
     * so the next edit sends a typing event at once.
     */
    private long lastTypingStatusTime = 0;

	/**
	 * Prefixes passed to FileUtils.getResizeFoto for gallery, camera and shared photos.
	 */
	private final String chat_galeria_foto_ = "chat_galeria_foto_";
	private final String chat_camera_foto_ = "chat_camera_foto_";
	private final String chat_share_foto_ = "chat_share_foto_";

	private CardLinkChatView cardLinkChatView;
	/**
	 * Preview card attached to the next outgoing message. removeDestaque sets it to null.
	 */
	private Card cardLink;
	/**
	 * True while taskGetCardLink is running, so a second delayed load is skipped.
	 */
	private boolean loading;
	private String lastLink;

	/**
	 * Set when Home is pressed. The next onResume then announces the user as online again.
	 */
	private boolean onBackground;

	/**
	 * Registered in onCreate and unregistered in onDestroy, and only when app.chat.webex.on is
	 * set. It only shows a toast with the received intent.
	 */
	private BroadcastReceiver webexReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			toast("EHHE " + intent);
		}
	};
	private boolean animaFadeIn;

	/**
	 * The argument casts assume the Serializable types shown. The bus registration here is undone
	 * in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			user = (User) getArguments().getSerializable("user");
			grupo = (Grupo) getArguments().getSerializable("grupo");

			conversa = (Conversa) getArguments().getSerializable(Conversa.KEY);
			conversaId = getArguments().getLong("conversaId", 0L);
			selectedMsgs = (List<Mensagem>) getArguments().getSerializable("selectedMsgs");
			forward = getArguments().getBoolean("forward");
		}
		LivecomApplication.getInstance().getBus().register(this);

		// Listens locally for the meeting update action, with the default category added.
		if(isParamOn("app.chat.webex.on")) {
			IntentFilter filter = new IntentFilter("com.webex.meeting.MEETING_UPDATED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(webexReceiver, filter);
		}
		
		// Stays true until onResume finishes, so onConnectionChanged does not start the chat
		// connection during setup.
		starting = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(getActivity());
		// Stacking from the end anchors short conversations at the bottom, next to the input.
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		fragAttach = (FrameLayout) view.findViewById(R.id.fragAttach);

		messageTime = (TextView) view.findViewById(R.id.messageTime);

		btnFoto = (FrameLayout) view.findViewById(R.id.btnFoto);

		animSlideLayout = (LinearLayout) view.findViewById(R.id.linearToAnimate);

		cardLinkChatView = (CardLinkChatView) view.findViewById(R.id.layoutDestaque);
		cardLinkChatView.enableCloseView();
		cardLinkChatView.setOnClickListener(onClickCloseDestaque());

		tMsg = (EditText) view.findViewById(R.id.tMsg);

		// One-shot listener on the first layout. It gives tMsg focus but closes the keyboard, then
		// removes itself so later layouts are not affected.
		ViewTreeObserver vto = tMsg.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				tMsg.requestFocus();	
				AndroidUtils.closeVirtualKeyboard(getContext(), tMsg);
				tMsg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// Kept in a field so taskEnviarMensagem can detach this same watcher while it clears the
		// text, and attach it again afterwards.
		onTextChanged = typingStatus();
		tMsg.addTextChangedListener(onTextChanged);
		// imgFoto and the toolbar ids are looked up in the host activity, not in this fragment's
		// view, so the activity layout must contain them.
		imgFoto = (CircleImageView) getActivity().findViewById(R.id.imgFoto);

		btnSend = (FrameLayout) view.findViewById(R.id.btnSend);
		btnRecord = (FrameLayout) view.findViewById(R.id.btnRecord);

		// Click Listeners
		btnFoto.setOnClickListener(onClickAnexarFoto());
		view.findViewById(R.id.btnSend).setOnClickListener(onClickEnviarMensagem());
		
		// A long press on send closes the LivecomChat connection. Returning false leaves the event
		// unconsumed.
		view.findViewById(R.id.btnSend).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LivecomChat.getInstance().close();
				return false;
			}
		});
		// Uses a touch listener instead of a click listener because recording lasts from
		// ACTION_DOWN to ACTION_UP.
		view.findViewById(R.id.btnRecord).setOnTouchListener(onClickAudio());
		getActivity().findViewById(R.id.toolbarLayoutUser).setOnClickListener(onClickToolbar());
		getActivity().findViewById(R.id.imgFoto).setOnClickListener(onClickToolbar());

		// When the caller sets this flag, group editing opens at once with the same arguments, and
		// its result comes back under REQUEST_CODE_EDIT_GRUPO.
		if (getArguments().getBoolean("FLAG_OPEN_EDIT_GRUPO")) {
			showForResult(EditGrupoActivity.class, getArguments(), Constantes.REQUEST_CODE_EDIT_GRUPO);
		}
		return view;
	}

	@Override
	protected void onHomePressed() {
		super.onHomePressed();
		onBackground = true;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Colors the status strip from the chat socket's current state.
		setChatStatusBarColor(LivecomChat.getInstance().getStatusColor());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// handleShare returns what was shared into the app. share() uses it after the first load,
		// once the conversation is known.
		sharedFile = ShareUtils.handleShare(this);
	}

	/**
	 * Sends shared text as a normal message, then sends a shared file through
	 * saveFileToMessageShare. Each field is set to null once used, so a later load does not send
	 * it again.
	 */
	private void share() {
			if (StringUtils.isNotEmpty(sharedFile.sharedText)) {
				enviarMensagem(sharedFile.sharedText);
				sharedFile.sharedText = null;
			}

			if (sharedFile.shareFile != null) {
				File newFile = new File(sharedFile.shareFile);
				saveFileToMessageShare(newFile, sharedFile.isVideo, sharedFile.isArquivo);
				sharedFile.shareFile = null;
			}
	}

	/**
	 * For a group, opens EditGrupoActivity. For a one-to-one chat, opens UserActivity with the
	 * friend's login and FROM_CHAT. Both use a shared-element transition on the toolbar photo and
	 * do nothing until conversa is loaded.
	 */
	private View.OnClickListener onClickToolbar() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (conversa != null) {
					if (conversa.isGrupo()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable(Conversa.KEY, conversa);
						bundle.putSerializable("appBarImage", conversa.getUrlFotoThumbAmigo());
						String key = getString(R.string.transition_key);
						showWithTransition(EditGrupoActivity.class, bundle, imgFoto, key);
					} else {
						String loginUserClicado = conversa.getLoginAmigo();
						Bundle bundle = new Bundle();
						bundle.putSerializable("login", loginUserClicado);
						bundle.putSerializable("appBarImage", conversa.getUrlFotoThumbAmigo());
						bundle.putSerializable(Conversa.KEY, conversa);
						bundle.putBoolean(FROM_CHAT, true);
						String key = getString(R.string.transition_key);
						showWithTransition(UserActivity.class, bundle, imgFoto, key);

					}
				}
			}
		};
	}

    /**
     * Sorts each edit by start index i, removed count and added count. Clearing everything (0, 5,
     * 0) shows the record and photo buttons. The first letter in an empty field (0, 0, 1) shows
     * send but sends no typing event. Any other edit sends a typing event at most once per 3
     * seconds. Example: last sent at 10000 ms, an edit at 12999 gives 2 and is skipped, and an
     * edit at 13000 gives 3 and is sent.
     */
    private TextWatcher typingStatus() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int removed, int added) {
            	handlerLoadCard.removeCallbacks(loadCardLink());
                // Only a full clear from index 0 counts. Deleting one character in the middle goes
                // to the typing branch.
                boolean clear = (i == 0 && removed > 0 && added == 0);
                if(clear){
                    toogleSendRecord(false);
                    lastTypingStatusTime = 0;
                } else {
                    boolean firstLetter = (i == 0 && added == 1);
                    if(firstLetter){
                        toogleSendRecord(true);
                        lastTypingStatusTime = System.currentTimeMillis();
                    } else {
                        toogleSendRecord(true);
                        long now = System.currentTimeMillis();
                        // Whole seconds from integer division. With lastTypingStatusTime 0 the
                        // difference is huge, so the first edit after a clear or send, other than
                        // a single first letter, sends at once.
                        boolean timeout = (now - lastTypingStatusTime) / 1000 >= 3; // 3 segundos
                        if (timeout){
                            ChatUtils.typingStatus(conversa, true);
                            lastTypingStatusTime = System.currentTimeMillis();
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so each keystroke checks the text again for a link.
                text = s.toString();
                findLinkFromText(text);
            }
        };
    }

    /**
     * Swaps the input buttons: send only while there is text, photo and record otherwise.
     */
    private void toogleSendRecord(boolean isText) {
        if(isText){
            goneView(R.id.btnFoto);
            goneView(R.id.btnRecord);
            showView(R.id.btnSend);
        } else {
            showView(R.id.btnFoto);
            goneView(R.id.btnSend);
            showView(R.id.btnRecord);
        }
    }

    /**
     * With no conversation yet, it always loads. With one, it loads again only when a load-more is
     * pending or the adapter is missing or empty. Otherwise it only marks the conversation as
     * read, so the visible list stays as it is.
     */
    @Override
	public void onResume() {
		super.onResume();
		LivecomApplication.getInstance().getUser_2();

 		if (refresh) {
			if (conversa == null) {
				startTask(taskGetMensagens(false), R.id.progress);
			} else {
				setToolbarInfo();

				Task task = taskGetMensagens(false);
				List<Mensagem> mensagens = adapter != null ? adapter.getMensagens() : null;
				boolean hasMensagens = ListUtils.isNotEmpty(mensagens);
				if (fromLoadMore || adapter == null || !hasMensagens) {
					startTask(task, R.id.progress);
				} else {
					if (hasMensagens) {
						startTask(taskMarkAsRead(), false);
					}
				}
			}

		}
		
		// The attach panel fragment is created once per fragment instance and reused for later
		// resumes.
		if (chatUserAttachFragment == null) {
			chatUserAttachFragment = new ChatUserAttachFragment();
			replaceFragment(R.id.fragAttach, chatUserAttachFragment, ChatUserAttachFragment.TAG);
		}

		setHeaderConexao(AndroidUtils.isNetworkAvailable());
		
		// After a trip to Home, the online status is sent again, but only if the socket is still
		// connected.
		if(onBackground) {
			onBackground = false;
			if(LivecomChat.getInstance().isChatConnected()) {
				ChatUtils.sendUserStatus(true);
			}
		}
		
		starting = false;
	}
	
	private boolean starting;
	private boolean forward;
	
	/**
	 * Starts the LivecomChat connection for this context and then updates the no-connection
	 * header.
	 */
	private void startChat() {
		LivecomChat.getInstance().start(getContext(),false);
		
		setHeaderConexao(AndroidUtils.isNetworkAvailable());
	}

	/**
	 * Marks the current conversation as read and changes no UI. onResume uses it when the messages
	 * are already on screen.
	 */
	private Task taskMarkAsRead() {
		return new BaseTask() {

			@Override
			public void execute() throws Exception {
				LivecomChat.getInstance().markAsRead(conversa);
			}

			@Override
			public void updateView() {
			}
		};
	}

	/**
	 * Posts to the UI thread because tasks and broadcast callbacks also call it. A group shows its
	 * name, its member count when above 0, and its photo. A one-to-one chat shows the friend's
	 * name, online status and photo. The thumbnail is preferred over the full image. Example:
	 * thumb empty and normal set gives normal, and both empty gives the placeholder.
	 */
	private void setToolbarInfo() {
		if (conversa != null) {
			if(getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (conversa.isGrupo()) {
						String thumb = conversa.grupoFotoUrlThumb;
						String normal = conversa.grupoFotoUrl;

						getChatUserActivity().setToolbarNome(conversa.grupoNome);
						if(conversa.grupoQtdeUsers > 0) {
							getChatUserActivity().setToolbarStatus("Grupo ("+conversa.grupoQtdeUsers+") pessoas");
						} else {
							getChatUserActivity().setToolbarStatus("");
						}
						if (StringUtils.isEmpty(normal) && StringUtils.isEmpty(thumb)) {
							getChatUserActivity().setToolbarImg(R.drawable.placeholder_grupo);
						} else {
							getChatUserActivity().setToolbarImg(StringUtils.isEmpty(thumb) ? normal : thumb, R.drawable.placeholder_grupo);
						}
					} else {
						String thumb = conversa.getUrlFotoThumbAmigo();
						String normal = conversa.getUrlFotoAmigo();

						getChatUserActivity().setToolbarNome(conversa.getNomeAmigo());
						updateStatusUsuario();

						if (StringUtils.isEmpty(normal) && StringUtils.isEmpty(thumb)) {
							getChatUserActivity().setToolbarImg(R.drawable.placeholder_usuario);
						} else {
							getChatUserActivity().setToolbarImg(StringUtils.isEmpty(thumb) ? normal : thumb, R.drawable.placeholder_usuario);
						}
					}
				}
			});
		}
	}

	/**
	 * Reloads the conversation with forced refresh, for example after a user was removed.
	 * LivecomChat's current conversation and the toolbar are replaced only when the reload returns
	 * one.
	 */
	private LivecomTask taskGetConversaById(final boolean forceRefresh) {
        return new LivecomTask() {

            Conversa c;

            @Override
            public void execute() throws Exception {
                c = LivecomChatService.getConversaById(getContext(),conversa.id, 0, forceRefresh);
            }

            @Override
            public void updateView() {
                if (c != null) {
                    ChatFragment.this.conversa = c;
				LivecomChat.getInstance().setConversa(ChatFragment.this.conversa);
				setToolbarInfo();
                }
            }
        };
    }

	private boolean firstUpdateToolbar = true;
	private boolean isOnline;

	/**
	 * The first offline update is skipped, so a chat that has just opened shows no offline status.
	 * Later offline updates show last seen when dateOnline is positive and plain offline
	 * otherwise. isOnline keeps the value for onBroadcastChat.
	 */
	private void updateStatusUsuario() {
		if(conversa != null) {
			isOnline = conversa.online;
            if (isOnline == false) {
                if (!firstUpdateToolbar)  {
                    if(conversa.dateOnline > 0) {
                        String s = ChatUtils.getDataChat(conversa.dateOnline);
                        getChatUserActivity().setToolbarStatus(getString(R.string.visto_por_ultimo, s));
                    } else {
                        getChatUserActivity().setToolbarStatus(R.string.offline);
                    }
                }
                firstUpdateToolbar = false;
            } else {
				getChatUserActivity().setToolbarStatus(R.string.online);
            }
		}
    }


	@Override
	public void onStop() {
		super.onStop();
		// Stops audio when the screen is no longer visible.
		playerMp3.stop();
	}

	/**
	 * Loads one page of messages and, on the first load, the conversation itself. The refresh flag
	 * is passed through to the service as its force-refresh argument.
	 */
	private Task taskGetMensagens(boolean refresh) {
		return new LivecomTask() {
			private boolean showLoadMore;
			boolean forward=false;
			List<Mensagem> selectedMsgs = new ArrayList<>();
			// Copies the forward flag and list into the task before execute, so updateView can
			// clear the fragment's fields without losing them.
			@Override
			public void preExecute() throws Exception {
				super.preExecute();
				forward=ChatFragment.this.forward;
				selectedMsgs=ChatFragment.this.selectedMsgs;
			}

			@Override
			public void execute() throws Exception {
				// Prefers the loaded conversation's id and falls back to the id from the
				// arguments.
				Long conversaId = ChatFragment.this.conversa != null ? ChatFragment.this.conversa.id : ChatFragment.this.conversaId;

				// Sem id, abre a conversa pelo usuário (Userlogado X Amigo) ou pelo grupo.
				if (conversaId == 0) {
					if (ChatFragment.this.conversa == null && ChatFragment.this.user != null) {
						ChatFragment.this.conversa = LivecomChatService.getConversaByUser(getContext(),getUserLogado().getId(), user.id, refresh);
						conversaId = conversa.id;
					}
					// The group lookup runs only when the user lookup left conversa null.
					if (ChatFragment.this.conversa == null && ChatFragment.this.grupo != null) {
						ChatFragment.this.conversa = LivecomChatService.getConversaByUserGrupo(getContext(),getUserLogado().getId(), grupo.id, refresh);
						conversaId = conversa.id;
					}
				}
				if (conversaId != 0) {
					
					// Forwarding happens before the page is fetched.
					if(forward && ListUtils.isNotEmpty(selectedMsgs)) {
						LivecomChat.getInstance().forward(conversa, selectedMsgs);
					}

					ChatFragment.this.conversa = LivecomChatService.getConversaById(getContext(),
							conversaId, ChatFragment.this.page, refresh);
					if (ChatFragment.this.conversa != null) {
						LivecomChat.getInstance().setConversa(ChatFragment.this.conversa);
						int size = ChatFragment.this.conversa.mensagens.size();
						// At least 10 messages in the page means more may exist, so a load-more
						// header will be added.
						showLoadMore = size >= 10;
						ChatFragment.this.positionToScroll = size + 1;
						loadVerMais();
						LivecomChat.getInstance().markAsRead(ChatFragment.this.conversa);
					}
				}
			}

			@Override
			public void updateView() {
				// A null conversation means nothing could be resolved or loaded, so an error alert
				// is shown and nothing else happens.
				if(conversa == null){
					alert(R.string.msg_erro_carregar_conversa);
					return;
				}
				ChatFragment.this.forward=false;
				ChatFragment.this.selectedMsgs=null;
				
				// True on a load-more, when an adapter already exists. The refresh menu sets
				// adapter to null first, so a refresh takes the false path.
				boolean onlyNotify = adapter != null;
				createAdapter(conversa, onlyNotify, showLoadMore);
				fromLoadMore = false;
				
				// Runs after every successful load. share() sends nothing once its fields are
				// null.
				share();
				startChat();
			}

			// Appends what was already shown after the newly fetched page. Example: the adapter
			// holds [header, a, b] and the new page is [x, y], so the result is [x, y, a, b]
			// followed by the fragment's mensagens list. Dropping index 0 removes the old header,
			// because createAdapter may add a new one.
			public void loadVerMais() {
				if (ChatFragment.this.adapter != null) {
					List<Mensagem> mensagens = adapter.getMensagens();
					if (mensagens != null && mensagens.size() > 0) {
						mensagens = new ArrayList<Mensagem>(mensagens);
						mensagens.remove(0);
						mensagens.addAll(ChatFragment.this.mensagens);
						ChatFragment.this.conversa.mensagens.addAll(mensagens);
					}
				}
			}

			@Override
			public boolean onError(Throwable e) {
				if (e instanceof IOException) {
					toast(R.string.msg_erro_io);
					return true;
				}
				return super.onError(e);
			}
		};
	}

	/**
	 * Starts a preview only for a link different from the last one, ignoring case. A cached card
	 * is shown at once, and a cache miss schedules a fetch after the debounce. Empty text, or
	 * previews turned off, removes any card.
	 */
	public void findLinkFromText(String text) {
		if (!(StringUtils.isEmpty(text)) && isCardLinkEnabled) {
			String link = URIUtils.extractLinks(text);
			if (StringUtils.isNotEmpty(link) && (!link.equalsIgnoreCase(lastLink))) {
				lastLink = link;
				cardLink = cardLinkChatView.showFromCache(link);
				 lastTextTime = System.currentTimeMillis();
				if (cardLink == null) {
					handlerLoadCard.postDelayed(loadCardLink(), delay);
				}
			}
		} else {
			removeDestaque(true);
		}
	}

	/**
	 * Checks that at least delay minus 500 ms, 800 ms here, passed since the link was found.
	 * Example: lastTextTime 5000 allows a load once the clock passes 5800. It fetches lastLink as
	 * it is when run, not the link that scheduled it.
	 */
	private Runnable loadCardLink() {
		return new Runnable() {
			@Override
			public void run() {
				boolean timeToLoad = System.currentTimeMillis() > 
									lastTextTime + delay -500;
				if (timeToLoad) {
					if (!loading) {
						startTaskParallel(taskGetCardLink(lastLink), R.id.progressLoadCard);
					}
				}
			}
		};
	}

	/**
	 * loading is set before execute and reset on both success and error, which keeps loadCardLink
	 * from starting overlapping fetches.
	 */
	private Task taskGetCardLink(final String link) {
		return new BaseTask() {
			@Override
			public void preExecute() throws Exception {
				super.preExecute();
				loading = true;
			}
			@Override
			public void execute() throws Exception {
				cardLink = LivecomChatService.getDestaqueMsg(link);

			}

			@Override
			public void updateView() {
				loading = false;
				// The field may have been cleared while the card was loading. In that case the
				// card is dropped instead of shown.
				if (StringUtils.isEmpty(text)) {
					removeDestaque(true);
				} else {
					cardLinkChatView.show(cardLink);
				}
			}
			@Override
			public boolean onError(Throwable e) {
				loading = false;
				
				return super.onError(e);
			}
		};
	}

	/**
	 * Cancels every pending handlerLoadCard callback and hides the view. It also sets cardLink to
	 * null, so the next message is sent without a card.
	 */
	public void removeDestaque(boolean animation) {
		handlerLoadCard.removeCallbacksAndMessages(null);
		cardLinkChatView.goneLayoutDestaque(animation);
		cardLink = null;
	}

	private View.OnClickListener onClickCloseDestaque() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDestaque(true);
			}
		};
	}

	/**
	 * Builds a new ChatAdapter each time. When more pages may exist, it inserts a header row, new
	 * Mensagem(true), at index 0 of conversa.mensagens, and a click on that row calls loadMore.
	 */
	private void createAdapter(final Conversa conversa, boolean onlyNotify, boolean showLoadMore) {
		if(conversa != null) {
			this.conversa = conversa;

			if( !AndroidUtils.isNetworkAvailable()){
				setToolbarInfo();
			}

			List<Mensagem> mensagens = conversa.mensagens;
			int lastPosition = 0;
			if (showLoadMore) {
				mensagens.add(0, new Mensagem(true));
			}
			// getMessagesWithDatas returns its argument unchanged, so the adapter and
			// conversa.mensagens share one list. Selection and progress changes made on
			// conversa.mensagens show after notifyDataSetChanged.
			List<Mensagem> mensagensWithDatas = getMessagesWithDatas(mensagens);
			conversa.mensagens = mensagensWithDatas;
			conversa.mensagens = mensagens;
			// On a load-more with a header, the list scrolls to positionToScroll. Example: a
			// 15-message page sits at rows 1 to 15 under the header, so row 16 is the first
			// message shown before. Without a header it scrolls to row 0.
			if (onlyNotify) {
				adapter = new ChatAdapter(getContext(), mensagensWithDatas, onClickAdapter(), getSupportFragmentManager(), this, this);
				recyclerView.setAdapter(adapter);
				recyclerView.scrollToPosition(showLoadMore ? positionToScroll : lastPosition);
			} else {
				adapter = new ChatAdapter(getContext(), mensagensWithDatas, onClickAdapter(), getSupportFragmentManager(), this, this);
				recyclerView.setAdapter(adapter);
			}
		}

	}

	/**
	 * Returns the same list object it receives, with no rows added.
	 */
	private List<Mensagem> getMessagesWithDatas(List<Mensagem> mensagens) {
	    return mensagens;
	}

	/**
	 * Outside action mode, a tap opens the item: the header loads more, a map opens Google Maps,
	 * and a card link opens a web view when online. Inside action mode, a tap toggles selection
	 * and updates the visibility of the menu items.
	 */
	private ChatAdapter.OnClickListener onClickAdapter() {
		return new ChatAdapter.OnClickListener() {

			@Override
			public void onAdapterClick(ChatAdapter.ChatUserViewHolder viewHolder, int idx, Mensagem m, boolean esquerda) {
				if (m != null) {
					if (actionMode == null) {
						if (m.isHeader) {
							loadMore();
						} else if (m.isMapa()) {
							// The geo URI centred at 0,0 with a q of "lat,lng" asks the maps app
							// to search those coordinates.
							Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + m.latitude + "," + m.longitude);

							Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
							mapIntent.setPackage("com.google.android.apps.maps");
							if (IntentUtils.isIntentAvailable(getContext(), mapIntent)) {
								startActivity(mapIntent);
							} else {
								toast("GoogleMaps não instalado.");
							}
						} else if (m.isCardLink() && AndroidUtils.isNetworkAvailable()) {
							Bundle bundle = new Bundle();
							bundle.putString("url", m.getCard().link);
							show(WebViewActivity.class, bundle);
						}

					} else {
						m.selected = !m.selected;
						updateActionModeTitle();
						recyclerView.getAdapter().notifyItemChanged(idx);

						List<Mensagem> selectedMensagens = getSelectedMessages();

						if (menuItemActionInfo != null) {
							if (selectedMensagens != null) {
								// Info needs exactly one selected message, because it opens
								// details for a single id.
								menuItemActionInfo.setVisible(selectedMensagens.size() == 1);
							} else {
								menuItemActionInfo.setVisible(false);
							}
						}

						if (menuItemActionInfoDb != null && selectedMensagens != null) {
							menuItemActionInfoDb.setVisible(selectedMensagens.size() == 1 && LivecomChat.LOG_ON);
						}

						if(menuItemActionDelete != null) {
							// Delete appears only when every selected message is local.
							// canDeleteMessage returns false on the first one that is not.
							if(selectedMensagens != null && canDeleteMessage(selectedMensagens)) {
								menuItemActionDelete.setVisible(true);
							} else {
								menuItemActionDelete.setVisible(false);
							}
						}
					}
				}
			}

			@Override
			public void onAdapterLongClick(ChatAdapter.ChatUserViewHolder viewHolder, int idx, Mensagem m, boolean esquerda) {
				if (actionMode != null) {
					return;
				}

				actionMode = getAppCompatActivity().startSupportActionMode(getActionModeCallback(esquerda));
				m.selected = true;
				recyclerView.getAdapter().notifyItemChanged(idx);
				updateActionModeTitle();

				if (menuItemActionInfo != null) {
					menuItemActionInfo.setVisible(getSelectedMessages().size() == 1);
				}
				if(menuItemActionInfoDb != null) {
					menuItemActionInfoDb.setVisible(getSelectedMessages().size() == 1 && LivecomChat.LOG_ON);
				}

				if(menuItemActionDelete != null) {
					if(m.isLocal()) {
						menuItemActionDelete.setVisible(true);
					} else {
						menuItemActionDelete.setVisible(false);
					}

				}
			}

			@Override
			public void onPlayPauseClick(final ChatAdapter.ChatUserViewHolder viewHolder, int idx, Mensagem m2) {
				if (actionMode == null) {
					String url = m2.getArquivoUrl();
					if (lastAudioClickedPosition == 0) {
						int progressPoint;
						progressPoint = viewHolder.seekBar.getProgress();
						playerMp3.start(url, playerMp3Listener(viewHolder, m2));
						playerMp3.player.seekTo(progressPoint);

						int maxDuration = playerMp3.player.getDuration();
						viewHolder.seekBar.setMax(maxDuration);

						togglePlayPause(viewHolder, true, idx);
					} else if (lastAudioClickedPosition != idx) {
						if(playerMp3.player.isPlaying()){
							playerMp3.stop();
							lastViewHolderClicked.btnPlayPause.setImageResource(R.drawable.chat_selector_btn_play);
						}
						int progressPoint = viewHolder.seekBar.getProgress();
						playerMp3.start(url, playerMp3Listener(viewHolder, m2));
						int maxDuration = playerMp3.player.getDuration();
						viewHolder.seekBar.setMax(maxDuration);

						playerMp3.player.seekTo(progressPoint);

						togglePlayPause(viewHolder, true, idx);
					} else {
						if (playerMp3.player.isPlaying()) {
							togglePlayPause(viewHolder, false, idx);
							playerMp3.pause();
						} else {
							int progressPoint = viewHolder.seekBar.getProgress();
							playerMp3.player.seekTo(progressPoint);
							playerMp3.player.start();
							togglePlayPause(viewHolder, true, idx);
						}
					}
				}

			}

			@Override
			public void onClickFoto(View v, Arquivo arquivo, String legenda) {
				if (ImageUtil.isImage(arquivo.extensao)) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("url", arquivo.url);
					bundle.putSerializable("urlThumb", arquivo.getMenorThumb(getContext()));
					bundle.putSerializable("title", legenda);
					bundle.putBoolean("profilePic", false);
					String key = getString(R.string.transition_key2);
					showWithTransition(PicassoActivity.class, bundle, (ImageView) v, key);
				}
			}

			@Override
			public void onClickVideo(Arquivo arquivo) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(Arquivo.TAG, arquivo);
				show(VideoViewActivity.class, bundle);
			}

			@Override
			public void onClickDocuments(final Arquivo arquivo) {
				boolean urlOk = URLUtil.isValidUrl(arquivo.url);
				if (urlOk) {
					if (arquivo.isPdf()) {
						showPdf(arquivo);
					} else if (arquivo.isGoogleDocument()) {
						onClickAbrirNoApp(arquivo).run();
					} else {
						AlertUtils.alertConfirm(getContext(), getTextDownloadChatFile(arquivo.nome),
								R.string.sim, R.string.cancelar, new Runnable() {
									@Override
									public void run() {
										DownloadManagerUtil.startDownloadManager(arquivo.url, arquivo.nome);
									}
								}, null);
									}
				} else {
					if (arquivo.isPdf()) {
						showPdf(arquivo);
					} else {
						FileUtils.openIntentFile(getBaseActivity(), new File(arquivo.url));
					}
				}
			}
		};
	}

	private void showPdf(Arquivo arquivo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(Arquivo.TAG, arquivo);
		show(PdfActivity.class, bundle);
	}

	/**
	 * True only if every message is local. An empty list returns true.
	 */
	private boolean canDeleteMessage(List<Mensagem> mensagens) {
		for(Mensagem m : mensagens) {
			if(!m.isLocal()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when offline instead of a Runnable that opens the web view.
	 */
	private Runnable onClickAbrirNoApp(final Arquivo arquivo) {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			return null;
		}
		return new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putSerializable(Arquivo.TAG, arquivo);
				show(WebViewActivity.class, bundle);
			}
		};
	}

	/**
	 * Same null-when-offline rule, but the Runnable opens the URL in a browser.
	 */
	private Runnable onClickAbrirNoBrowser(final Arquivo arquivo) {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			return null;
		}
		return new Runnable() {
			@Override
			public void run() {
				String url = arquivo.url;
				BrowserUtils.openUrl(getContext(), url);
			}
		};
	}

	/**
	 * Playing records the index and holder. The progress loop then updates that holder, and the
	 * next click on another item stops it.
	 */
	public void togglePlayPause(ChatAdapter.ChatUserViewHolder viewHolder, boolean play, int idx) {
		if (play) {

			viewHolder.btnPlayPause.setImageResource(R.drawable.chat_selector_btn_pause);
			lastAudioClickedPosition = idx;
			lastViewHolderClicked = viewHolder;
			startPlayProgressUpdater();
		} else {
			viewHolder.btnPlayPause.setImageResource(R.drawable.chat_selector_btn_play);
		}
	}

	/**
	 * Clearing pending callbacks first leaves one loop only. The runnable then reposts itself
	 * every 20 ms and moves the seek bar only while playing. It keeps going while paused and stops
	 * only when the handler is cleared.
	 */
	public void startPlayProgressUpdater() {
		handlerSeekbar.removeCallbacksAndMessages(null);
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (playerMp3.player != null && playerMp3.player.isPlaying()) {
					int mCurrentPosition = playerMp3.player.getCurrentPosition();
					lastViewHolderClicked.seekBar.setProgress(mCurrentPosition);

				}
				handlerSeekbar.postDelayed(this, 20);

			}
		});
	}

	/**
	 * When playback ends, the play icon returns and the seek bar resets to 0. That makes the next
	 * play on the same item start from the beginning.
	 */
	private PlayerMp3.Listener playerMp3Listener(final ChatAdapter.ChatUserViewHolder viewHolder, final Mensagem m2) {
		return new PlayerMp3.Listener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				viewHolder.btnPlayPause.setImageResource(R.drawable.chat_selector_btn_play);
				viewHolder.seekBar.setProgress(0);
			}

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}

		};
	}

	/**
	 * Keeps references to the info, debug-info and delete items, so the adapter click handlers can
	 * show or hide them while items are selected.
	 */
	private ActionMode.Callback getActionModeCallback(final boolean esquerda) {
		return new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = getActivity().getMenuInflater();
				inflater.inflate(R.menu.menu_fragment_chat_user_context, menu);
				MenuItem menuInfo = menu.findItem(R.id.ic_action_info);
				MenuItem menuDelete = menu.findItem(R.id.ic_action_delete);

				MenuItem menuInfoDb = menu.findItem(R.id.ic_action_db_debug);

				boolean showInfo = true;
				if (showInfo) {
					menuItemActionInfo = menuInfo;
				}
				menuItemActionInfoDb = menuInfoDb;
				menuItemActionDelete = menuDelete;
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if (item.getItemId() == R.id.ic_action_info) {
					Bundle args = new Bundle();
					List<Mensagem> selectedMsgs = getSelectedMessages();
					if (selectedMsgs.size() > 0) {
						Mensagem mensagem = selectedMsgs.get(0);
						// Info needs a server id, so a message without one is ignored.
						if (mensagem != null && mensagem.id != null) {
							args.putLong("mensagemId", mensagem.id);
							show(MessageInfoActivity.class, args);
						}
					}

				} else if (item.getItemId() == R.id.ic_action_delete) {
					List<Mensagem> selectedMsgs = getSelectedMessages();
					if(selectedMsgs != null && selectedMsgs.size() > 0) {
						startTask(taskDeletarMensagensPendentes(selectedMsgs));
					}

				} else if (item.getItemId() == R.id.ic_action_copy) {
					// Joins the text of the selected messages with newlines and skips audio,
					// photo, video and map messages. Example: text "a" and text "b" give "a\nb".
					List<Mensagem> selectedMsgs = getSelectedMessages();
					String msgToClipboard = "";
					for (int i = 0; i < selectedMsgs.size(); i++) {
						Mensagem m = selectedMsgs.get(i);
						if (m.isArquivoAudio() || m.isArquivoFoto() || m.isArquivoVideo() || m.isMapa()) continue;
						if((i+1) == selectedMsgs.size()) {
							msgToClipboard += m.msg;
						} else {
							msgToClipboard += m.msg+"\n";
						}
					}

					// Before Honeycomb only the older text ClipboardManager exists. Later versions
					// use ClipData with a label.
					if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(msgToClipboard);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(
								Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Copia ", msgToClipboard);
						clipboard.setPrimaryClip(clip);
					}
				} else if (item.getItemId() == R.id.ic_action_forward) {
					// Opens the conversation picker with the selection and the forward flag. A
					// SendForward event later finishes this screen.
					List<Mensagem> selectedMsgs = getSelectedMessages();
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectedMsgs", (Serializable) selectedMsgs);
					bundle.putBoolean("forward", true);

					ChatPickerConversaActivity.pickerConversa(getLivecomActivity(), bundle);
				} else if (item.getItemId() == R.id.ic_action_debug) {
					// Opens a user picker for request code 2. onActivityResult opens a chat with
					// that user and forwards the selection.
					List<Mensagem> selectedMsgs = getSelectedMessages();
					Bundle bundle = new Bundle();
					bundle.putBoolean("PARAM_PICKER_USER", true);
					bundle.putSerializable("selectedMsgs", (Serializable) selectedMsgs);
					showForResult(UsersListActivity.class, bundle,2);

				} else if (item.getItemId() == R.id.ic_action_debug) {
					Bundle args = new Bundle();
					List<Mensagem> selectedMsgs = getSelectedMessages();
					if (selectedMsgs.size() > 0) {
						Mensagem mensagem = selectedMsgs.get(0);
						if (mensagem != null) {
							String json = mensagem.toString();
							args.putString("json", json);
							show(ChatInfoMessageActivity.class, args);
						}
					}

				} else if (item.getItemId() == R.id.ic_action_db_debug) {
					Bundle args = new Bundle();
					List<Mensagem> selectedMsgs = getSelectedMessages();
					if (selectedMsgs.size() > 0) {
						Mensagem mensagem = selectedMsgs.get(0);
						args.putSerializable("mensagem", mensagem);
						show(LogMessageActivity.class, args);
					}

				}
				mode.finish();
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				actionMode = null;
				menuItemActionInfo = null;
				if (ListUtils.isNotEmpty(conversa.mensagens)) {
					synchronized (conversa.mensagens) {
						for (Mensagem m : conversa.mensagens) {
							m.selected = false;
						}
					}
				}
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		};
	}

	/**
	 * deletou keeps only the result of the last message deleted, so the reload and the toast
	 * depend on that one.
	 */
	private Task taskDeletarMensagensPendentes(final List<Mensagem> selectedMsgs) {
		return new LivecomTask() {
			boolean deletou;
			@Override
			public void execute() throws Exception {
				super.execute();
				for (Mensagem m : selectedMsgs) {
					deletou = LivecomChat.getInstance().deleteMensagemLocal(conversa, m);
				}
			}

			@Override
			public void updateView() {
				super.updateView();
				if(deletou) {
					reloadAdapter();
					toast(R.string.msg_mensagens_excluidas);
				}
			}
		};
	}

	/**
	 * Shows the selection count as the title. A count of 0 ends action mode.
	 */
	private void updateActionModeTitle() {
		if (actionMode != null) {
			List<Mensagem> selectedMensagens = getSelectedMessages();
			if (selectedMensagens.size() > 0) {
				actionMode.setTitle(String.valueOf(selectedMensagens.size()));
			} else {
				actionMode.finish();
			}
		}
	}

	// Obtem as mensagens selecionadas
	private List<Mensagem> getSelectedMessages() {
		// Builds a new list on every call, taking the same lock on conversa.mensagens as
		// onDestroyActionMode.
		List<Mensagem> list = new ArrayList<>();
		if (conversa != null && ListUtils.isNotEmpty(conversa.mensagens)) {
			synchronized (conversa.mensagens) {
				for (Mensagem m : conversa.mensagens) {
					if (m.selected) {
						list.add(m);
					}
				}
			}
		}

		return list;
	}

	private View.OnClickListener onClickEnviarMensagem() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = tMsg.getText().toString();
				enviarMensagem(msg, null, null);
			}
		};
	}

	/**
	 * On press, it checks the audio permission with request code 3. If that fails, it consumes the
	 * event and records nothing, and permissionOk makes the release a no-op. On release, it stops
	 * recording and fades out the timer overlay. A timer still at "00:00" means under a second
	 * passed, so a hint is shown instead of sending.
	 */
	private View.OnTouchListener onClickAudio() {
		return new View.OnTouchListener() {
			public boolean permissionOk;
			TimerCounterTask taskCountTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gravarAudio(event);
			}

			private boolean gravarAudio(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					permissionOk = PermissionUtils.validate(getFragment(), 3, "android.permission.RECORD_AUDIO");
					if (!permissionOk) {
						return true;
					}
					btnRecord.startAnimation(AnimUtils.animGrow(getContext()));
					taskCountTime = new TimerCounterTask();
					audioRecorder.startRecording();
					// The counter runs while audioRecorder reports recording, so stopping the
					// recorder on release ends it.
					taskCountTime.execute(1);

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!permissionOk) {
						return true;
					}
					audioRecorder.stopRecording();

					btnRecord.startAnimation(returnButtonToOrigianalSize());
					Animation animFadeOut = AnimUtils.animFadeOut(getContext());
					animFadeOut.setDuration(500);
					animFadeOut.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							messageTime.setVisibility(View.GONE);
							tMsg.setHint(R.string.digite_aqui);
							btnFoto.setVisibility(View.VISIBLE);
							Animation animFadeIn = AnimUtils.animFadeIn(getContext());
							animFadeIn.setDuration(500);
							animSlideLayout.startAnimation(animFadeIn);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					animSlideLayout.startAnimation(animFadeOut);

					// The timer publishes only after a full second, so "00:00" means the press was
					// shorter than that.
					if(messageTime.getText().equals("00:00")) {
						toast(R.string.msg_pressione_segure_para_gravar);
					} else {
						audioOk();
					}

					btnRecord.clearAnimation();
					return true;
				}
				// Other touch actions are left unconsumed.
				return false;
			}
		};
	}

	/**
	 * Sends the recorded file under the "audio" folder, with any text in tMsg as the caption.
	 */
	private void audioOk() {
		if (audioRecorder != null) {
			file = audioRecorder.getFile();
			enviarArquivo(file, "audio");
		}
	}

	/**
	 * Envia uma msg de texto
	 * 
	 * @param msg
	 */
	private void enviarMensagem(String msg) {
		enviarMensagem(msg, null, null);
	}

	/**
	 * Envia msg de texto, de arquivo ou de localização
	 * 
	 * @param msg
	 * @param file
	 * @param place
	 */
	private void enviarMensagem(String msg, File file, Place place) {
		// A message needs text or a file. A location is sent with the label "Localização" as its
		// text. The buttons and typing timer are reset at once, without waiting for the send to
		// finish.
		if (StringUtils.isEmpty(msg) && file == null) {
			toast(getString(R.string.mensagem_escrever));
			return;
		}

		startTaskOfflineParallel(taskEnviarMensagem(msg, file, place), false);
		toogleSendRecord(false);
		lastTypingStatusTime = 0;
	}

	/**
	 * Sends through LivecomChat, using cardLink as it stands when execute runs. On success it
	 * clears the pending file and resets the preview state, so the same link can be previewed
	 * again.
	 */
	protected Task taskEnviarMensagem(final String texto, final File file, final Place location) {
		return new LivecomTask() {
			private Mensagem msg;

			@Override
			public void execute() throws Exception {
				super.execute();
				msg = LivecomChat.getInstance().enviarMensagem(conversa, texto, file, location,cardLink);
			}

			@Override
			public void updateView() {
				super.updateView();
				if (msg != null) {
					ChatFragment.this.file = null;
					isCardLinkEnabled = true;
					lastLink = "";

					List<Mensagem> mensagens = conversa.mensagens;

					if (msg.isArquivoAudio()) {
						tMsg.setHint(R.string.digite_aqui);
					}

					// With the list on screen, it scrolls to the end, refreshes and clears the
					// input. Without an adapter it reloads the messages instead.
					boolean adapterOk = ChatFragment.this.adapter != null && ChatFragment.this.recyclerView != null;
					if (adapterOk) {
						recyclerView.scrollToPosition(mensagens.size() - 1);
						reloadAdapter();
						// Removing the watcher first means clearing the field does not swap
						// buttons, send typing events or search for links.
						tMsg.removeTextChangedListener(onTextChanged);
						tMsg.setText("");
						tMsg.clearComposingText();
						removeDestaque(false);
						tMsg.addTextChangedListener(onTextChanged);
					} else {
						startTaskOffline(taskGetMensagens(false));
					}
				}
			}
		};
	}

	@Subscribe
	public void onBusHideAttach(ChatEvent.ChatAttachHide event) {
		hideAttach();
	}

	/**
	 * Picks the action by the tapped item's image resource and then always closes the attach
	 * panel.
	 */
	@Subscribe
	public void onBusClickAttach(ChatEvent.ChatAttachAdapterEvent event) {
		if (event.item.getImgSrc() == R.drawable.chat_attach_location) {
			onClickMapa();
		} else if (event.item.getImgSrc() == R.drawable.chat_attach_video) {
			onClickAnexarVideo();
		} else if (event.item.getImgSrc() == R.drawable.chat_attach_gallery) {
			onClickInserirFoto();
		} else if (event.item.getImgSrc() == R.drawable.chat_attach_camera) {
			onClickTirarFoto();
		} else if (event.item.getImgSrc() == R.drawable.chat_attach_document) {
			onClickInserirDocumento();
		}

		hideAttach();
	}

	/**
	 * On Marshmallow and later it checks location permission with request code 4. When it is not
	 * granted, onRequestPermissionsResult opens the picker after the user allows it.
	 */
	private void onClickMapa() {
		try {
			if (AndroidUtils.isAndroid6Marshmallow()) {
				boolean ok = PermissionUtils.validate(this, 4, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
				if (!ok) {
					return;
				}
			}

			showLocationPicker();

		} catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);

		}
	}

	/**
	 * The chosen place returns under RESULT_MAP.
	 */
	private void showLocationPicker() {
		try {
			// Inicia um intent para escolher o local
			PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
			FragmentActivity activity = getActivity();
			startActivityForResult(builder.build(activity), RESULT_MAP);
		} catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);

		}
	}

	/**
	 * A webex broadcast, toast or access-denied code returns early, the webex one with true and
	 * the other two with false. A progress code falls through to the shared checks below. After
	 * that, only events for this conversation, with an adapter present, are handled, and they end
	 * with a list refresh and true.
	 */
	@Override
	public boolean onBroadcastChat(Bundle bundle, ChatVO chatVO) {
		if (chatVO == null) {
			return false;
		}

		String code = chatVO.code;

		if("broadcast".equals(code)) {
			if("webex".equals(chatVO.action)) {
				final String meetingId = chatVO.msg;
				
				toast("Webex Meeting Id (Aguarde 10 seg): "+meetingId);
				
				// Waits 10000 ms before starting the meeting and sending its id as a message.
				tMsg.postDelayed(new Runnable() {
					@Override
					public void run() {
						WebexUtil.startMeeting(getFragment(), meetingId);
						enviarMensagem("< Webex Meeting Id: "+meetingId);
					}
				},1000 * 10);
				
				return true;
			}
		} else if("toast".equals(code)) {
			String msg = chatVO.msg;
			toast(msg);
			return false;
		} else if("progress".equals(code)) {
			if (conversa != null) {
				long identifier = chatVO.identifier;
				LivecomChat.getInstance().logJson("progress identifier " + identifier);

				Mensagem m;
				// An identifier of 0 or less updates the last message. Otherwise the message with
				// that identifier is updated.
				if(identifier <= 0) {
					m = conversa.getLastMessage();
				} else {
					m = conversa.getMsgByIdenfier(identifier);
				}
				LivecomChat.getInstance().logJson("progress identifier msg " + m);
				if(m != null) {
					m.progress = chatVO.percent ;
					reloadAdapter();
				}
			}
		} else if("accessDenied".equalsIgnoreCase(code)) {
			AlertUtils.alert(getActivity(), chatVO.msg, onClickOkAccessDenied());
			return false;
		}

		if (chatVO == null || conversa == null || conversa.id == null ||  adapter == null) {
			return false;
		}

		// Compared with equals because both ids are Long objects.
		boolean mesmoUsuarioDesteChat = conversa.id.equals(chatVO.conversaId);
		if (!mesmoUsuarioDesteChat) {
			return false;
		}

		if ("msg".equals(code)) {
			tMsg.setHint(R.string.digite_aqui);
			setToolbarInfo();
			recyclerView.scrollToPosition(conversa.mensagens.size() - 1);
		} else if ("typing".equals(code)) {
			if ( conversa.lastChatEvent != null){
                getChatUserActivity().setToolbarStatus(conversa.lastChatEvent);
				// Clears the typing status 3000 ms later through handlerCancellTyping.
				handlerCancellTyping.sendEmptyMessageDelayed(0, 3000);
            }
		} else if ("userStatus".equals(code)) {
			if( ! conversa.isGrupo()){
				// An online event is ignored when the friend is already shown as online.
				if(chatVO.online && isOnline){
					return true;
				}
				if (chatVO.dateOnline != conversa.dateOnline) {
					conversa.dateOnline = chatVO.dateOnline;
					// The new last-seen time is saved on a separate thread.
					ThreadUtils.start(new Runnable() {
						@Override
						public void run() {
							conversa.save();
						}
					});
				}

				updateStatusUsuario();
			}
		} else if ("location".equals(code)) {
			toast("location: " + chatVO.getLocation());
		}

		reloadAdapter();

		return true;

	}

	/**
	 * Posts a refresh event for other screens and then closes this one.
	 */
	private Runnable onClickOkAccessDenied() {
		return new Runnable() {
			@Override
			public void run() {
				ChatEvent.UpdateUIEvent event = new ChatEvent.UpdateUIEvent();
				event.refresh = true;
				postBus(event);
				getActivity().finish();
			}
		};
	}

	@Subscribe
	public void onBusForwardSend(BusEvent.SendForward sendForward) {
		getActivity().finish();
	}

	/**
	 * Posts to the UI thread because tasks and broadcast callbacks call it. It does nothing before
	 * an adapter exists.
	 */
	private void reloadAdapter() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ChatFragment.this.adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The cast assumes this fragment is always hosted by ChatUserActivity.
	 */
	private ChatUserActivity getChatUserActivity() {
		return (ChatUserActivity) getActivity();
	}

	/**
	 * Option 0 records with the camera into videos/chat_video_<userId>_<millis>.mp4. Option 1
	 * picks an existing video from the gallery for RESULT_LOAD_VIDEO.
	 */
	private void onClickAnexarVideo() {
		DialogUtis.alertListDialog(getBaseActivity(), new String[] { getString(R.string.gravar_video), getString(R.string.inserir_video) }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					String fileName = "chat_video_" + LivecomApplication.getInstance().getUser_2().id.toString() + "_" + System.currentTimeMillis() + ".mp4";

					File file = Livecom.getFile("videos", fileName);
					Intent intent = CameraUtils.getIntentVideo(getContext(), file);
					CameraUtils.show(getFragment(), 118, intent);
				break;
				case 1:
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_VIDEO);

				break;
				}
			}

		});
	}

	private View.OnClickListener onClickAnexarFoto() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v ) {
				CameraItemListDialogFragment bottomSheetDialog = CameraItemListDialogFragment.newInstance(onCameraSheetListener());
				bottomSheetDialog.show(getSupportFragmentManager(), "Camera");
			}
		};
	}

	/**
	 * Position 0 is the camera and position 1 is the gallery.
	 */
	private CameraItemListDialogFragment.CameraListener onCameraSheetListener() {
		return new CameraItemListDialogFragment.CameraListener() {
			@Override
			public void onCameraItemClicked(int position) {
				switch (position) {
					case 0:
						onClickTirarFoto();
						break;
					case 1:
						onClickInserirFoto();
						break;
				}
			}
		};
	}


	/**
	 * Only RESULT_OK results are handled. Each case catches its own exceptions, so a failed
	 * attachment is logged without ending the screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

				boolean ok;
					switch (requestCode) {

						// The user picker's extras, plus the forward flag, open the chat with that
						// user, and this screen closes.
						case 2:
							try {
								Bundle extras =  data.getExtras();
								extras.putBoolean("forward",true);
								ChatUserActivity.show(getLivecomActivity(), null,extras);

								getActivity().finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						// If scheduling throws, the break skips starting the meeting.
						case 211:
							try {
								toast("SIGN_ON " + (resultCode == Activity.RESULT_OK));
								WebexUtil.scheduleMeeting(this, conversa.getLoginAmigo());
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
							// continua no case 222
						case 222:
						try {
								String meetingId = WebexUtil.getMettingId(data);
								toast("SCHEDULE OK " + (resultCode == Activity.RESULT_OK)  + " > " + meetingId );
								WebexUtil.startMeeting(this, meetingId);
								
								ChatUtils.sendWebexMeetingId(conversa.getIdAmigo(), meetingId);
								enviarMensagem("> Webex Meeting Id: "+meetingId);
							} catch (Exception e) {
								e.printStackTrace();
						}
						break;

					// refresh is set to false so the next onResume does not reload the list. The
					// chosen photo is resized and sent to confirmation.
					case RESULT_LOAD_IMAGE:
						try {
							refresh = false;

							if (data != null) {
								File f = getFotoFromPicker(data);
								if (f != null) {
									file = f;
									enviarFotoWithConfirm(file);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// The chosen video is copied into the app folder and opened in the
					// confirmation screen. This happens only when the conversation is known.
					case RESULT_LOAD_VIDEO:
						try {
							refresh = false;
							if (data != null) {
								File f = getVideoFromPicker(data);
								if (f != null) {
									file = f;
									Intent i = new Intent(getContext(), ChatPhotoSendConfirmationActivity.class);
									i.setType("video/*");
									i.putExtra("arquivo", f);
									i.putExtra("ok", true);
									if (conversa != null) {
										if (conversa.isGrupo()) {
											i.putExtra("name", conversa.grupoNome);
										} else {
											i.putExtra("name", conversa.toNome);
										}
										startActivityForResult(i, RESULT_CONFIRM_SEND_VIDEO);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// The confirm dialog's Runnable reads the file field when tapped, not when the
					// dialog was built.
					case RESULT_LOAD_DOCUMENT:
						try {
							refresh = false;
							if (data != null) {
								File f = getDocumentPicker(data);
								if (f != null && conversa != null) {
									file = f;

									AlertUtils.alertConfirm(getContext(), getTextSendChatFile(conversa, file.getName()),
											R.string.sim, R.string.cancelar, new Runnable() {
												@Override
												public void run() {
													enviarArquivo(file, "arquivos");
												}
											}, null);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					// A declined confirmation leaves previews on. An accepted one puts the caption
					// into tMsg, because enviarArquivo reads the caption from there, or a single
					// space if the caption is empty.
					case RESULT_CONFIRM_SEND_VIDEO:
						try {
							ok = data.getBooleanExtra("ok", false);
							isCardLinkEnabled = ok ? false : true;

							if (ok) {
								String legenda = data.getStringExtra("msg");
								if (StringUtils.isNotEmpty(legenda)) {
									tMsg.setText(legenda);
								} else {
									tMsg.setText(" ");
								}
								enviarArquivo(file, "videos");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case RESULT_CONFIRM_SEND_IMAGE:
						try {
							ok = data.getBooleanExtra("ok", false);
							isCardLinkEnabled = ok ? false : true;

							if (ok) {
								String legenda = data.getStringExtra("msg");
								if (StringUtils.isNotEmpty(legenda)) {
									tMsg.setText(legenda);
								} else {
									tMsg.setText(" ");
								}
								enviarArquivo(file, "fotos");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					// Sends the picked place with the label text.
					case RESULT_MAP:
						try {
							Place place = PlacePicker.getPlace(getContext(), data);
							enviarMensagem("Localização", null, place);
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					// Sends a camera photo to confirmation only if the file exists.
					case Constantes.REQUEST_CODE_TIRAR_FOTO:
						try {
							refresh = false;
							this.file = CameraUtils.getFile(data);
							if (FileUtils.exists(this.file)) {
								enviarFotoWithConfirm(this.file);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					// A recorded video is sent directly, without the confirmation screen.
					case Constantes.REQUEST_CODE_TIRAR_VIDEO:
						try {
							refresh = false;
							this.file = CameraUtils.getFile(data);
							enviarArquivo(this.file, "videos");
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
				}
		}
	}

	/**
	 * Fills the prompt with the file name and then the group name or the friend's name.
	 */
	private String getTextSendChatFile(Conversa conversa, String fileName) {

		String friendChatName = "";
		if(conversa.isGrupo()){
			friendChatName = conversa.grupoNome;
		}else{
			friendChatName = conversa.getNomeAmigo();
		}
		return String.format(getText(R.string.deseja_enviar_arquivo).toString(), fileName, friendChatName);
	}


	private String getTextDownloadChatFile(String nomeArquivo) {
		return String.format(getText(R.string.deseja_baixar).toString(), nomeArquivo);
	}

	/**
	 * Stores the photo in the file field so the RESULT_CONFIRM_SEND_IMAGE case can send it.
	 * Nothing happens while the conversation is not loaded.
	 */
	private void enviarFotoWithConfirm(File file) {
		if (conversa != null) {
				// Mostra a activity com a foto para confirmar o envio da imagem
				ChatFragment.this.file = file;

				Intent i = new Intent(getContext(), ChatPhotoSendConfirmationActivity.class);
				i.putExtra("arquivo", file);
				i.putExtra("name", conversa.getTitulo());
				startActivityForResult(i, RESULT_CONFIRM_SEND_IMAGE);

		}
	}

	/**
	 * Same confirmation flow as a gallery video, used for videos shared into the app.
	 */
	private void sendConfirmationVideo(File newFile) {
		file = newFile;
		Intent i = new Intent(getContext(), ChatPhotoSendConfirmationActivity.class);
		i.setType("video/*");
		i.putExtra("arquivo", newFile);
		i.putExtra("ok", true);
		if (conversa != null) {
			if (conversa.isGrupo()) {
				i.putExtra("name", conversa.grupoNome);
			} else {
				i.putExtra("name", conversa.toNome);
			}
			startActivityForResult(i, RESULT_CONFIRM_SEND_VIDEO);
		}
	}

	/**
	 * Names the photo from the camera prefix, the user id and the current time. The two numbers
	 * are passed to CameraUtils.getIntent as given.
	 */
	private void onClickTirarFoto() {
		try {
			// Tira a foto
			String fileName = chat_camera_foto_ + LivecomApplication.getInstance().getUser_2().id.toString() + "_" + System.currentTimeMillis() + ".jpg";
			File file = Livecom.getFile("fotos", fileName);
			Intent intent = CameraUtils.getIntent(getContext(), file, 1200, 1600);
			CameraUtils.show(getFragment(), 104, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onClickInserirFoto() {
		// Inicia a activity para escolher a foto da galeria
		try {
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, RESULT_LOAD_IMAGE);

		} catch (Exception e) {
			LogUtil.logError(e.getMessage(), e);
		}
	}

	/**
	 * Logs the error instead of failing when no app can handle the content request.
	 */
	private void onClickInserirDocumento() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("application/*|text/*");
			startActivityForResult(intent, RESULT_LOAD_DOCUMENT);
		} catch (ActivityNotFoundException ex) {
			LogUtil.logError(ex.getMessage(), ex);
		}
	}

	/**
	 * A Google Photos URI is copied into a file named fromId_toId followed by a timestamp, then
	 * resized, and the unresized copy is deleted. Other URIs are resolved to a path and resized.
	 * Any error shows a toast and returns null.
	 */
	private File getFotoFromPicker(Intent data) {
		try {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				if(FileUtils.isNewGooglePhotosUri(selectedImage)) {
					File f =  FileUtils.getFileFromContent(getContext(), selectedImage, data, conversa.fromId + "_" + conversa.toId + DateUtils.toString(new Date(), "ddMMyyyyHHmmssS")+".jpg");
					if(FileUtils.exists(f)) {
						File resizeFoto = FileUtils.getResizeFoto(f, chat_galeria_foto_);
						f.delete();
						return resizeFoto;
					}
					
				} else {
					File f = FileUtils.getFileFromUri(selectedImage, null);
					if(FileUtils.exists(f)) {
						return FileUtils.getResizeFoto(f, chat_galeria_foto_);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG,"Erro: " + e.getMessage(),e);
			Toast.makeText(getBaseActivity(), "Erro: " + e.getMessage() + " - " + e.getClass(), Toast.LENGTH_SHORT).show();
		}

		return null;
	}

	/**
	 * Reads the file path from the DATA column and closes the cursor in finally. The video is
	 * copied into the "videos" folder. Catching Throwable also covers a null cursor or a missing
	 * path.
	 */
	private File getVideoFromPicker(Intent data) {
		try {
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getBaseActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
				File f = new File(picturePath);
				if (f.exists()) {
					File videoChat = Livecom.copyFileToLivecomFolder(f, "videos");
					return videoChat;
				}
			}
		} catch (Throwable e) {
			Log.e(TAG,"Erro: " + e.getMessage(),e);
			Toast.makeText(getBaseActivity(), "Erro ao obter o vídeo: " + e.getMessage() + " - " + e.getClass(), Toast.LENGTH_SHORT).show();
		}

		return null;
	}

	/**
	 * Resolves the URI to a file and copies it into "arquivos". A missing file shows a toast and
	 * returns null.
	 */
	private File getDocumentPicker(Intent data) {
		try {
			Uri uri = data.getData();
			if (uri != null) {
				File f = FileUtils.getFileFromUri(uri, data);
				if (f != null && f.exists()) {
					File docChat = Livecom.copyFileToLivecomFolder(f, "arquivos");
					return docChat;
				} else {
					toast("Houve um erro ao obter o documento.");
				}
			}
		} catch (Throwable e) {
			LogUtil.logError("Erro: " + e.getMessage(), e);
			toast("Erro ao obter o documento: " + e.getMessage() + " - " + e.getClass());
		}

		return null;
	}

	/**
	 * Envia os arquivos salvos no diretório do sdcard
	 * 
	 * @param file
	 * @param subDir
	 */
	public void enviarArquivo(File file, String subDir) {
		try {
			if (FileUtils.exists(file)) {
				// Copia o arquivo para o diretório do IO
				File file1 = Livecom.copyFileToLivecomFolder(file, subDir);
				// Envia o arquivo
				String msg = tMsg.getText().toString();
				enviarMensagem(msg, file1, null);
			}
		} catch (IOException e) {
			Log.e(TAG,e.getMessage(),e);
		}
	}

	/**
	 * Shared documents are copied and sent after a confirm dialog. Videos are copied and go to the
	 * video confirmation screen. Photos are resized and go to the photo confirmation screen.
	 */
	public void saveFileToMessageShare(File file, boolean isVideo, boolean isArquivo) {
		try {
			if (FileUtils.exists(file)) {
				if (isArquivo) {
					// Copia o arquivo para o diretório do IO
					final File file1 = Livecom.copyFileToLivecomFolder(file, "arquivos");
					AlertUtils.alertConfirm(getContext(), getTextSendChatFile(conversa, file1.getName()),
							R.string.sim, R.string.cancelar, new Runnable() {
								@Override
								public void run() {
									enviarArquivo(file1, "arquivos");
								}
							}, null);
				} else {
					if (isVideo) {
						File videoChat = Livecom.copyFileToLivecomFolder(file, "videos");
						sendConfirmationVideo(videoChat);
					} else {
						File f = FileUtils.getResizeFoto(file, chat_share_foto_);
						enviarFotoWithConfirm(f);
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG,e.getMessage(),e);
		}
	}

	/**
	 * Requests the next page. fromLoadMore makes the rebuild scroll to positionToScroll.
	 */
	public void loadMore() {
		fromLoadMore = true;
		page++;
		startTask(taskGetMensagens(false));
	}

	/**
	 * When the network returns, the chat restarts unless setup is still running, since the first
	 * load starts it anyway. When the network is lost, the connection closes.
	 */
	@Override
	public void onConnectionChanged(boolean cel3gOn, boolean wifiOn) {
		boolean hasNetwork = cel3gOn || wifiOn;
		setHeaderConexao(hasNetwork);
		if( hasNetwork ){
			if(!starting) {
				startChat();
			}
		} else {
			LivecomChat.getInstance().close();
		}

	}

	/**
	 * Offline shows the no-connection banner and the offline color. Online hides the banner and
	 * uses the socket's color.
	 */
	private void setHeaderConexao(boolean hasNetwork) {
		if (hasNetwork) {
			goneView(R.id.layoutSemConexao);
			setChatStatusBarColor(LivecomChat.getInstance().getStatusColor());
		} else {
			setChatStatusBarColor(R.color.chat_socket_status_1_offline);
			showView(R.id.layoutSemConexao);
		}
	}

	/**
	 * Unregisters from the bus, which was registered in onCreate. It also clears LivecomChat's
	 * current conversation, stops the seek bar loop, releases the player, and removes the receiver
	 * under the same parameter check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LivecomApplication.getInstance().getBus().unregister(this);
		
		LivecomChat.getInstance().setConversa(null);
		handlerSeekbar.removeCallbacksAndMessages(null);
		playerMp3.close();
		if(isParamOn("app.chat.webex.on")) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(webexReceiver);
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.livecom_chat_title);
	}


    /**
     * On success it closes the screen with its exit transition. On failure it only shows a toast.
     */
    private LivecomTask taskApagarConversa() {
		return new LivecomTask() {

			boolean ok;

			@Override
			public void execute() throws Exception {
				super.execute();
				ok = LivecomChatService.apagarConversa(conversa);
			}

			@Override
			public void updateView() {
				super.updateView();
				if (ok) {
					toast(getString(R.string.conversa_excluida_com_sucesso));
					ActivityCompat.finishAfterTransition(getActivity());
				} else {
					toast(getString(R.string.nao_foi_possivel_deletar_conversa));
				}
			}
		};
	}


	/**
	 * Delete conversation appears only when its parameter is on: always for one-to-one chats, and
	 * only for admins in groups. The Webex items appear only in one-to-one chats with the
	 * parameter on and the app installed.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (conversa != null) {
            boolean isGrupo = conversa.isGrupo();

			if (isParamOn("app.chat.apagarConversa.on")) {
                MenuItem menuItem = menu.findItem(R.id.apagarConversa);
                if (!isGrupo) {
                    menuItem.setVisible(true);
                } else {
                    menuItem.setVisible(conversa.isAdmin(getUserLogado()));
                }
            }

            if (!isGrupo && isParamOn("app.chat.webex.on")) {
    		    boolean webexOn = WebexUtil.isWebexAvailable(getContext());
    		    menu.findItem(R.id.action_start_webex).setVisible(webexOn);
    		    menu.findItem(R.id.action_join_webex).setVisible(webexOn);
    		}

        }
	}

	/**
	 * Asks for confirmation, with a group-specific message. Only "Deletar" starts the delete task.
	 */
	public void apagarConversa() {
		int icon = LivecomApplication.getInstance().getLogoAlert();

		String title = getString(R.string.msg_confirma_excluir_conversa);
		if (conversa.isGrupo()) {
			title = getString(R.string.msg_confirma_excluir_conversa_grupo);
		}

		DialogUtis.alertDialogConfirm(getActivity(), icon, "", title, "Deletar", onClickSim(), "Não", null);
    }

    private Runnable onClickSim() {
        return new Runnable() {
            @Override
            public void run() {
                startTask(taskApagarConversa());
            }
        };
    }

    /**
     * With no conversation loaded, every item is swallowed. Refresh drops the adapter, the merged
     * list and the page, then loads with force refresh. Attach has no return, so it also reaches
     * the base handler.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (conversa == null){
            return true;
        }

        int id = item.getItemId();

        if(id == R.id.apagarConversa) {
            apagarConversa();
            return true;
        } else if(id == R.id.anexar){
            ChatUserActivity activity = (ChatUserActivity) getActivity();
            View view = activity.findViewById(R.id.anexar);
            onClickAnexar(view);
        } else if(id == R.id.refresh){
			this.adapter = null;
			this.mensagens.clear();
			this.page = 0;
			startTask(taskGetMensagens(true));
			return true;
		} else if(id == R.id.action_info_acesso) {
			Bundle params = new Bundle();
			params.putSerializable("userId",conversa.getIdAmigo());
			show(InformacoesUsuarioActivity.class,params );
			return true;
		} else if(id == R.id.action_start_webex) {
			onClickWebexStart();
			return true;
		} else if(id == R.id.action_join_webex) {
			onClickWebexEntrar();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Asks for a numeric meeting id and joins only when something was typed.
	 */
	private void onClickWebexEntrar() {
		boolean webexAvailable = WebexUtil.isWebexAvailable(getContext());
		if(webexAvailable) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

			alert.setTitle(R.string.webex_entrar);
			alert.setMessage(R.string.webex_meeting_id);

			final EditText input = new EditText(getContext());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setRawInputType(Configuration.KEYBOARD_12KEY);

			alert.setView(input);
			alert.setPositiveButton(R.string.entrar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  String s = input.getText().toString();
				if(StringUtils.isNotEmpty(s)){
					WebexUtil.startMeeting(getFragment(),s);
				}
			  }
			});

			alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    // Canceled.
			  }
			});

			alert.show();
		} else {
			toast("Instale o Webex para conversar.");	
		}
		
	}

	/**
	 * Starts the Webex sign-on. Its result comes back through onActivityResult.
	 */
	private void onClickWebexStart() {
		boolean webexAvailable = WebexUtil.isWebexAvailable(getContext());
		if(webexAvailable) {
			WebexUtil.login(this);
		} else {
			toast("Instale o Webex para conversar.");	
		}
	}

	/**
	 * The reveal is centred at the anchor's horizontal middle relative to the root, and half its
	 * height above its top. Example: left 300 and width 48 give cx 324, and top 10 and height 48
	 * give cy -14. The radius is the panel's larger side. The values are stored for hideAttach,
	 * and the panel becomes visible when the animation starts.
	 */
	private void onClickAnexar(View view) {
		boolean exibindo = fragAttach.getVisibility() == View.VISIBLE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			 cx =  getRelativeLeft(view) + view.getWidth() / 2;
			 cy =  view.getTop() - (view.getHeight() / 2);

			raio = Math.max(fragAttach.getWidth(), fragAttach.getHeight());

			if (exibindo) {
				hideAttach();
			} else {
				Animator anim = ViewAnimationUtils.createCircularReveal(fragAttach, cx, cy, 0, raio);
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation)  {
						super.onAnimationStart(animation);
						ChatFragment.this.fragAttach.setVisibility(View.VISIBLE);
					}
				});
				anim.start();
			}
		} else {
			fragAttach.setVisibility(exibindo ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Reverses the reveal using the stored centre and radius, and sets GONE only when the
	 * animation ends. Before onClickAnexar has run, the centre and radius are 0.
	 */
	private void hideAttach() {
		if (fragAttach.getVisibility() == View.VISIBLE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Animator anim = ViewAnimationUtils.createCircularReveal(fragAttach, cx, cy, raio, 0);
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation)  {
						super.onAnimationEnd(animation);
						ChatFragment.this.fragAttach.setVisibility(View.GONE);
					}
				});
				anim.start();
			} else {
				fragAttach.setVisibility(View.GONE);
			}
		}
	}

	private int raio;
	private int cy;
	private int cx;
	private TextWatcher onTextChanged;

	/**
	 * Adds each left offset going up the parents until the parent is the root view. Example: 20
	 * inside a parent at 100 whose parent is the root gives 120.
	 */
	private int getRelativeLeft(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	@SuppressWarnings("unused")
	private int getRelativeTop(View myView) {
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	public Conversa getConversa() {
        return conversa;
	}

	/**
	 * Created with the looper of the thread that builds the fragment. It clears the typing text
	 * and redraws the toolbar.
	 */
	final Handler handlerCancellTyping = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			conversa.lastChatEvent = null;
			setToolbarInfo();
		}
	};

	/**
	 * PERFIL_USER parses value as a number and opens UserActivity with it as the login string.
	 * Other actions are ignored.
	 */
	@Override
	public void onClickBtn(long idButton, String action, String value) {
		switch (action) {
		case "PERFIL_USER":
			long idUser = Long.parseLong(value);
			Bundle bundle = new Bundle();
			bundle.putSerializable("login", String.valueOf(idUser));
			show(UserActivity.class, bundle);
			break;
		}

	}

	/**
	 * A postback button sends its value as a normal text message.
	 */
	@Override
	public void onClickBtn(ChatButtons buttons) {
		if(buttons.action.equalsIgnoreCase("postback")){
			enviarMensagem(buttons.value);
		}

	}

	/**
	 * Counts whole seconds while recording. onPreExecute shows "00:00" and hides the photo button.
	 * doInBackground sleeps before each publish, so the first update is "00:01" after one second.
	 */
	private class TimerCounterTask extends AsyncTask<Integer, Integer, Integer> {

		int sec = 0;
		boolean auxBlinkAnimation;
        public TimerCounterTask() {
            auxBlinkAnimation=true;
        }

        @Override
		protected void onPreExecute() {
			messageTime.setText("00:00");
			tMsg.setHint("Gravando...");
			super.onPreExecute();
			messageTime.setVisibility(View.VISIBLE);
			btnFoto.setVisibility(View.GONE);
			animSlideLayout.startAnimation(AnimUtils.animFadeIn(getContext()));
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			while (audioRecorder.isRecording()) {
				sec++;
				ChatFragment.this.sleep(1000);
				publishProgress(sec);
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			String s = secToTimer(values[0]);
			messageTime.setText(s);
			if(auxBlinkAnimation){
				auxBlinkAnimation = !auxBlinkAnimation;
			}else{
				auxBlinkAnimation = !auxBlinkAnimation;
			}
		}

		/**
		 * Example: 125 gives 2 minutes and 5 seconds, so "02:05". Minutes are not capped, so 3600
		 * gives "60:00".
		 */
		private String secToTimer(Integer i) {
			int minutes = (int) Math.floor(i / 60);
			int seconds = i % 60;
			// seconds
			String secondsString = seconds < 10 ? "0" + seconds : Integer.toString(seconds);
			// minuts
			String minutesString = minutes < 10 ? "0" + minutes : Integer.toString(minutes);
			// Concatenate for final output
			return minutesString + ":" + secondsString;
		}

		@Override
		protected void onPostExecute(Integer result) {

		}
	}
    
    /**
     * Loads the return_view animation at 200 ms. setFillAfter keeps the button at its final size
     * after the animation ends.
     */
    private Animation returnButtonToOrigianalSize() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.return_view);
        anim.setDuration(200);
        anim.setFillAfter(true);
        return anim;
    }

	/**
	 * removeConversation closes the screen. removerUser reloads the conversation with force
	 * refresh.
	 */
	@Subscribe
	public void onBusUpdateUIEvent(ChatEvent.UpdateUIEvent event) {
		String code = event.code;
		Mensagem msg = event.msg;
		Long msgId = event.msgId;

		if ("removeConversation".equals(code)) {
			getActivity().finish();
		} else if ("removerUser".equals(code)) {
			startTask(taskGetConversaById(true));
		}
	}


	/**
	 * Closes the screen only when the deleted conversation is this one.
	 */
	@Subscribe
	public void onBustChatSystemEvent(BusEvent.ChatSystemEvent event) {
		String action = event.action;
		if ("deleteConversa".equals(action)) {
			if (conversa.id.equals(event.conversa.id)) {
				getActivity().finish();
			}
		}
	}
	@Subscribe
	public void onBusChatSocketEvent(ChatEvent.ChatSocketEvent event) {
		// Recolors the status strip whenever the socket state changes.
		setChatStatusBarColor(LivecomChat.getInstance().getStatusColor());
	}

	public void setChatStatusBarColor(int color) {
		View chatStatusBar = findViewById(R.id.chatStatusBar);
		ViewUtils.setBackgroundColor(chatStatusBar, color);
	}

	/**
	 * Pauses audio and clears the typing status, so it does not come back stale after resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(playerMp3 != null){
			playerMp3.pause();
		}

		if ( conversa != null ) {
            conversa.lastChatEvent = null;
        }
	}

	/**
	 * When permission is granted, code 3 (audio) shows a confirmation snackbar, and the user must
	 * press record again. Code 4 (location) opens the place picker at once.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean b = PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(b){
			if(requestCode == 3){
				snack(recyclerView, R.string.msg_permissao_audio_ok, new Runnable() {
					@Override
					public void run() {

					}
				});
			} else if(requestCode == 4){
				showLocationPicker();
			}
		}
	}
}
