/*
 * Shows the members of a chat group as rows in a LinearLayout card, loads them from the backend,
 * and lets an admin add members, grant or revoke admin rights and remove members, or lets the user
 * leave the group. The group id comes from the Conversa argument read in onCreateView, and
 * onResume then starts a load whose result goes into a static list that every instance shares and
 * that getMembrosDoGrupo returns. Each member action runs as a LivecomTask: execute calls
 * LivecomServiceV2, and updateView changes the screen, usually ending with a fresh member load.
 * Row clicks open MembroDialogFragment, whose callbacks on this fragment start those tasks.
 */
package br.lanvevo.livecom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.UsersListActivity;
import br.lanvevo.livecom.adapters.MembroDoGrupoDeConversaListViewAdapter;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.chat.fragment.EditGrupoFragment;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListViewUtils;
import br.lanvevo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CardParticipantesLinearLayoutFragment extends LivecomFragment implements MembroDialogFragment.MembroDialogFragmentListener {

	protected LinearLayout linearLayoutParticipantes;
	protected LinearLayout layoutAdicionarParticipante;
	protected MembroDoGrupoDeConversaListViewAdapter membroDoGrupoDeConversaAdapter;
	/**
	 * True while a member load started by recarregaListaMembrosDoGrupo is running; that task's
	 * updateView, onError and onErrorNetworkUnavailable clear it so the next reload is allowed.
	 */
	private boolean buscando;
	/**
	 * Static, so the last loaded list is shared by all instances of this fragment and returned by
	 * getMembrosDoGrupo; it is null until the first load finishes.
	 */
	private static List<User> membrosDoGrupo;
	/**
	 * Search filter passed to the member fetch; this class never assigns it.
	 */
	public String query;
	/**
	 * Group id taken from the Conversa argument; it stays 0 when no Conversa is passed.
	 */
	private long mGrupoId;
	private Conversa mConversa;
	/**
	 * Spinner of the member row clicked last, captured in onClickMembro and shown or hidden around
	 * the admin-change tasks.
	 */
	private ProgressBar progressAdminStatus;

	/**
	 * users do grupo
	 */
	public static List<User> getMembrosDoGrupo() {
		return membrosDoGrupo;
	}

	/**
	 * Returns the adminChat flag of the first member whose id equals the logged-in user's id. It
	 * returns false for a null or empty list, a missing logged-in user or id, or no match. For
	 * example, members id 5 (not admin) and id 7 (admin) with logged-in user 7 give true.
	 */
	public static boolean isUserLogadoAdmin(List<User> listaMembros) {
		if (listaMembros != null && listaMembros.size() > 0) {
			User userlogado = LivecomFragment.getUserLogado();
			if (userlogado != null && userlogado.id != null) {
				for (User user : listaMembros) {
					if (user != null && user.id != null && user.id.longValue() == LivecomFragment.getUserLogado().id.longValue()) {
						return user.adminChat;
					}
				}
			}
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_card_participantes_linear_layout, container, false);

		setHasOptionsMenu(true);

		// Must run before any task starts, since every service call below uses the mGrupoId set
		// here.
		getArgumentos();

		linearLayoutParticipantes = (LinearLayout) view.findViewById(R.id.linearLayoutParticipantes);
		layoutAdicionarParticipante = (LinearLayout) view.findViewById(R.id.layoutAdicionarParticipante);

		setOnClickListener(view, R.id.layoutAdicionarParticipante, onClickAddParticipante() );

		return view;
	}

	private View.OnClickListener onClickAddParticipante() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addParticipante();
			}
		};
	}

	/**
	 * Opens UsersListActivity in picker mode; the chosen users come back in onActivityResult under
	 * REQUEST_CODE_EDIT_GRUPO_ADD_USER.
	 */
	private void addParticipante() {
		Bundle b = new Bundle();
		b.putBoolean("PARAM_PICKER_USERS", true);
		showForResult(UsersListActivity.class, b, Constantes.REQUEST_CODE_EDIT_GRUPO_ADD_USER);
	}

	/**
	 * Expects arguments to be set, since a null Bundle would throw here. Without a Conversa,
	 * mGrupoId keeps its default of 0.
	 */
	private void getArgumentos() {
		mConversa = (Conversa) getArguments().getSerializable(Conversa.KEY);
		if(mConversa!=null) {
			mGrupoId = mConversa.grupoId;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (cancelled) or a missing Intent returns before super, so neither case
		// reaches the base class.
		if (resultCode == 0) return;
		if (data == null) return;
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constantes.REQUEST_CODE_EDIT_GRUPO_ADD_USER) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				// The picker returns the chosen users as a serializable list under the key users.
				List<User> selectedUsers = (List<User>) extras.getSerializable("users");

				// Converte a lista de users em uma string de ids
				String stringIdsUsuariosNovos = User.concatenaIds(selectedUsers);

				// Grava no backend
				startTask(taskAdicionaMembro(stringIdsUsuariosNovos), R.id.progress);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so members added or changed elsewhere appear when the user
		// returns.
		recarregaListaMembrosDoGrupo();
	}

	private MembroDoGrupoDeConversaListViewAdapter.MembroListener membroListener() {
		return new MembroDoGrupoDeConversaListViewAdapter.MembroListener() {
			@Override
			public void onClickMembro(View v, int position, User user) {
				// Keeps this row's spinner so the admin tasks started from the dialog can show and
				// hide it.
				progressAdminStatus = (ProgressBar) v.findViewById(R.id.progress_admin_status);

				// The dialog gets whether the clicked user is the logged-in one and the admin
				// check from EditGrupoFragment on the shared list. It reports back through this
				// fragment's MembroDialogFragmentListener methods.
				MembroDialogFragment.show(getSupportFragmentManager(), user, user.equalsUserLogado(), EditGrupoFragment.isUserLogadoAdmin(membrosDoGrupo), CardParticipantesLinearLayoutFragment.this);
			}
		};
	}

	protected void recarregaListaMembrosDoGrupo() {
		LogUtil.log("recarregaListaMembrosDoGrupo: Recarrega Lista de Arquivos");
		// The flag drops repeated calls while a load is already running.
		if (!buscando) {
			buscando = true;
			// Faz um reset na lista de membros
			if(membrosDoGrupo != null) membrosDoGrupo.clear();
			startTask(taskMembrosDoGrupo(), R.id.progress);
		}
	}

	private Task taskMembrosDoGrupo() {
		return new LivecomTask() {
			@Override
			public void execute() throws Exception {
				super.execute();
				if (membrosDoGrupo == null){
					membrosDoGrupo = new ArrayList<>();
				}
				// Busca membros do grupo selecionado. Page -1 asks for all of them, since the card
				// lists every member and counts them.
				membrosDoGrupo = LivecomServiceV2.getMembrosDoGrupoDeConversa(mGrupoId, query, 20, -1);
			}

			@Override
			public void updateView() {
				super.updateView();
				// Clears the guard first, so a reload started after this point is not dropped.
				buscando = false;
				// Only admins see the add-participant row; onPrepareOptionsMenu applies the same
				// check to the menu item.
				if(isUserLogadoAdmin(membrosDoGrupo)) {
					showView(layoutAdicionarParticipante);
				}
				else {
					goneView(layoutAdicionarParticipante);
				}

				// Cria o adapter em cima da lista
				membroDoGrupoDeConversaAdapter = new MembroDoGrupoDeConversaListViewAdapter(getContext(), membrosDoGrupo, membroListener());

				// The number shown in tNumeroParticipantes is the adapter's row count for the
				// fetched list.
				int membrosDoGrupoCount = membroDoGrupoDeConversaAdapter.getCount();
				ListViewUtils.setAdapter(linearLayoutParticipantes, membroDoGrupoDeConversaAdapter);

				setText(R.id.tNumeroParticipantes, membrosDoGrupoCount + "");
				// Makes the host rebuild its menu, so onPrepareOptionsMenu re-checks admin status
				// against the new list.
				getActivity().supportInvalidateOptionsMenu();

				// Posts an UpdateUIEvent with code removerUser on the application bus after every
				// successful load.
				ChatEvent.UpdateUIEvent event = new ChatEvent.UpdateUIEvent();
				event.code = "removerUser";
				LivecomApplication.getInstance().getBus().post(event);
			}

			@Override
			public boolean onError(Throwable e) {
				buscando = false;
				return super.onError(e);
			}

			@Override
			public boolean onErrorNetworkUnavailable() {
				buscando = false;
				return super.onErrorNetworkUnavailable();
			}
		};
	}

	private LivecomTask taskRevogarAdmin(final String userId) {
		return new LivecomTask() {

			boolean revogouAdmin;

			@Override
			public void execute() throws Exception {
				super.execute();

				// Chama o webservice para revogar acesso Admin
				revogouAdmin = LivecomServiceV2.removeAdminGrupoMensagem(mGrupoId, userId);
			}

			@Override
			public void updateView() {
				super.updateView();

				// On success the local copy is patched first so the row updates at once, then a
				// full reload syncs it with the backend.
				if (revogouAdmin) {
					// Atualiza a Lista na Tela
					for (int i = 0; i < membrosDoGrupo.size(); i++) {
						// Matches by the string form of the id, because userId was built with
						// id.toString() in onDialogRevogarAdminClick.
						if (membrosDoGrupo.get(i).id.toString().equals(userId)) {
							membrosDoGrupo.get(i).adminChat = false;
						}
					}
					// The reload that follows is started directly with startTask rather than
					// through recarregaListaMembrosDoGrupo, so the list is not cleared first and
					// the buscando flag is not checked.
					membroDoGrupoDeConversaAdapter.notifyDataSetChanged();

					// Atualiza a Lista de Usuário do Backend
					startTask(taskMembrosDoGrupo(), false);
				} else {
					LogUtil.log("Erro ao tentar revogar acesso Admin");
				}

				// The row spinner is hidden whether or not the change succeeded; the error
				// callbacks hide it too.
				hideView(progressAdminStatus);
			}

			@Override
			public boolean onErrorNetworkUnavailable() {

				hideView(progressAdminStatus);

				return super.onErrorNetworkUnavailable();
			}

			@Override
			public boolean onError(Throwable e) {

				hideView(progressAdminStatus);

				return super.onError(e);
			}
		};
	}

	private LivecomTask taskTornarAdmin(final String userId) {
		return new LivecomTask() {
			boolean virouAdmin;

			@Override
			public void execute() throws Exception {
				super.execute();

				// Chama o webservice para tornar o usuário Admin
				virouAdmin = LivecomServiceV2.addAdminGrupoMensagem(mGrupoId, userId);
			}

			@Override
			public void updateView() {
				super.updateView();

				// Mirrors taskRevogarAdmin, but sets adminChat to true on the matching member
				// before the reload.
				if (virouAdmin) {
					// Atualiza a Lista na Tela
					for (int i = 0; i < membrosDoGrupo.size(); i++) {
						if (membrosDoGrupo.get(i).id.toString().equals(userId)) {
							membrosDoGrupo.get(i).adminChat = true;
						}
					}
					membroDoGrupoDeConversaAdapter.notifyDataSetChanged();

					// Atualiza a Lista de Usuário do Backend
					startTask(taskMembrosDoGrupo(), false);
				} else {
					LogUtil.log("Erro ao tentar tornar o usuário Admin da Conversa");
				}

				hideView(progressAdminStatus);
			}

			@Override
			public boolean onError(Throwable e) {
				hideView(progressAdminStatus);
				return super.onError(e);
			}

			@Override
			public boolean onErrorNetworkUnavailable() {
				hideView(progressAdminStatus);
				return super.onErrorNetworkUnavailable();
			}
		};
	}

	private LivecomTask taskRemoverMembro(final String userIds) {
		return new LivecomTask() {

			boolean removidoComSucesso;

			@Override
			public void execute() throws Exception {
				super.execute();

				// Chama o webservice para remover o usuário da conversa
				removidoComSucesso = LivecomServiceV2.removeUsuarioGrupoConversa(mGrupoId, userIds);
			}

			@Override
			public void updateView() {
				super.updateView();

				if (removidoComSucesso) {
					// Compares the removed id with the logged-in user's id. When they match, the
					// user has left the group, so the host finishes with
					// RESULT_CODE_SAIU_DO_GRUPO_CHAT instead of reloading.
					if (userIds.equalsIgnoreCase(LivecomFragment.getUserLogado().id.toString())) {
						// Sai do Grupo de Conversa
						getBaseActivity().setResult(Constantes.RESULT_CODE_SAIU_DO_GRUPO_CHAT);
						getBaseActivity().finish();
					}
					// Recarrega Lista de Membros do Grupo
					else {
						recarregaListaMembrosDoGrupo();
					}
				} else {
					LogUtil.log("Erro ao tentar remover o usuário da Conversa");
				}
			}
		};
	}

	private LivecomTask taskAdicionaMembro(final String stringIdsUsuariosNovos) {
		return new LivecomTask() {
			boolean adicionadoComSucesso;

			@Override
			public void execute() throws Exception {
				super.execute();

				// Chama o webservice para adicionar os usuários na conversa
				adicionadoComSucesso = LivecomServiceV2.addUsuarioGrupoConversa(mGrupoId, stringIdsUsuariosNovos);
			}

			@Override
			public void updateView() {
				super.updateView();

				// A successful add reloads the whole list so the new members and the updated count
				// appear.
				if (adicionadoComSucesso) {
					recarregaListaMembrosDoGrupo();
				} else {
					LogUtil.log("Erro ao ao tentar adicionar usuario ao grupo de conversa");
				}
			}
		};
	}

	@Override
	public void onDialogVerContatoClick(User user) {
		if (user != null) {
			Bundle b = new Bundle();
			b.putSerializable("login", user.login);
			show(UserActivity.class, b);
		}
	}

	@Override
	public void onDialogRemoverContatoClick(User user) {
		if (user != null) {
			startTask(taskRemoverMembro(user.id.toString()), false);
		}
	}

	@Override
	public void onDialogRevogarAdminClick(User user) {
		if (user != null) {
			// Shows the spinner of the row clicked last; the task's updateView or its error
			// callbacks hide it again.
			showView(progressAdminStatus);
			startTask(taskRevogarAdmin(user.id.toString()), false);
		}
	}

	@Override
	public void onDialogTornarAdminClick(User user) {
		if (user != null) {
			showView(progressAdminStatus);
			startTask(taskTornarAdmin(user.id.toString()), false);
		}
	}


	@Override
	public void onDialogLigarContatoClick(User user) {
		if (user != null) {
			// ACTION_DIAL opens the dialer with the mobile number filled in; the user still has to
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.telefoneCelular));
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onDialogConversarComContatoClick(User user) {
		startTask(taskDetalheConversa(user), R.id.progress);
	}

	/**
	 * Opens ChatUserActivity with the member under the key user and shows a toast with the login;
	 * it makes no service call.
	 */
	protected Task taskDetalheConversa(final User user) {
		return new LivecomTask() {
			@Override
			public void execute() throws Exception {
				Bundle b = new Bundle();
				b.putSerializable("user", user);
				show(ChatUserActivity.class, b);

				toast("Testar Abrir conversa com user: " + user.login);
			}
		};
	}

	// Opções do Menu


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem adduserItem = menu.findItem(R.id.action_add_user);

		// Before the first load the list is null or empty, so the add-user item stays hidden until
		// updateView invalidates the menu.
		boolean isAdmin = isUserLogadoAdmin(membrosDoGrupo);

		adduserItem.setVisible(isAdmin);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The menu item and the add-participant row both open the same user picker.
		if (id == R.id.action_add_user) {
			addParticipante();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a Runnable that removes the logged-in user from this group; on success
	 * taskRemoverMembro finishes the host with the left-group result.
	 */
	public Runnable sim(){
		return new Runnable() {
			@Override
			public void run() {
				startTask(taskRemoverMembro(getUserLogado().id.toString()), R.id.progress);
			}
		};
	}

	/**
	 * Returns a Runnable that does nothing.
	 */
	public Runnable nao(){
		return new Runnable() {
			@Override
			public void run() {

			}
		};
	}
}
