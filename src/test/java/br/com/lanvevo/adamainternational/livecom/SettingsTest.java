/*
 * Checks the app's own notification screen against the server setting, from its first load through
 * a change and a reload to an offline open. Also checks that the what's-new dialog opens from the
 * mural menu, and that a later unasked call does not show it again for the same version.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.R;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.com.lanvevo.adamainternational.features.more.optionNotification.NotificationActivity;
import br.lanvevo.livecom.fragment.dialog.WhatsNewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A24/L32 the app's notification setting on the Livecom server, L29 what's new. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void notificationSwitchShowsAndChangesTheServerSetting() throws Exception {
        // Called only for its effects. The mural's return value is not used, and the notification
        // screen is built afterwards.
        Mural.mural(Mural.contentTab(Mural.ANA));
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        CompoundButton on = n.findViewById(R.id.switchNotificacoes);
        // The switch starts unchecked and turns on once the server's setting is loaded.
        Await.until(on::isChecked);

        on.performClick();
        Await.until(() -> !Mural.get("/rest/usuario/configuracoes/1").getBoolean("muralNotifications"));
        // A new screen reads the setting again from the server.
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        CompoundButton off = again.findViewById(R.id.switchNotificacoes);
        // The pause lets the new screen finish loading. Otherwise the wait below could pass on the
        // switch's initial unchecked state.
        Thread.sleep(500);
        Await.until(() -> !off.isChecked());

        // offline the screen says so and asks nothing
        Mural.offline();
        // Building a third screen offline shows the network error toast.
        Robolectric.buildActivity(NotificationActivity.class).setup();
        assertEquals(n.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsNewFromTheMuralMenuOncePerVersion() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        Mural.mural(a);
        // The menu item's id comes from the library's R, not the app's.
        Mural.menu(a).performIdentifierAction(br.lanvevo.livecom.lib.R.id.action_whats_new, 0);
        Dialog d = Await.until(ShadowDialog::getLatestDialog);
        assertTrue(Mural.shows(d.getWindow().getDecorView(), "Novidades"));
        assertTrue(Mural.shows(d.getWindow().getDecorView(), "Versão 2.1.10"));

        // unasked, it is not shown again for the same version
        d.dismiss();
        // Called again for the same version without being asked. The latest dialog stays the one
        // just dismissed, so no new dialog was shown.
        WhatsNewDialog.show(a);
        Await.until(() -> true);
        assertSame(d, ShadowDialog.getLatestDialog());
    }
}
