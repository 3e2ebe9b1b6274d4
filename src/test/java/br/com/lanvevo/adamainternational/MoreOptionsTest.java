/*
 * Checks the More options of the main screen with Robolectric: the institutional social links, the
 * tutorials with their step-by-step pager and videos, the terms page, and a few small screens
 * including the search target. Most tests start from a MainActivity, pick a tab with tab, and pick
 * a row with clickRow. Each next screen is built from the intent returned by
 * Await.nextStartedActivity, so the order in which intents are consumed matters.
 * assertLinksOpenTheBrowser runs the same link checks on both the institutional tab and the
 * InstitutionalActivity content.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.common.view.adapters.MainTabAdapter;
import br.com.lanvevo.adamainternational.features.SplashActivity;
import br.com.lanvevo.adamainternational.features.editUser.EditUserActivity;
import br.com.lanvevo.adamainternational.features.login.view.LoginActivity;
import br.com.lanvevo.adamainternational.features.map.view.ReportarDoencaActivity;
import br.com.lanvevo.adamainternational.features.more.optionInstitutional.InstitutionalActivity;
import br.com.lanvevo.adamainternational.features.more.optionTerms.TermsActivity;
import br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep.TutoStepByStepActivity;
import br.com.lanvevo.adamainternational.features.more.optionTutorials.video.VideoActivity;
import br.com.lanvevo.adamainternational.features.more.optionTutorials.view.TutorialsActivity;
import br.com.lanvevo.adamainternational.features.search.view.SearchResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A18 institutional links, A21 tutorials, A22 terms (main tabs and More items after the guest entry), A27 small screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsTest {
    /**
     * Positions in the main TabLayout, which are also the ViewPager positions passed to tab.
     */
    private static final int INSTITUTIONAL_TAB = 4, MORE_TAB = 6;
    /**
     * LINKS and URLS are parallel arrays: the view at index i must open the string at the same
     * index, so both need the same length and order.
     */
    private static final int[] LINKS = {R.id.facebookLink, R.id.linkedinLink, R.id.youtubeLink, R.id.adamaLink, R.id.twitterLink, R.id.instaLink};
    private static final int[] URLS = {R.string.facebookLink, R.string.linkedinLink, R.string.youtubeLink, R.string.adamaLink,
            R.string.twitterLink, R.string.instaLink};

    @Test
    public void institutionalLinksOpenTheBrowserFromTheTabAndFromTheMoreItem() throws Exception {
        // The same main screen serves both paths: first the institutional tab, then the More tab's
        // row that opens a separate screen.
        MainActivity main = WeatherTest.guestMain();
        assertLinksOpenTheBrowser(tab(main, INSTITUTIONAL_TAB));

        clickRow(tab(main, MORE_TAB), main.getString(R.string.adama));
        Intent next = Await.nextStartedActivity();
        assertEquals(InstitutionalActivity.class.getName(), next.getComponent().getClassName());
        // The institutional screen is built from the captured intent, and its whole content view
        // is passed to the same link check as the tab.
        assertLinksOpenTheBrowser(Robolectric.buildActivity(InstitutionalActivity.class, next).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void stepByStepOpensOnceOnFirstStartAndTutorialsPlayTheirVideos() throws Exception {
        // Runs the real start path from the splash screen to login, then guest entry through
        // btnEnterLogoff, then main, so main sees its first start.
        Stubs.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Await.nextStartedActivity()).setup().get();
        login.findViewById(R.id.btnEnterLogoff).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Await.nextStartedActivity()).setup().get();
        // On that first start, main itself launches the step-by-step screen, which is the next
        // intent after main's own.
        Intent next = Await.nextStartedActivity();
        assertEquals(TutoStepByStepActivity.class.getName(), next.getComponent().getClassName());

        TutoStepByStepActivity steps = Robolectric.buildActivity(TutoStepByStepActivity.class, next).setup().get();
        ViewPager pager = steps.findViewById(R.id.viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        // The pager adds its page views only after layout, so the test waits for the first child
        // before reading its drawable.
        ImageView page = (ImageView) Await.until(() -> pager.getChildAt(0));
        assertEquals(R.drawable.tutorial1, shadowOf(page.getDrawable()).getCreatedFromResId());
        TextView btnNext = steps.findViewById(R.id.btnNext);
        // Six clicks from page 0 land on the last of the seven pages, index 6.
        for (int i = 1; i < 7; i++) btnNext.performClick();
        // Lets the pager's smooth scroll run its queued frames before the final position is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.computeScroll(); // the frame that ends the page animation
        assertEquals(6, pager.getCurrentItem());
        // The indicator keeps its position in a private field, read by reflection to check it
        // follows the pager.
        assertEquals(6, (int) ReflectionHelpers.getField(steps.findViewById(R.id.circleIndicator), "mCurrentPage"));
        // On the last page the next button shows the confirmation text instead of its usual label.
        assertEquals(steps.getString(R.string.ok_exclamacao), btnNext.getText().toString());
        // Back one page to 5, forward to 6, and one more next on the last page finishes the
        // screen.
        steps.findViewById(R.id.btnPrevious).performClick();
        assertEquals(5, pager.getCurrentItem());
        btnNext.performClick();
        btnNext.performClick();
        assertTrue(steps.isFinishing());

        // the next start does not open it again
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains every intent started so far and checks that none targets the step-by-step screen,
        // so the second start must not queue it.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertTrue(!TutoStepByStepActivity.class.getName().equals(started.getComponent().getClassName()));

        // Uses the first main instance, whose More tab is still set up, to reach the tutorials
        // list.
        clickRow(tab(main, MORE_TAB), main.getString(R.string.tutoriais));
        next = Await.nextStartedActivity();
        TutorialsActivity tutorials = Robolectric.buildActivity(TutorialsActivity.class, next).setup().get();
        RecyclerView list = tutorials.findViewById(R.id.recyclerView);
        // The list gets its adapter asynchronously, so the count is read only once an adapter is
        // present.
        Await.until(() -> list.getAdapter());
        assertEquals(5, list.getAdapter().getItemCount());
        // The step-by-step row opens the same pager screen that the first start opened.
        clickRow(list, main.getString(R.string.passo_a_passo));
        assertEquals(TutoStepByStepActivity.class.getName(), Await.nextStartedActivity().getComponent().getClassName());
        clickRow(list, main.getString(R.string.identificacao_dos_alvos));
        next = Await.nextStartedActivity();
        // The video URL travels in an intent extra whose key comes from VideoActivity's companion,
        // and the same URI must reach the VideoView.
        assertEquals("https://media.example/tutorial_02_compressed.mp4", next.getStringExtra(VideoActivity.Companion.getURL()));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        assertEquals("https://media.example/tutorial_02_compressed.mp4",
                shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals("Identificação de Alvos", video.getSupportActionBar().getTitle());

        // without a URL there is nothing to play
        VideoActivity none = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Built with no intent extras, the video screen shows the not-played toast and closes
        // itself.
        assertEquals(none.getString(R.string.video_nao_reproduzido), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /**
     * The terms screen loads bundled HTML through loadDataWithBaseURL, so the shadow's last call
     * gives both the mime type and the text.
     */
    @Test
    public void termsShowTheBundledTextFromTheMoreItem() throws Exception {
        MainActivity main = WeatherTest.guestMain();
        clickRow(tab(main, MORE_TAB), main.getString(R.string.termos_compromisso));
        Intent next = Await.nextStartedActivity();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        WebView web = terms.findViewById(R.id.webView);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Termos de uso</h1>"));
        assertEquals(main.getString(R.string.termos_compromisso), terms.getSupportActionBar().getTitle());
    }

    /**
     * The edit-user and report screens are only checked for their title and root layout, while the
     * search check goes through the manifest.
     */
    @Test
    public void smallScreensOpenWithTheirLayoutsAndTheSearchIntentReachesTheResultsScreen() throws Exception {
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        assertEquals(edit.getString(R.string.meus_dados), edit.getSupportActionBar().getTitle());
        ReportarDoencaActivity report = Robolectric.buildActivity(ReportarDoencaActivity.class).setup().get();
        assertTrue(((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.LinearLayout);

        // Limiting the search intent to the app's own package makes resolveActivity pick the app's
        // searchable activity.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SearchManager.QUERY, "lagarta");
        // GET_META_DATA is needed for activityInfo.metaData to hold the searchable XML reference
        // checked below.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(search, PackageManager.GET_META_DATA);
        assertEquals(SearchResultsActivity.class.getName(), target.activityInfo.name);
        assertEquals(R.xml.searchable, target.activityInfo.metaData.getInt("android.app.searchable"));
        Activity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        assertTrue(((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.FrameLayout);
        // A search intent with a query keeps the results screen open.
        assertTrue(!results.isFinishing());
    }

    /**
     * For each of the six links it checks visibility and horizontal fit, clicks it, and expects an
     * ACTION_VIEW intent whose data is the matching URL string.
     */
    private static void assertLinksOpenTheBrowser(View root) throws Exception {
        for (int i = 0; i < LINKS.length; i++) {
            View link = root.findViewById(LINKS[i]);
            assertEquals(View.VISIBLE, link.getVisibility());
            assertTrue(link.getLeft() >= 0 && link.getRight() <= ((View) link.getParent()).getWidth()); // all six fit the screen
            link.performClick();
            Intent browser = Await.nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(root.getContext().getString(URLS[i]), browser.getDataString());
        }
    }

    /**
     * Selects the tab, runs the main looper so the pager switch and fragment setup happen, and
     * returns the view of the fragment the adapter gives for that position.
     */
    private static View tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        return ((MainTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Accepts either a RecyclerView or a root that contains one with id recyclerView. It lays the
     * list out at 1080 by 1920, because an unlaid list has no child rows. Only rows that fit in
     * that height are attached, so a label below it fails with "no row".
     */
    private static void clickRow(View root, String label) {
        RecyclerView list = root instanceof RecyclerView ? (RecyclerView) root : (RecyclerView) root.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.tOption)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("no row " + label);
    }
}
