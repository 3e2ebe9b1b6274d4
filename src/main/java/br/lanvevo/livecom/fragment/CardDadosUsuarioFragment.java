/*
 * Shows a user's contact details as a card of tappable rows, plus a strip of group-name tags. On
 * each resume a background task builds Contato rows from the User passed in the fragment
 * arguments, gives them to DadosUsuarioAdapter, and hides the card when there are none. Taps come
 * back through OnClickAdapter, which uses the row's tipo to pick an intent: an email chooser, a
 * call-or-SMS prompt, the dialer, or a WhatsApp conversation. The arguments must be read in
 * onCreateView before onResume starts the task, because the task reads mUser.
 */
package br.lanvevo.livecom.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.lanvevo.lib.layouts.FlowLayout;
import br.lanvevo.livecom.adapters.DadosUsuarioAdapter;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.info.Contato;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.MaskFormatter;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.ListViewUtils;
import br.lanvevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CardDadosUsuarioFragment extends LivecomFragment implements DadosUsuarioAdapter.Listener {
    protected ListView listView;
    private FlowLayout flowGrupos;
    private User mUser;
    /**
     * Read from the "fromMeusDados" argument and defaults to false when the argument is absent.
     */
    private boolean fromMeusDados;
    private static final int PREFIXO_ZERO = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_card_dados_usuario, container, false);
        // Must run before the task started in onResume. Missing arguments leave mUser null, which
        // gives an empty row list and a hidden card.
        getArgumentos();
        listView = (ListView) view.findViewById(R.id.listViewDadosUsuario);
        flowGrupos = (FlowLayout) view.findViewById(R.id.flowGrupos);

        return view;
    }

    private void getArgumentos() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUser = (User) getArguments().getSerializable("user");
            fromMeusDados = getArguments().getBoolean("fromMeusDados", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the rows and group tags are rebuilt each time the fragment
        // comes back to the foreground.
        startTaskOffline(taskGetDadosUsuario(), false);
    }

    private Task taskGetDadosUsuario() {
        Task task = new BaseTask() {
            // Set in execute and read in updateView; it carries the row list from the task's work
            // step to its view step.
            List<Contato> dadosUsuario;

            @Override
            public void execute() throws Exception {
                dadosUsuario = getDadosUsuario();
            }

            @Override
            public void updateView() {

                if (dadosUsuario != null && dadosUsuario.size() > 0) {
                    DadosUsuarioAdapter adapter = new DadosUsuarioAdapter(getContext(), dadosUsuario, CardDadosUsuarioFragment.this);
                    listView.setAdapter(adapter);
                    // Called after setAdapter, because the height is measured from the rows that
                    // the adapter provides.
                    ListViewUtils.setListViewHeightBasedOnChildren(listView);
                } else {
                    // An empty list hides the whole card, including the case where mUser is null.
                    goneView(R.id.rootCard);
                }
                // Tags are shown only when the user has at least one group; otherwise flowGrupos
                // keeps the visibility set by its layout.
                if (mUser != null && ListUtils.isNotEmpty(mUser.grupos)) {
                    showView(flowGrupos);
                    addGruposToFlow(mUser.grupos);
                }
            }
        };
        return task;
    }

    private void addGruposToFlow(List<Grupo> grupos) {
        // Clears the old tags first, so repeated resumes do not add duplicate tags.
        flowGrupos.removeAllViews();
        for (Grupo grupo : grupos) {
            addGrupo(grupo);
        }
    }

    private void addGrupo(Grupo grupo) {
        // Inflating with a null parent means the tag root's layout_* attributes are not applied;
        // the FlowLayout supplies its own layout params when addView is called.
        View viewTags = getActivity().getLayoutInflater().inflate(R.layout.adapter_tags_post, null);
        setText(viewTags, R.id.tNomeTag, grupo.nome);
        flowGrupos.addView(viewTags);
    }

    /**
     * Rows are added in a fixed order: fixo (tipo 2), celular (tipo 1), email (tipo 3), then
     * funcao and cargo (both tipo 4), then WhatsApp (tipo 6). These tipo values must match the branches in OnClickAdapter.
     * Tipo 4 has no click action there.
     */
    private List<Contato> getDadosUsuario() {
        List<Contato> list = new ArrayList<>();
        if (mUser != null) {
            if (mUser.telefoneFixo != null && StringUtils.isNotEmpty(mUser.telefoneFixo)) {
                Contato contato = new Contato();
                contato.desc = MaskFormatter.formatString("(##) #########", mUser.fixo);
                contato.tipo = 2;
                list.add(contato);
            }
            if (mUser.telefoneCelular != null && StringUtils.isNotEmpty(mUser.telefoneCelular)) {
                Contato contato = new Contato();
                // The celular row is shown masked; when it is tapped, the runnables from
                // concluirAcao strip the mask with formatBackwardString before dialing or texting.
                contato.desc = MaskFormatter.formatString("(##) #########", mUser.celular);
                contato.tipo = 1;
                list.add(contato);
            }
            if (mUser.email != null && StringUtils.isNotEmpty(mUser.email)) {
                Contato contato = new Contato();
                contato.desc = mUser.email;
                contato.tipo = 3;
                list.add(contato);
            }
            if (StringUtils.isNotEmpty(mUser.funcao)) {
                Contato contato = new Contato();
                contato.desc = mUser.funcao;
                contato.tipo = 4;
                list.add(contato);
            }
            if (StringUtils.isNotEmpty(mUser.cargo)) {
                Contato contato = new Contato();
                contato.desc = mUser.cargo;
                contato.tipo = 4;
                list.add(contato);
            }
            // This has the same condition as the celular row, so a user with a mobile number gets
            // two rows for it: tipo 1 and tipo 6.
            if (mUser.telefoneCelular != null && StringUtils.isNotEmpty(mUser.telefoneCelular)) {
                Contato contato = new Contato();
                contato.desc = MaskFormatter.formatString("(##) #########", mUser.telefoneCelular);
                contato.tipo = 6;
                list.add(contato);
            }
        }

        return list;
    }

    private Contato getWhatsAppContato() {
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, "has_phone_number = 1 ", null, "display_name");
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + id, null, null);
            while (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex("data1"));
                Log.i("Contacts", "Number " + phoneNumber);
            }
            phones.close();
            Cursor cursorFones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + id, null, null);
            while (cursorFones.moveToNext()) {
                int coluna = cursorFones.getColumnIndex("data1");
                String fone = cursorFones.getString(coluna);
                Log.i("Contacts", "Number " + fone);
            }
            cursorFones.close();
        }
        cursor.close();
        return null;
    }

    /**
     * valorContato is the string the adapter passes back for the tapped row. Tipo 4 and any tipo
     * not listed here do nothing.
     */
    @Override
    public void OnClickAdapter(int contatoTipo, final String valorContato) {

        if (contatoTipo == 3) {
            enviarEmail(valorContato);
        } else if (contatoTipo == 1) {
            concluirAcao(valorContato);
        } else if (contatoTipo == 2) {
            telefonar(valorContato);
        } else if (contatoTipo == 6) {
            openWhatsApp(valorContato);
        }
    }

    private void openWhatsApp(String valorContato) {
        try {
            // Builds the jid by prepending a fixed prefix to the tapped value as received, without
            // calling formatBackwardString.
            String numero = "+55 41 " + valorContato;
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            // The explicit component and setPackage both target WhatsApp. If it is not installed,
            // startActivity throws and the catch below shows the alert.
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            // Replaces the MAIN action given to the constructor, so the intent is sent as
            // ACTION_SEND.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            sendIntent.putExtra("jid", numero + "@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            AlertUtils.alert(getActivity(), "Não foi possível abrir o contato no WhatsApp");
        }
    }

    private void concluirAcao(final String foneNumber) {
        // Lets the user choose between calling and texting; each button gets its own runnable, and
        // both runnables capture the same masked number.
        AlertUtils.alertConfirm(getContext(), R.string.telefonarOuSms, R.string.telefonar, R.string.enviar_sms, onClickTelefonar(foneNumber), onClickEnviarSms(foneNumber));
    }

    private Runnable onClickTelefonar(final String foneNumber) {
        return new Runnable() {
            @Override
            public void run() {
                // Removes the display mask, then prefixes "0" before passing the number to the
                // dialer. The SMS path does not add the "0".
                telefonar("0" + MaskFormatter.formatBackwardString("(##) #########", foneNumber));
            }
        };
    }

    private Runnable onClickEnviarSms(final String foneNumber) {
        return new Runnable() {
            @Override
            public void run() {
                enviarMensagen(MaskFormatter.formatBackwardString("(##) #########", foneNumber));
            }
        };
    }

    private void telefonar(String foneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + foneNumber));
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call,
        // so no call permission is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }

    }

    private void enviarMensagen(String foneNumber) {
        try {
            // The sms: URI opens a messaging app with the number as the recipient.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", foneNumber, null));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    private void enviarEmail(String email) {
        String to = email;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email. EXTRA_EMAIL takes
        // an array of recipients, here just one.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The chooser is shown even when only one email app can handle the intent.
            startActivity(Intent.createChooser(intent, "Escolha um serviço de EMAIL"));
        } catch (android.content.ActivityNotFoundException ex) {

        }
    }

}
