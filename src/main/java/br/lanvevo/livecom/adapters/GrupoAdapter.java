/*
 * Lists either groups or users in one row layout, with the mode fixed by the constructor. Only the
 * users constructor can set isUsers, and every other constructor leaves the adapter in group mode.
 * In group mode each row shows the name, member count, thumbnail, a check mark for selected groups
 * and a muted icon, and it supports tap and long press. In user mode a row shows the name, photo
 * and an online badge, with tap only. Groups found in gruposSalvos are marked selected during
 * binding, and stable ids come from group ids when a group list is present.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class GrupoAdapter extends BaseRecyclerViewAdapter {
    private final OnClick onClickListener;
    private List<Grupo> grupos;
    /**
     * Groups to show as already chosen; they are matched by id, not by reference, and the list may
     * be null.
     */
    private List<Grupo> gruposSalvos;
    private Context context;
    private List<User> usuarios;
    /**
     * False means group mode. When the users constructor is given false, grupos stays null and
     * getCount returns 0.
     */
    private boolean isUsers;
    private LayoutInflater inflater;

    public interface OnClick {
        void onClick(int position, ImageView img);
        boolean onLongClick(final Grupo g, final int position, final ImageView img, final ProgressBar progressBar);
    }

    public GrupoAdapter(Context context, List<Grupo> grupos, List<Grupo> gruposSalvos, OnClick onClickListener, int size) {
        super(context, true, size);
        this.grupos = grupos;
        this.gruposSalvos = gruposSalvos;
        this.onClickListener = onClickListener;
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    public GrupoAdapter(Context context, List<User> usuario, OnClick onClickListener, boolean isUsers, int size) {
        super(context, true, size);
        this.usuarios = usuario;
        this.onClickListener = onClickListener;
        this.isUsers = isUsers;
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    public GrupoAdapter(Context context, List<Grupo> grupos, OnClick onClickListener, int size) {
        super(context, true, size);
        this.grupos = grupos;
        this.onClickListener = onClickListener;
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    public GrupoAdapter(Context context, List<Grupo> grupos, OnClick onClickListener) {
        super(context, false, 0);
        this.grupos = grupos;
        this.onClickListener = onClickListener;
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    public void updateUsers(List<User> usuarios) {
        // Does nothing unless both lists exist. It empties and refills the list passed at
        // construction instead of replacing it, so any other holder of that list sees the change
        // too.
        if(usuarios != null && this.usuarios != null) {
            this.usuarios.clear();
            this.usuarios.addAll(usuarios);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // With no groups, as in user mode, ids fall back to the position.
        if (ListUtils.isNotEmpty(grupos)) {
            if (grupos.size() == position) {
                // A position one past the last group, such as 5 in a list of 5, gets id 0 instead
                // of reading past the end.
                return 0; //Retorna item fake
            }
            Grupo grouInfo = grupos.get(position);
            return grouInfo.getId();
        } else {
            return position;
        }
    }

    @Override
    protected BaseRecyclerViewAdapter.BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_grupos_usuarios_mural, parent, false);
        return new ViewHolderGruposMural(v);
    }

    @Override
    protected void onBindBaseViewHolder(BaseRecyclerViewAdapter.BaseViewHolder holder1, final int position) {
        final ViewHolderGruposMural holder = (ViewHolderGruposMural) holder1;

        if (isUsers) {

            User user = usuarios.get(position);
            holder.tNome.setText(user.nome);
            ImageUtil.loadThumb(holder.img, user.getUrlFotoUsuarioThumb(), 0, R.drawable.placeholder_usuario);

            if (user.chatOn) {
                holder.imgUserStatus.setVisibility(View.VISIBLE);
                holder.imgUserStatus.setImageResource(R.drawable.chat_online);
            } else {
                holder.imgUserStatus.setVisibility(View.GONE);
            }

            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // Passes the position captured at bind time, not the adapter position at
                        // tap time.
                        onClickListener.onClick(position, holder.img);
                    }
                }
            });
        } else {

            final Grupo grupo = grupos.get(position);

            //Selecionar grupos
            if (gruposSalvos != null) {
                // Sets the flag on the shared Grupo object, so it persists in the caller's list.
                // Nothing here sets it back to false, so a group stays checked once it has been
                // matched or selected elsewhere.
                for (int i = 0; i < gruposSalvos.size(); i++) {
                    // Compares primitive values, because == on two boxed Longs would compare
                    // references.
                    if (gruposSalvos.get(i).id.longValue() == grupos.get(position).id.longValue()) {
                        grupos.get(position).selected = true;
                    }
                }
            }

            if (grupo.selected) {
                holder.imgCheck.setVisibility(View.VISIBLE);
            } else {
                holder.imgCheck.setVisibility(View.GONE);
            }

            holder.tNome.setText(grupo.nome);

            int qtdeUsers = grupo.countUsers;
            String usuarios = context.getString(R.string.usuarios);
            String usuario = context.getString(R.string.usuario);

            // One member or fewer uses R.string.usuario and more uses R.string.usuarios; for
            // example, 3 gives the count followed by the plural string, while 0 also takes the
            // singular but is hidden below.
            String textoMembros = qtdeUsers > 1 ? usuarios : usuario;
            holder.qtde.setText(String.valueOf(qtdeUsers) + " " + textoMembros);

            if (qtdeUsers > 0) {
                holder.qtde.setVisibility(View.VISIBLE);
            } else {
                holder.qtde.setVisibility(View.GONE);
            }

            ImageUtil.loadThumb(holder.img, grupo.urlFotoThumb, 0, R.drawable.placeholder_grupo);

            // The mute icon shows only for groups the user takes part in that have sendPush off.
            if (grupo.participa) {
                if (grupo.sendPush) {
                    holder.imgMudo.setVisibility(View.GONE);
                } else {
                    holder.imgMudo.setVisibility(View.VISIBLE);
                }
            } else {
                holder.imgMudo.setVisibility(View.GONE);
            }

            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(position, holder.img);
                    }
                }
            });
            holder.btn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener it returns false and leaves the long press unconsumed;
                    // otherwise the listener's answer decides, and the listener receives the row's
                    // progress bar.
                    return onClickListener != null ? onClickListener.onLongClick(grupo, position, holder.img, holder.progressBar) : false;
                }
            });

        }
    }

    @Override
    public int getCount() {
        if (isUsers) {
            // Each mode counts only its own list; null counts as zero.
            return usuarios != null ? usuarios.size() : 0;
        } else {
            return grupos != null ? grupos.size() : 0;
        }
    }

    /**
     * Only swaps the reference and makes no notify call, so rows refresh when the caller notifies.
     */
    public void setGrupos(List<Grupo> grupos) {
        this.grupos = grupos;
    }

    /**
     * Holds the row views for both modes; user mode leaves imgCheck, imgMudo and qtde untouched,
     * and group mode leaves imgUserStatus untouched.
     */
    public class ViewHolderGruposMural extends BaseRecyclerViewAdapter.BaseViewHolder {

        public ImageView img;
        public TextView tNome;
        public ImageView imgCheck;
        public ImageView imgMudo;
        public LinearLayout btn;
        public TextView qtde;
        public ImageView imgUserStatus;
        public ProgressBar progressBar;

        public ViewHolderGruposMural(View v) {
            super(v);

            tNome = v.findViewById(R.id.tNome);
            img = v.findViewById(R.id.img);
            imgCheck = v.findViewById(R.id.imgCheck);
            imgMudo = v.findViewById(R.id.imgMudo);
            btn = v.findViewById(R.id.btn);
            qtde = v.findViewById(R.id.tQtde);
            imgUserStatus = v.findViewById(R.id.imgUserStatus);
            // Bound to the progressPush view and only handed to the long-press listener.
            progressBar = v.findViewById(R.id.progressPush);
        }

    }
}
