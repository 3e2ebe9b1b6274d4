/*
 * Shows the delivery and read details of one chat message, whose id comes from the fragment
 * arguments under "mensagemId". The task built by taskGetMensagem runs on every resume, on the
 * refresh menu item and on matching chat broadcasts. It loads the message and, for group messages,
 * sorts the per-member statuses into read, delivered and not-delivered lists kept in fields. Its
 * updateView fills the message bubble, then hands off to updateViewUser for one-to-one messages or
 * updateViewMsgGrupo for groups. Group rendering reads those lists, so execute must fill them
 * first.
 */
package br.lanvevo.livecom.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.lanvevo.livecom.adapters.MembroInfoDaMensagemAdapter;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.chat.adapters.ChatAdapter;
import br.lanvevo.livecom.chat.domain.MessageInfo;
import br.lanvevo.livecom.domain.StatusMensagemUsuario;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ToastUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MessageInfoFragment extends LivecomFragment {

	private Long mensagemId;
	private MessageInfo mensagem;
	protected LinearLayout linearLayoutLidaPor;
	protected LinearLayout linearLayoutEntregueA;
	private LinearLayout linearLayoutMsgNaoEntregue;
	private List<StatusMensagemUsuario> listNaoEntregue;
	private List<StatusMensagemUsuario> listEntregues;
	private List<StatusMensagemUsuario> listLidas;
	private ImageView imgInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_info, container, false);
		setHasOptionsMenu(true);

		Bundle b = getArguments();
		// Bundle.getLong returns 0 when the key is absent, and onResume treats 0 as nothing to
		// load.
		mensagemId = b.getLong("mensagemId");

		linearLayoutLidaPor = view.findViewById(R.id.linearLayoutMsgLidaPor);
		linearLayoutEntregueA = view.findViewById(R.id.linearLayoutMsgEntregueA);
		linearLayoutMsgNaoEntregue = view.findViewById(R.id.linearLayoutMsgNaoRecebidas);
		imgInfo = view.findViewById(R.id.imgInfo);

		// Once a message is loaded, a long press shows its toStringDesc in a long toast; returning
		// false leaves the event unconsumed.
		view.findViewById(R.id.layoutMensagem).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (mensagem != null) {
					ToastUtils.toastLong(getActivity(), mensagem.toStringDesc());
				}
				return false;
			}
		});



		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads each time the fragment resumes, with R.id.progress passed to startTask for this
		// load.
		if (mensagemId != null && mensagemId > 0) {
			startTask(taskGetMensagem(), R.id.progress);
		}
	}


	private Task taskGetMensagem() {
		return new BaseTask() {

			@Override
			public void execute() throws Exception {
				// mensagem and the three lists are fields so that updateView can read what execute
				// produced.
				mensagem = LivecomChatService.getMensagemInfo(mensagemId);

                // The lists are rebuilt only for group messages; one-to-one rendering never reads
                // them.
                if(mensagem != null && mensagem.isGrupo) {
                    List<StatusMensagemUsuario> list = LivecomChatService.getStatusMensagemUsuario(getContext(), mensagemId);
                    listNaoEntregue = new ArrayList<>();
                    listEntregues = new ArrayList<>();
                    listLidas = new ArrayList<>();

					// Read takes precedence over delivered, so a member flagged as both is counted
					// once, as read; a member that is neither lands in the not-delivered list.
					for (StatusMensagemUsuario s : list) {
						if (s.isStatus3Lida()) {
							listLidas.add(s);
						} else if (s.isStatus2Entregue()) {
							listEntregues.add(s);
						} else {
							listNaoEntregue.add(s);
						}

					}
				}
			}

			@Override
			public void updateView() {
				if (mensagem != null) {
					// The image view is hidden first so that a reload returning a non-image
					// message does not leave an old picture on screen.
					goneView(R.id.imgInfo);
					String msg = mensagem.msg;
					if (mensagem.isImagem()) {
						showView(R.id.imgInfo);
						// The image is center-cropped to 240x200 dp, converted to pixels by
						// ChatAdapter.dpToPx.
						Picasso.with(getContext()).load(mensagem.fileUrl).centerCrop()
								.resize(ChatAdapter.dpToPx(240), ChatAdapter.dpToPx(200)).into(imgInfo);
					} else if (mensagem.isAudio()) {
						msg = "Mensagem de Audio";
					} else if (mensagem.isDoc()) {
						msg = "Mensagem é um Arquivo";
					} else {
                        // The push date is handled only for text messages; for image, audio and
                        // document messages tDataPush is left untouched.
                        if(StringUtils.isNotEmpty(mensagem.dataPush)) {
                            setText(R.id.tDataPush,getString(R.string.msg_data_push,mensagem.dataPush));
                        }else{
                            goneView(R.id.tDataPush);
                        }
                    }
					setText(R.id.tMensagemInfo, msg, View.GONE);
					showView(R.id.layoutBalao);
                    if(mensagem.isGrupo) {
                        updateViewMsgGrupo();
                    }else {
                        updateViewUser();
                    }
				}
			}
		};
	}

    private void updateViewUser() {

        showView(R.id.includeInfoDaMensagem);
        goneView(R.id.includeInfoDaMensagemEntregueA);
        goneView(R.id.includeInfoDaMensagemLidaPor);
        goneView(R.id.includeInfoDaMensagemNaoEntregue);

        // An empty read or delivered date is shown as "--" rather than left blank.
        if(StringUtils.isEmpty(mensagem.dataLida)) {
            setText(R.id.tDataLida,"--");
        }else{
            setText(R.id.tDataLida,mensagem.dataLida);
        }
        if(StringUtils.isEmpty(mensagem.dataEntregue)) {
            setText(R.id.tDataEntregue,"--");
        }else{
            setText(R.id.tDataEntregue,mensagem.dataEntregue);
        }

        setText(R.id.tHoraBalao,mensagem.data,View.GONE);

        // Neither date set gives the sent icon; a read date gives the read icon whether or not a
        // delivered date exists; a delivered date alone gives the delivered icon.
        if(StringUtils.isEmpty(mensagem.dataLida) && StringUtils.isEmpty(mensagem.dataEntregue)) {
            setImage(R.id.imgMsgStatus,R.drawable.chat_status_1_sent);
        }else if(StringUtils.isNotEmpty(mensagem.dataLida))  {
            setImage(R.id.imgMsgStatus,R.drawable.chat_status_3_read);
        }else{
            setImage(R.id.imgMsgStatus,R.drawable.chat_status_2_delivered);
        }
    }

    private void updateViewMsgGrupo() {

        // All four sections are hidden first, and setAdapterLinearLayout reveals only those whose
        // list has entries.
        goneView(R.id.includeInfoDaMensagem);
        goneView(R.id.includeInfoDaMensagemEntregueA);
        goneView(R.id.includeInfoDaMensagemLidaPor);
        goneView(R.id.includeInfoDaMensagemNaoEntregue);

        setAdapterLinearLayout(listNaoEntregue, linearLayoutMsgNaoEntregue, R.id.includeInfoDaMensagemNaoEntregue);
        setAdapterLinearLayout(listEntregues, linearLayoutEntregueA, R.id.includeInfoDaMensagemEntregueA);
        setAdapterLinearLayout(listLidas, linearLayoutLidaPor, R.id.includeInfoDaMensagemLidaPor);

        int qtde1C = listNaoEntregue.size();
        int qtde2C = listEntregues.size();

        // The icon reflects the least advanced member: any not-delivered member gives sent,
        // otherwise any delivered-only member gives delivered, otherwise read, which includes an
        // empty status list. Example: 3 read, 1 delivered and 0 not delivered gives delivered.
        if(qtde1C > 0) {
            setImage(R.id.imgMsgStatus,R.drawable.chat_status_1_sent);
        }else if(qtde2C > 0){
            setImage(R.id.imgMsgStatus,R.drawable.chat_status_2_delivered);
        }else {
            setImage(R.id.imgMsgStatus,R.drawable.chat_status_3_read);
        }

    }

    private void setAdapterLinearLayout(List<StatusMensagemUsuario> list, LinearLayout linearLayout,
                                        int includeInfoDaMensagemLayout) {
		// A null or empty list leaves its section hidden, and its old rows are not cleared.
		if (list != null && list.size() > 0) {
			showView(includeInfoDaMensagemLayout);
			MembroInfoDaMensagemAdapter adapter = new MembroInfoDaMensagemAdapter(getBaseActivity(), list, true);
			int count = adapter.getCount();

			// Old rows are removed before adding, so a refresh does not duplicate members.
			linearLayout.removeAllViewsInLayout();

			for (int i = 0; i < count; i++) {
				// The adapter serves only as a row factory: each position is inflated without a
				// recycled view and appended, so every row is built at once.
				View item = adapter.getView(i, null, linearLayout);
				linearLayout.addView(item);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_info_da_mensagem, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.refresh) {
			if (AndroidUtils.isNetworkAvailable()) {
				// Refresh runs only with a network and without a progress view; the item is
				// consumed either way.
				startTask(taskGetMensagem(), false);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


    @Override
    public boolean onBroadcastChat(Bundle extras, ChatVO vo) {
        if(mensagem != null) {
            final String code = vo.code;
            final Long to = vo.conversaId;
            // Only these three codes can trigger a reload, and only when the broadcast's
            // conversaId equals the loaded message's conversation.
            boolean isStatusChange = "msg2C".equals(code) || "msg2A".equals(code)
                    || "c2A".equals(code)
                    ;
            if (isStatusChange) {
                boolean mesmaConversa = mensagem.conversaId.equals(to);
                if (mesmaConversa) {
                    startTask(taskGetMensagem(), false);
                }
            }
        }

        return false;
    }
}
