/*
 * Drives the main screen's weather tab under Robolectric. Each test first runs guestMain, which
 * walks the splash, login and guest entry and drains the tutorial start, then places a location
 * fix with fixAt and opens tab index 3 with selectWeather. The first test moves the tab through
 * its states in a set order: permission refused, forecast shown, location off, no network and an
 * unreachable weather address. After each change of the shared shadows (permissions, providers,
 * network, system property) it selects the tab again so the fragment checks anew, and it restores
 * each change before the next step. The second test follows the access button through the weather
 * login, the station list and a station's options to the web view of a forecast image served by
 * the stub server.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter;
import br.com.lanvevo.adamainternational.features.SplashActivity;
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity;
import br.com.lanvevo.adamainternational.features.weather.view.LoginAdamaClimaActivity;
import br.com.lanvevo.adamainternational.features.weather.view.StationsActivity;
import br.com.lanvevo.adamainternational.features.weather.view.StationsPrevisionsActivity;
import br.com.lanvevo.adamainternational.features.weather.view.WeatherFragment;
import br.lanvevo.livecom.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** A16 weather tab and A17 ADAMA Clima, reached from the main tabs after the guest entry. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Index of the weather tab in both the TabLayout and the pager's MainTabAdapter; selectWeather
     * uses it for the tab and for the fragment, so the two orders must match.
     */
    private static final int WEATHER_TAB = 3;

    @Test
    public void weatherTabShowsTheForecastOfTheFixAndEachErrorInItsLayout() throws Exception {
        // The fix is placed after the main screen exists but before the tab is selected, so the
        // tab's first check already finds it.
        MainActivity main = guestMain();
        fixAt(-23.31, -51.16);
        View tab = selectWeather(main);

        // no permission: the tab asks for it, and a refusal shows its message
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // No permission has been granted yet, so selecting the tab must have asked for fine
        // location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Answering the tab's own request code, as the system would, drives the refusal branch
        // directly.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // assertError checks that the error layout shows, the forecast layout is gone and the
        // message text matches.
        assertError(tab, R.string.error_permission);

        // allowed afterwards (app settings), back on the tab: the forecast of the nearest city, day 0 and six day
        // slots; the arrows move between days
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the system's permission screen
        }
        // The grant goes to the application shadow, so it holds for every later check of this
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Switching to tab 0 and back makes the fragment check the permission again, as returning
        // to it would.
        reselectWeather(main);
        // The forecast loads asynchronously from the stub server, so the layout turns visible only
        // once data arrives.
        Await.until(() -> tab.findViewById(R.id.weatherLayout).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.previsao, "Londrina"), text(tab, R.id.txtCity));
        // The header's max text is stripped to digits and minus signs and given the unit: for
        // example "27°" would become "27" and then "27°C", which must equal the first day slot.
        assertEquals(text(tab, R.id.txtFirstMax), text(tab, R.id.txtMaxTemp).replaceAll("[^0-9-]", "") + "°C");
        assertTrue(text(tab, R.id.txtSixthMin).matches("-?\\d+°C"));
        String day0 = text(tab, R.id.txtDate);
        // The date is checked for shape only, a two-digit day, a Portuguese month name and a
        // four-digit year, since it depends on when the test runs.
        assertTrue(day0, day0.matches("\\d{2} (janeiro|fevereiro|março|abril|maio|junho|julho|agosto|setembro|outubro|novembro|dezembro) \\d{4}"));
        tab.findViewById(R.id.imgRight).performClick();
        // The right arrow moves to the next day, so the header date must change.
        assertFalse(day0.equals(text(tab, R.id.txtDate)));
        // The new header date starts with the second slot's day number, tying the header to the
        // slot it now shows.
        assertTrue(text(tab, R.id.txtDate).startsWith(text(tab, R.id.txtSecondDayNumber)));
        // The header's min for day two follows the same digits-plus-unit form as the max check
        // above.
        assertEquals(text(tab, R.id.txtSecondMin), text(tab, R.id.txtMinTemp).replaceAll("[^0-9-]", "") + "°C");
        tab.findViewById(R.id.imgLeft).performClick();
        // The left arrow comes back to day 0 and its original date.
        assertEquals(day0, text(tab, R.id.txtDate));

        // location off: its message and the dialog that leads to the settings
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers are switched off, so neither can serve a location on the next check.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        reselectWeather(main);
        assertError(tab, R.string.error_gps);
        AlertDialog gps = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.gps_dialog_msg), shadowOf(gps).getMessage().toString());
        // The positive button of the location dialog must open the location source settings.
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, Await.nextStartedActivity().getAction());
        // Only the network provider is turned back on, which is the one fixAt stored the fix
        // under, so the later steps can still find it.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // no network
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored after the no-network step.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        reselectWeather(main);
        assertError(tab, R.string.error_network);
        // Restoring the network lets the next step reach the weather request at all.
        shadowOf(cm).setActiveNetworkInfo(network);

        // the weather service cannot be reached
        String url = System.getProperty("adama.weatherUrl");
        // Port 1 on the loopback address takes no connection, so the weather request fails rather
        // than returning data.
        System.setProperty("adama.weatherUrl", "http://127.0.0.1:1/data/2.5/forecast/");
        try {
            reselectWeather(main);
            // The failure arrives asynchronously, so the test waits for the message before the
            // full check.
            Await.until(() -> text(tab, R.id.txtError).equals(tab.getContext().getString(R.string.error_weather)));
            assertError(tab, R.string.error_weather);
        } finally {
            // The original address goes back in finally, so later code reading this property gets
            // it even if an assertion fails.
            System.setProperty("adama.weatherUrl", url);
        }
    }

    @Test
    public void adamaClimaChecksTheLoginListsTheStationsAndOpensTheForecastImage() throws Exception {
        MainActivity main = guestMain();
        // A different fix from the first test's, so the nearest city and stations come from
        // another place.
        fixAt(-12.55, -55.72);
        // Granting before the tab is selected skips the permission request and goes straight to
        // the forecast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View tab = selectWeather(main);
        Await.until(() -> tab.findViewById(R.id.weatherLayout).getVisibility() == View.VISIBLE);
        // The access button shows only with the forecast, hence the wait just before it.
        tab.findViewById(R.id.buttonAccess).performClick();
        Intent next = Await.nextStartedActivity();
        assertEquals(LoginAdamaClimaActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the intent the tab started, as the system would launch
        // it.
        LoginAdamaClimaActivity login = Robolectric.buildActivity(LoginAdamaClimaActivity.class, next).setup().get();
        View enter = login.findViewById(R.id.buttonEnter);
        // With both fields empty, the user name is the first one checked.
        enter.performClick();
        assertEquals(login.getString(R.string.informe_usuario), ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.editTextUser)).setText("fazenda.boavista");
        enter.performClick();
        assertEquals(login.getString(R.string.informe_senha), ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.editTextPass)).setText("chuva");
        // A known user with a wrong password is answered by the stub server with the not-found
        // message, shown once the request returns.
        enter.performClick();
        Await.until(() -> login.getString(R.string.usuario_nao_encontrado).equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) login.findViewById(R.id.editTextPass)).setText("chuva2026");
        ((CheckBox) login.findViewById(R.id.checkBoxLoginClima)).setChecked(true);
        // The right password with the remember box checked should open the station list.
        enter.performClick();
        next = Await.nextStartedActivity();
        assertEquals(StationsActivity.class.getName(), next.getComponent().getClassName());

        // "remember" keeps the login for the next time
        LoginAdamaClimaActivity again = Robolectric.buildActivity(LoginAdamaClimaActivity.class).setup().get();
        // text takes a root view, so the activity's content view stands in for the fragment tab.
        assertEquals("chuva2026", text(again.findViewById(android.R.id.content), R.id.editTextPass));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxLoginClima)).isChecked());

        StationsActivity stations = Robolectric.buildActivity(StationsActivity.class, next).setup().get();
        ListView list = stations.findViewById(R.id.listViewStations);
        // The stub returns two stations for this login; the name checked is the second one,
        // position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fazenda Boa Vista - Talhão Norte", list.getAdapter().getItem(1));
        // A click on position 1 with id 1 opens that station's options.
        list.performItemClick(null, 1, 1);
        next = Await.nextStartedActivity();
        assertEquals(StationsPrevisionsActivity.class.getName(), next.getComponent().getClassName());

        StationsPrevisionsActivity previsions = Robolectric.buildActivity(StationsPrevisionsActivity.class, next).setup().get();
        ListView options = previsions.findViewById(R.id.listViewStations);
        // The second option of the station opens the forecast image in a web view.
        options.performItemClick(null, 1, 1);
        next = Await.nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        String image = next.getStringExtra("url");
        // The image URL ends in the station's code and the image file name.
        assertTrue(image, image.endsWith("/clima/ADM-PR-0143/pictoprint.png"));
        // The URL is fetched for real from the stub server to prove it serves a PNG image.
        HttpURLConnection c = (HttpURLConnection) new URL(image).openConnection();
        assertEquals("image/png", c.getContentType());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The web view is found by walking the content view, since the test reads it from no id.
        WebView web = findWebView(page.findViewById(android.R.id.content));
        assertEquals(image, shadowOf(web).getLastLoadedUrl());
    }

    /** The guest entry of the login screen, as the program starts. */
    static MainActivity guestMain() throws Exception {
        // The stub server must be up before the splash screen makes its first request.
        Stubs.start();
        // The splash starts the login screen, which Await.nextStartedActivity returns as an
        // intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Await.nextStartedActivity()).setup().get();
        // The guest entry button starts the main screen without credentials.
        login.findViewById(R.id.btnEnterLogoff).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Await.nextStartedActivity()).setup().get();
        // Running the main looper lets the work the main screen posted during setup happen before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
        // Draining every pending start here means later reads of the next started activity see
        // only what the test itself caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the first-start tutorial (see MoreOptionsTest)
        }
        // The returned activity has tabs laid out but no tab chosen by the test yet.
        return main;
    }

    /**
     * Sets up both providers as enabled and stores a last known fix under the network provider.
     */
    private static void fixAt(double lat, double lng) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix gets the current time, so it reads as a recent fix when the app checks it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /**
     * Selects the weather tab and returns the root view of its fragment.
     */
    private static View selectWeather(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(WEATHER_TAB).select();
        // Idling the main looper lets the pager create the fragment and its view before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The adapter's item at the same index is cast to WeatherFragment, so a change in the tab
        // order fails here with a cast error.
        return ((WeatherFragment) ((MainTabAdapter) pager.getAdapter()).getItem(WEATHER_TAB)).getView();
    }

    /**
     * Selecting tab 0 first makes the next selection of the weather tab a real change of tab.
     */
    private static void reselectWeather(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        selectWeather(main);
    }

    /**
     * The error and forecast layouts are exclusive: the error shows, the forecast is gone and the
     * text equals the given string resource.
     */
    private static void assertError(View tab, int message) {
        assertEquals(View.VISIBLE, tab.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.weatherLayout).getVisibility());
        assertEquals(tab.getContext().getString(message), text(tab, R.id.txtError));
    }

    /**
     * Reads the text of a TextView under the given root as a plain String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
