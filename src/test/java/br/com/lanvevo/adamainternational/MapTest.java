/*
 * Drives the whole app under Robolectric, from SplashActivity through login to MainActivity's map
 * tab, against simulated location fixes. It checks the report pins, their info windows and detail
 * screens, likes, the map filter and the screens that send a new report. Robolectric records
 * started activities instead of launching them, so each helper takes the next matching intent,
 * passes it through a Parcel, builds that activity itself and later hands its result back to the
 * activity that started it. openMap sets the shared fields main and map, and every marker, menu or
 * report helper depends on them. Most steps wait with Await.until because the app loads data and
 * redraws clustered markers asynchronously.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.application.AdamaApplication;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter;
import br.com.lanvevo.adamainternational.features.SplashActivity;
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity;
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture;
import br.com.lanvevo.adamainternational.common.model.domain.database.Target;
import br.com.lanvevo.adamainternational.database.AppDatabaseKt;
import br.com.lanvevo.adamainternational.features.map.model.FilterVO;
import br.com.lanvevo.adamainternational.features.map.model.OptionVO;
import br.com.lanvevo.adamainternational.features.map.model.ReportVO;
import br.com.lanvevo.adamainternational.features.map.model.Resistencia;
import br.com.lanvevo.adamainternational.features.map.view.ComentarioActivity;
import br.com.lanvevo.adamainternational.features.map.view.DavisScaleActivity;
import br.com.lanvevo.adamainternational.features.map.view.ErvaPragaListActivity;
import br.com.lanvevo.adamainternational.features.map.view.FilterActivity;
import br.com.lanvevo.adamainternational.features.map.view.GenericListActivity;
import br.com.lanvevo.adamainternational.features.map.view.ListCulturesActivity;
import br.com.lanvevo.adamainternational.features.map.view.ListaErvasPragasActivity;
import br.com.lanvevo.adamainternational.features.map.view.MyMapFragment;
import br.com.lanvevo.adamainternational.features.map.view.ProductListActivity;
import br.com.lanvevo.adamainternational.features.map.view.ReportActivity;
import br.com.lanvevo.adamainternational.features.map.view.ReportarErvaPragaActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A12–A15: the map tab's reports, likes, filter and new reports, from the program's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Default account for most tests. The expected cultures, reports and pin counts depend on
     * which account logs in, so the other tests use other addresses.
     */
    private static final String ANA = "ana.souza@exemplo.com.br";
    /**
     * Set by each openMap variant and read by menuItem, back and send.
     */
    private MainActivity main;
    /**
     * Set only by selectMapTab, so openMap(email, gps) on its own leaves it unset until
     * selectMapTab runs.
     */
    private MyMapFragment map;

    @Test
    public void mapShowsStoredReportsAndTheirDetail() throws Exception {
        openMap(ANA);
        // Waits until every loaded report has a marker, so the lookups below do not run against a
        // map the clusterer has only partly drawn.
        pinsShown();
        for (double[] p : new double[][]{{-23.352, -51.201}, {-12.601, -55.742}, {-17.820, -50.905}, {-28.231, -52.380}, {-23.285, -51.120}}) {
            // marker() matches within 1e-3 degrees on each axis, so these coordinates only need
            // three decimals to match the stored reports.
            assertNotNull(marker(p[0], p[1]));
        }
        // icon by level and origin: pest high (user), pest moderate (ADAMA), weed (ADAMA), complex low, disease moderate
        assertEquals(Arrays.asList(R.drawable.reportar_praga_nivel_alto_mapa, R.drawable.reportar_praga_nivel_moderado_adma_mapa,
                R.drawable.reportar_erva_adma_mapa, R.drawable.reportar_praga_nivel_baixo_mapa, R.drawable.reportar_doenca_nivel_moderado_mapa),
                Arrays.asList(image(1), image(2), image(3), image(4), image(5)));

        // The first line of the info window joins the culture name, the seed string resource and
        // the biotech name. Each chosen target gets one row, prefixed with a bullet.
        View window = tapMarker(-23.352, -51.201);
        assertEquals("Soja - " + main.getString(R.string.semente) + " Intacta RR2 PRO", text(window, R.id.tSemente));
        LinearLayout targets = window.findViewById(R.id.layoutTargets);
        assertEquals(1, targets.getChildCount());
        assertEquals("\u2022 Percevejo-marrom", text(targets.getChildAt(0), R.id.tTitulo));
        assertEquals(main.getString(R.string.nivel_alto), text(targets.getChildAt(0), R.id.tNivel));

        // Clicking the info window starts ComentarioActivity, and start() builds the activity from
        // that recorded intent.
        window.performClick();
        ComentarioActivity detail = start(ComentarioActivity.class);
        assertEquals("Soja", text(detail, R.id.tCultura));
        assertEquals(main.getString(R.string.semente) + " Intacta RR2 PRO", text(detail, R.id.tSemente));
        assertEquals("Safra 2026/2027", text(detail, R.id.tSafra));
        assertEquals("Londrina - PR", text(detail, R.id.tCidade));
        assertEquals("18/11/2026", text(detail, R.id.tData));
        assertEquals("Muitos percevejos no enchimento de grãos, talhão da divisa.", text(detail, R.id.tComentario));
        LinearLayout alvos = detail.findViewById(R.id.layoutAlvos);
        assertEquals("Percevejo-marrom", text(alvos.getChildAt(0), R.id.tAlvo));
        assertEquals(main.getString(R.string.nivel_alto), text(alvos.getChildAt(0), R.id.tNivel));
    }

    @Test
    public void likeAndDislikeAreSentAndTheirCountsReturnToThePin() throws Exception {
        openMap(ANA);
        // The report at this spot starts with no votes, so both counters read 0 before any click.
        tapMarker(-28.231, -52.380).performClick();
        Intent request = started(ComentarioActivity.class);
        ComentarioActivity detail = Robolectric.buildActivity(ComentarioActivity.class, request).setup().get();
        TextView like = detail.findViewById(R.id.tPositivo), dislike = detail.findViewById(R.id.tNegativo);
        assertEquals("0", like.getText().toString().trim());
        assertEquals("0", dislike.getText().toString().trim());

        // The like is sent and the count updates later, so the test waits for "1". The dislike
        // that follows takes the like back: like returns to 0 with the off icon, and dislike turns
        // on.
        like.performClick();
        Await.until(() -> like.getText().toString().trim().equals("1"));
        assertEquals(R.drawable.like2_on, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        dislike.performClick();
        Await.until(() -> dislike.getText().toString().trim().equals("1"));
        assertEquals("0", like.getText().toString().trim());
        assertEquals(R.drawable.like2_off, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(R.drawable.dislike2_on, shadowOf(dislike.getCompoundDrawables()[0]).getCreatedFromResId());

        // Going back finishes the detail screen with a result. returnResult passes that result to
        // main, which is how the pin picks up the new counts.
        detail.onBackPressed();
        returnResult(main, request, detail);
        tapMarker(-28.231, -52.380).performClick();
        // Instead of building a second detail screen, the pin's updated data is read from the
        // "resistencia_key" extra of the intent it starts. A vote type of -1 marks the user's
        // dislike.
        Resistencia pin = (Resistencia) started(ComentarioActivity.class).getSerializableExtra("resistencia_key");
        assertEquals(Integer.valueOf(0), pin.getLike());
        assertEquals(1, pin.getDislike());
        assertEquals(-1, pin.getTipoLikeUsuario());
    }

    @Test
    public void filterShowsOnlyMatchingReportsUntilCleared() throws Exception {
        openMap(ANA);
        // The check is "at least five" because markers from an earlier render may still be on the
        // map alongside the current ones.
        Await.until(() -> gmap().getMarkers().size() >= 5);
        // While no filter is applied, filtrar_off is the visible item, and its action view is what
        // takes the click.
        MenuItem off = menuItem(R.id.filtrar_off);
        assertTrue(off.isVisible());
        off.getActionView().performClick();
        Intent request = started(FilterActivity.class);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();

        // only the user's cultures can be chosen
        pickCulture(filter, "Trigo");
        // Applying is refused with informe_cultura because the chosen culture is not one of the
        // user's. After a valid culture the next refusal is informe_safra, so the culture is
        // checked before the season.
        filter.findViewById(R.id.btnAplicarFiltro).performClick();
        assertEquals(filter.getString(R.string.informe_cultura), ShadowToast.getTextOfLatestToast());
        pickCulture(filter, "Soja");
        filter.findViewById(R.id.btnAplicarFiltro).performClick();
        assertEquals(filter.getString(R.string.informe_safra), ShadowToast.getTextOfLatestToast());
        pickSafra(filter, "Safra 2026/2027");

        // btnPraga switches to the pest section. tEspeciePraga then opens the species grid, where
        // a species is chosen by its image and confirmed.
        filter.findViewById(R.id.btnPraga).performClick();
        filter.findViewById(R.id.tEspeciePraga).performClick();
        Intent speciesRequest = started(ErvaPragaListActivity.class);
        ErvaPragaListActivity species = Robolectric.buildActivity(ErvaPragaListActivity.class, speciesRequest).setup().get();
        RecyclerView grid = species.findViewById(R.id.recycler);
        View row = row(grid, "Percevejo-marrom");
        row.findViewById(R.id.img).performClick();
        species.findViewById(R.id.btnConfirmSelection).performClick();
        returnResult(filter, speciesRequest, species);
        assertEquals("Percevejo-marrom", text(((ViewGroup) filter.findViewById(R.id.layoutEspeciesPraga)).getChildAt(0), R.id.tErva));

        // Applying finishes the filter screen. Once main receives the result, only the report at
        // -23.352, -51.201 matches, so a single marker remains.
        filter.findViewById(R.id.btnAplicarFiltro).performClick();
        returnResult(main, request, filter);
        Await.until(() -> gmap().getMarkers().size() == 1);
        assertNotNull(marker(-23.352, -51.201));
        // While a filter is active, the toolbar shows filtrar_on in place of filtrar_off.
        assertTrue(menuItem(R.id.filtrar_on).isVisible());
        assertFalse(menuItem(R.id.filtrar_off).isVisible());

        // the filter screen opens with the applied choices; clear and apply bring every report back
        menuItem(R.id.filtrar_on).getActionView().performClick();
        request = started(FilterActivity.class);
        filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        // The lambdas need an effectively final variable, and filter is reassigned below, so f
        // keeps this instance.
        FilterActivity f = filter;
        // The screen refills the saved season on its own, possibly after setup returns, so the
        // test waits for the text instead of reading it at once.
        Await.until(() -> ((EditText) f.findViewById(R.id.tSafra)).getText().toString().equals("Safra 2026/2027"));
        ((Toolbar) filter.findViewById(R.id.toolbar)).getMenu().findItem(R.id.clear).getActionView().performClick();
        Await.until(() -> ((EditText) f.findViewById(R.id.tSafra)).getText().length() == 0);
        filter.findViewById(R.id.btnAplicarFiltro).performClick();
        returnResult(main, request, filter);
        Await.until(() -> gmap().getMarkers().size() >= 5);
        assertTrue(menuItem(R.id.filtrar_off).isVisible());
        // After clearing and applying, the application holds no filter at all rather than an empty
        // one.
        assertEquals(null, ((AdamaApplication) RuntimeEnvironment.getApplication()).getFiltroMapa());
    }

    @Test
    public void filterRequestIsBuiltFromTheChoices() throws Exception {
        // A second account, whose cultures and reports give the ids and values asserted below.
        openMap("carlos.lima@exemplo.com.br");
        menuItem(R.id.filtrar_off).getActionView().performClick();
        Intent request = started(FilterActivity.class);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        pickCulture(filter, "Soja");
        pickSafra(filter, "Safra 2026/2027");
        filter.findViewById(R.id.btnPraga).performClick();
        // Checking moderate and high gives the infestation levels [2, 3] in the built filter.
        filter.findViewById(R.id.checkModerado).performClick();
        filter.findViewById(R.id.checkAlto).performClick();
        // checkBT gives seed type 2 in the built filter and lets tBiotecnologia open the biotech
        // list.
        filter.findViewById(R.id.checkBT).performClick();
        filter.findViewById(R.id.tBiotecnologia).performClick();
        Intent btRequest = started(GenericListActivity.class);
        GenericListActivity bt = Robolectric.buildActivity(GenericListActivity.class, btRequest).setup().get();
        row((RecyclerView) bt.findViewById(R.id.recycler), "Intacta RR2 PRO").performClick();
        returnResult(filter, btRequest, bt);
        filter.findViewById(R.id.btnAplicarFiltro).performClick();
        // The test waits for the screen to finish instead of calling returnResult. The result is
        // then read directly from the application and the screen's result intent.
        Await.until(filter::isFinishing);

        // The built FilterVO holds the ids of the chosen items, not their names: culture 3 and
        // season 5. Target type 1 stands for the pest section. getSomenteAdama is FALSE because
        // its switch was left untouched.
        FilterVO vo = ((AdamaApplication) RuntimeEnvironment.getApplication()).getFiltroMapa();
        assertEquals(Integer.valueOf(3), vo.getCultura());
        assertEquals(Integer.valueOf(5), vo.getSafra());
        assertEquals(Integer.valueOf(1), vo.getTipoAlvo());
        assertEquals(Arrays.asList(2, 3), vo.getNivelInfestacao());
        assertEquals(Integer.valueOf(2), vo.getTipoSemente());
        assertEquals("Intacta RR2 PRO", vo.getBiotecnologia());
        assertEquals(Boolean.FALSE, vo.getSomenteAdama());
        // Of this account's reports, only report 1 passes these choices.
        assertEquals(Arrays.asList(1), ids(filter));

        // weeds (the sections are exclusive) with an active ingredient, only ADAMA's reports
        menuItem(R.id.filtrar_on).getActionView().performClick();
        request = started(FilterActivity.class);
        filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        filter.findViewById(R.id.btnWeeds).performClick();
        assertFalse(((android.widget.Switch) filter.findViewById(R.id.btnPraga)).isChecked());
        filter.findViewById(R.id.tProdutoErva).performClick();
        Intent prodRequest = started(GenericListActivity.class);
        GenericListActivity prods = Robolectric.buildActivity(GenericListActivity.class, prodRequest).setup().get();
        row((RecyclerView) prods.findViewById(R.id.recycler), "Glifosato").performClick();
        returnResult(filter, prodRequest, prods);
        // This switch turns getSomenteAdama to TRUE below.
        filter.findViewById(R.id.btnReportarApenasAdama).performClick();
        filter.findViewById(R.id.btnAplicarFiltro).performClick();
        Await.until(filter::isFinishing);

        vo = ((AdamaApplication) RuntimeEnvironment.getApplication()).getFiltroMapa();
        // Target type 2 stands for weeds. The pest-only fields are cleared by the switch of
        // section: the level list is empty and the seed type is null.
        assertEquals(Integer.valueOf(2), vo.getTipoAlvo());
        assertEquals("Glifosato", vo.getProdutos().get(0).getNome());
        assertEquals(new ArrayList<Integer>(), vo.getNivelInfestacao());
        assertEquals(null, vo.getTipoSemente());
        assertEquals(Boolean.TRUE, vo.getSomenteAdama());
        // Only report 3 passes the weed filter.
        assertEquals(Arrays.asList(3), ids(filter));
    }

    @Test
    public void reportFormAsksForEachMissingChoice() throws Exception {
        // The app is started and the user logs in, but the map is never opened. Each form is built
        // directly by form(), with no location fix.
        Robolectric.buildActivity(SplashActivity.class).setup();
        loginAs(ANA);
        // Real Culture and Target rows are read on a background thread so form() and the simulated
        // picker results can pass them as extras.
        List<Culture> cultures = Await.background(() -> AppDatabaseKt.getDatabase().cultureDao().getAll());
        List<Target> targets = Await.background(() -> AppDatabaseKt.getDatabase().targetDao().getAll());

        // Type 2 gives "praga" in form(). Because the form has no target yet, sending stops at
        // informe_praga.
        ReportarErvaPragaActivity pest = form(2, culture(cultures, "Milho"), null);
        send(pest, R.string.informe_praga);
        // This simulates the target picker returning target 1 under ADD_TARGET. With a target in
        // place, the next missing choice is the seed type.
        Intent pick = new Intent().putExtra("targets", new ArrayList<>(Arrays.asList(target(targets, 1)))).putExtra("type_target", "praga");
        pest.onActivityResult(ReportarErvaPragaActivity.Companion.getADD_TARGET(), Activity.RESULT_OK, pick);
        send(pest, R.string.informe_tipo_semente);
        pest.onActivityResult(ReportarErvaPragaActivity.Companion.getADD_BT(), Activity.RESULT_OK,
                new Intent().putExtra("biotecnologia", new OptionVO(1, "YieldGard VT PRO")));
        // Every choice is now made, but no location fix was ever given, so sending stops at the
        // location message.
        send(pest, R.string.nao_foi_possivel_obter_localizacao);

        // Type 1 builds a weed form that already has target 4 from the culture chain, so the first
        // missing choice is the product.
        ReportarErvaPragaActivity weed = form(1, culture(cultures, "Soja"), target(targets, 4));
        send(weed, R.string.informe_produto);
    }

    @Test
    public void reportedPestIsSavedAndAppearsOnTheMap() throws Exception {
        // With geocodeQuota(0), tapping the report button only shows the map_limit toast. Setting
        // geocodeQuota(-1) afterwards lets the next click in reportForm open the report screens.
        adamastub.Server server = Stubs.start();
        server.geocodeQuota(0);
        openMap(ANA, -23.31, -51.16);
        // The pin count taken before reporting. send() waits until there is one more distinct spot
        // than this.
        int pins = pinsShown();
        View report = map.getView().findViewById(R.id.btnReport);
        Await.until(() -> map.getView().findViewById(R.id.lnReportar).getVisibility() == View.VISIBLE);
        report.performClick();
        Await.until(() -> main.getString(R.string.map_limit).equals(ShadowToast.getTextOfLatestToast()));
        server.geocodeQuota(-1);

        ReportarErvaPragaActivity form = reportForm(R.string.praga, "Milho");
        // The form's chain runs biotech list, then species grid, then Davis scale. Each screen is
        // pushed by open() and stays on the stack until back().
        pick(open(GenericListActivity.class).findViewById(R.id.recycler), "Leptra");
        pick(open(ListaErvasPragasActivity.class).findViewById(R.id.gridView), "Lagarta-do-cartucho");
        // Row index 4 is the fifth row, which falls in rows 4–6, so the level is moderate. The
        // form shows this as nivel_moderado.
        rowAt(open(DavisScaleActivity.class).findViewById(R.id.recycler), 4).performClick();
        // Unwinding goes Davis scale to grid, then btnNext on the grid, then grid to biotech list,
        // biotech list to culture list, and culture list to the form. This leaves ReportActivity
        // and the form on the stack for send().
        back();
        top().findViewById(R.id.btnNext).performClick();
        back();
        back();
        back();

        assertEquals("Milho", text(form, R.id.tCultura));
        assertEquals("Leptra", text(form, R.id.tBiotecnologia));
        View chosen = ((ViewGroup) form.findViewById(R.id.layoutTargets)).getChildAt(0);
        assertEquals("Lagarta-do-cartucho", text(chosen, R.id.tErva));
        assertEquals(form.getString(R.string.nivel_moderado), text(chosen, R.id.tNivelInfestacao));
        // send() submits the report, waits for a pin at the fix and returns that pin's info
        // window.
        View window = send(form, pins, -23.31, -51.16);
        assertEquals("Milho - " + main.getString(R.string.semente) + " Leptra", text(window, R.id.tSemente));
        assertEquals("\u2022 Lagarta-do-cartucho", text(((ViewGroup) window.findViewById(R.id.layoutTargets)).getChildAt(0), R.id.tTitulo));
    }

    @Test
    public void reportedWeedCarriesItsActiveIngredient() throws Exception {
        // The fix is placed apart from the stored reports, so the new pin lands on a spot of its
        // own.
        openMap(ANA, -17.79, -50.93);
        int pins = pinsShown();
        ReportarErvaPragaActivity form = reportForm(R.string.erva, "Soja");
        pick(open(ListaErvasPragasActivity.class).findViewById(R.id.gridView), "Buva");
        top().findViewById(R.id.btnNext).performClick();
        // For weeds, the grid's btnNext opens the product list instead of a level screen. The
        // three backs then unwind product list, grid and culture list down to the form.
        pick(open(ProductListActivity.class).findViewById(R.id.recycler), "Glifosato");
        back();
        back();
        back();
        assertEquals("Glifosato", text(form, R.id.tProduto));
        View window = send(form, pins, -17.79, -50.93);
        // For a weed report, the info window shows the culture and the product where a pest report
        // shows the seed.
        assertEquals("Soja - Glifosato", text(window, R.id.tSemente));
        assertEquals("\u2022 Buva", text(((ViewGroup) window.findViewById(R.id.layoutTargets)).getChildAt(0), R.id.tTitulo));
    }

    @Test
    public void reportedWheatComplexesTakeTheirLevelFromTheListAndADeletedOneIsLeftOut() throws Exception {
        // Another account, whose cultures include wheat.
        openMap("rodrigo.bertoldi@exemplo.com.br", -28.26, -52.41);
        int pins = pinsShown();
        ReportarErvaPragaActivity form = reportForm(R.string.praga, "Trigo");
        View complexes = open(ListaErvasPragasActivity.class).findViewById(R.id.gridView);
        // Picking a complex opens a level list, and its back() returns to the grid. The grid's
        // view is kept in complexes because the grid stays on the stack between the two picks.
        pick(complexes, "Complexo de Lagartas");
        pick(open(GenericListActivity.class).findViewById(R.id.recycler), "Baixo");
        back();
        pick(complexes, "Complexo de Pulgões");
        pick(open(GenericListActivity.class).findViewById(R.id.recycler), "Alto");
        back();
        // btnNext on the grid, then two backs: grid to culture list, and culture list to the form.
        top().findViewById(R.id.btnNext).performClick();
        back();
        back();
        // a picked complex's row can be deleted on the form; the other one is reported
        ViewGroup rows = form.findViewById(R.id.layoutTargets);
        assertEquals(2, rows.getChildCount());
        // Deleting the first row leaves only the second complex, with the level picked for it.
        rows.getChildAt(0).findViewById(R.id.btnExcluir).performClick();
        assertEquals(1, rows.getChildCount());
        View chosen = rows.getChildAt(0);
        assertEquals("Complexo de Pulgões", text(chosen, R.id.tErva));
        assertEquals("Alto", text(chosen, R.id.tNivelInfestacao));
        View window = send(form, pins, -28.26, -52.41);
        ViewGroup reported = window.findViewById(R.id.layoutTargets);
        assertEquals(1, reported.getChildCount());
        assertEquals("\u2022 Complexo de Pulgões", text(reported.getChildAt(0), R.id.tTitulo));
    }

    @Test
    public void reportButtonWaitsForTheGpsAndAFix() throws Exception {
        // Opens with GPS off, so selecting the tab brings up the gps dialog.
        openMap(ANA, false);
        selectMapTab();
        AlertDialog gps = (AlertDialog) dialog(R.string.gps_dialog_msg);
        // The positive button starts the system location settings, matched here by action rather
        // than by class.
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(Settings.ACTION_LOCATION_SOURCE_SETTINGS).getAction());
        View report = map.getView().findViewById(R.id.lnReportar);
        // The report strip stays hidden as long as there is no fix.
        assertEquals(View.GONE, report.getVisibility());
        // without a fix the camera stays on São Paulo, zoomed out
        assertEquals(-23.533773, gmap().getCameraPosition().target.latitude, 1e-6);
        assertEquals(5f, gmap().getCameraPosition().zoom, 0f);

        // Enabling GPS and giving a fix shows the report strip and moves the camera to the fix.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(-15.60, -56.10);
        Await.until(() -> report.getVisibility() == View.VISIBLE);
        assertEquals(-15.60, gmap().getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void davisScaleRowsGiveTheThreeLevels() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // rows 1–3 low, 4–6 moderate, 7–9 high; the level goes back 0-based
        int[] expected = {0, 0, 0, 1, 1, 1, 2, 2, 2};
        // i takes the values 0, 4 and 8, which are rows 1, 5 and 9, one from each band.
        // expected[i] gives levels 0, 1 and 2 for them.
        for (int i = 0; i < 9; i += 4) {
            // Each pass builds a new screen, since a click finishes it with a result. The screen
            // is given an empty ReportVO under "report".
            Intent intent = new Intent(app, DavisScaleActivity.class).putExtra("report", new ReportVO(new Target(), "", "", ""));
            DavisScaleActivity davis = Robolectric.buildActivity(DavisScaleActivity.class, intent).setup().get();
            rowAt(davis.findViewById(R.id.recycler), i).performClick();
            // The default -9 lies outside the levels 0–2, so a missing LEVEL extra fails the
            // check.
            assertEquals(expected[i], shadowOf(davis).getResultIntent().getIntExtra("LEVEL", -9));
        }
    }

    // ---- helpers

    private void openMap(String email) throws Exception {
        // The default fix sits near the stored reports.
        openMap(email, -23.31, -51.16);
    }

    /** Logs in from the program's start with a location fix at lat/lng and opens the map tab. */
    private void openMap(String email, double lat, double lng) throws Exception {
        // The fix is simulated before the tab is selected, so selectMapTab finds a location
        // already available.
        openMap(email, true);
        fix(lat, lng);
        selectMapTab();
    }

    /** Logs in from the program's start, with the location permission, GPS on or off and no fix yet. */
    private void openMap(String email, boolean gps) throws Exception {
        // Stubs.start, permissions and GPS state are all set before SplashActivity, so the app
        // reads them from its first screen.
        Stubs.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Robolectric.buildActivity(SplashActivity.class).setup();
        loginAs(email);
        // MainActivity is built from the intent the login screen started.
        main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the location manager and its listeners, as a real provider update
        // would.
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /** Finds the map among the tabs by its type, waits for its map and selects its tab. */
    private void selectMapTab() throws Exception {
        ViewPager pager = main.findViewById(R.id.viewPager);
        MainTabAdapter tabs = (MainTabAdapter) pager.getAdapter();
        // The loop does not stop at a match, so if several tabs held a MyMapFragment, the last one
        // would end up in map.
        for (int i = 0; i < tabs.getCount(); i++) {
            if (tabs.getItem(i) instanceof MyMapFragment) {
                map = (MyMapFragment) tabs.getItem(i);
                // The test waits for the fragment's GoogleMap before selecting the tab, because
                // every marker helper goes through gmap().
                Await.until(() -> map.getMap() != null);
                ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(i).select();
            }
        }
        // An already true condition, used here and after returnResult and pickCulture as one pass
        // of Await.until once an action is done.
        Await.until(() -> true);
    }

    private static void loginAs(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.tEmail)).setText(email);
        login.findViewById(R.id.btnLogin).performClick();
        // A finished login screen means the credentials were accepted and the next screen was
        // started.
        Await.until(login::isFinishing);
    }

    /** The report form as the culture chain leaves it (that culture, those targets), without a location. */
    private static ReportarErvaPragaActivity form(int type, Culture culture, Target target) throws Exception {
        // cidadeEstado gives the form a ready city text. REPORT_TYPE 1 is weed and any other value
        // is pest, matching type_target below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportarErvaPragaActivity.class)
                .putExtra("REPORT_TYPE", type).putExtra("cidadeEstado", "Londrina - PR");
        ReportarErvaPragaActivity form = Robolectric.buildActivity(ReportarErvaPragaActivity.class, intent).setup().get();
        Intent chain = new Intent().putExtra("cultura", culture).putExtra("type_target", type == 1 ? "erva" : "praga");
        if (target != null) chain.putExtra("targets", new ArrayList<>(Arrays.asList(target)));
        // The chain's result is delivered under COMPLETE_FLOW, the code under which the form
        // receives the culture and targets chosen before it.
        form.onActivityResult(ReportarErvaPragaActivity.Companion.getCOMPLETE_FLOW(), Activity.RESULT_OK, chain);
        return form;
    }

    private static void send(ReportarErvaPragaActivity form, int message) {
        form.findViewById(R.id.btnEnviarMensagem).performClick();
        // A matching toast with the form still open means the send was refused at that check.
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    private static Culture culture(List<Culture> all, String name) {
        for (Culture c : all) if (name.equals(c.getName())) return c;
        // The error message names the culture that was not found.
        throw new AssertionError(name);
    }

    private static Target target(List<Target> all, int id) {
        for (Target t : all) if (t.getId() == id) return t;
        throw new AssertionError(id);
    }

    /** Ids of the reports a finished filter screen hands back. */
    @SuppressWarnings("unchecked")
    private static List<Integer> ids(FilterActivity filter) {
        List<Integer> ids = new ArrayList<>();
        // The result extra "filtro" holds the list of Resistencia reports the filter let through.
        for (Resistencia r : (List<Resistencia>) shadowOf(filter).getResultIntent().getSerializableExtra("filtro")) ids.add(r.getId());
        return ids;
    }

    // ---- the chain of report screens, each opened for a result by the one below it

    private final List<Activity> screens = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();

    private <T extends Activity> T open(Class<T> cls) throws Exception {
        // The caller must have just triggered this start. Otherwise started() drains and drops any
        // other intents while it looks for cls.
        Intent request = started(cls);
        T screen = Robolectric.buildActivity(cls, request).setup().get();
        screens.add(screen);
        requests.add(request);
        return screen;
    }

    private Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** The top screen, once finished, hands its result to the one that opened it. */
    private void back() throws Exception {
        int k = screens.size() - 1;
        // When k is 0, the bottom screen receives nothing from below, so its result goes to main,
        // which started it.
        returnResult(k == 0 ? main : screens.get(k - 1), requests.remove(k), screens.remove(k));
    }

    /** Report button → kind of target → the form, which opens the culture list at once; picks the culture. */
    private ReportarErvaPragaActivity reportForm(int kind, String culture) throws Exception {
        // The report strip only appears once there is a fix, so clicking before that would miss
        // it.
        Await.until(() -> map.getView().findViewById(R.id.lnReportar).getVisibility() == View.VISIBLE);
        map.getView().findViewById(R.id.btnReport).performClick();
        pick(open(ReportActivity.class).findViewById(R.id.recyclerView), main.getString(kind));
        // The form starts the culture list by itself as soon as it opens, so
        // open(ListCulturesActivity) finds that intent without any click.
        ReportarErvaPragaActivity form = open(ReportarErvaPragaActivity.class);
        pick(open(ListCulturesActivity.class).findViewById(R.id.recyclerView), culture);
        return form;
    }

    /** Sends the report; the map then shows one pin more, at the fix: returns that pin's info window. */
    private View send(ReportarErvaPragaActivity form, int pins, double lat, double lng) throws Exception {
        ((EditText) form.findViewById(R.id.tMensagem)).setText("Visto hoje no talhão 3.");
        // Two backs follow: form to ReportActivity, then ReportActivity to main, which reloads the
        // reports.
        form.findViewById(R.id.btnEnviarMensagem).performClick();
        back();
        back();
        // the map loads its reports twice (reloadData, then loadAllPin), each with a new cluster renderer: a render of
        // the first that lands after the second took over stays, a second marker on each spot; count the spots
        Await.until(() -> gmap().getMarkers().stream().map(Marker::getPosition).distinct().count() == pins + 1);
        dialog(R.string.msg_report_ok);
        // Sending a report leaves no filter applied, so filtrar_on is hidden.
        assertFalse(menuItem(R.id.filtrar_on).isVisible());
        return tapMarker(lat, lng);
    }

    /** The shown dialog with that message. */
    private static Dialog dialog(int message) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(message);
        return Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // AlertDialog keeps its message in the shadow. Any other dialog is matched through
                // its android.R.id.message TextView.
                if (d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return d;
                View v = d.findViewById(android.R.id.message);
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return d;
            }
            return null;
        });
    }

    private static void pick(View list, String text) throws Exception {
        row((RecyclerView) list, text).performClick();
    }

    /** Waits until every report the map received has its pin; their number. */
    private int pinsShown() throws Exception {
        // Returning null keeps the wait going while mItens is unset or the marker count differs.
        // Once the counts are equal, the number of reports is returned.
        return Await.until(() -> map.mItens != null && gmap().getMarkers().size() == map.mItens.size() ? map.mItens.size() : null);
    }

    private GoogleMap gmap() {
        return map.getMap();
    }

    private int image(int id) {
        for (Resistencia r : map.mItens) if (r.getId() == id) return r.getImage();
        // 0 is never a drawable id here, so a missing report fails the icon comparison.
        return 0;
    }

    private Marker marker(double lat, double lng) {
        for (Marker m : gmap().getMarkers())
            if (Math.abs(m.getPosition().latitude - lat) < 1e-3 && Math.abs(m.getPosition().longitude - lng) < 1e-3) return m;
        return null;
    }

    /** Taps the pin and returns its info window (the map view's last child). */
    private View tapMarker(double lat, double lng) throws Exception {
        // the cluster renderer swaps markers asynchronously: a marker of the previous render may still be there
        Marker m = Await.until(() -> {
            // The loop iterates over a copy because clicking a marker can change the map's marker
            // list.
            for (Marker k : new java.util.ArrayList<>(gmap().getMarkers())) {
                if (Math.abs(k.getPosition().latitude - lat) >= 1e-3 || Math.abs(k.getPosition().longitude - lng) >= 1e-3) continue;
                try {
                    k.performClick();
                } catch (NullPointerException previousRender) {
                    continue;
                }
                // Only a marker whose info window actually opened is returned. Otherwise the wait
                // continues.
                if (k.isInfoWindowShown()) return k;
            }
            return null;
        });
        ViewGroup mapView = (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        // The info window is taken as the last child of the map fragment's view.
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }

    private MenuItem menuItem(int id) throws Exception {
        // The toolbar menu may be inflated later than the activity, so the item lookup is retried.
        return Await.until(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    private static void pickCulture(FilterActivity filter, String name) throws Exception {
        // A culture is chosen through the radio button in its row, not by clicking the row itself.
        row((RecyclerView) filter.findViewById(R.id.gridView), name).findViewById(R.id.radioCultura).performClick();
        Await.until(() -> true);
    }

    private static void pickSafra(FilterActivity filter, String name) throws Exception {
        filter.findViewById(R.id.tSafra).performClick();
        Intent request = started(GenericListActivity.class);
        GenericListActivity safras = Robolectric.buildActivity(GenericListActivity.class, request).setup().get();
        row((RecyclerView) safras.findViewById(R.id.recycler), name).performClick();
        returnResult(filter, request, safras);
        assertEquals(name, ((EditText) filter.findViewById(R.id.tSafra)).getText().toString());
    }

    /** The next started activity of that class (others started meanwhile, like the tutorial, are passed over). */
    private static Intent started(Class<? extends Activity> cls) throws Exception {
        return started(cls.getName());
    }

    /** The next started activity of that class name or action. */
    private static Intent started(String name) throws Exception {
        return Await.until(() -> {
            Intent i;
            // Each pass consumes intents from the queue, and ones of other classes are dropped for
            // good. A later call cannot find an intent skipped here.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // A match is either the action, used for system settings, or the component's class
                // name.
                if (name.equals(i.getAction()) || i.getComponent() != null && i.getComponent().getClassName().equals(name)) return parceled(i);
            }
            return null;
        });
    }

    /** The intent as the system hands it over: written to a Parcel and read back. */
    private static Intent parceled(Intent intent) {
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            // Writing the intent to a Parcel and reading it back makes extras go through the same
            // serialization as a real start. Non-parcelable content shows up here instead of
            // passing silently.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Without the test's class loader, the app's Serializable and Parcelable extras could
            // not be read back from the copy.
            copy.setExtrasClassLoader(MapTest.class.getClassLoader());
            return copy;
        } finally {
            // Recycled in finally so the Parcel goes back to the pool even if reading fails.
            parcel.recycle();
        }
    }

    private static <T extends Activity> T start(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnResult(Activity parent, Intent request, Activity child) throws Exception {
        Await.until(child::isFinishing);
        // receiveResult calls the parent's onActivityResult with the request code the parent used
        // when it started the child, and the same result code and data the child set.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), parceled(shadowOf(child).getResultIntent()));
        Await.until(() -> true);
    }

    /** The row of a list that shows the text. */
    private static View row(RecyclerView list, String text) throws Exception {
        return Await.until(() -> {
            layout(list);
            // The adapter may not be set yet, and the item count is read again on each pass.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // findViewHolderForAdapterPosition only returns bound rows. layout() is what binds
                // them all.
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                if (h != null && hasText(h.itemView, text)) return h.itemView;
            }
            return null;
        });
    }

    private static View rowAt(View view, int i) throws Exception {
        RecyclerView list = (RecyclerView) view;
        return Await.until(() -> {
            layout(list);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            return h == null ? null : h.itemView;
        });
    }

    /** Lays the list out tall enough to hold every row. */
    private static void layout(RecyclerView list) {
        // Rows that would lie below 20000 px are never bound, so such a row could not be found by
        // row() or rowAt().
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static boolean hasText(View v, String text) {
        // The text must equal the view's whole text. The search goes depth-first through nested
        // groups and stops at the first match.
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Same lookup as text(View, int), made through the activity's window.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
