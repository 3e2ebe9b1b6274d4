/*
 * Renders a list of NotificationVO rows. Each row can show a type icon, a message, an optional
 * comment preview, read or unread styling, and a date with a sender photo. When a notification
 * carries users, the grouped message is shown with a strip of avatars, capped at maxUsers, plus a
 * "+N" counter for the rest. MENSAGEM notifications use a fixed icon and hide the date. Taps and
 * long presses go to the OnClick callback, and setList swaps in a new list and redraws.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.domain.NotificationVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.TextViewUtils;
import br.lanvevo.livecom.view.CustomLinearLayout;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class NotificationAdapter extends BaseRecyclerViewAdapter {

    private LayoutInflater inflater;
    private List<NotificationVO> list;
    /**
     * The click listeners read this public field when a click happens, not at bind time, so
     * assigning a new callback takes effect without rebinding.
     */
    public OnClick onClick;
    /**
     * Read once at construction; it caps how many avatars the grouped strip shows.
     */
    private int maxUsers;
    private Context context;

    public NotificationAdapter(Context context, List<NotificationVO> list, OnClick onClick) {
        super(context, true, 20);
        this.context = context;
        this.onClick = onClick;
        this.list = list;
        this.inflater = LayoutInflater.from(context);

        maxUsers = NotificationVO.getmaxUsersByScreen();
    }


    @Override
    protected BaseRecyclerViewAdapter.BaseViewHolder onCreateBaseViewHolder(ViewGroup convertView, int viewType) {

        View view = inflater.inflate(R.layout.adapter_notifications, convertView, false);

        return new ViewHolder(view);
    }

    @Override
    protected void onBindBaseViewHolder(BaseViewHolder baseViewHolder, final int position) {

        // Only this adapter's ViewHolder is bound, and holders of any other type are left
        // untouched.
        if (baseViewHolder instanceof ViewHolder) {
            final NotificationVO notificationVO = list.get(position);
            final ViewHolder vhNotificacao = (ViewHolder) baseViewHolder;

            if (notificationVO != null) {

                // imagem do tipo da notificação
                final int thumbNotification = notificationVO.getThumbNotification();
                // A value of 0 means no type icon. GONE frees the icon's space in the row.
                if (thumbNotification != 0) {
                    vhNotificacao.imgTipo.setImageResource(thumbNotification);
                    vhNotificacao.imgTipo.setVisibility(View.VISIBLE);
                } else {
                    vhNotificacao.imgTipo.setVisibility(View.GONE);
                }

                // se a lista de usuarios não está vazia mostra a mensagem agrupada, caso contrario a mensagem simples
                if (ListUtils.isNotEmpty(notificationVO.usuarios)) {
                    // setMensagemAgrupada also rebuilds the avatar strip.
                    setMensagemAgrupada(notificationVO, vhNotificacao);
                    vhNotificacao.lnMsgAgrupada.setVisibility(View.VISIBLE);
                } else {
                    // Avatars from an earlier binding stay inside the hidden group layout; they
                    // are only cleared the next time a grouped message is bound.
                    vhNotificacao.lnMsgAgrupada.setVisibility(View.GONE);

                    setTextMensagem(notificationVO, vhNotificacao);
                }

                setPreviewComentario(notificationVO, vhNotificacao);

                // Read rows get a grey photo filter, a light font and half alpha. Unread rows
                // reset all three, so a recycled row never keeps the read styling.
                if (notificationVO.lida == true) {
                    vhNotificacao.imgFotoUsuario.setColorFilter(ContextCompat.getColor(context, R.color.cinza_alpha_01));
                    vhNotificacao.tMensagem.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    vhNotificacao.lnMsgAgrupada.setAlpha(0.5f);
                } else {
                    vhNotificacao.imgFotoUsuario.setColorFilter(ContextCompat.getColor(context, R.color.no_alpha));
                    vhNotificacao.tMensagem.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    vhNotificacao.lnMsgAgrupada.setAlpha(1f);
                }

                // The type is compared with "MENSAGEM" ignoring case. Those rows use a fixed icon
                // instead of loading a sender photo, and they hide the date.
                if (StringUtils.equalsIgnoreCase(notificationVO.tipo, "MENSAGEM")) {
                    vhNotificacao.imgFotoUsuario.setImageResource(R.drawable.notification_comment_on);
                    vhNotificacao.tData.setVisibility(View.GONE);

                } else {
                    vhNotificacao.tData.setVisibility(View.VISIBLE);

                    // dataHora is preferred, and data is used when dataHora is null or empty. The
                    // chosen text is lowercased before display.
                    String data = StringUtils.isNotEmpty(notificationVO.dataHora) ? notificationVO.dataHora : notificationVO.data;
                    TextViewUtils.setTextView(vhNotificacao.tData, data.toLowerCase(), View.GONE);
                    ImageUtil.loadThumb(vhNotificacao.imgFotoUsuario, notificationVO.urlThumbUsuario, 0, R.drawable.placeholder_usuario);

                }

                vhNotificacao.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClick != null) {
                            onClick.OnClickNotification(notificationVO, position);
                        }
                    }
                });

                // The long press is forwarded only when the notification reports a dialog for it,
                // and it hands over this row's progress bar. It returns false, so the press is not
                // consumed and the tap listener fires too when the finger lifts.
                vhNotificacao.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onClick != null && notificationVO.hasDialogOnLongClick()) {
                            onClick.OnLongClickNotification(notificationVO, position, vhNotificacao.progressBar);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Sets the grouped text first and then builds the avatar strip.
     */
    private void setMensagemAgrupada(NotificationVO notificationVO, ViewHolder vhNotificacao) {
        Spanned msg = notificationVO.getMensagemAgrupada();
        vhNotificacao.tMensagem.setText(msg);

        setFotoUsuario(notificationVO, vhNotificacao);
    }

    private void setTextMensagem(NotificationVO notificationVO, ViewHolder vhNotificacao) {
        Spanned msg = notificationVO.getMensagem();
        vhNotificacao.tMensagem.setText(msg);
    }

    private void setPreviewComentario(NotificationVO notificationVO, ViewHolder vhNotificacao) {
        String preview = notificationVO.getPreviewDoComentario();
        // The preview is rendered through the BBCode helper. A null or empty preview hides the
        // comment view.
        if (StringUtils.isNotEmpty(preview)) {
            TextViewUtils.setTextBBCode(vhNotificacao.tComment, preview);
            vhNotificacao.tComment.setVisibility(View.VISIBLE);
        } else {
            vhNotificacao.tComment.setVisibility(View.GONE);
        }
    }


    private void setFotoUsuario(NotificationVO notificationVO, ViewHolder vhNotificacao) {
        List<User> usuarios = notificationVO.usuarios;
        int countUserHided;

        try {
            // The strip is cleared first, so rebinding a recycled row does not stack avatars from
            // its previous notification.
            vhNotificacao.customLinearLayout.removeAllViews();

            // This is the smaller of the user count and maxUsers. For example, with maxUsers 5,
            // seven users give 5 avatars and three users give 3.
            int items = usuarios.size() < maxUsers ? usuarios.size() : maxUsers;

            for (int i = 0; i < items; i++) {
                User user = usuarios.get(i);
                // Each avatar is inflated without a parent, then added to the strip.
                View viewUser = inflater.inflate(R.layout.adapter_user_notification, null, false);
                ImageView imgUser = viewUser.findViewById(R.id.imgUser);

                ImageUtil.loadThumb(imgUser, user.urlFotoUsuario, 0, R.drawable.chat_toolbar_user_placeholder);
                vhNotificacao.customLinearLayout.addView(viewUser);
            }


            // An extra copy of the same layout serves as the overflow counter. Its image is hidden
            // so only the count text shows.
            View viewUser = inflater.inflate(R.layout.adapter_user_notification, null, false);
            TextView tCountUser = viewUser.findViewById(R.id.tCountUser);
            ImageView imgUser = viewUser.findViewById(R.id.imgUser);

            imgUser.setVisibility(View.GONE);

            // se o tamanho do array de usuários for menor que o maxUsers entao nao tem usuarios escondido
            countUserHided = usuarios.size() < maxUsers ? 0 : usuarios.size() - maxUsers;

            // The counter view is added to the strip only when some users are hidden.
            if (countUserHided != 0) {
                String count = "+" + Integer.toString(countUserHided);
                tCountUser.setText(count);
                tCountUser.setVisibility(View.VISIBLE);
                vhNotificacao.customLinearLayout.addView(viewUser);
            } else {
                viewUser.setVisibility(View.GONE);
            }

            vhNotificacao.customLinearLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return ListUtils.isNotEmpty(list) ? list.size() : 0;
    }

    /**
     * Replaces the list reference and redraws every row through notifyDataSetChanged.
     */
    public void setList(List<NotificationVO> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private class ViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder {

        /**
         * These field initializers run after super(view) sets itemView, so the lookups see the
         * inflated row.
         */
        public ImageView imgFotoUsuario = itemView.findViewById(R.id.imgFotoUsuario);
        public ImageView imgTipo = itemView.findViewById(R.id.imgTipo);
        public TextView tMensagem = itemView.findViewById(R.id.tNome);
        public TextView tComment = itemView.findViewById(R.id.tComment);
        public TextView tData = itemView.findViewById(R.id.tData);
        public LinearLayout lnMsgAgrupada = itemView.findViewById(R.id.lnMsgAgrupada);
        /**
         * This is the container, with id root, that setFotoUsuario fills with avatars and the
         * overflow counter.
         */
        public CustomLinearLayout customLinearLayout = itemView.findViewById(R.id.root);
        public ProgressBar progressBar = itemView.findViewById(R.id.progressNotification);


        public ViewHolder(View view) {
            super(view);
        }

    }

    /**
     * OnClickNotification runs on every tap. OnLongClickNotification runs only when
     * hasDialogOnLongClick() is true, and it also receives the row's progress bar.
     */
    public interface OnClick {
        void OnClickNotification(NotificationVO notificationVO, int position);
        void OnLongClickNotification(NotificationVO notificationVO, int position, ProgressBar progressBar);
    }
}
