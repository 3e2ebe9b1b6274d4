/*
 * Exercises LoginActivity against the stub server: sign-in with remember-me followed by an
 * automatic sign-in, empty-field checks, server and network errors, the forgot-password request,
 * and the server's version notice. Each test starts the stub server, opens the login screen
 * through Shell, signs in or clicks, then checks the next started intent, the dialogs returned by
 * Shell.dialog, the application's user, the saved login preferences and the requests the server
 * received.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LoginActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** L44: Livecom's own login screen against the Livecom server. */
@RunWith(RobolectricTestRunner.class)
public class LivecomLoginTest {

    @Test
    public void loginWithRememberOpensMainAndTheNextStartLogsInByItself() throws Exception {
        Shell.server();
        LoginActivity a = Shell.loginScreen(new Intent());
        assertFalse(Shell.shown(a, R.id.tEmail)); // the app's e-mail form shares the layout, not the screen
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        Shell.signIn(a, Shell.ANA, Shell.SENHA);
        Shell.nextIntent(MainActivity.class.getName());
        assertTrue(a.isFinishing());
        // The signed-in user's name comes back from the server, while the saved login and
        // auto-login come from the remember-me choice.
        assertEquals("Ana Paula Souza", LivecomApplication.getInstance().getUser_2().nome);
        assertEquals(Shell.ANA, User.getLoginPrefs());
        assertTrue(User.isAutoLogin());

        // the next start logs in with the saved login, showing only the progress
        LoginActivity b = Shell.loginScreen(new Intent());
        // The second screen is built from an empty intent like the first, so only the state saved
        // by the first sign-in can explain the hidden form and the direct move to the main screen.
        assertFalse(Shell.shown(b, R.id.scrollView));
        Shell.nextIntent(MainActivity.class.getName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void emptyFieldsWrongPasswordAndNoNetworkGiveTheirMessages() throws Exception {
        Shell.server();
        LoginActivity a = Shell.loginScreen(new Intent());
        // Each empty field is reported as an error on its own EditText, with the other field
        // filled so each message can only come from that field.
        Shell.signIn(a, "", Shell.SENHA);
        assertEquals(a.getString(R.string.preencha_campo_nome_usuario), ((EditText) a.findViewById(R.id.editLogin)).getError().toString());
        Shell.signIn(a, Shell.ANA, "");
        assertEquals(a.getString(R.string.preencha_campo_senha), ((EditText) a.findViewById(R.id.editSenha)).getError().toString());

        Shell.signIn(a, Shell.ANA, "errada");
        // A wrong password gives the generic server error; after OK the screen stays open and no
        // user is set on the application.
        Dialog refused = Shell.dialog();
        assertEquals(a.getString(R.string.msg_erro_servidor), Shell.message(refused));
        Shell.ok(refused);
        assertFalse(a.isFinishing());
        assertEquals(null, LivecomApplication.getInstance().getUser_2());

        // offline the login is refused (the screen's alert under the task's) and, once read, the screen closes
        Shell.offline();
        Shell.signIn(a, Shell.ANA, Shell.SENHA);
        // Two dialogs with the same no-connection message are dismissed in turn, each fetched from
        // Shell.dialog; the screen is finishing only once both are gone.
        for (int i = 0; i < 2; i++) {
            Dialog offline = Shell.dialog();
            assertEquals(a.getString(R.string.erro_sem_conexao_com_a_internet), Shell.message(offline));
            Shell.ok(offline);
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgotPasswordAsksTheServerForANewOne() throws Exception {
        Shell.server();
        LoginActivity a = Shell.loginScreen(new Intent());
        ((EditText) a.findViewById(R.id.editLogin)).setText(Shell.ANA);
        a.findViewById(R.id.tEsqueceu).performClick();
        // The forgot-password confirmation is a platform AlertDialog, not the support one, so it
        // is read with ShadowAlertDialog and its positive button sends the request.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.enviar_nova_senha_para_email), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog sent = Shell.dialog();
        assertEquals(a.getString(R.string.nova_senha_enviada_com_sucesso), Shell.message(sent));
        // Exactly one request must have reached esqueciSenha.htm, carrying the login typed into
        // the field.
        assertEquals(Shell.ANA, Shell.received("/ws/esqueciSenha.htm", 1).get(0).get("login"));
        Shell.ok(sent);

        // a login the server doesn't know: its message, then the screen closes
        ((EditText) a.findViewById(R.id.editLogin)).setText("joao@exemplo.com.br");
        a.findViewById(R.id.tEsqueceu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog refused = Shell.dialog();
        // The refusal names the login that was typed; after OK the screen finishes, unlike after a
        // wrong password.
        assertEquals("Usuário não encontrado: joao@exemplo.com.br", Shell.message(refused));
        Shell.ok(refused);
        assertTrue(a.isFinishing());
    }

    @Test
    public void versionNoticeOfTheServerOffersTheUpdate() throws Exception {
        Shell.server();
        LoginActivity a = Shell.loginScreen(new Intent());
        Shell.signIn(a, Shell.MARIANA, Shell.SENHA);
        // This dialog is the support-library AlertDialog, unlike the forgot-password one, so it is
        // cast to that type to reach its button.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) Shell.dialog();
        assertTrue(Shell.message(d).startsWith("Há uma nova versão do aplicativo"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page of the app by ACTION_VIEW, and the login screen
        // finishes instead of going on to the main screen.
        Intent store = Await.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.adama.fieldsolve", store.getDataString());
        assertTrue(a.isFinishing());
    }
}
