package br.com.lanvevo.adamainternational.livecom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.R;
import br.com.lanvevo.adamainternational.Stubs;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter;
import br.com.lanvevo.adamainternational.features.content.view.ConteudoFragment;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.utils.Pref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shared steps of the Livecom tests: the app user, the content tab, the mural rows, the next screen. */
public final class Mural {
    static final String ANA = "ana.souza@exemplo.com.br", CARLOS = "carlos.lima@exemplo.com.br", RODRIGO = "rodrigo.bertoldi@exemplo.com.br";
    /** A Livecom user who is not an app user, and the password the app sends for every user. */
    static final String MARIANA = "mariana.costa@exemplo.com.br", SENHA = "<livecom-password>";

    /** The server back to its data, the app user of that e-mail logged in (as the app's login stores it). */
    static void appUser(String email) throws Exception {
        Stubs.start().livecom().reset();
        JSONArray users = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/usuarios.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("email").equals(email)) Pref.setString("userAlvo", users.getJSONObject(i).toString());
        Pref.setBoolean(MainActivity.Companion.getSHOW_TUTORIAL(), false);
    }

    /** The app's main screen with the content tab selected. */
    static MainActivity contentTab(String email) throws Exception {
        appUser(email);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        MainTabAdapter pages = (MainTabAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter();
        for (int i = 0; i < tabs.getTabCount(); i++) if (pages.getFragments().get(i) instanceof ConteudoFragment) tabs.getTabAt(i).select();
        return a;
    }

    static ConteudoFragment conteudo(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof ConteudoFragment) return (ConteudoFragment) f;
        return null;
    }

    /** The mural once its first page is shown. */
    public static MuralFragment mural(FragmentActivity a) throws Exception {
        MuralFragment mural = Await.until(() -> {
            MuralFragment m = null;
            for (Fragment f : (conteudo(a) != null ? conteudo(a).getChildFragmentManager() : a.getSupportFragmentManager()).getFragments())
                if (f instanceof MuralFragment) m = (MuralFragment) f;
            return m != null && m.adapter != null && m.getView() != null ? m : null;
        });
        // a second load started on resume (the tab's own resume too) is drawn before the test acts on the rows;
        // twice, for a load asked for on a worker thread, which the task manager starts on the main thread
        for (int i = 0; i < 2; i++) {
            AtomicBoolean loaded = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
            Await.until(loaded::get);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mural;
    }

    /** The mural's list laid out on a screen of that height. */
    static RecyclerView list(MuralFragment m, int height) {
        RecyclerView r = m.getView().findViewById(br.lanvevo.livecom.lib.R.id.recycler);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, height);
        return r;
    }

    /** The row of the post with that title, as the list's adapter draws it (null when the list has no such post). */
    static View row(MuralFragment m, String titulo) {
        for (View v : rows((RecyclerView) m.getView().findViewById(br.lanvevo.livecom.lib.R.id.recycler))) {
            TextView t = v.findViewById(br.lanvevo.livecom.lib.R.id.tTitulo);
            if (t != null && titulo.equals(t.getText().toString())) return v;
        }
        return null;
    }

    /** A /ws call to the server as another user would make it (form post with its session); the JSON reply. */
    static JSONObject ws(String email, String senha, String path, String form) throws Exception {
        String login = post("/ws/login.htm", "user=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(senha, "UTF-8"));
        JSONObject u = new JSONObject(login).getJSONObject("user");
        return new JSONObject(post(path, form + "&user_id=" + u.getLong("id") + "&wstoken=" + u.getString("wstoken")));
    }

    /** A GET to the server, as the app's REST calls make it; the JSON reply. */
    static JSONObject get(String path) throws Exception {
        try (Scanner in = new Scanner(new URL(System.getProperty("livecom.urlServer") + path).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("livecom.urlServer") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) { return in.useDelimiter("\\A").next(); }
    }

    /** The toolbar's menu as the screen shows it. */
    static Menu menu(AppCompatActivity a) throws Exception {
        a.invalidateOptionsMenu();
        Toolbar t = (Toolbar) a.findViewById(br.lanvevo.livecom.lib.R.id.toolbar);
        return Await.until(() -> t.getMenu().size() > 0 ? t.getMenu() : null);
    }

    /** The drawable resource an ImageView shows. */
    static int image(View v, int id) { return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId(); }

    /** The detail screen of the post with that title, opened from its row on the feed. */
    static PostActivity open(MuralFragment m, String titulo) throws Exception {
        row(m, titulo).findViewById(br.lanvevo.livecom.lib.R.id.card).performClick();
        PostActivity p = next(PostActivity.class);
        Await.until(() -> titulo.equals(text(p.findViewById(br.lanvevo.livecom.lib.R.id.fragDetalhe), br.lanvevo.livecom.lib.R.id.tTitulo)));
        // the post as the server has it, fetched on open, is drawn before anything else is done on it
        Await.until(() -> p.findViewById(br.lanvevo.livecom.lib.R.id.progressPost).getVisibility() != View.VISIBLE);
        return p;
    }

    /** The rows of a ListView as its adapter draws them. */
    static List<View> rows(ListView l) {
        List<View> out = new ArrayList<>();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) out.add(l.getAdapter().getView(i, null, l));
        return out;
    }

    /** The rows of a RecyclerView as its adapter binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<View> rows(RecyclerView r) {
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter a = r.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(r, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The row at that position as the list shows it on screen (attached). */
    static View shown(RecyclerView r, int position) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        r.scrollToPosition(position);
        r.layout(0, 0, 1080, 1920);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog on screen, once there is one other than the given (may be null). */
    static AlertDialog dialog(Dialog other) throws Exception {
        return Await.until(() -> ShadowDialog.getLatestDialog() != other && ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    /** Taps the entry of a list dialog. */
    static void choose(AlertDialog d, String entry) {
        ListView l = d.getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) if (entry.equals(String.valueOf(l.getAdapter().getItem(i)))) l.performItemClick(null, i, i);
    }

    /** The device loses its connection. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Whether a text under that view contains the words. */
    static boolean shows(View v, String words) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), words)) return true;
        return false;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** The next activity the app starts, built and shown as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent i = Await.nextStartedActivity();
        while (!i.getComponent().getClassName().equals(cls.getName())) i = Await.nextStartedActivity();
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static Intent nextIntent() throws Exception {
        return Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
