/*
 * Lists users on BaseRecyclerViewAdapter, showing name, a secondary field, a thumbnail, a check
 * mark for checked users and an online badge. Taps and long presses are reported to a Listener.
 * getItemViewType returns layout resource ids, and onCreateBaseViewHolder inflates whichever id it
 * receives: adapter_contato rows get a full ViewHolder, and any other type gets a bare
 * ViewHolderProgress. getItemId uses user ids as stable ids, so each listed user's id has to be
 * unique.
 */
package br.lanvevo.livecom.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class UserListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Used to resolve colours in highlight mode and to create the inflater.
     */
    public LivecomActivity context;
    public List<User> usuarios;

    /**
     * When true, checked users get an inverted ripple background and blue name text. When false,
     * both are left as the layout defines them.
     */
    private boolean highlightMode;

    public Listener mListener;
    private LayoutInflater inflater;
    /**
     * Read once from the application at construction. Its parameters decide which secondary field
     * every row shows.
     */
    public User userLogado;

    public UserListAdapter(LivecomActivity context, List<User> usuarios, boolean highlightMode, Listener listener) {
        // The only differences from the second constructor are the values passed to the base
        // class; the fields are set the same way.
        super(context, false, 0);
        this.context = context;
        this.usuarios = usuarios;
        this.highlightMode = highlightMode;
        this.mListener = listener;
        inflater = LayoutInflater.from(context);
        userLogado = LivecomApplication.getInstance().getUser_2();

        setHasStableIds(true);
    }

    public UserListAdapter(LivecomActivity context, List<User> usuarios, boolean highlightMode, Listener listener, int limit) {
        super(context, true, limit);
        this.context = context;
        this.usuarios = usuarios;
        this.highlightMode = highlightMode;
        this.mListener = listener;
        inflater = LayoutInflater.from(context);
        userLogado = LivecomApplication.getInstance().getUser_2();

        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {

        // With a non-empty list, the position just past the end gets id 0, a real user gets its
        // id, and a null entry falls back to its position. For example, with 5 users, position 5
        // gives 0, and position 2 holding user 42 gives 42.
        if (ListUtils.isNotEmpty(usuarios)) {
            if (usuarios.size() == position) {
                return 0;
            }

            User user = usuarios.get(position);
            long userId = user != null ? user.id : position;

            return userId;
        }
        // An empty or null list falls back to the position as the id.
        return position;
    }

    @Override
    protected void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {

        // Progress holders have no views to bind, so only contact rows go through the rest of this
        // method.
        if (baseViewHolder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) baseViewHolder;

            final User usuario = usuarios.get(position);

            // Null entries leave the recycled row as it was.
            if (usuario == null) {
                return;
            }

            setTextView(viewHolder.tNome, usuario.nome, View.INVISIBLE);

            // Email takes priority over job title. If the logged-in user enables neither, the
            // empty string clears any text left from a recycled row.
            String campoStatus = "";
            if(userLogado.isParametroUsuarioCampoEmail()){
                campoStatus = usuario.email;
            }else if(userLogado.isParametroUsuarioCampoCargo()){
                campoStatus = usuario.funcao;
            }

            viewHolder.tStatus.setText(campoStatus);

            Long userId = usuario.id;
            String login = usuario.login;
            String urlThumbUser = usuario.getUrlFotoUsuarioThumb();

            ImageUtil.loadThumbUserProfile(urlThumbUser, viewHolder.imgFotoUsuario, userId, login);

            // INVISIBLE keeps the check's space so names line up across rows.
            viewHolder.imgCheck.setVisibility(usuario.checked ? View.VISIBLE : View.INVISIBLE);


            if (highlightMode) {
                if (usuario.checked) {
                    viewHolder.layoutContato.setBackgroundResource(R.drawable.ripple_invertido);
                    viewHolder.tNome.setTextColor(context.getResources().getColor(R.color.livecom_azul_01));
                } else {
                    viewHolder.layoutContato.setBackgroundResource(R.drawable.ripple);
                    viewHolder.tNome.setTextColor(context.getResources().getColor(R.color.LC_dark_primary_text));
                }
            }

            if (usuario.chatOn) {
                viewHolder.imgUserStatus.setVisibility(View.VISIBLE);
                viewHolder.imgUserStatus.setImageResource(R.drawable.chat_online);
            } else {
                // GONE removes the badge's space when the user is not online in chat.
                viewHolder.imgUserStatus.setVisibility(View.GONE);
            }


            // Set again on each bind so the listener reports the user currently in this row.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.onClickUser(usuario, viewHolder.imgFotoUsuario);
                    }
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mListener != null) {
                        // The row is marked selected before the listener runs. Returning true
                        // consumes the press, so no click follows on release.
                        v.setSelected(true);
                        // Passes the position captured when this row was bound, not the user
                        // object that the tap handler receives.
                        mListener.onLongClickUser(position, viewHolder.imgFotoUsuario);
                        return true;
                    }

                    return false;
                }
            });

        }
    }


    @Override
    protected BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {

        // viewType is a layout resource id from getItemViewType, so it can be inflated directly.
        View view = inflater.inflate(viewType, viewGroup, false);

        if (viewType == R.layout.adapter_contato) {
            return new ViewHolder(view);
        }

        return new ViewHolderProgress(view);
    }

    @Override
    public int getCount() {

        // Counts only the users and gives zero for a null list. This method adds no progress row
        // itself.
        int size = ListUtils.size(usuarios);

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the data use the progress layout. A null list always yields the
        // contact layout.
        if (usuarios != null && position >= usuarios.size()) {
            return R.layout.adapter_progress;
        }
        return R.layout.adapter_contato;
    }

    public class ViewHolder extends BaseViewHolder {
        public View layoutContato;
        public TextView tNome;
        public ImageView imgFotoUsuario;
        public ImageView imgCheck;
        public ImageView imgUserStatus;
        public TextView tStatus;

        public ViewHolder(View view) {
            super(view);
            layoutContato = view.findViewById(R.id.layoutContato);
            tNome = (TextView) view.findViewById(R.id.tNome);
            imgFotoUsuario = (ImageView) view.findViewById(R.id.imgFotoUsuario);
            imgCheck = (ImageView) view.findViewById(R.id.imgCheckSelecaoUsuario);
            imgUserStatus = (ImageView) view.findViewById(R.id.imgUserStatus);
            tStatus = (TextView) view.findViewById(R.id.tStatus);
        }
    }

    /**
     * Holds only the inflated progress view; no binding is done for it.
     */
    public class ViewHolderProgress extends BaseViewHolder {
        public ViewHolderProgress(View view) {
            super(view);
        }
    }

    private void toggleCheck(ViewHolder viewHolder) {

        int visibilityAtual = viewHolder.imgCheck.getVisibility();

        if (visibilityAtual == View.VISIBLE) {
            viewHolder.imgCheck.setVisibility(View.INVISIBLE);
        } else if (visibilityAtual == View.INVISIBLE) {
            viewHolder.imgCheck.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A non-empty string is shown and made visible. Otherwise the view takes the given visibility
     * and keeps its old text.
     */
    void setTextView(TextView tView, String string, int visibility) {
        if (StringUtils.isNotEmpty(string)) {
            tView.setText(string);
            tView.setVisibility(View.VISIBLE);
        } else {
            tView.setVisibility(visibility);
        }
    }

    /**
     * Only swaps the list reference. The caller must notify the adapter for the RecyclerView to
     * redraw with the new users.
     */
    public void setList(List<User> recentsUsers) {

        this.usuarios = recentsUsers;
    }

    public interface Listener {
        void onClickUser(User usuario, ImageView img);

        /**
         * Receives a position rather than a User, unlike onClickUser.
         */
        void onLongClickUser(int position, ImageView img);
    }
}
