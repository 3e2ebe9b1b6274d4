/*
 * Shows a group from the "grupo" argument: its member list, member count, a push-silencing switch
 * and a menu. onResume loads page 0 of the members once. Later pages arrive through endless
 * scrolling. A search field filters the loaded members by name, and collapsing the search restores
 * the full list. The join/leave and silence tasks call the server, update the shared grupo,
 * usuarios and adapter, and notify the static callback. Every call that rebuilds the list goes
 * through configEndless, which replaces the adapter.
 */
package br.lanvevo.livecom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.adapters.GrupoAdapter;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.view.EndlessScrollViewListener;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ColorUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GrupoFragment extends LivecomFragment {
    /**
     * Static, so one callback is shared by every instance and outlives each fragment. It is
     * replaced only by setCallback.
     */
    private static callback callback;

    /**
     * Passed to each GrupoAdapter built here.
     */
    private static int pageSize = 20;

    public interface callback{
        void updateItem(Grupo grupo);
    }

    /**
     * Set by the join task to the opposite of the current membership just before the server call.
     */
    private boolean participar;

    /**
     * A non-empty value means a filtered list is on screen. The collapse handler and the endless
     * loader check it.
     */
    private String query;
    private MenuItem searchItem;

    private Grupo grupo;

    private RecyclerView recyclerView;
    private GrupoAdapter adapter;

    /**
     * The unfiltered members from the latest page-0 fetch. The search and the collapse build their
     * adapters from it.
     */
    private List<User> usuarios;

    private SwitchCompat switchSilenciar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle params = getArguments();
        if (params != null) {
            // grupo stays null without arguments. onResume and onCreateOptionsMenu check for that,
            // but onOptionsItemSelected does not.
            grupo = (Grupo) params.getSerializable("grupo");
        }
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_grupo, paramViewGroup, false);

        switchSilenciar = (SwitchCompat) view.findViewById(R.id.switchSilenciar);
        switchSilenciar.setOnClickListener(onClickBtnSilenciar());

        recyclerView = (RecyclerView) view.findViewById( R.id.recyclerView );
        setupRecyclerView(view, recyclerView, null);

        if(grupo != null) {
            // Each time the view is created, the group is added to or refreshed in the recent
            // groups.
            GruposRecentFragment.addOrUpdateGrupoToRecentes(grupo);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The task is built before the null check but started only when grupo is set, because its
        // execute reads grupo.id.
        Task mTask = taskGetUsuariosByGrupo(grupo, 0);
        if(grupo != null) {
            // Skips the reload when members are already loaded, for example when returning from a
            // member's screen, so the list and scroll position stay.
            if (ListUtils.isEmpty(usuarios)) {
                startTask(mTask, R.id.progress);
            }

            setText(R.id.tQtde, String.valueOf(grupo.countUsers));
            switchSilenciar.setChecked(grupo.sendPush);
            showViewSilenciarPush();
        }
    }

    private void showViewSilenciarPush(){
        // The card is shown only when the user participates and the silenciar_grupos flag is true.
        boolean silenciarGrupos = getResources().getBoolean(R.bool.silenciar_grupos);
        if(isMyGroup() && silenciarGrupos) {
            showView(R.id.cardPush);
        }else{
            goneView(R.id.cardPush);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_grupo, menu);

        searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // search_src_text and search_close_btn are views inside the support SearchView layout,
        // reached to restyle the field and the close icon.
        EditText search_src_text = (EditText) searchView.findViewById(R.id.search_src_text);
        search_src_text.addTextChangedListener(textListener());

        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);

        search_src_text.setTextColor(ColorUtils.getColor(getContext(), R.color.live_grupo_10));
        closeIcon.setImageResource(R.drawable.ic_fechar);
        // A fixed literal hint, not a string resource.
        search_src_text.setHint("Buscar Usu\u00e1rios");

        MenuItemCompat.setOnActionExpandListener(searchItem, onActionExpand());

        // Posts are shown only when the logged user belongs to this group
        User user = LivecomApplication.getInstance().getUser_2();

        boolean visible = false;
        if (user != null && grupo != null) {
            // This local shadows the field, so this.grupo below is the shown group. user.grupos
            // must be non-null.
            List<Grupo> grupo = user.grupos;

            for (int it=0; it < grupo.size(); it++) {

                String idItem = grupo.get(it).id.toString();
                String idMeuItem = this.grupo.id.toString();

                // Ids are compared as case-insensitive strings. A match only turns ver_posts on,
                // and it is never turned off here.
                if(StringUtils.equalsIgnoreCase(idItem,idMeuItem)){
                    menu.findItem(R.id.ver_posts).setVisible(true);
                }
            }
        }

        // The join item is visible only for a group that is not private. onPrepareOptionsMenu then
        // sets its title to join or leave.
        if (grupo != null && !grupo.isPrivado()) {
            visible = true;
        }

        menu.findItem(R.id.entrarNoGrupo).setVisible(visible);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Each branch reads grupo without a null check. The method returns true for every item, so
        // any item is consumed, handled or not.
        if (id == R.id.ver_posts) {
            Bundle bundle = new Bundle();
            PostInfo postInfo = new PostInfo();
            postInfo.grupoId = grupo.id;
            postInfo.title = grupo.nome;
            bundle.putSerializable(PostInfo.KEY,postInfo);
            show(PostsActivity.class, bundle);
        }else if(id == R.id.abrir_chat){
            Intent i;
            i = new Intent(getContext(), ChatUserActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("grupo", grupo);
            i.putExtras(bundle);

            getContext().startActivity(i);
        }else if(id == R.id.entrarNoGrupo){
            startTask(taskEntrarNoGrupo());
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared. The chat item depends on the "app.chat.on"
        // parameter, and the title follows the current participa flag.
        menu.findItem(R.id.abrir_chat).setVisible(isParamOn("app.chat.on"));
        int title = isMyGroup() ? R.string.sair_grupo : R.string.entrar_grupo;
        menu.findItem(R.id.entrarNoGrupo).setTitle(title);
        super.onPrepareOptionsMenu(menu);
    }

    private MenuItemCompat.OnActionExpandListener onActionExpand(){
        return new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Acts only when a query was active. For example, with query "an", collapsing
                // clears it and rebuilds the adapter from the full usuarios list.
                if(StringUtils.isNotEmpty(query)) {
                    query = null;
                    adapter = new GrupoAdapter(getContext(), usuarios, onClickGrupo(usuarios), true, pageSize);
                    configEndless(recyclerView, adapter, usuarios);
                }
                return true;
            }

        };
    }
    private TextWatcher textListener(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first load finishes there is nothing to filter, and the text is
                // ignored.
                if(usuarios == null){
                    return;
                }
                query = s.toString();
                List<User> userFiltrados = new ArrayList<>();
                for(User u : usuarios){
                    // Case-insensitive substring match. An empty text matches every user and sets
                    // query to "", which lets endless loading run again.
                    if(StringUtils.toLowerCase(u.nome).contains(StringUtils.toLowerCase(s.toString()))){
                        userFiltrados.add(u);
                    }
                }

                // The click handler is bound to the filtered list, so a tapped position indexes
                // the list that is shown.
                adapter = new GrupoAdapter(getContext(), userFiltrados, onClickGrupo(userFiltrados), true, pageSize);
                configEndless(recyclerView, adapter, userFiltrados);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }
    private Task taskGetUsuariosByGrupo(final Grupo grupo, final int page) {
        return new BaseTask() {
            @Override
            public void execute() throws Exception {
                // Replaces usuarios with the fetched page. updateView then shows it with a new
                // adapter.
                usuarios = LivecomServiceV2.getUsersByGroup(grupo.id, null, page, true);
            }

            @Override
            public void updateView() {
                adapter = new GrupoAdapter(getContext(), usuarios, onClickGrupo(usuarios), true, pageSize);
                configEndless(recyclerView, adapter, usuarios);
            }
        };
    }
    private Task taskEntrarNoGrupo() {
        return new BaseTask() {
            String mensagem;
            @Override
            public void execute() throws Exception {

                // A member gets false (leave) and a non-member gets true (join).
                participar = !isMyGroup();

                mensagem = LivecomServiceV2.entrarNoGrupo(grupo, participar);

                // An empty message counts as failure: grupo and usuarios stay as they were, and
                // updateView shows the connection error.
                if(StringUtils.isNotEmpty(mensagem)){
                    Grupo grupoById = LivecomServiceV2.getGrupoById(grupo.id);

                    // Keeps the old object if the refetch returns null, so later code always has a
                    // group.
                    grupo = grupoById != null ? grupoById: grupo;

                    // Reloads page 0 so the list reflects the join or leave.
                    usuarios = LivecomServiceV2.getUsersByGroup(grupo.id, null, 0, true);
                }
            }

            @Override
            public void updateView() {
                if(StringUtils.isNotEmpty(mensagem)) {
                    snack(getView(), mensagem);

                    switchSilenciar.setChecked(grupo.sendPush);
                    showViewSilenciarPush();

                    if(adapter != null) {
                        // Refreshes the current adapter in place, which may be a filtered one,
                        // instead of building a new adapter.
                        adapter.updateUsers(usuarios);
                    }

                    if(callback != null){
                        callback.updateItem(grupo);
                    }

                    setText(R.id.tQtde, String.valueOf(grupo.countUsers));

                }else{
                    snack(getView(), R.string.servidor_nao_respodeu_verifique_conexao);
                }
            }
        };
    }

    private Task taskSilenciarGrupo(Grupo g) {
        // Captures the group at click time, so this task keeps using that object even if the join
        // task later replaces the field.
        final Grupo grupo = g;
        return new BaseTask() {
            @Override
            public void execute() throws Exception {
                LivecomServiceV2.silenciarGrupo(grupo);
            }

            @Override
            public void updateView() {
                // Reads sendPush from the same object passed to silenciarGrupo, so the switch
                // shows whatever that object holds after the call.
                switchSilenciar.setChecked(grupo.sendPush);

                if(callback != null) {
                    callback.updateItem(grupo);
                }
                GruposRecentFragment.addOrUpdateGrupoToRecentes(grupo);
            }
        };
    }

    /**
     * Each call replaces the adapter and installs a new endless listener. Later pages come from
     * the server for the whole group, and none are loaded while a filtered list is shown.
     */
    private void configEndless(RecyclerView recyclerView, GrupoAdapter adapter, List<User> usuarios) {
        recyclerView.setAdapter(adapter);
        addEndlessScrollViewListener(recyclerView, usuarios, new EndlessScrollViewListener.Callback() {
            @Override
            public void onScrollFinished() {
            }

            @Override
            public List onScrollGetNextList(int page) throws Exception {
                // An empty page stops loading while filtering, so server pages of the whole group
                // are not mixed into the filtered results.
                if(StringUtils.isNotEmpty(query)) {
                    return new ArrayList<User>();
                }
                return LivecomServiceV2.getUsersByGroup(grupo.id, null, page, true);
            }
        }, false, adapter).setOfflineMode(true);
    }
    private GrupoAdapter.OnClick onClickGrupo(final List<User> usuarios){
        return new GrupoAdapter.OnClick() {
            @Override
            public void onClick(int position, ImageView photo) {
                Bundle params   = new Bundle();
                // position indexes the list this handler was built with, which matches the adapter
                // it was given to.
                User u          = usuarios.get(position);

                params.putSerializable("user", u);
                show(UserActivity.class, params);
            }

            @Override
            public boolean onLongClick(Grupo u, int position, ImageView userImageView, ProgressBar holder) {
                // Long presses are not handled: false lets the event pass on.
                return false;
            }
        };
    }
    private View.OnClickListener onClickBtnSilenciar(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the grupo field at click time and runs with progressPush as the progress
                // view.
                startTask(taskSilenciarGrupo(grupo), R.id.progressPush);
            }
        };
    }

    public boolean isMyGroup() {
        // A missing group counts as not a member, so the silence card stays hidden and the menu
        // title is the join text.
        return grupo != null && grupo.participa;
    }

    /**
     * Replaces any earlier callback for all instances, because the field is static.
     */
    public static void setCallback(GrupoFragment.callback callback) {
        GrupoFragment.callback = callback;
    }
}
