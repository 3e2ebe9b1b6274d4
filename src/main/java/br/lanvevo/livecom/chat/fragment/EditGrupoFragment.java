/*
 * Runs the screen that edits a chat group: it shows and changes the group's name and photo, hosts
 * the notification and participant cards, and lets the user leave the group. Arguments supply the
 * Conversa that every handler reads, so getArgumentos must run before anything touches mConversa.
 * Each server call is a LivecomTask started with startTask. Its execute does the service call and
 * updateView applies the result to the screen. A photo change chains three tasks: upload the file,
 * link the returned id to the group, then reload the conversation so the header image refreshes.
 * Activity results go first to the participants card and are then handled here.
 */
package br.lanvevo.livecom.chat.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.PicassoActivity;
import br.lanvevo.livecom.chat.activity.EditGrupoActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.fragment.CardNotificacoesFragment;
import br.lanvevo.livecom.fragment.CardParticipantesLinearLayoutFragment;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.Task;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;

import java.io.File;
import java.util.List;

public class EditGrupoFragment extends LivecomFragment implements NomeGrupoConversaDialogFragment.NomeGrupoConversaDialogListener {
	public static final int PRIMEIRA_PAGINA = 0;
	public String query;
	protected FrameLayout btnSairDoGrupo;
	protected ImageView imgInfoFotoGrupo;
	protected ProgressBar progressImgInfoFoto;
	public CardParticipantesLinearLayoutFragment secaoParticipantesFragment;
	protected Conversa mConversa;
	/**
	 * Read from the "FLAG_OPEN_EDIT_GRUPO" argument; when true the screen shows the create button
	 * instead of the leave button.
	 */
	private boolean mCriouGrupo;
	/**
	 * Copied from mConversa only once, in getArgumentos, and not updated when taskGetConversaById
	 * replaces mConversa; the add, leave and rename tasks use it.
	 */
	protected Long mGrupoId;
	/**
	 * Request code for the gallery pick started in onClickInserirFoto.
	 */
	public static final int RESULT_LOAD_IMAGE = 10013;
	protected static final String TAG = EditGrupoFragment.class.getName();
	private ProgressBar progressAdminStatus;
	private ActionBar supportActionBar;


	/**
	 * Returns the adminChat flag of the first member whose id equals the logged user's id,
	 * skipping null members and members with null ids. It returns false for a null or empty list,
	 * when there is no logged user or the user has no id, or when no member matches. For example,
	 * with members ids 5 and 9 and logged user 9, it returns member 9's adminChat.
	 */
	public static boolean isUserLogadoAdmin(List<User> listaMembros) {
		if (listaMembros != null && listaMembros.size() > 0) {
			User userlogado = getUserLogado();
			if (userlogado != null && userlogado.id != null) {
				for (User user : listaMembros) {
					if (user != null && user.id != null) {
						if (user.id.longValue() == getUserLogado().id.longValue()) {
							return user.adminChat;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_grupo, container, false);
		setHasOptionsMenu(true);
		supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		// Must come before the title call below, which dereferences mConversa; the arguments
		// therefore need a Conversa under Conversa.KEY.
		getArgumentos();
		((EditGrupoActivity)getActivity()).setAppBarTitle(mConversa.grupoNome);
		setAppBarImage();
		setSecaoNotificacoes(savedInstanceState);
		setSecaoParticipantes(savedInstanceState);

		// Exactly one of the two bottom buttons is shown and wired, chosen by the flag read from
		// the arguments.
		if (mCriouGrupo) {
			showView(view, R.id.btnCriarGrupo);
			setOnClickListener(view, R.id.btnCriarGrupo, onClickCriarGrupo());
		} else {
			showView(view, R.id.btnSairDoGrupo);
			setOnClickListener(view, R.id.btnSairDoGrupo, onClickSairDoGrupo());
		}

		return view;
	}

	/**
	 * The create button only finishes the host activity; it makes no server call.
	 */
	private View.OnClickListener onClickCriarGrupo() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};
	}

	/**
	 * The header image opens the photo viewer on click only when the group has a photo URL;
	 * otherwise the placeholder is shown and no click listener is set here.
	 */
	private void setAppBarImage() {
		if(StringUtils.isNotEmpty(mConversa.grupoFotoUrl)){
			((EditGrupoActivity)getActivity()).setAppBarImage(mConversa.grupoFotoUrl);
			setOnClickListener(((EditGrupoActivity)getActivity()).appBarImg, onClickEditFotoGrupo());
		} else{
			((EditGrupoActivity)getActivity()).setAppBarImage(R.drawable.placeholder_img_grupo_large);
		}



	}

	private void getArgumentos() {
		mCriouGrupo = getArguments().getBoolean("FLAG_OPEN_EDIT_GRUPO");
		mConversa = (Conversa) getArguments().getSerializable(Conversa.KEY);
		if (mConversa != null) {
			mGrupoId = mConversa.grupoId;
		}
	}

	private void setSecaoNotificacoes(Bundle savedInstanceState) {
		// Only created on first start, so a restored fragment keeps the card the fragment manager
		// already restored instead of adding a duplicate.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Conversa.KEY, mConversa);
			CardNotificacoesFragment cardNotificacoesFragment = new CardNotificacoesFragment();
			cardNotificacoesFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragSecaoNotificacoes, cardNotificacoesFragment, "CardNotificacoesFragment").commit();
		}
	}

	private void setSecaoParticipantes(Bundle savedInstanceState) {
		// As with notifications, only created on first start. After a restore the field is taken
		// from the card that the fragment manager restored.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Conversa.KEY, mConversa);
			secaoParticipantesFragment = new CardParticipantesLinearLayoutFragment();
			secaoParticipantesFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragSecaoParticipantes, secaoParticipantesFragment, "SecaoParticipantesFragment").commit();
		} else {
			secaoParticipantesFragment = (CardParticipantesLinearLayoutFragment) getSupportFragmentManager().findFragmentByTag("SecaoParticipantesFragment");
		}
	}

	/**
	 * Asks for confirmation with the group name; only "SAIR" starts the removal task, and
	 * "CANCELAR" runs an empty runnable.
	 */
	private View.OnClickListener onClickSairDoGrupo() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtis.alertDialogConfirm(getActivity(), "Sair do grupo \"" + mConversa.grupoNome + "\"?", "SAIR", runnableSair(), "CANCELAR", runnableCancelar());
			}
		};
	}

	private Runnable runnableSair() {
		return new Runnable() {
			@Override
			public void run() {
				// Passes the logged user's own id, which is what lets updateView's id comparison
				// succeed and close the screen.
				startTask(taskRemoverMembro(getUserLogado().id.toString()), R.id.progress);
			}
		};
	}

	private Runnable runnableCancelar() {
		return new Runnable() {
			@Override
			public void run() {

			}
		};
	}

	/**
	 * Calls the leave service for the logged user and this group. On success, and only when
	 * userIds is the logged user's id, it posts a "removeConversation" UpdateUIEvent on the
	 * application bus carrying the conversation. If the host is a LivecomBaseActivity, it then
	 * sends a "refresh" notification, sets RESULT_CODE_SAIU_DO_GRUPO_CHAT and finishes. A failed
	 * call is only logged.
	 */
	private LivecomTask taskRemoverMembro(final String userIds) {
		return new LivecomTask() {

			boolean removidoComSucesso;

			@Override
			public void execute() throws Exception {
				super.execute();
				removidoComSucesso = LivecomChatService.sairDaConversa(getUserLogado().id, mGrupoId);
			}

			@Override
			public void updateView() {
				super.updateView();
				if (removidoComSucesso) {
					if (userIds.equalsIgnoreCase(EditGrupoFragment.getUserLogado().id.toString())) {
						ChatEvent.UpdateUIEvent event = new ChatEvent.UpdateUIEvent();
						event.code = "removeConversation";
						event.conversa = mConversa;
						LivecomApplication.getInstance().getBus().post(event);

						if (isLivecomBaseActivity()) {
							getLivecomActivity().sendNotification(null, "refresh", "");
							getLivecomActivity().setResult(Constantes.RESULT_CODE_SAIU_DO_GRUPO_CHAT);
							getLivecomActivity().finish();
						}
					}
				} else {
					LogUtil.log("Erro ao tentar remover o usuário da Conversa");
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The participants card sees every result first; the field is set in
		// setSecaoParticipantes, so it must have run before any result arrives.
		secaoParticipantesFragment.onActivityResult(requestCode, resultCode, data);

		// 114 ends at its own break; 104 falls through to the break of RESULT_LOAD_IMAGE
		switch (requestCode) {

			// Expects the returned Intent to carry a serialized User under "user"; its id is sent
			// to taskAdicionaMembro.
			case Constantes.REQUEST_CODE_EDIT_GRUPO:
				if (resultCode == Activity.RESULT_OK) {
					User user = (User) data.getSerializableExtra("user");
					startTask(taskAdicionaMembro(user.id.toString()), R.id.progress);
				}
				break;

			case Constantes.REQUEST_CODE_TIRAR_FOTO:
				if (resultCode == Activity.RESULT_OK) {
					// Shows the captured file in the header at once, and showFoto starts the
					// upload if the file exists.
					File file = CameraUtils.getFile(data);
					((EditGrupoActivity)getActivity()).setAppBarImage(file);
					showFoto(file);
				}

			case RESULT_LOAD_IMAGE:
				break;

			// Unknown request codes return here, so only the three handled cases reach the
			// inserirFoto step after the switch.
			default:
				return;
		}
		// Every handled case with non-null data gets here; inserirFoto acts only when the Intent
		// carries a content Uri.
		if (data != null) {
			inserirFoto(data);
		}
	}

	/**
	 * Resolves the picked Uri to a file path by querying the MediaStore DATA column, reading the
	 * first row, and then uploads that file through taskPostFoto. Any exception, including a null
	 * cursor from the query, is logged and shown in a short toast instead of propagating.
	 */
	private void inserirFoto(Intent data) {
		try {
			// When an Image is picked
			Uri selectedImage = data.getData();
			if (selectedImage != null) {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getBaseActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					// Closed in finally so the cursor is released even if the column lookup or
					// read throws.
					cursor.close();
				}
				File f = new File(picturePath);
				startTask(taskPostFoto(f), R.id.progress);
			}
		} catch (Exception e) {
			Log.e(TAG, "Erro: " + e.getMessage(), e);
			Toast.makeText(getBaseActivity(), "Erro: " + e.getMessage() + " - " + e.getClass(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Second step of the photo chain: links the uploaded photo id to the group using
	 * mConversa.grupoId. Only on success does it start a forced reload of the conversation; the
	 * file parameter is not read here.
	 */
	private LivecomTask taskEditImagemGrupo(final String fotoGrupoId, final File file) {
		return new LivecomTask() {

			boolean trocouFoto;

			@Override
			public void execute() throws Exception {
				trocouFoto = LivecomServiceV2.setFotoGrupo(mConversa.grupoId, fotoGrupoId);
			}

			@Override
			public void updateView() {
				if (trocouFoto) {
					startTask(taskGetConversaById(true), false);
				}
			}
		};
	}

	/**
	 * Reloads the first page of the conversation by id. When forceRefresh is true it is passed to
	 * the service call; the photo chain always passes true. A non-null result replaces mConversa
	 * and redraws the header image, which also re-attaches the viewer click listener when a URL
	 * now exists.
	 */
	private LivecomTask taskGetConversaById(final boolean forceRefresh) {
		return new LivecomTask() {
			Conversa conversa;

			@Override
			public void execute() throws Exception {
				conversa = LivecomChatService.getConversaById(getContext(), mConversa.id, PRIMEIRA_PAGINA, forceRefresh);
			}

			@Override
			public void updateView() {
				if (conversa != null) {
					mConversa = conversa;
					setAppBarImage();
				}
			}
		};
	}

	/**
	 * First step of the photo chain. preExecute shows a cancellable spinner, execute updates its
	 * message through runOnUiThread and uploads the file, and updateView closes the dialog and
	 * passes a non-empty returned id to taskEditImagemGrupo.
	 */
	private Task taskPostFoto(final File file) {
		return new LivecomTask() {

			private String fotoGrupoId;
			private ProgressDialog pd;

			@Override
			public void preExecute() throws Exception {
				super.preExecute();
				pd = new ProgressDialog(getBaseActivity());
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						// Cancelling the dialog cancels the fragment's running tasks and tells the
						// user the upload was cancelled.
						cancelTasks();
						toast("Envio da foto cancelado.");
					}
				});
				pd.show();
			}

			@Override
			public void execute() throws Exception {
				getBaseActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setMessage("Enviando foto do grupo");
					}
				});
				fotoGrupoId = LivecomService.postFoto(file);
			}

			@Override
			public void updateView() {
				pd.dismiss();
				if (StringUtils.isNotEmpty(fotoGrupoId)) {
					startTask(taskEditImagemGrupo(fotoGrupoId, file), R.id.progress);
				}
			}

			@Override
			public boolean onError(Throwable e) {
				toast(getString(R.string.upload_foto_erro));
				getBaseActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
					}
				});
				return true;
			}
		};
	}

	/**
	 * Uploads only a file that is non-null and exists on disk; exceptions are logged and shown in
	 * a toast.
	 */
	private void showFoto(File file) {
		try {
			if (file != null && file.exists()) {
				startTask(taskPostFoto(file), R.id.progress);
				LogUtil.log(TAG, "onActivityResult file: " + file);
			}
		} catch (Exception e) {
			Log.e(TAG, "Erro: " + e.getMessage(), e);
			Toast.makeText(getBaseActivity(), "Erro: " + e.getMessage() + " - " + e.getClass(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the new member id string to the add service for mGrupoId; the screen is not refreshed
	 * here and a failure is only logged.
	 */
	private LivecomTask taskAdicionaMembro(final String stringIdsUsuariosNovos) {
		return new LivecomTask() {

			boolean adicionadoComSucesso;

			@Override
			public void execute() throws Exception {
				super.execute();
				adicionadoComSucesso = LivecomServiceV2.addUsuarioGrupoConversa(mGrupoId, stringIdsUsuariosNovos);
			}

			@Override
			public void updateView() {
				super.updateView();
				if (!adicionadoComSucesso) {
					LogUtil.log("Erro ao ao tentar adicionar usuario ao grupo de conversa");
				}
			}
		};
	}

	/**
	 * Opens PicassoActivity with a shared-element transition from the header image. The photo URL
	 * goes in under both "user" and "url", and the group name under "title".
	 */
	private View.OnClickListener onClickEditFotoGrupo() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user", mConversa.grupoFotoUrl);
				bundle.putString("url", mConversa.grupoFotoUrl);
				bundle.putString("title", mConversa.grupoNome);

				String key = getString(R.string.transition_key);
				ImageView imgView = ((EditGrupoActivity)getActivity()).appBarImg;
				showWithTransition(PicassoActivity.class, bundle, imgView, key);
			}
		};
	}

	/**
	 * The network check only logs; the choice dialog opens either way. Item 0 starts the camera
	 * and item 1 the gallery.
	 */
	private void openDialogEditarFotoGrupo() {
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			LogUtil.log("Erro: sem conexão");
		}
		DialogUtis.alertListDialog(getBaseActivity(), new String[]{"Tirar Foto", "Inserir Foto"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						onClickTirarFoto();
						break;

					case 1:
						onClickInserirFoto();
						break;

					case 2:
						break;
				}
			}
		});
	}

	private void onClickInserirFoto() {
		// Create intent to Open Image applications like Gallery, Google Photos
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Start the Intent
		startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
	}

	/**
	 * Builds a unique file name from the user id and the current millis, for example user 42 at
	 * 1000 gives "grupo_foto_42_1000.jpg" in the "grupos" folder. It then launches the camera at
	 * 1200 by 1600 with REQUEST_CODE_TIRAR_FOTO. Without a logged user it finishes the activity
	 * and shows a toast.
	 */
	private void onClickTirarFoto() {
		if (LivecomApplication.getInstance().getUser_2() != null) {
			// Tirar foto
			String fileName = "grupo_foto_" + LivecomApplication.getInstance().getUser_2().id.toString() + "_" + System.currentTimeMillis() + ".jpg";
			File file = Livecom.getFile("grupos", fileName);

			Intent intent = CameraUtils.getIntent(getContext(), file, 1200, 1600);

			CameraUtils.show(this, Constantes.REQUEST_CODE_TIRAR_FOTO, intent);

		} else {
			getBaseActivity().finish();
			toast("Usuario nao está logado favor logar");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_fragment_edit_grupo, menu);
	}

	/**
	 * Both menu items are handled here, yet the result of super is always returned rather than
	 * true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.edit_group_name) {
			NomeGrupoConversaDialogFragment.show(getSupportFragmentManager(), mConversa.grupoNome, this);
		} else if (id == R.id.edit_foto_grupo) {
			openDialogEditarFotoGrupo();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback from NomeGrupoConversaDialogFragment, which this fragment registered itself as in
	 * onOptionsItemSelected; it receives the new name.
	 */
	@Override
	public void onDialogMudarNomeDoGrupoClick(DialogFragment dialog, String nomeDoGrupo) {
		startTask(taskEditarGrupo(nomeDoGrupo), R.id.progress);
	}

	/**
	 * Renames the group on the server. Only on success does it update the action bar title and the
	 * in-memory mConversa.grupoNome, so later dialogs and prompts show the new name; a failure is
	 * only logged.
	 */
	private LivecomTask taskEditarGrupo(final String nomeDoGrupo) {
		return new LivecomTask() {

			boolean editadoComSucesso;

			@Override
			public void execute() throws Exception {
				super.execute();
				editadoComSucesso = LivecomServiceV2.setNomeGrupoConversa(mGrupoId, nomeDoGrupo);
			}

			@Override
			public void updateView() {
				super.updateView();
				if (editadoComSucesso) {
					supportActionBar.setTitle(nomeDoGrupo);
					mConversa.grupoNome = nomeDoGrupo;
				} else {
					LogUtil.log("Erro ao tentar editar o grupo de conversa");
				}
			}
		};
	}

}
