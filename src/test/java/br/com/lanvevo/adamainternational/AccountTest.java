/*
 * Robolectric tests that walk the account screens as a user would: splash to login, entering as a
 * guest, sign-up with its state, city and profile pickers, editing the user's data, choosing
 * cultures of interest and logging out. Robolectric does not launch started activities, so the
 * helpers read each Intent from a shadow, build the next activity from it and hand a picker's
 * result back with receiveResult. Outcomes are checked on screen, in the stored user (UserService,
 * Pref) and, through get, on the HTTP server at the stub.port port. idle runs the main looper;
 * Await waits on background work.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.common.model.domain.vo.MyCultures;
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO;
import br.com.lanvevo.adamainternational.common.model.service.UserService;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter;
import br.com.lanvevo.adamainternational.features.SplashActivity;
import br.com.lanvevo.adamainternational.features.dashboard.view.DashboardFragment;
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity;
import br.com.lanvevo.adamainternational.features.map.view.GenericListActivity;
import br.com.lanvevo.adamainternational.features.map.view.MyMapFragment;
import br.com.lanvevo.adamainternational.features.more.view.MoreFragment;
import br.com.lanvevo.adamainternational.features.more.view.MyCulturesActivity;
import br.com.lanvevo.adamainternational.features.more.view.MyDataActivity;
import br.com.lanvevo.adamainternational.features.signup.view.activity.SignUpActivity;
import br.com.lanvevo.adamainternational.features.signup.view.activity.StateCityActivity;
import br.com.lanvevo.adamainternational.livecom.Mural;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Account jobs: login (A2), entry without an account (A3), sign-up (A4), my data (A19), cultures of interest (A20), logout (A23). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The Robolectric application, used to read string resources and to reach the shadows of the
     * network and of app-wide started activities.
     */
    private Context app;

    @Before
    public void start() throws Exception {
        Stubs.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginWithKnownEmailOpensTheTabsWithTheUserStored() throws Exception {
        // openLogin goes through the splash and asserts that the login Intent came next before
        // building LoginActivity from it.
        LoginActivity login = openLogin();
        assertFalse(login.findViewById(R.id.editSenha).isShown()); // Livecom's form shares the layout, not the screen
        type(login, R.id.tEmail, "ana.souza@exemplo.com.br");
        login.findViewById(R.id.btnLogin).performClick();
        // The Intent is awaited, not read at once, and stays unlaunched until openMain builds
        // MainActivity from it.
        Intent next = Await.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The user is stored before Main is built, so this name check does not depend on Main.
        assertEquals("Ana Paula Souza", UserService.Companion.getUser().getNome());
        MainActivity main = openMain(next);
        // Seven is the tab count expected with a logged user.
        assertEquals(7, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void loginRefusesUnknownAndInvalidEmailsAndWarnsOffline() throws Exception {
        LoginActivity login = openLogin();
        // An address the server does not know shows the tInvalidEmail text and leaves nothing
        // under the user key in Pref.
        type(login, R.id.tEmail, "ninguem@exemplo.com.br");
        login.findViewById(R.id.btnLogin).performClick();
        Await.until(() -> login.findViewById(R.id.tInvalidEmail).getVisibility() == View.VISIBLE);
        assertNull(Pref.getString(UserVO.Companion.getKEY()));

        // Without a dot after the domain the address counts as malformed: the enter button stays
        // at half alpha and the click starts nothing.
        type(login, R.id.tEmail, "ana.souza@exemplo");
        assertEquals(0.5f, login.findViewById(R.id.frameBtnEntrar).getAlpha(), 0);
        login.findViewById(R.id.btnLogin).performClick();
        // The main looper is run first so any posted work has happened; the null next activity and
        // hidden progress are then real results, not timing.
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());

        type(login, R.id.tEmail, "ana.souza@exemplo.com.br");
        // offline clears the active network, so the same valid email now ends in the error_network
        // toast instead of a login.
        offline();
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginAcceptsAnEmailWhoseDomainHasAHyphenAndFourParts() throws Exception {
        // nanoTime makes the address new on every run, so each run signs up a fresh account on the
        // server.
        String email = "joao" + System.nanoTime() + "@minha-fazenda.com.br";
        SignUpActivity sign = signUpForm(email);
        // This profile has no extra question, so pickProfile gets no answer.
        pickProfile(sign, "Produtor rural", null);
        sign.findViewById(R.id.btnCadastrar).performClick();
        // isFinishing is the sign used here that the sign-up came back.
        Await.until(sign::isFinishing);
        // Logging out drops the user the sign-up stored, so the login below must find the account
        // on the server by its email alone.
        UserService.Companion.logout();
        while (shadowOf((android.app.Application) app).getNextStartedActivity() != null) ; // the pickers the form opened

        // The loop above empties the application's queue of started activities, so the Intent
        // loginAs returns is the login's and not one the form left behind.
        Intent next = loginAs(email);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The hyphenated four-part domain passes the login's email check and reaches the account
        // just signed up.
        assertEquals(email, UserService.Companion.getUser().getEmail());
    }

    @Test
    public void enteringWithoutAccountOpensTabsAsGuestWithTheMapOverlay() throws Exception {
        LoginActivity login = openLogin();
        // btnEnterLogoff opens Main without a user and finishes the login screen.
        login.findViewById(R.id.btnEnterLogoff).performClick();
        Intent next = Await.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        MainActivity main = openMain(next);
        // On the map tab a guest sees the layoutNotLoginMap overlay and an alert asking for a
        // sign-up; idle lets the alert be shown before it is read.
        MyMapFragment map = (MyMapFragment) selectTab(main, MyMapFragment.class);
        idle();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.layoutNotLoginMap).getVisibility());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.necessario_cadastro), shadowOf(prompt).getMessage().toString());

        // the More tab offers sign-up to a guest
        MoreFragment more = (MoreFragment) selectTab(main, MoreFragment.class);
        // row lays the list out and finds the entry whose text is the signup string.
        click(row(more.getView().findViewById(R.id.recyclerView), app.getString(R.string.signup)));
        assertEquals(SignUpActivity.class.getName(), Await.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpCreatesTheUserOnTheServerAndLogsIn() throws Exception {
        LoginActivity login = openLogin();
        // The sign-up Intent is kept so its result can be handed back to the login at the end.
        login.findViewById(R.id.btnSignUp).performClick();
        Intent signIntent = Await.nextStartedActivity();
        SignUpActivity sign = Robolectric.buildActivity(SignUpActivity.class, signIntent).setup().get();
        LinearLayout cultures = sign.findViewById(R.id.cultureLayout);
        // The six culture rows are filled after setup, so the test waits for them before checking
        // or clicking any.
        Await.until(() -> cultures.getChildCount() == 6);
        assertEquals(app.getString(R.string.city), text(sign, R.id.tCity)); // as a change of state writes it

        String email = "joana" + System.nanoTime() + "@exemplo.com.br";
        type(sign, R.id.tNome, "Joana Prado");
        type(sign, R.id.tEmail, email);
        sign.findViewById(R.id.tState).performClick();
        StateCityActivity states = openPicker(sign);
        RecyclerView list = states.findViewById(R.id.recyclerView);
        // All 27 states must be listed before searching, or the filtered count below could be read
        // from a half-filled list.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 27);
        // The query has no accent and a lower-case first letter, yet exactly one row must remain,
        // so the test expects the search to ignore both.
        type(states, R.id.tSearch, "sao pau");
        assertEquals(1, list.getAdapter().getItemCount());
        click(row(list, "São Paulo"));
        // deliver checks that the picker finished and passes its result code and Intent to the
        // form's onActivityResult.
        deliver(sign, states);
        // The form shows the state's abbreviation, not the name that was picked.
        assertEquals("SP", text(sign, R.id.tState));

        sign.findViewById(R.id.tCity).performClick();
        StateCityActivity cities = openPicker(sign);
        RecyclerView cityList = cities.findViewById(R.id.recyclerView);
        // Cities load once the state is known, so only a non-empty list is awaited.
        Await.until(() -> cityList.getAdapter() != null && cityList.getAdapter().getItemCount() > 0);
        click(row(cityList, "Campinas"));
        deliver(sign, cities);
        assertEquals("Campinas", text(sign, R.id.tCity));

        // a profile with an extra question asks it before returning
        sign.findViewById(R.id.tPerfil).performClick();
        // The profile list is started for result from the form itself, so its Intent is read from
        // the form's shadow.
        Intent profIntent = shadowOf(sign).getNextStartedActivityForResult().intent;
        GenericListActivity profiles = Robolectric.buildActivity(GenericListActivity.class, profIntent).setup().get();
        RecyclerView profList = profiles.findViewById(R.id.recycler);
        // Five profiles are expected before one is picked.
        Await.until(() -> profList.getAdapter() != null && profList.getAdapter().getItemCount() == 5);
        click(row(profList, "Engenheiro agrônomo / consultor"));
        // Picking this profile opens a dialog with its extra question; answer types into it and
        // confirms, and deliver then requires the picker to have finished.
        answer(ShadowDialog.getLatestDialog(), "CREA 1234");
        deliver(sign, profiles);
        assertEquals("CREA 1234", text(sign, R.id.tCampoAdicional));
        // the answer can be changed from the form
        sign.findViewById(R.id.tCampoAdicional).performClick();
        // Clicking the answer field opens the dialog again while the form stays open, and the new
        // answer replaces the old one.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        answer(again, "CREA 5678");
        assertFalse(sign.isFinishing());
        assertEquals("CREA 5678", text(sign, R.id.tCampoAdicional));

        // tRadioYes plus two checked cultures complete the form; full alpha on the button is how
        // the form shows it can be sent.
        sign.findViewById(R.id.tRadioYes).performClick();
        check(cultures, app.getString(R.string.soja));
        check(cultures, app.getString(R.string.cafe));
        assertEquals(1f, sign.findViewById(R.id.btnCadastrar).getAlpha(), 0);
        sign.findViewById(R.id.btnCadastrar).performClick();
        // Sending finishes the form with RESULT_OK once the user has been created.
        Await.until(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());

        UserVO user = UserService.Companion.getUser();
        assertEquals(email, user.getEmail());
        // The id is expected to be filled in after the sign-up, beside the fields the form sent.
        assertNotNull(user.getId());
        assertEquals("CREA 5678", user.getPerfil().getRespostaCampoAdicional());
        assertEquals("Campinas", user.getCidade().getNome());
        assertEquals(2, user.getCulturasInteresse().size());
        // get reads the server's own record for the email, so the name is checked where it was
        // saved and not only in the app.
        assertTrue(get("rest/usuarioAlvo/login/" + email).contains("\"nome\":\"Joana Prado\""));

        // Only now does the login receive the sign-up's result; with RESULT_OK it goes on to Main.
        shadowOf(login).receiveResult(signIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), Await.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpSendsNoAnswerWithAProfileChosenAfterOneThatAsked() throws Exception {
        String email = "joao" + System.nanoTime() + "@exemplo.com.br";
        SignUpActivity sign = signUpForm(email);
        // The first profile asks a question and is answered, then a profile without one replaces
        // it.
        pickProfile(sign, "Engenheiro agrônomo / consultor", "CREA 1234");
        pickProfile(sign, "Produtor rural", null);
        // The answer field hides once the chosen profile has no question.
        assertEquals(View.GONE, sign.findViewById(R.id.tCampoAdicional).getVisibility());
        sign.findViewById(R.id.btnCadastrar).performClick();
        Await.until(sign::isFinishing);

        // Neither the stored user nor the server record keeps the earlier answer.
        assertNull(UserService.Companion.getUser().getPerfilResposta());
        String server = get("rest/usuarioAlvo/login/" + email);
        assertTrue(server.contains("\"nome\":\"Produtor rural\""));
        // The server body is the assertion's message, so a failure shows what was stored.
        assertFalse(server, server.contains("CREA 1234"));
    }

    @Test
    public void signUpRefusesMissingFields() throws Exception {
        // A bare form, with no state chosen.
        SignUpActivity sign = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        LinearLayout cultures = sign.findViewById(R.id.cultureLayout);
        Await.until(() -> cultures.getChildCount() == 6);
        // The city picker needs a state: without one the select_state toast is shown and no
        // activity is started.
        sign.findViewById(R.id.tCity).performClick();
        assertEquals(app.getString(R.string.select_state), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sign).getNextStartedActivity());

        type(sign, R.id.tNome, "Joana Prado");
        type(sign, R.id.tEmail, "joana@exemplo.com.br");
        sign.findViewById(R.id.tRadioNo).performClick();
        check(cultures, app.getString(R.string.milho));
        // State, city and profile are still empty, so the button stays at half alpha, yet a click
        // still runs the check and answers with the cadastro_invalido toast.
        assertEquals(0.5f, sign.findViewById(R.id.btnCadastrar).getAlpha(), 0);
        sign.findViewById(R.id.btnCadastrar).performClick();
        assertEquals(app.getString(R.string.cadastro_invalido), ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        // The progress never shows, since nothing is sent.
        assertEquals(View.GONE, sign.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void myDataEditIsSavedOnTheServerAndStored() throws Exception {
        // The More tab opens the data screen; its Intent is awaited and the activity built from it
        // here.
        MainActivity main = openMain(loginAs("rodrigo.bertoldi@exemplo.com.br"));
        MoreFragment more = (MoreFragment) selectTab(main, MoreFragment.class);
        click(row(more.getView().findViewById(R.id.recyclerView), app.getString(R.string.meus_dados)));
        Intent intent = Await.nextStartedActivity();
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class, intent).setup().get();
        // The fields come filled from the logged user's stored data, the answer to the profile's
        // question included.
        assertEquals("Rodrigo Bertoldi", text(data, R.id.tName));
        assertEquals("Rio Grande do Sul", text(data, R.id.tState));
        assertEquals("Passo Fundo", text(data, R.id.tCity));
        assertEquals("Revenda / cooperativa", text(data, R.id.tProfile));
        assertEquals("Cotrijal", text(data, R.id.tCampoAdicional));

        type(data, R.id.tName, "Rodrigo B. Bertoldi");
        data.findViewById(R.id.tCampoAdicional).performClick();
        // The profile answer is edited through the same dialog as at sign-up, without closing the
        // screen.
        answer(ShadowDialog.getLatestDialog(), "Cotrijal Passo Fundo");
        assertFalse(data.isFinishing());
        data.findViewById(R.id.txtSave).performClick();
        // Saving finishes the screen and shows the dados_salvos_sucesso toast.
        Await.until(data::isFinishing);
        assertEquals(app.getString(R.string.dados_salvos_sucesso), ShadowToast.getTextOfLatestToast());
        assertEquals("Rodrigo B. Bertoldi", UserService.Companion.getUser().getNome());
        String server = get("rest/usuarioAlvo/login/rodrigo.bertoldi@exemplo.com.br");
        assertTrue(server.contains("\"nome\":\"Rodrigo B. Bertoldi\""));
        // The server record carries both the new name and the new answer under perfilResposta.
        assertTrue(server.contains("\"perfilResposta\":\"Cotrijal Passo Fundo\""));
    }

    @Test
    public void myDataRefusesMissingFieldsAndBadEmail() throws Exception {
        loginAs("ana.souza@exemplo.com.br");
        // The data screen is built straight away, without Main, and reads the user loginAs stored.
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        // An empty name fails first, with alert_invalid_data as the alert title.
        type(data, R.id.tName, "");
        data.findViewById(R.id.txtSave).performClick();
        idle();
        assertEquals(app.getString(R.string.alert_invalid_data), title(ShadowAlertDialog.getLatestAlertDialog()));

        type(data, R.id.tName, "Ana Paula Souza");
        type(data, R.id.tEmail, "ana.souza@exemplo");
        data.findViewById(R.id.txtSave).performClick();
        idle();
        // A malformed email gets its own alert title, and the stored email stays as it was:
        // nothing is saved.
        assertEquals("Email inválido", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(data.isFinishing());
        assertEquals("ana.souza@exemplo.com.br", UserService.Companion.getUser().getEmail());
    }

    @Test
    public void culturesOfInterestAreSavedSyncedAndEnableTheDashboard() throws Exception {
        MainActivity main = openMain(loginAs("carlos.lima@exemplo.com.br"));
        MoreFragment more = (MoreFragment) selectTab(main, MoreFragment.class);
        click(row(more.getView().findViewById(R.id.recyclerView), app.getString(R.string.culturas_interesse)));
        // The screen is opened for result with Main's FORCE_UPDATE request code; the result handed
        // back at the end is what the dashboard check relies on.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.Companion.getFORCE_UPDATE(), started.requestCode);
        MyCulturesActivity my = Robolectric.buildActivity(MyCulturesActivity.class, started.intent).setup().get();
        LinearLayout rows = my.findViewById(R.id.cultureLayout);
        Await.until(() -> rows.getChildCount() == 6);
        // The boxes start from the user's stored cultures.
        assertTrue(box(rows, app.getString(R.string.algodao)).isChecked());
        assertFalse(box(rows, app.getString(R.string.cafe)).isChecked());
        box(rows, app.getString(R.string.algodao)).setChecked(false);
        box(rows, app.getString(R.string.cafe)).setChecked(true);

        my.findViewById(R.id.btnSave).performClick();
        // Saving asks for confirmation first; the positive button sends the change.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The success alert is picked out by its message, since other alerts come before it;
        // Await.until returns the dialog once found.
        AlertDialog done = Await.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && app.getString(R.string.sync_updating_database_sucess).equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
        });
        // The stored user's ids are awaited as well, since the alert alone does not show that the
        // user was rewritten.
        Await.until(() -> ids(UserService.Companion.getUser()).contains(6));
        // Pressing OK on the success alert finishes the screen with RESULT_OK.
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(my.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(my).getResultCode());
        // ids sorts the culture ids, so the comparison does not depend on stored order.
        assertEquals(Arrays.asList(1, 3, 6), ids(UserService.Companion.getUser()));
        assertTrue(get("rest/usuarioAlvo/login/carlos.lima@exemplo.com.br").contains("\"idCultura\":6"));

        // Main gets the FORCE_UPDATE result before the dashboard tab is shown.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        DashboardFragment dash = (DashboardFragment) selectTab(main, DashboardFragment.class);
        // On the dashboard a culture of interest is drawn at full alpha and any other at half.
        assertEquals(1f, dashboardItem(dash, app.getString(R.string.cafe)).getAlpha(), 0);
        assertEquals(0.5f, dashboardItem(dash, app.getString(R.string.algodao)).getAlpha(), 0);
    }

    @Test
    public void culturesOfInterestNeedOneChecked() throws Exception {
        loginAs("ana.souza@exemplo.com.br");
        MyCulturesActivity my = Robolectric.buildActivity(MyCulturesActivity.class).setup().get();
        LinearLayout rows = my.findViewById(R.id.cultureLayout);
        Await.until(() -> rows.getChildCount() == 6);
        // After these two boxes are cleared, confirming the save shows select_culture, the screen
        // stays open and the stored ids are unchanged.
        box(rows, app.getString(R.string.milho)).setChecked(false);
        box(rows, app.getString(R.string.soja)).setChecked(false);
        my.findViewById(R.id.btnSave).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(app.getString(R.string.select_culture), ShadowToast.getTextOfLatestToast());
        assertFalse(my.isFinishing());
        assertEquals(Arrays.asList(1, 3), ids(UserService.Companion.getUser()));
    }

    @Test
    public void logoutClearsTheUserAndPostsAndOpensLogin() throws Exception {
        MainActivity main = openMain(loginAs("ana.souza@exemplo.com.br"));
        Mural.mural(main); // the content tab's feed, stored as it loads, is in first
        // The count is taken after the feed loaded, so the saved post must show as exactly one
        // more.
        long posts = SqlUtils.count(Post.class);
        Post post = new Post();
        post.titulo = "Manejo da ferrugem";
        post.save();
        assertEquals(posts + 1, SqlUtils.count(Post.class));

        MoreFragment more = (MoreFragment) selectTab(main, MoreFragment.class);
        more.getView().findViewById(R.id.btnLogout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.logoff_confirm), shadowOf(confirm).getMessage().toString());
        // Confirming the logout opens the login and finishes Main.
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        Intent next = Await.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(Pref.getString(UserVO.Companion.getKEY()));
        // Every stored post is gone, the feed's and the one saved here, along with the user under
        // its Pref key.
        assertEquals(0, SqlUtils.count(Post.class));
        // the login screen now stays open
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
    }

    // ---- helpers

    private LoginActivity openLogin() throws Exception {
        // The splash is only set up to get the Intent it starts; that Intent must be the login.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Await.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * The returned Intent is the one started after the click, not yet built; each caller decides
     * whether to open it.
     */
    private Intent loginAs(String email) throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.tEmail, email);
        login.findViewById(R.id.btnLogin).performClick();
        return Await.nextStartedActivity();
    }

    /** The sign-up form filled in (São Paulo, Campinas, corn, no ADAMA products) but for the profile. */
    private SignUpActivity signUpForm(String email) throws Exception {
        SignUpActivity sign = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        LinearLayout cultures = sign.findViewById(R.id.cultureLayout);
        Await.until(() -> cultures.getChildCount() == 6);
        type(sign, R.id.tNome, "João Ribeiro");
        type(sign, R.id.tEmail, email);
        // State and city use the same picker activity; the state comes first since the city picker
        // needs one.
        for (int field : new int[]{R.id.tState, R.id.tCity}) {
            sign.findViewById(field).performClick();
            StateCityActivity picker = openPicker(sign);
            RecyclerView list = picker.findViewById(R.id.recyclerView);
            Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // field decides which row is clicked.
            click(row(list, field == R.id.tState ? "São Paulo" : "Campinas"));
            deliver(sign, picker);
        }
        sign.findViewById(R.id.tRadioNo).performClick();
        check(cultures, app.getString(R.string.milho));
        return sign;
    }

    /** Picks a profile on the sign-up form, answering its question when it asks one. */
    private void pickProfile(SignUpActivity sign, String name, String answer) throws Exception {
        sign.findViewById(R.id.tPerfil).performClick();
        // The profile list is started for result, so its Intent is read from the form's shadow.
        GenericListActivity profiles = Robolectric.buildActivity(GenericListActivity.class,
                shadowOf(sign).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = profiles.findViewById(R.id.recycler);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        click(row(list, name));
        // Only a profile with an extra question opens the dialog, so answer is null for the
        // others.
        if (answer != null) answer(ShadowDialog.getLatestDialog(), answer);
        deliver(sign, profiles);
    }

    /** Main with its tabs laid out; a logged user's sync (started on resume) is let finish. */
    private MainActivity openMain(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        while (shadowOf((android.app.Application) app).getNextStartedActivity() != null) ; // the first-run tutorial
        // The decor gets a 1080 by 1920 layout so the tabs and their views have sizes.
        layout(main);
        if (UserService.Companion.getUser() != null) {
            // updateDate appearing in Pref is the sign taken here that the sync ended; a guest has
            // no sync to wait for.
            Await.until(() -> Pref.getString("updateDate") != null);
        }
        // Runs whatever is still queued on the main looper before the screen is handed back.
        idle();
        return main;
    }

    /**
     * Finds the tab whose fragment is of the given type, selects it, runs the looper and lays the
     * screen out; with no such tab the test fails.
     */
    private Fragment selectTab(MainActivity main, Class<?> type) {
        MainTabAdapter tabs = (MainTabAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (type.isInstance(tabs.getItem(i))) {
                ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(i).select();
                idle();
                layout(main);
                return tabs.getItem(i);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private StateCityActivity openPicker(Activity from) {
        // Each picker is started for result, so its Intent is the next for-result one from the
        // screen that opened it.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(StateCityActivity.class, intent).setup().get();
    }

    /** Hands the picker's result to the screen that opened it. */
    private static void deliver(Activity to, Activity picker) {
        assertTrue(picker.isFinishing());
        // The picker's own Intent stands for the request, with its result code and data as set
        // before it finished.
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Types into the dialog's answer field and confirms; the dialog must close, or the answer was
     * refused.
     */
    private void answer(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.tCampoAdicional)).setText(text);
        dialog.findViewById(R.id.btnConfirmar).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void check(LinearLayout rows, String name) {
        // check clicks the box, which runs the row's listener; box alone lets tests set a state
        // directly.
        box(rows, name).performClick();
    }

    /**
     * Finds the culture row by the exact text of its tName view and returns its checkbox; an
     * unknown name fails the test.
     */
    private static CheckBox box(LinearLayout rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (name.equals(((TextView) r.findViewById(R.id.tName)).getText().toString())) return r.findViewById(R.id.tCheckbox);
        }
        throw new AssertionError("no culture " + name);
    }

    private static View dashboardItem(DashboardFragment dash, String name) {
        // The dashboard splits its items over two columns; both are searched for the exact name.
        for (int col : new int[]{R.id.col1, R.id.col2}) {
            ViewGroup g = dash.getView().findViewById(col);
            for (int i = 0; i < g.getChildCount(); i++)
                if (name.equals(((TextView) g.getChildAt(i).findViewById(R.id.tName)).getText().toString())) return g.getChildAt(i);
        }
        throw new AssertionError("no dashboard item " + name);
    }

    private static List<Integer> ids(UserVO user) {
        List<Integer> ids = new ArrayList<>();
        for (MyCultures c : user.getCulturasInteresse()) ids.add(c.getIdCultura());
        java.util.Collections.sort(ids);
        return ids;
    }

    /** The row of a list whose text is the given one, after a layout pass. */
    private static View row(RecyclerView list, String text) {
        // The list is measured 1080 wide and 8000 tall so the RecyclerView lays out its rows; only
        // rows within those 8000 pixels can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first over the view tree; a TextView matches only when its whole text is exactly the
     * one given.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static void click(View v) {
        // The main looper is run after the click so posted handlers finish before the test goes
        // on.
        v.performClick();
        idle();
    }

    private static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The same 1080 by 1920 screen each time.
        decor.layout(0, 0, 1080, 1920);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    private void offline() {
        // A null active network makes the app see no connection, as in the offline login check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A dialog button's handler runs from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper until it is idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GET straight to the server replacement, to see what it holds. */
    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("stub.port") + "/" + path).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // "\\A" as the delimiter makes the whole body one token; getInputStream throws on an
            // error status, which fails the test.
            return s.useDelimiter("\\A").next();
        }
    }
}
