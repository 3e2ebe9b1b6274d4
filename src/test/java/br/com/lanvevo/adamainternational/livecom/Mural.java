package br.com.lanvevo.adamainternational.livecom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.R;
import br.com.lanvevo.adamainternational.Stubs;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter;
import br.com.lanvevo.adamainternational.features.content.view.ConteudoFragment;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.utils.Pref;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Shared steps of the Livecom tests: the app user, the content tab, the mural rows, the next screen. */
final class Mural {
    static final String ANA = "ana.souza@exemplo.com.br", CARLOS = "carlos.lima@exemplo.com.br", RODRIGO = "rodrigo.bertoldi@exemplo.com.br";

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
    static MuralFragment mural(FragmentActivity a) throws Exception {
        return Await.until(() -> {
            MuralFragment m = (MuralFragment) (conteudo(a) != null ? conteudo(a).getChildFragmentManager() : a.getSupportFragmentManager())
                    .findFragmentByTag("MuralFragment");
            return m != null && m.adapter != null && m.getView() != null ? m : null;
        });
    }

    static RecyclerView list(MuralFragment m) {
        RecyclerView r = m.getView().findViewById(br.lanvevo.livecom.lib.R.id.recycler);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    /** The row of the post with that title (laid out). */
    static View row(MuralFragment m, String titulo) {
        RecyclerView r = list(m);
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            r.scrollToPosition(i);
            r.layout(0, 0, 1080, 1920);
            for (int c = 0; c < r.getChildCount(); c++) {
                TextView t = r.getChildAt(c).findViewById(br.lanvevo.livecom.lib.R.id.tTitulo);
                if (t != null && titulo.equals(t.getText().toString())) return r.getChildAt(c);
            }
        }
        return null;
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
