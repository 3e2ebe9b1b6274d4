package br.com.lanvevo.adamainternational.livecom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.CheckBox;
import android.net.NetworkInfo;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import adamastub.LivecomShell;
import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.Stubs;
import br.lanvevo.livecom.activity.LoginActivity;
import br.lanvevo.livecom.activity.MainActivity;
import br.lanvevo.livecom.lib.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared steps of the tests of Livecom's own screens: the server, the login screen, dialogs, started screens. */
public final class Shell {
    static final String ANA = "ana.souza@exemplo.com.br", MARIANA = "mariana.costa@exemplo.com.br", SENHA = "<livecom-password>";

    /** The Livecom server back to its data, with no calls received. */
    static LivecomShell server() throws Exception {
        STARTED.clear();
        Stubs.start().livecom().reset();
        LivecomShell s = LivecomShell.of(Stubs.start().livecom());
        s.clear();
        return s;
    }

    /**
     * The app's chat and the server's emptied (the app's chat outlives a test: an earlier one's cached conversations
     * would be the list a screen shows), the server's switched on (the company uses the chat).
     */
    static adamastub.Chat chatOn() throws Exception {
        chatOff();
        adamastub.Chat chat = Stubs.start().chat();
        chat.parametro("app.chat.on", "1");
        return chat;
    }

    /**
     * The app's chat closed and the server's emptied; the app's reader threads end before the next test connects (a
     * reconnection still under way is closed as it comes). The chat is one per process: any logged-in user connects it.
     */
    public static void chatOff() throws Exception {
        br.lanvevo.livecom.chat.LivecomChat.getInstance().close(true);
        Stubs.start().chat().reset();
        Await.until(() -> {
            br.lanvevo.livecom.chat.LivecomChat.getInstance().close(true);
            return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Chat:"));
        });
        br.lanvevo.livecom.chat.LivecomChat.getInstance().setConversas(null);
        br.lanvevo.livecom.chat.LivecomChat.getInstance().setConversa(null);
    }

    /** The calls to path the server has received, once there are n of them. */
    static List<Map<String, String>> received(String path, int n) throws Exception {
        LivecomShell s = LivecomShell.of(Stubs.start().livecom());
        return Await.until(() -> s.received(path).size() >= n ? s.received(path) : null);
    }

    /** The phone loses its network. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo n : cm.getAllNetworkInfo())
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Livecom's login screen, opened by intent i as the code opens it. */
    static LoginActivity loginScreen(Intent i) {
        i.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    /** Types login and password and presses the login button. */
    static void signIn(LoginActivity a, String login, String senha) {
        ((EditText) a.findViewById(R.id.editLogin)).setText(login);
        ((EditText) a.findViewById(R.id.editSenha)).setText(senha);
        a.findViewById(R.id.tBtnLogin).performClick();
    }

    /** Logs user in on Livecom's login screen with "remember" checked; the main screen it opens, shown. */
    static MainActivity loggedIn(String user) throws Exception {
        LoginActivity a = loginScreen(new Intent());
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        signIn(a, user, SENHA);
        return next(MainActivity.class);
    }

    /** Picks the drawer item of that title, as a tap on it does. */
    static void select(MainActivity m, String title) {
        Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString())) ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
    }

    /** The screen shown in the main screen's content once it is of class cls. */
    static <T extends Fragment> T home(MainActivity m, Class<T> cls) throws Exception {
        return Await.until(() -> {
            Fragment f = m.getSupportFragmentManager().findFragmentByTag("homeFragment");
            return cls.isInstance(f) && f.getView() != null ? cls.cast(f) : null;
        });
    }

    /** The topmost dialog on screen, once there is one. */
    static Dialog dialog() throws Exception {
        return Await.until(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
            return null;
        });
    }

    /** Presses the dialog's positive button. */
    static void ok(Dialog d) {
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v.isShown();
    }

    /** The next activity of that class the app starts, built and shown as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent i = nextIntent(cls.getName());
        last = Robolectric.buildActivity(cls, i).setup();
        return cls.cast(last.get());
    }

    /** The controller of the activity next built last, to turn its screen. */
    static ActivityController<?> last;

    /** The activities the app started, oldest first, not yet taken by nextIntent (Robolectric gives the latest first). */
    private static final List<Intent> STARTED = new ArrayList<>();

    /** The first activity intent for className the app started and no test step took yet. */
    static Intent nextIntent(String className) throws Exception {
        return Await.until(() -> {
            List<Intent> latest = new ArrayList<>();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) latest.add(0, i);
            STARTED.addAll(latest);
            for (Intent i : STARTED)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(className)) {
                    STARTED.remove(i);
                    return i;
                }
            return null;
        });
    }

    /**
     * The system's part of JobIntentService: enqueued work is run, one item at a time on a worker thread, by the
     * service's onHandleWork (Robolectric's JobScheduler only records jobs).
     */
    @Implements(className = "android.support.v4.app.JobIntentService", isInAndroidSdk = false)
    public static class RunningJobs {
        private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
            WORKER.execute(() -> {
                try {
                    Service s = Class.forName(component.getClassName()).asSubclass(Service.class).getDeclaredConstructor().newInstance();
                    Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    attach.setAccessible(true);
                    attach.invoke(s, context.getApplicationContext());
                    Method m = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    m.setAccessible(true);
                    m.invoke(s, work);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
