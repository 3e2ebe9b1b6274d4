/*
 * Covers the profile screens opened from a post author's photo and from the drawer, the job-title
 * picker, and the notification switches on the settings screen. Two tests start from the mural as
 * another screen does, while the rest reset the server stub and log in through Shell. Results from
 * the gallery, crop and edit screens are handed back by hand with receiveResult, since Robolectric
 * does not return them. The shadow config runs JobIntentService work on a worker thread, and the
 * chat is closed and its stub reset after every test so a connection does not carry over to the
 * next one.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.Stubs;
import br.lanvevo.livecom.activity.CargosActivity;
import br.lanvevo.livecom.activity.CropActivity;
import br.lanvevo.livecom.activity.EditarMeusDadosActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.activity.PicassoActivity;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.UserActivity;
import br.lanvevo.livecom.activity.prefs.ConfiguracoesV11Activity;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.domain.Cargos;
import br.lanvevo.livecom.domain.PostInfo;
import br.lanvevo.livecom.fragment.UserFragment;
import br.lanvevo.livecom.lib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** L27 a user's profile, L28 my data (profile photo), L43 job titles, L47 Livecom's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Shell.RunningJobs.class)
public class ProfileTest {

    @After
    public void chatOff() throws Exception {
        // The chat is a single instance shared by the process, and any login connects it, so it is
        // closed even when a test never used it.
        LivecomChat.getInstance().close(true);
        Stubs.start().chat().reset();
    }

    @Test
    public void authorsProfileShowsHisDataAndContactsHim() throws Exception {
        // Tapping the author's photo on the post row opens the author's profile.
        Mural.row(Mural.mural(Mural.contentTab(Mural.ANA)), "Alerta: ferrugem asiática no Paraná").findViewById(R.id.imgFotoUsuario).performClick();
        UserActivity u = Mural.next(UserActivity.class);
        // Returns null until the data card fragment exists, has a view and its list has an
        // adapter, then returns that list.
        ListView dados = Await.until(() -> {
            View card = u.getSupportFragmentManager().findFragmentByTag("CardDadosUsuarioFragment") == null ? null
                    : u.getSupportFragmentManager().findFragmentByTag("CardDadosUsuarioFragment").getView();
            return card != null && ((ListView) card.findViewById(R.id.listViewDadosUsuario)).getAdapter() != null ? (ListView) card.findViewById(R.id.listViewDadosUsuario) : null;
        });
        List<String> shown = new ArrayList<>();
        // Each row is read as "type: description".
        for (View row : Mural.rows(dados)) shown.add(Mural.text(row, R.id.tTipo) + ": " + Mural.text(row, R.id.tDesc));
        // Five rows in this order. Row 1 is the mobile number and row 4 the messaging contact, the
        // rows clicked below.
        assertEquals(Arrays.asList("Fixo: (43) 33214500", "Celular: (43) 999871234", "Email: conteudo@adama.example", "Cargo: Comunicação",
                "WhatsApp: (43) 999871234"), shown);
        assertTrue(Mural.shows(u.findViewById(R.id.flowGrupos), "Cerrado"));

        // the mobile: dial (with the carrier's 0) or SMS
        Mural.rows(dados).get(1).findViewById(R.id.root).performClick();
        AlertDialog escolha = Mural.dialog(null);
        // The positive button of the choice dialog dials the number.
        escolha.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent dial = Mural.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The mobile "(43) 999871234" becomes 0, then 43, then 999871234: "tel:043999871234".
        assertEquals("tel:043999871234", dial.getDataString());
        // no WhatsApp on the phone
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Mural.rows(dados).get(4).findViewById(R.id.root).performClick();
        assertEquals("Não foi possível abrir o contato no WhatsApp", Shell.message(Mural.dialog(escolha)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // his posts
        shadowOf(u).clickMenuItem(R.id.ver_posts);
        // The author's posts screen gets a PostInfo carrying user id 10. The intent is taken from
        // Shell's queue of started activities, the oldest first.
        assertEquals(10L, (long) ((PostInfo) Shell.nextIntent(PostsActivity.class.getName()).getSerializableExtra(PostInfo.KEY)).userId);
    }

    @Test
    public void myPhotoIsCroppedUploadedAndShownOnMyProfile() throws Exception {
        // Resets the server stub and clears the queue of started activities, so intents from an
        // earlier test are not taken.
        Shell.server();
        MainActivity m = Shell.loggedIn(Shell.ANA);
        Shell.select(m, "Meus Dados");
        UserActivity u = Shell.next(UserActivity.class);
        // Waits for the profile fragment to load the user before the edit menu item is used.
        Await.until(() -> ((UserFragment) u.getSupportFragmentManager().findFragmentByTag("frag")).usuario);
        shadowOf(u).clickMenuItem(R.id.editar_info);
        EditarMeusDadosActivity e = Shell.next(EditarMeusDadosActivity.class);

        // from the gallery, through the crop screen
        e.findViewById(R.id.btnTirarFoto).performClick();
        // The photo button opens a bottom sheet tagged "Camera". Its entry at position 1 starts
        // the gallery pick.
        DialogFragment sheet = Await.until(() -> (DialogFragment) e.getSupportFragmentManager().findFragmentByTag("Camera"));
        Mural.shown((RecyclerView) sheet.getView().findViewById(R.id.list), 1).performClick();
        Intent galeria = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        // A real file copied from the stub data gives the gallery result a readable file URI.
        File foto = File.createTempFile("perfil", ".png");
        Files.copy(Paths.get("stubs/server/data/livecom/arquivos/lavoura.png"), foto.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(e).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        Intent cropIt = shadowOf(e).getNextStartedActivity();
        // The crop screen is built from the intent the edit screen started, so it receives the
        // picked image.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIt).setup().get();
        // Saving needs the image loaded, so the test waits for the crop view's first child to have
        // a drawable.
        Await.until(() -> ((android.widget.ImageView) ((android.view.ViewGroup) crop.findViewById(R.id.cropImage)).getChildAt(0)).getDrawable() != null);
        shadowOf(crop).clickMenuItem(R.id.salvar);
        shadowOf(e).receiveResult(cropIt, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the server has it as her photo, and her profile shows it
        String url = Await.until(() -> {
            String f = Mural.ws(Shell.ANA, Shell.SENHA, "/ws/usuario.htm", "user=" + Shell.ANA).getJSONObject("user").optString("urlFotoUsuario");
            return f.contains("post_crop_foto_") ? f : null;
        });
        // The profile may not show the new photo yet, so each poll taps the app bar image again.
        // It succeeds once a PicassoActivity is started with the server's URL.
        Await.until(() -> {
            u.appBarImg.performClick();
            Intent i = shadowOf(u).getNextStartedActivity();
            return i != null && url.equals(i.getStringExtra("url")) && PicassoActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    @Test
    public void jobTitlesAreListedAndTheOnePickedIsReturned() throws Exception {
        Shell.server();
        Shell.loggedIn(Shell.ANA);
        // The picker is built directly after login instead of being reached from a screen.
        CargosActivity c = Robolectric.buildActivity(CargosActivity.class).setup().get();
        RecyclerView list = c.findViewById(R.id.recyclerView);
        Await.until(() -> Mural.rows(list).size() == 5);
        assertEquals("Comunicação", Mural.text(Mural.rows(list).get(0), R.id.cargo));
        Mural.shown(list, 2).performClick();
        // Picking a row finishes the screen and returns the chosen job title as its result.
        assertTrue(c.isFinishing());
        assertEquals("Engenheiro agrônomo", ((Cargos) shadowOf(c).getResultIntent().getSerializableExtra(Cargos.KEY)).nome);

        // only for a user of the server
        assertEquals("NOK", Mural.get("/rest/v1/funcao/combo/99").getString("status"));
    }

    @Test
    public void muralAndChatPushSwitchesAreSavedOnTheServerButNotOffline() throws Exception {
        Shell.server();
        // Turns the chat on in the chat stub before login, so the settings screen offers the chat
        // switch.
        Stubs.start().chat().parametro("app.chat.on", "1");
        MainActivity m = Shell.loggedIn(Shell.ANA);
        Shell.select(m, "Configurações");
        ConfiguracoesV11Activity a = Shell.next(ConfiguracoesV11Activity.class);
        assertEquals("Configurações", a.getTitle().toString());
        // The settings are a platform PreferenceFragment, found through the platform fragment
        // manager, not the support one.
        PreferenceFragment prefs = Await.until(() -> (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.fragLayout));
        SwitchPreference mural = (SwitchPreference) prefs.findPreference(a.getString(R.string.PREF_NOTIFICACOES_MURAL));
        SwitchPreference chat = (SwitchPreference) prefs.findPreference(a.getString(R.string.PREF_NOTIFICACOES_CHAT));
        assertTrue(mural.isChecked() && chat.isChecked());

        tap(prefs, mural);
        // Each tap is followed by a wait until the server's stored flag is false, so the second
        // change starts after the first is saved.
        Await.until(() -> !Mural.get("/rest/usuario/configuracoes/1").getBoolean("muralNotifications"));
        tap(prefs, chat);
        Await.until(() -> !Mural.get("/rest/usuario/configuracoes/1").getBoolean("chatNotifications"));
        assertFalse(mural.isChecked() || chat.isChecked());

        // offline the change is refused and the switch goes back
        Shell.offline();
        tap(prefs, mural);
        Dialog d = Shell.dialog();
        assertEquals("Não é possível alterar essa configuração sem conexão com internet", Shell.message(d));
        Shell.ok(d);
        // After the dialog is confirmed, the switch ends up unchecked, as it was before the tap.
        Await.until(() -> !mural.isChecked());
        JSONObject server = Mural.get("/rest/usuario/configuracoes/1");
        // Both flags are still false on the server, so nothing was sent offline.
        assertFalse(server.getBoolean("muralNotifications") || server.getBoolean("chatNotifications"));
    }

    /** Taps the preference on the settings list. */
    private static void tap(PreferenceFragment prefs, SwitchPreference p) {
        // Finds the preference's position in the list by identity and clicks that item, as a touch
        // on the list would. Nothing happens if the preference is not in the list.
        ListView l = prefs.getView().findViewById(android.R.id.list);
        for (int i = 0; i < l.getAdapter().getCount(); i++) if (l.getAdapter().getItem(i) == p) l.performItemClick(null, i, i);
    }
}
