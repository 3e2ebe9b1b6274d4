package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.Stubs;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.lanvevo.cript.CryptUtil;
import br.lanvevo.exception.DomainException;
import br.lanvevo.livecom.domain.exceptions.ForaHorarioException;
import br.lanvevo.livecom.domain.exceptions.LogoutException;
import br.lanvevo.livecom.domain.service.JSONResponse;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.token.TokenHelper;
import br.lanvevo.token.TokenSecret;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The rules the Livecom jobs rest on: reply parsing and error codes, the wsotp, encrypted replies. */
@RunWith(RobolectricTestRunner.class)
public class LivecomRulesTest {

    @Test
    public void repliesParseAndErrorCodesBecomeExceptions() throws Exception {
        JSONResponse ok = JSONResponse.create("{\"status\":\"OK\",\"posts\":[{\"id\":3,\"titulo\":\"T\",\"like\":\"1\"}],\"badges\":{\"total\":2,\"mensagens\":1}}");
        assertEquals("T", ok.posts.get(0).titulo);
        assertEquals(2, ok.badges.total);
        assertEquals("nada", JSONResponse.create("{\"status\":\"NOK\",\"mensagem\":\"nada\"}", false).mensagem);
        String unexpected = RuntimeEnvironment.getApplication().getString(R.string.erro_no_servidor_retorno_inesperado);
        String[][] cases = {
                {"{\"status\":\"NOK\",\"mensagem\":\"Sessão expirada\",\"errorCode\":\"logout\"}", LogoutException.class.getName(), "Sessão expirada"},
                {"{\"status\":\"ERRO\",\"mensagem\":\"Fora do horário\",\"errorCode\":\"foraHorario\"}", ForaHorarioException.class.getName(), "Fora do horário"},
                {"{\"status\":\"ERROR\",\"message\":\"Sem permissão\"}", DomainException.class.getName(), "Sem permissão"},
                {"{\"status\":\"NOK\"}", DomainException.class.getName(), unexpected},
                {"<html>502</html>", DomainException.class.getName(), unexpected}};
        for (String[] c : cases) {
            try {
                JSONResponse.create(c[0]);
                fail(c[0]);
            } catch (DomainException e) {
                assertEquals(c[0], c[1], e.getClass().getName());
                assertEquals(c[2], e.getMessage());
            }
        }
    }

    @Test
    public void wsotpIsTheTotpOfTheSessionToken() throws Exception {
        // RFC 6238, SHA-1, T = 59 s: 94287082, of which 6 digits
        assertEquals("287082", TokenHelper.generateTimeToken("3132333435363738393031323334353637383930", 59_000L, 30));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", TokenSecret.create("abc"));

        Stubs.start().livecom().reset();
        JSONObject u = login(Mural.ANA);
        String token = u.getString("wstoken"), otp = TokenHelper.generateTimeToken(TokenSecret.create(token), System.currentTimeMillis(), 30);
        String form = "user_id=1&wstoken=" + token + "&count=1&wsotp=";
        assertEquals("OK", new JSONObject(post("/ws/notifications.htm", form + otp).body).getString("status"));
        String wrong = String.format("%06d", (Integer.parseInt(otp) + 1) % 1_000_000);
        JSONObject refused = new JSONObject(post("/ws/notifications.htm", form + wrong).body);
        assertEquals("logout", refused.getString("errorCode"));
        assertEquals("logout", new JSONObject(post("/ws/notifications.htm", "user_id=1&wstoken=outra&count=1").body).getString("errorCode"));
    }

    @Test
    public void encryptedRepliesAreReadWithTheSessionToken() throws Exception {
        Stubs.start().livecom().reset();
        JSONObject u = login(Mural.CARLOS);
        String token = u.getString("wstoken"), otp = TokenHelper.generateTimeToken(TokenSecret.create(token), System.currentTimeMillis(), 30);
        Reply r = post("/ws/mural.htm", "user_id=2&page=0&maxRows=10&wstoken=" + token + "&wsotp=" + otp);
        assertEquals("1", r.crypt);
        assertNull(CryptUtil.decryptAES("outro-token", r.body));
        assertEquals("OK", new JSONObject(CryptUtil.decryptAES(token, r.body)).getString("status"));

        // through the app: Carlos's feed is read from encrypted replies, with the post only his group sees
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

    private static JSONObject login(String email) throws Exception {
        return new JSONObject(post("/ws/login.htm", "user=" + email + "&password=%253Clivecom-password%253E").body).getJSONObject("user");
    }

    private static final class Reply {
        String body, crypt;
    }

    private static Reply post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("livecom.urlServer") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        Reply r = new Reply();
        r.crypt = c.getHeaderField("WS_CRYPT_ON");
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) { r.body = in.useDelimiter("\\A").next(); }
        return r;
    }
}
