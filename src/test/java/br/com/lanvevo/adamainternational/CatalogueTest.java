/*
 * Robolectric tests that drive the app's screens against a local stub server, following each
 * navigation by taking the next recorded started intent and building that activity by hand. login
 * and enter chain the splash screen (catalogue import), the login screen and the main screen with
 * its first sync. Most tests then walk the dashboard, lists, target detail, search and the map
 * filter. The last three call the database service and the interactor directly, needing only the
 * import. The database, the preferences and the stub server are shared state, so the stub must be
 * running before anything syncs.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import adamastub.Server;
import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget;
import br.com.lanvevo.adamainternational.common.model.domain.database.Target;
import br.com.lanvevo.adamainternational.common.model.interactor.TargetInteractor;
import br.com.lanvevo.adamainternational.common.view.activitys.CultureActivity;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.common.view.activitys.TargetActivity;
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter;
import br.com.lanvevo.adamainternational.database.AppDatabase;
import br.com.lanvevo.adamainternational.database.AppDatabaseKt;
import br.com.lanvevo.adamainternational.database.service.TargetDBService;
import br.com.lanvevo.adamainternational.features.SplashActivity;
import br.com.lanvevo.adamainternational.features.dashboard.view.DashboardFragment;
import br.com.lanvevo.adamainternational.features.dashboard.view.ListTargetsActivity;
import br.com.lanvevo.adamainternational.features.dashboard.view.TargetListCultureActivity;
import br.com.lanvevo.adamainternational.features.listTarget.view.AllTargetActivity;
import br.com.lanvevo.adamainternational.features.listTarget.view.TargetListFragment;
import br.com.lanvevo.adamainternational.features.listTarget.view.activity.ImageZoomActivity;
import br.com.lanvevo.adamainternational.features.listTarget.view.activity.ProductsWebViewActivity;
import br.com.lanvevo.adamainternational.features.listTarget.view.activity.TargetDetailActivity;
import br.com.lanvevo.adamainternational.features.listTarget.view.adapter.TargetListAdapter;
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity;
import br.com.lanvevo.adamainternational.features.map.model.Resistencia;
import br.com.lanvevo.adamainternational.features.map.view.FilterActivity;
import br.com.lanvevo.adamainternational.features.map.view.MyMapFragment;
import br.com.lanvevo.adamainternational.features.search.view.adapter.SearchResultsAdapter;
import br.com.lanvevo.adamainternational.features.sendFormTarget.view.SendFormTargetActivity;
import br.lanvevo.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A5–A10: catalogue sync, main tabs, browse by culture, target detail, A–Z list, search; and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * ANA is the e-mail typed at login. SERVER_DATE is what the stub's sync is expected to store
     * under updateDate, and enter() waits for it as the sign that the first sync ended.
     */
    private static final String ANA = "ana.souza@exemplo.com.br", SERVER_DATE = "01/12/2026 09:30:00";

    @Test
    public void syncFailsWithRetryThenBringsChangedCataloguePartsAndImages() throws Exception {
        Server running = Stubs.start();
        Intent main = login(ANA);
        // Stopping the stub after login but before MainActivity is built makes only the main
        // screen's first sync find no server.
        running.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AlertDialog error = Await.until(() -> alertTitled(R.string.ocorreu_um_erro_baixar_dados));
        assertEquals(str(R.string.verifique_conexacao), shadowOf(error).getMessage().toString());

        // The stub must be listening again before the retry is pressed, or the retry would fail
        // the same way.
        restartStub();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog done = Await.until(() -> alertTitled(R.string.sync_updating_database_sucess_title));
        assertEquals(str(R.string.sync_updating_database_sucess), shadowOf(done).getMessage().toString());
        assertEquals(SERVER_DATE, Pref.getString("updateDate"));
        ProgressDialog download = null;
        // ShadowDialog keeps every dialog shown so far; only the progress dialog titled with the
        // database-update string is taken.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && str(R.string.atualizando_banco).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) download = (ProgressDialog) d;
        assertEquals(3, download.getMax());
        // Progress equal to max means each counted step finished, and the dialog was closed
        // afterwards.
        assertEquals(3, download.getProgress());
        assertFalse(download.isShowing());

        AppDatabase db = AppDatabaseKt.getDatabase();
        // Each read checks one part of the sync: a culture image path, a changed target name,
        // target 5 gone, an image caption, a product dose for culture SOJA and a new product name.
        assertTrue(Await.background(() -> db.cultureDao().findById(3).get(0).getImgNormal()).endsWith("/imagens/culturas/soja.png"));
        assertEquals("Lagarta-falsa-medideira", Await.background(() -> db.targetDao().loadAllByIds(new int[]{12}).get(0).getCommonName()));
        assertTrue(Await.background(() -> db.targetDao().loadAllByIds(new int[]{5}).isEmpty()));
        assertEquals("Ninfa de quinto instar", Await.background(() -> db.imageTargetDao().loadAllByIds(new int[]{90}).get(0).getText()));
        assertEquals("Dose: 0,75 a 1,0 L/ha", Await.background(() -> db.productCultureDao().findByIdProductCulture(102, "SOJA").get(0).getDescricao()));
        assertEquals("Lepidomax 480 SC", Await.background(() -> db.productDao().loadAllByIds(Arrays.asList(106)).get(0).getName()));
        // Downloaded images land in the app's files directory; a non-zero length proves content
        // was written, not just an empty file created.
        for (String image : new String[]{"euschistus_heros_1.png", "euschistus_heros_2.png", "chrysodeixis_includens_1.png"})
            assertTrue(image, new File(activity.getFilesDir(), image).length() > 0);

        // a later start of the main screen with nothing new stays silent
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Polls until no progress dialog is still showing, so the second sync is over before
        // dialogs are counted.
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
        // The success message is counted over every dialog shown in the test, so exactly one means
        // the second start reported no update.
        int updated = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && str(R.string.sync_updating_database_sucess).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) updated++;
        assertEquals(1, updated);
    }

    @Test
    public void mainTabsHaveIconTitleAndMenuFilterResultReachesTheMapAndOfflineWarns() throws Exception {
        MainActivity main = enter(ANA).get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MainTabAdapter adapter = (MainTabAdapter) pager.getAdapter();
        assertEquals(7, tabs.getTabCount());
        assertTrue(adapter.getItem(1) instanceof TargetListFragment);
        int[] titles = {R.string.main_title, R.string.targets_list, R.string.adama_map, R.string.weather, R.string.adama_institutional,
                R.string.livecom_title, R.string.more_options};
        int[] icons = {R.drawable.target_on, R.drawable.ic_action_targets_selected, R.drawable.map_on, R.drawable.ic_action_tempo_selected,
                R.drawable.ic_action_institutional_selected, R.drawable.content_on, R.drawable.more_on};
        boolean[] search = {true, true, false, false, false, false, false};
        // Walking backwards makes the first select() (tab 6) differ from the initially selected
        // tab 0, so every tab, tab 0 included, gets a real selection change.
        for (int i = titles.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(str(titles[i]), main.getSupportActionBar().getTitle().toString());
            // getCreatedFromResId tells which drawable resource the tab icon came from.
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
            // Search is visible only on the first two tabs, the filter only on the map tab (index
            // 2), and alvosButton on none.
            assertEquals(search[i], toolbar.getMenu().findItem(R.id.search).isVisible());
            assertFalse(toolbar.getMenu().findItem(R.id.alvosButton).isVisible());
            assertEquals(i == 2, toolbar.getMenu().findItem(R.id.filtrar_off).isVisible());
        }

        // the map tab: filter → result is handed to the map, wherever its tab sits
        tabs.getTabAt(2).select();
        idle();
        // The filter menu item carries its own action view, so the click is performed on that
        // view.
        toolbar.getMenu().findItem(R.id.filtrar_off).getActionView().performClick();
        Intent filter = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        MyMapFragment map = (MyMapFragment) adapter.getItem(2);
        // getMItens throws until the map fragment has its items, so a RuntimeException is treated
        // as "not ready" and the poll goes on.
        List<Resistencia> pins = Await.until(() -> {
            try { return map.getMItens(); } catch (RuntimeException notYet) { return null; }
        });
        // Copied into an ArrayList so the one-item list can travel as a Serializable extra under
        // "filtro".
        ArrayList<Resistencia> filtered = new ArrayList<>(pins.subList(0, 1));
        // The result goes to the activity, not the fragment, so this checks that MainActivity
        // hands it on to the map fragment.
        shadowOf(main).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("filtro", filtered));
        assertEquals(filtered, map.getMItens());

        // offline: the main screen warns
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; a newly built MainActivity must then show the
        // error_network text somewhere in its window.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNotNull(findText(offline.getWindow().getDecorView(), str(R.string.error_network)));
    }

    @Test
    public void browseCultureTypeSubtypeToTargetGridFilterAndNotFound() throws Exception {
        // The controller is kept so the dashboard can later be driven through pause, stop, restart
        // and resume.
        ActivityController<MainActivity> home = enter(ANA);
        MainActivity main = home.get();
        // dashboardItem returns null while the dashboard fragment has no view, so it is polled.
        View cafe = Await.until(() -> dashboardItem(main, str(R.string.cafe)));
        cafe.performClick();
        // Café is disabled: its click opens a dialog with the disabled-culture message.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.msg_cultura_disable)));

        View soja = dashboardItem(main, str(R.string.soja));
        soja.performClick();
        // Advancing the main looper by 600 ms of fake time runs the delayed work that reveals the
        // subtypes panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, soja.findViewById(R.id.layoutSubtypes).getVisibility());
        TextView pragas = soja.findViewById(R.id.tSubtype4);
        assertEquals(str(R.string.pragas), pragas.getText().toString());
        pragas.performClick();
        Intent subtypes = nextStarted(ListTargetsActivity.class);
        ListTargetsActivity list = Robolectric.buildActivity(ListTargetsActivity.class, subtypes).setup().get();
        // The title is built from the subtype and the culture name.
        assertEquals("Pragas Soja", list.getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Soja has two pest groups; Lagarta is used here and Percevejo in the detail test.
        assertEquals(2, rows.getAdapter().getItemCount());
        row(rows, "Lagarta").performClick();
        idle();
        TargetListCultureActivity grid = Robolectric.buildActivity(TargetListCultureActivity.class, nextStarted(TargetListCultureActivity.class)).setup().get();
        RecyclerView targets = grid.findViewById(R.id.recyclerView);
        // The grid fills asynchronously; the poll waits for these three names in exactly this
        // order.
        Await.until(() -> texts(targets, R.id.tText).equals(Arrays.asList("Helicoverpa", "Lagarta-do-cartucho", "Lagarta-falsa-medideira")));

        // Upper-case "FALSA" still matches, so the grid's filter ignores case and leaves one row.
        search(grid, "FALSA");
        Await.until(() -> texts(targets, R.id.tText).size() == 1);
        assertEquals("Chrysodeixis includens", ((TextView) row(targets, "Lagarta-falsa-medideira").findViewById(R.id.tText2)).getText().toString());
        row(targets, "Lagarta-falsa-medideira").performClick();
        Intent detail = nextStarted(TargetActivity.class);
        // The detail intent carries the culture code and the whole Target as a Serializable extra.
        assertEquals("SOJA", detail.getStringExtra("culture"));
        assertEquals(12, (int) ((Target) detail.getSerializableExtra("target")).getId());

        grid.findViewById(R.id.btnNotFound).performClick();
        idle();
        nextStarted(SendFormTargetActivity.class);

        // back on the dashboard (it paused meanwhile), a type with a single subtype goes straight to its grid
        home.pause().stop().restart().start().resume();
        View milho = dashboardItem(main, str(R.string.milho));
        milho.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        milho.findViewById(R.id.tSubtype2).performClick();
        ListTargetsActivity single = Robolectric.buildActivity(ListTargetsActivity.class, nextStarted(ListTargetsActivity.class)).setup().get();
        // With a single subtype, ListTargetsActivity starts the grid for "Fungo" itself and
        // finishes, so its one-row list is never shown.
        Intent fungos = nextStarted(TargetListCultureActivity.class);
        assertEquals("Fungo", fungos.getStringExtra("item"));
        assertTrue(single.isFinishing());
    }

    @Test
    public void targetDetailShowsImagesSectionsProductsWithDosesZoomAndProductPage() throws Exception {
        MainActivity main = enter(ANA).get();
        View soja = Await.until(() -> dashboardItem(main, str(R.string.soja)));
        soja.performClick();
        soja.findViewById(R.id.tSubtype4).performClick();
        ListTargetsActivity list = Robolectric.buildActivity(ListTargetsActivity.class, nextStarted(ListTargetsActivity.class)).setup().get();
        row(list.findViewById(R.id.recyclerView), "Percevejo").performClick();
        idle();
        TargetListCultureActivity grid = Robolectric.buildActivity(TargetListCultureActivity.class, nextStarted(TargetListCultureActivity.class)).setup().get();
        RecyclerView targets = grid.findViewById(R.id.recyclerView);
        // Soja's Percevejo group holds one target, Percevejo-marrom.
        Await.until(() -> targets.getAdapter() != null && targets.getAdapter().getItemCount() == 1);
        row(targets, "Percevejo-marrom").performClick();
        TargetActivity target = Robolectric.buildActivity(TargetActivity.class, nextStarted(TargetActivity.class)).setup().get();
        assertEquals("Euschistus heros", ((TextView) target.findViewById(R.id.tScientificName)).getText().toString());

        ViewPager images = target.findViewById(R.id.viewPager);
        Await.until(() -> images.getAdapter() != null);
        assertEquals(2, images.getAdapter().getCount());
        images.setCurrentItem(1);
        idle();
        View page = (View) Await.until(() -> {
            // Pager pages exist only once the pager is measured and laid out, so layout() runs on
            // every poll.
            layout(images);
            return findText(images, "Ninfa de quinto instar");
        }).getParent();
        // The page holding the caption also holds the "ADAMA" text.
        assertNotNull(findText(page, "ADAMA"));

        RecyclerView sections = target.findViewById(R.id.recyclerView);
        Await.until(() -> sections.getAdapter() != null);
        // Order matters here, not just membership: six section titles for this target.
        assertEquals(Arrays.asList(str(R.string.target_recommended_product), str(R.string.target_identification), str(R.string.target_symptoms),
                str(R.string.target_life_cycle), str(R.string.target_economic_impact), str(R.string.target_management_considerations)),
                texts(sections, R.id.tItem));

        row(sections, str(R.string.target_symptoms)).performClick();
        // overTheWire sends the extras through a Parcel, so an extra that cannot be written and
        // read back fails here just as it would across processes.
        TargetDetailActivity symptoms = Robolectric.buildActivity(TargetDetailActivity.class, overTheWire(nextStarted(TargetDetailActivity.class))).setup().get();
        assertEquals("Grãos chochos e manchados; retenção foliar.", ((TextView) symptoms.findViewById(R.id.txtDetail)).getText().toString());

        row(sections, str(R.string.target_recommended_product)).performClick();
        TargetDetailActivity products = Robolectric.buildActivity(TargetDetailActivity.class, overTheWire(nextStarted(TargetDetailActivity.class))).setup().get();
        assertEquals(View.VISIBLE, products.findViewById(R.id.tMsgProduct).getVisibility());
        RecyclerView productRows = products.findViewById(R.id.recycler);
        assertNotNull(row(productRows, "Monitore a lavoura semanalmente com o pano de batida a partir da formação das vagens."));
        View percemax = row(productRows, "Percemax 100 EC");
        // The dose shown is the product-culture text for product 102 in SOJA, the same row the
        // sync test reads.
        assertEquals("Dose: 0,75 a 1,0 L/ha", ((TextView) percemax.findViewById(R.id.tCarencia)).getText().toString());
        percemax.findViewById(R.id.btnSaibaMais).performClick();
        ProductsWebViewActivity web = Robolectric.buildActivity(ProductsWebViewActivity.class, overTheWire(nextStarted(ProductsWebViewActivity.class))).setup().get();
        assertEquals("Percemax 100 EC", web.getTitle().toString());
        // The page URL is built from the stub's port and product id 102.
        assertEquals("http://127.0.0.1:" + Integer.getInteger("stub.port") + "/produtos/102.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // page is the second image page, so zoom opens at index 1 of 2 with the target's common
        // name as subtitle.
        page.findViewById(R.id.imageViewImagem).performClick();
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, overTheWire(nextStarted(ImageZoomActivity.class))).setup().get();
        ViewPager zoomPages = zoom.findViewById(R.id.viewpager);
        assertEquals(2, zoomPages.getAdapter().getCount());
        assertEquals(1, zoomPages.getCurrentItem());
        assertEquals("Percevejo-marrom", zoom.getSupportActionBar().getSubtitle().toString());

        target.findViewById(R.id.btnClose).performClick();
        assertTrue(target.isFinishing());
    }

    @Test
    public void azListHasLetterHeadersThenCulturesOfTheTargetThenDetail() throws Exception {
        MainActivity main = enter(ANA).get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        TargetListFragment az = (TargetListFragment) ((MainTabAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(1);
        RecyclerView grid = az.requireView().findViewById(R.id.recycler);
        Await.until(() -> grid.getAdapter() != null);
        // The adapter list mixes letter headers (plain objects shown through toString) with Target
        // rows; names() turns both into text.
        assertEquals(Arrays.asList("B", "Buva", "C", "Cercosporiose", "F", "Ferrugem-asiática", "H", "Helicoverpa", "L", "Lagarta-do-cartucho",
                "Lagarta-falsa-medideira", "P", "Percevejo-marrom"), names(((TargetListAdapter) grid.getAdapter()).getList(), true));
        // Sorting by scientific name rebuilds the headers from the new first letters, so
        // Euschistus heros now gets an E header.
        az.requireView().findViewById(R.id.scientificName).performClick();
        assertEquals(Arrays.asList("C", "Cercospora zeae-maydis", "Chrysodeixis includens", "Conyza bonariensis", "E", "Euschistus heros",
                "H", "Helicoverpa armigera", "P", "Phakopsora pachyrhizi", "S", "Spodoptera frugiperda"), names(((TargetListAdapter) grid.getAdapter()).getList(), false));
        // Back to common names before clicking, because the row is looked up by its common name.
        az.requireView().findViewById(R.id.commonName).performClick();
        row(grid, "Lagarta-do-cartucho").performClick();

        CultureActivity cultures = Robolectric.buildActivity(CultureActivity.class, nextStarted(CultureActivity.class)).setup().get();
        assertEquals("Lagarta-do-cartucho", cultures.getTitle().toString());
        RecyclerView rows = cultures.findViewById(R.id.recycler);
        Await.until(() -> rows.getAdapter() != null);
        // The target occurs in two cultures, listed as MILHO then SOJA.
        assertEquals(Arrays.asList("MILHO", "SOJA"), texts(rows, R.id.tName));
        row(rows, "MILHO").performClick();
        TargetActivity detail = Robolectric.buildActivity(TargetActivity.class, nextStarted(TargetActivity.class)).setup().get();
        assertEquals("Lagarta-do-cartucho", ((TextView) detail.findViewById(R.id.tCommomName)).getText().toString());
        ViewPager images = detail.findViewById(R.id.viewPager);
        Await.until(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2);

        // the same list in its own screen (the entry used when the A–Z tab is off)
        AllTargetActivity all = Robolectric.buildActivity(AllTargetActivity.class).setup().get();
        // The screen's view may not exist yet, so even findViewById is polled.
        RecyclerView allGrid = Await.until(() -> all.findViewById(R.id.recycler));
        Await.until(() -> allGrid.getAdapter() != null);
        // 13 items are 6 letter headers plus 7 targets, matching the tab's list.
        assertEquals(13, allGrid.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsByNameSymptomsAndProductWithCultureIconsAndEmptyTextHidesTheList() throws Exception {
        MainActivity main = enter(ANA).get();
        RecyclerView results = main.findViewById(R.id.searchContainer).findViewById(R.id.recyclerView);
        search(main, "percevejo");
        // Any search text hides the pager and shows the results container in its place.
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());
        Await.until(() -> results.getAdapter() != null);
        assertEquals(Arrays.asList("Percevejo-marrom"), texts(results, R.id.tName));
        ViewGroup icons = row(results, "Percevejo-marrom").findViewById(R.id.layoutCultures);
        // One icon per culture, six in all: a culture where the target occurs (soja) uses the
        // _selected drawable, and one where it does not (milho) uses the plain drawable.
        assertEquals(6, icons.getChildCount());
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) shown.add(shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
        assertTrue(shown.contains(R.drawable.ic_home_soja_selected));
        assertTrue(shown.contains(R.drawable.ic_home_milho));
        assertFalse(shown.contains(R.drawable.ic_home_milho_selected));

        // "fezes" matches symptom text rather than a name, and a full product name finds the
        // targets of that product.
        search(main, "fezes");
        Await.until(() -> texts(results, R.id.tName).equals(Arrays.asList("Lagarta-do-cartucho")));
        search(main, "herbimax 480 sl");
        Await.until(() -> texts(results, R.id.tName).equals(Arrays.asList("Buva")));
        row(results, "Buva").performClick();
        assertEquals("Buva", ((Target) nextStarted(CultureActivity.class).getSerializableExtra("target")).getCommonName());

        // An empty query hides the result list.
        search(main, "");
        Await.until(() -> results.getVisibility() == View.GONE);
    }

    @Test
    public void searchTurnsAccentsIntoWildcardsAndMatchesProductNamesWhole() throws Exception {
        // Needs only the bundled import, with no login or sync.
        importCatalogue();
        // Accented letters in the query act as wildcards: "Buvá" finds Buva, while unaccented
        // "ferrugem-asiatica" finds nothing, since an unaccented letter does not loosen to match
        // an accented one.
        assertEquals(Arrays.asList("Ferrugem-asiática"), commonNames(() -> TargetDBService.Companion.findAllByQuery("FERRUGEM-ASIÁTICA")));
        assertEquals(Arrays.asList("Buva"), commonNames(() -> TargetDBService.Companion.findAllByQuery("Buvá")));
        assertTrue(commonNames(() -> TargetDBService.Companion.findAllByQuery("ferrugem-asiatica")).isEmpty());
        // A product name matches only when given whole: "Herbimax" alone finds nothing, while
        // "herbimax 480 sl" returns both targets of that product.
        assertTrue(commonNames(() -> TargetDBService.Companion.findAllByQuery("Herbimax")).isEmpty());
        assertEquals(Arrays.asList("Buva", "Capim-amargoso"), commonNames(() -> TargetDBService.Companion.findAllByQuery("herbimax 480 sl")));
    }

    @Test
    public void targetListHoldsTheUsersCulturesOrElseTheDefaultOnes() throws Exception {
        importCatalogue();
        List<String> defaults = commonNames(() -> TargetDBService.Companion.findAllOrderByCommom());
        assertTrue(defaults.contains("Cercosporiose"));
        // With no stored user, the default culture set applies, and Ferrugem-da-folha is outside
        // it.
        assertFalse(defaults.contains("Ferrugem-da-folha"));
        // A stored user whose culturasInteresse lists cultures 3 and 4 replaces the default set,
        // which swaps which targets are listed.
        Pref.setString("userAlvo", "{\"id\":3,\"nome\":\"Rodrigo\",\"email\":\"r@x.com\",\"culturasInteresse\":[{\"idCultura\":3},{\"idCultura\":4}]}");
        List<String> mine = commonNames(() -> TargetDBService.Companion.findAllOrderByCommom());
        assertTrue(mine.contains("Ferrugem-da-folha"));
        assertTrue(mine.contains("Ferrugem-asiática"));
        assertFalse(mine.contains("Cercosporiose"));
        assertFalse(mine.contains("Broca-da-cana"));
    }

    @Test
    public void sectionsAreShownOnlyForTextsThatExistAndDiseasesNameTheirCycleOtherwise() {
        Context ctx = RuntimeEnvironment.getApplication();
        DetailTarget d = new DetailTarget();
        d.setSymptoms("Manchas");
        d.setLifecycle("Vento");
        TargetInteractor interactor = new TargetInteractor();
        // In each case here, recommended product comes first; other sections appear only for texts
        // that are set, here symptoms and lifecycle.
        assertEquals(Arrays.asList(str(R.string.target_recommended_product), str(R.string.target_symptoms), str(R.string.target_life_cycle)),
                interactor.getShowList(ctx, d, "Praga"));
        d.setLevelControl("10%");
        // For a disease the lifecycle title switches to the _other string, and setting
        // levelControl adds management considerations.
        assertEquals(Arrays.asList(str(R.string.target_recommended_product), str(R.string.target_symptoms), str(R.string.target_life_cycle_other),
                str(R.string.target_management_considerations)), interactor.getShowList(ctx, d, "Doença"));
        // A null detail with a null type still yields the recommended-product entry alone.
        assertEquals(Arrays.asList(str(R.string.target_recommended_product)), interactor.getShowList(ctx, null, null));
    }

    // ---- helpers

    /** Splash (imports the catalogue) → login screen → e-mail → intent of the main screen. */
    private static Intent login(String email) throws Exception {
        Stubs.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // nextStarted skips intents recorded for other screens before the login screen's.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.tEmail)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        return nextStarted(MainActivity.class);
    }

    /** Logged in, on the main screen, after its first sync. */
    private static ActivityController<MainActivity> enter(String email) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, login(email)).setup();
        // The stored SERVER_DATE marks the end of the first sync; the looper is then drained once
        // more.
        Await.until(() -> SERVER_DATE.equals(Pref.getString("updateDate")));
        idle();
        return main;
    }

    private static void importCatalogue() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash starts LoginActivity only after importing, so waiting for that intent waits
        // for the import.
        nextStarted(LoginActivity.class);
    }

    /** The stub stopped by a test comes back on the same port (the one Stubs hands out). */
    private static void restartStub() throws Exception {
        // Stubs keeps its server in a private static field; reflection stores the restarted server
        // there.
        Field f = Stubs.class.getDeclaredField("server");
        f.setAccessible(true);
        // Reusing the port from the stub.port system property keeps URLs the app already built
        // valid.
        f.set(null, Server.start(Integer.getInteger("stub.port"), new File("stubs/server/data")));
    }

    private static Intent nextStarted(Class<?> screen) throws Exception {
        // Discards intents for other screens. If none arrives, Await.nextStartedActivity gives up
        // after 60 s with an AssertionError.
        while (true) {
            Intent i = Await.nextStartedActivity();
            if (i.getComponent().getClassName().equals(screen.getName())) return i;
        }
    }

    /** The intent as another process would get it: extras written to a parcel and read back. */
    private static Intent overTheWire(Intent i) {
        Parcel p = Parcel.obtain();
        i.getExtras().writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle b = p.readBundle(CatalogueTest.class.getClassLoader());
        p.recycle();
        // new Intent(i) keeps the component and action, and replaceExtras swaps in the parcelled
        // copy.
        return new Intent(i).replaceExtras(b);
    }

    private static AlertDialog alertTitled(int title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null unless the latest alert has this title, so Await.until keeps polling.
        return d != null && shadowOf(d).getTitle() != null && shadowOf(d).getTitle().toString().equals(str(title)) ? d : null;
    }

    private static View dashboardItem(MainActivity main, String name) {
        // The dashboard is item 0 of the tab adapter, and its culture cards sit in two columns,
        // col1 and col2.
        DashboardFragment dash = (DashboardFragment) ((MainTabAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(0);
        if (dash.getView() == null) return null;
        for (int col : new int[]{R.id.col1, R.id.col2}) {
            ViewGroup g = dash.getView().findViewById(col);
            for (int i = 0; i < g.getChildCount(); i++)
                if (((TextView) g.getChildAt(i).findViewById(R.id.tName)).getText().toString().equals(name)) return g.getChildAt(i);
        }
        return null;
    }

    private static void search(Activity screen, String text) throws Exception {
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        // The sleep is wall-clock time, so query work on other threads can post back before the
        // looper is drained.
        Thread.sleep(300);
        idle();
    }

    private static void idle() {
        // Unlike Await.idle, this runs every due task with no bound.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View v) {
        // A fixed 1080×6000 pixel box, tall enough that a RecyclerView lays out every row of these
        // short lists as children.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    /** The row of a list showing that text. */
    private static View row(RecyclerView rv, String text) {
        layout(rv);
        // Only laid-out children are searched, hence the layout() first.
        for (int i = 0; i < rv.getChildCount(); i++) if (findText(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        return null;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static View findText(View v, String text) {
        // Depth-first search; the first view whose full text equals the string is returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static List<String> names(List<?> items, boolean common) {
        List<String> out = new ArrayList<>();
        // Non-Target items, the letter headers, use toString.
        for (Object o : items) out.add(o instanceof Target ? (common ? ((Target) o).getCommonName() : ((Target) o).getScientificName()) : o.toString());
        return out;
    }

    private static List<String> commonNames(java.util.concurrent.Callable<List<Target>> query) throws Exception {
        // Runs the query on another thread, as Room requires.
        return names(Await.background(query), true);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
