/*
 * Shows a dialog with HTML release notes read from the raw whats_new resource, at most once per
 * app version code unless forced. The static show checks three things in order: the user's
 * "app.show.whats.news" parameter, that the resource can be read, and, unless told to ignore it,
 * that the stored "last_whats_new" code differs from the current version code. It then replaces
 * any dialog tagged "dialog_whats_new" and shows a new instance. onCreateDialog reads the HTML
 * again, fills in the version placeholder and saves the current version code, so a later
 * non-forced show returns early until the version code changes.
 */
package br.lanvevo.livecom.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.RawUtils;
import br.lanvevo.utils.StringUtils;

import java.io.IOException;

public class WhatsNewDialog extends DialogFragment {


    /**
     * Same as show(activity, false), so a version whose notes were already shown is skipped.
     */
    public static void show(final FragmentActivity activity){
        show(activity, false);
    }

    public static void show(final FragmentActivity activity, boolean ignorarUltimaVersaoVista){
        final User user = LivecomApplication.getInstance().getUser_2();

        // With no logged-in user the parameter cannot be read, so nothing is shown.
        boolean mostarNovidades = user != null && user.isParamentroOn("app.show.whats.news");
        if(!mostarNovidades){
            return;
        }

        String whatNewsHtml = getHtml();
        // getHtml returns null when reading the raw resource throws IOException.
        if(whatNewsHtml == null){
            return;
        }

        // Passing true skips the last-seen check, so the notes can be reopened for a version
        // already shown.
        if(!ignorarUltimaVersaoVista){
            int vcodigoAtual = AndroidUtils.getAppVersionCode();
            int lastVCodigoWhatsNew = Pref.getInt("last_whats_new");
            // Example: current code 42 with stored 42 returns here; with stored 41 the dialog goes
            // on to be shown.
            if(vcodigoAtual == lastVCodigoWhatsNew){
                return;
            }
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The old dialog is removed in the same transaction as the new one is shown, so two copies
        // never stack.
        Fragment prev = fm.findFragmentByTag("dialog_whats_new");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

         WhatsNewDialog dialog = new WhatsNewDialog();
        dialog.show(ft, "dialog_whats_new");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SpannableStringBuilder aboutBody = new SpannableStringBuilder();

        String html = getHtml();
        // %S formats the int version code as upper-cased text, which leaves its digits unchanged.
        String versao = String.format("Versão %s, código: %S", AndroidUtils.getAppVersionName(),AndroidUtils.getAppVersionCode());
        // Each "${versao}" in the HTML is replaced with the version text before the HTML is parsed
        // into styled text.
        aboutBody.append(Html.fromHtml(StringUtils.replace(html, "${versao}", versao)));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TextView view = (TextView) inflater.inflate(R.layout.dialog_whats_new, null);
        view.setText(aboutBody);
        view.setMovementMethod(new LinkMovementMethod());

        // guarda a versão cujas novidades já foram exibidas
        int vcodigo = AndroidUtils.getAppVersionCode();
        // This runs when the dialog is built, so the version counts as seen even if the user never
        // presses OK.
        Pref.setInt("last_whats_new", vcodigo);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.whats_new)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Loads the whole raw whats_new resource as a string using the application context, returning
     * null instead of throwing on IOException.
     */
    public static String getHtml(){
        try {
            Context context = AndroidUtils.getContext();
            String html = RawUtils.getString(context, R.raw.whats_new);
            return html;
        } catch (IOException e) {
            return null;
        }
    }
}
