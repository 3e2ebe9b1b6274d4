/*
 * Tests the post attachments of the mural screen through the shared Mural helpers, which build the
 * mural for a test user and return the row of a post by its title. The gallery test taps a post's
 * second image, lays out the gallery pager itself until the current page has its picture, then
 * sends a double tap and waits for the image matrix's x scale to grow past 1.5 times. The
 * attachment test taps the single file of four posts in turn and checks how each type opens: a PDF
 * in its own viewer, a video in the player, an office document in a web view and any other file
 * through a download dialog. Every file address is built from the livecom.urlServer property, so
 * the expected URLs follow whatever server the build points to.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.lanvevo.adamainternational.Await;
import br.lanvevo.livecom.activity.GaleriaImagensActivity;
import br.lanvevo.livecom.activity.PdfActivity;
import br.lanvevo.livecom.activity.VideoViewActivity;
import br.lanvevo.livecom.activity.WebViewActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L23 the image gallery with zoom, L24 the attachments of a post: PDF, video, office document, download. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    @Test
    public void galleryOpensOnTheTappedImageAndZoomsOnDoubleTap() throws Exception {
        // The mural of the content tab for the user constant Mural.ANA; the same setup runs in
        // both tests.
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        View row = Mural.row(m, "Alerta: ferrugem asiática no Paraná");
        // The row states how many images the post holds, three here.
        assertEquals("3 imagens", Mural.text(row, R.id.tMaisImagens));
        // Tapping the second thumbnail opens the gallery on that image, position 1.
        row.findViewById(R.id.imgImagemPost2).performClick();

        GaleriaImagensActivity g = Mural.next(GaleriaImagensActivity.class);
        ViewPager pager = g.findViewById(R.id.viewer);
        // The adapter is set once the images load, so the wait covers both its arrival and its
        // three pages.
        Await.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(1, pager.getCurrentItem());
        // Waits until a page of the current item is laid out and has a drawable, and returns its
        // ImageView.
        ImageView image = Await.until(() -> {
            // laid out again each time: the pager adds its pages as they load
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView v = pager.getChildAt(i).findViewById(R.id.imgPicasso);
                // Pages sit side by side at the pager's width, so the current page's left edge is
                // 1080 times its index: for item 1 that is 1080.
                if (v.getDrawable() != null && pager.getChildAt(i).getLeft() == 1080 * pager.getCurrentItem()) return v;
            }
            return null;
        });
        float before = scale(image);
        // Both taps share one base time so their down and up times stay consistent with each
        // other.
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point, 100 ms apart, each with its up 20 ms after its down, make a
        // double tap.
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 500, 900, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 20, MotionEvent.ACTION_UP, 500, 900, 0));
        }
        // The zoom animates, so the test waits until the x scale exceeds one and a half times its
        // value before the taps.
        Await.until(() -> scale(image) > before * 1.5f);
    }

    /**
     * Returns the x scale entry of the view's 3x3 image matrix.
     */
    private static float scale(ImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void attachmentsOpenByType() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        // The base folder that every attachment address in this test starts with.
        String base = System.getProperty("livecom.urlServer") + "/livecom/arquivos/";

        tapFile(m, "Boletim técnico: milho safrinha");
        PdfActivity pdf = Mural.next(PdfActivity.class);
        // The PDF viewer loads a URL ending in the file's full address URL-encoded, so only that
        // suffix is compared.
        assertTrue(shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl().endsWith(java.net.URLEncoder.encode(base + "boletim.pdf", "UTF-8")));

        tapFile(m, "Vídeo: manejo de lagartas na soja");
        VideoViewActivity video = Mural.next(VideoViewActivity.class);
        // The video player gets the plain file address, not encoded.
        assertEquals(base + "manejo.mp4", shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());

        tapFile(m, "Planilha de monitoramento de pragas");
        WebViewActivity doc = Mural.next(WebViewActivity.class);
        // An office document opens in an embedded document viewer, with the file address encoded
        // by Uri.encode as its url parameter.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + android.net.Uri.encode(base + "monitoramento.xlsx"),
                shadowOf((WebView) doc.findViewById(R.id.webView)).getLastLoadedUrl());

        // any other file is downloaded once the user says so
        tapFile(m, "Dados da safra 2023/24");
        // A file of any other type only asks whether to download it.
        AlertDialog ask = Mural.dialog(null);
        assertEquals("Deseja baixar o arquivo?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming queues exactly one request with the download manager, which may happen after
        // the click returns.
        Await.until(() -> shadowOf(dm).getRequestCount() == 1);
        // The queued request points at the file's plain address.
        assertEquals(base + "safra.zip", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    /** Taps the (only) file listed on the post's row. */
    private static void tapFile(MuralFragment m, String titulo) {
        // Finds the post's row by title and its list of files.
        ListView files = Mural.row(m, titulo).findViewById(R.id.listViewArquivos);
        // Each post used here carries a single file, which this assertion enforces.
        assertEquals(1, files.getAdapter().getCount());
        // The click passes the view the adapter builds for position 0, as a real tap on the list
        // would.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
    }
}
