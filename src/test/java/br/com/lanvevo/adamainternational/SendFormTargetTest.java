/*
 * Tests the form for an unidentified target, reached from a culture's target grid, with real
 * permission and camera flows in Robolectric. openForm runs the splash screen and the grid to
 * reach the form. tapCamera answers the permission request the form starts, and dialog buttons
 * pick the camera or the gallery. One test sends a gallery photo and reads back what the stub
 * server stored. The other covers the order of the form's checks, a server refusal and a refused
 * permission. photo writes a 1600 by 1200 PNG used as the picked or captured image.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import adamastub.Server;

import br.com.lanvevo.adamainternational.features.SplashActivity;
import br.com.lanvevo.adamainternational.features.dashboard.view.TargetListCultureActivity;
import br.com.lanvevo.adamainternational.features.sendFormTarget.view.SendFormTargetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** A11 "I didn't identify the target": a photo and a message sent from the grid of a culture's targets. */
@RunWith(RobolectricTestRunner.class)
public class SendFormTargetTest {

    /**
     * The Robolectric application of the current test, used for permissions, strings and the cache
     * folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the roots it resolved in a static cache; each test has its own temporary folders. */
    @org.junit.Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map, reached by reflection; once cleared, the next URI lookup
        // resolves roots for this test's folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void requestWithAPickedPhotoIsStoredByTheServer() throws Exception {
        // The stub server both answers the form's request and records it for the checks at the
        // end.
        Server server = Stubs.start();
        SendFormTargetActivity form = openForm();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        tapCamera(form, true);
        // The negative button of the source dialog chooses the gallery, which the form opens as an
        // ACTION_PICK for result.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ImageView shown = form.findViewById(R.id.imgCamera);
        // The placeholder is kept so the wait below can notice when the picked image replaces it.
        Drawable placeholder = shown.getDrawable();
        // The picked photo is returned as a file URI to a PNG generated in the cache folder.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(app.getCacheDir(), "lagarta.png")))));
        Await.until(() -> shown.getDrawable() != placeholder);

        type(form, R.id.tMessage, "Lagarta desconhecida na soja");
        type(form, R.id.tName, "Joana Prado");
        type(form, R.id.tEmail, "joana@exemplo.com.br");
        type(form, R.id.tPhone, "11987654321");
        // The phone field formats input as typed: "11987654321" becomes "(11) 98765-4321".
        assertEquals("(11) 98765-4321", ((EditText) form.findViewById(R.id.tPhone)).getText().toString());
        form.findViewById(R.id.btnSend).performClick();
        // Waits for a dialog whose message is the success text, returning it once found.
        AlertDialog done = Await.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && app.getString(R.string.alvo_enviado_sucesso).equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
        });
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        // The last request the server recorded is this test's send; its fields are read as a map.
        List<Object> sent = server.solicitacoes();
        @SuppressWarnings("unchecked")
        Map<String, Object> last = (Map<String, Object>) sent.get(sent.size() - 1);
        assertEquals("Lagarta desconhecida na soja", last.get("mensagem"));
        assertEquals("(11) 98765-4321", last.get("telefone"));
        // The image name follows IMG_, eight digits, an underscore, six digits, then "_.jpg".
        assertTrue(String.valueOf(last.get("nomeImagem")).matches("IMG_\\d{8}_\\d{6}_\\.jpg"));
        // The image travels as Base64 text and must decode to at least one byte.
        assertTrue(Base64.getDecoder().decode(String.valueOf(last.get("imagem"))).length > 0);
    }

    @Test
    public void cameraPhotoChecksInOrderServerRefusalAndRefusedPermission() throws Exception {
        Stubs.start();
        SendFormTargetActivity form = openForm();

        // the checks, first failing wins
        send(form);
        // With nothing filled in, the missing photo is reported first.
        assertEquals(app.getString(R.string.necessario_foto), ShadowToast.getTextOfLatestToast());

        // a photo from the camera, written to the file the app handed out
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        tapCamera(form, true);
        // The positive button of the source dialog chooses the camera, which gets an output URI
        // from the app's FileProvider.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        assertEquals(form.getFile().getName(), output.getLastPathSegment());
        // The test writes the photo into the form's file itself, playing the camera app, before
        // delivering the result.
        photo(form.getFile());
        // The camera result carries no data, because the image is already in the EXTRA_OUTPUT
        // file.
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Reading only the bounds shows the form rewrote the file at 800 by 600, half of the 1600
        // by 1200 that was written.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(form.getFile().getPath(), bounds);
        assertEquals(800, bounds.outWidth);
        assertEquals(600, bounds.outHeight);

        send(form);
        assertEquals(app.getString(R.string.informe_mensagem), ShadowToast.getTextOfLatestToast());
        // A message of three spaces gets past the message check, since the next toast asks for the
        // name.
        type(form, R.id.tMessage, "   ");
        send(form);
        assertEquals(app.getString(R.string.informe_nome), ShadowToast.getTextOfLatestToast());
        type(form, R.id.tName, "Joana Prado");
        send(form);
        assertEquals(app.getString(R.string.informe_email), ShadowToast.getTextOfLatestToast());

        // a blank message passes the screen's check but the server refuses it
        type(form, R.id.tEmail, "joana@exemplo.com.br");
        // Every screen check passes, so the request goes to the stub server, which refuses the
        // blank message with the error toast. The form stays open.
        form.findViewById(R.id.btnSend).performClick();
        Await.until(() -> app.getString(R.string.alvo_enviado_erro).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        // permission refused: the alert offers the app's settings
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // With both permissions denied, the form shows an alert instead of the source dialog.
        tapCamera(form, false);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_necessary), String.valueOf(shadowOf(refused).getMessage()));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system details page for this package, started for result.
        Intent settings = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    private SendFormTargetActivity openForm() throws Exception {
        // storage as on a device: mounted, the public folders inside it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public directory is set to the external storage root so the form's photo file is
        // created under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The splash intent is consumed and discarded so that the next nextStartedActivity returns
        // the intent started by the grid.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Await.nextStartedActivity();
        // Extras for a pest grid of soybean, enough for the grid to show its not-found button.
        Intent grid = new Intent(app, TargetListCultureActivity.class).putExtra("item", "").putExtra("type", "Praga")
                .putExtra("cultureName", app.getString(R.string.soja)).putExtra("title", "Praga Soja");
        Activity list = Robolectric.buildActivity(TargetListCultureActivity.class, grid).setup().get();
        list.findViewById(R.id.btnNotFound).performClick();
        Intent next = Await.nextStartedActivity();
        assertEquals(SendFormTargetActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SendFormTargetActivity.class, next).setup().get();
    }

    /** The screen asks the system for its permissions on every tap; the system answers as the user chose. */
    private static void tapCamera(Activity form, boolean allow) {
        form.findViewById(R.id.imgCamera).performClick();
        idle();
        // The permission request arrives as a started-for-result intent with the
        // REQUEST_PERMISSIONS action, carrying the names asked for.
        Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Each requested name gets the same answer, all granted or all denied, sent back in the
        // form the platform uses.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(form).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Running the looper delivers the permission callback, so the dialog or alert exists when
        // the caller looks for it.
        idle();
    }

    /**
     * Clicks send and runs queued main-thread work, so any check's toast is already shown.
     */
    private static void send(Activity form) {
        form.findViewById(R.id.btnSend).performClick();
        idle();
    }

    /**
     * Fills a 1600 by 1200 RGB gradient: red is x/8 (0 to 199), green is y/8 (0 to 149), blue is
     * fixed at 40. It writes PNG bytes whatever the file's extension.
     */
    private static File photo(File f) throws Exception {
        BufferedImage img = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 1200; y++) for (int x = 0; x < 1600; x++) img.setRGB(x, y, (x / 8) << 16 | (y / 8) << 8 | 40);
        ImageIO.write(img, "png", f);
        return f;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A dialog button's handler runs from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, but not work on background threads, which is why
     * some steps use Await.until instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
