package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.Stubs;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules the Livecom jobs rest on: encrypted replies, and a session the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class LivecomRulesTest {

    @Test
    public void carlosFeedIsReadFromEncryptedReplies() throws Exception {
        // Carlos's account has criptografia on: his feed, with the post only his group sees, is read through the app
        Stubs.start().livecom().reset();
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.CARLOS));
        assertNotNull(Mural.row(m, "Reunião dos produtores do Cerrado"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsTheMural() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        Stubs.start().livecom().reset();
        SwipeRefreshLayout swipe = m.getView().findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        AlertDialog alert = Mural.dialog(null);
        assertEquals("Sessão expirada. Faça o login novamente.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(a::isFinishing);
    }
}
