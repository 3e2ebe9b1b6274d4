/*
 * Walks the app's screens in a Robolectric run and writes what each one shows to target/screens.
 * It starts the stub server, opens the manifest's launcher intent, and then keeps opening
 * whichever activity the current one started, for at most six screens. On the login screen it
 * types an e-mail and presses login. open saves a PNG drawn from the decor view plus an indented
 * text tree of its visible views.
 */
package br.com.lanvevo.adamainternational;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start command: starts the server replacement, launches the manifest's launcher activity, follows
 * the screens the app opens (typing the e-mail of -Dstart.email on the login screen), and writes a PNG and a
 * text dump of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    /**
     * Output folder, relative to the working directory of the test run.
     */
    private final File dir = new File("target/screens");
    /**
     * Running screen number used as the file name prefix, shared across calls to open.
     */
    private int count;

    @Test
    public void start() throws Exception {
        Stubs.start();
        dir.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        // The e-mail comes from the start.email system property, with a built-in fallback.
        String email = System.getProperty("start.email", "ana.souza@exemplo.com.br");
        // The loop stops after six screens, or earlier when a screen starts nothing further.
        for (int i = 0; intent != null && i < 6; i++) {
            Activity activity = open(intent);
            if (activity.getClass().getSimpleName().equals("LoginActivity")) {
                ((EditText) activity.findViewById(R.id.tEmail)).setText(email);
                activity.findViewById(R.id.btnLogin).performClick();
            }
            intent = next();
        }
    }

    private Activity open(Intent intent) throws Exception {
        // The activity class is loaded by name from the intent's component, so any activity the
        // app starts can be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Sleeps 200 ms inside Await.until to give background work a chance to finish before the
        // screen is drawn.
        Await.until(() -> { Thread.sleep(200); return true; });
        View root = activity.getWindow().getDecorView();
        // If the decor view has no size yet, the bitmap falls back to 320 by 470 so that
        // createBitmap gets positive dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 320), Math.max(root.getHeight(), 470),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names such as "03-LoginActivity" keep the files in visiting order.
        String name = String.format("%02d-%s", ++count, type.getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            dump(root, "", out);
        }
        System.out.println("screen " + name);
        return activity;
    }

    /**
     * An AssertionError from Await.nextStartedActivity is taken to mean no further screen was
     * started, which ends the loop in start.
     */
    private Intent next() throws Exception {
        try {
            return Await.nextStartedActivity();
        } catch (AssertionError none) {
            return null;
        }
    }

    /**
     * Skips any view that is not VISIBLE together with its whole subtree. Otherwise it prints the
     * class name, a resource id name when the id is positive, and the quoted text for TextViews,
     * indenting two spaces per level.
     */
    private void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /**
     * Ids created at runtime have no resource entry, so the lookup throws and the view is printed
     * without a name.
     */
    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return "";
        }
    }
}
