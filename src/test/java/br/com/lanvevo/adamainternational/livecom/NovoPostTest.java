/*
 * Robolectric tests of the post editor opened from the mural: new posts with a link preview, a
 * photo and a group, camera shots rotated in the crop screen, editing online and offline, a post
 * deleted elsewhere, the group, tag and category pickers, scheduled dates, the offline send queue
 * and the order of the send checks. Child screens such as pickers, camera and crop are built by
 * hand from the intent the editor started, and their result is handed back with receiveResult.
 * Queued sends run only when runJobs calls the JobIntentService work, which is why the
 * before-method resets that class's static cache. The row helpers lay lists out on a 1080 by 1920
 * surface so that RecyclerView attaches children to search.
 */
package br.com.lanvevo.adamainternational.livecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvevo.adamainternational.Await;
import br.com.lanvevo.adamainternational.common.view.activitys.MainActivity;
import br.lanvevo.activity.CameraActivity;
import br.lanvevo.livecom.activity.CategoriasActivity;
import br.lanvevo.livecom.activity.CropActivity;
import br.lanvevo.livecom.activity.GruposNovoPostActivity;
import br.lanvevo.livecom.activity.NovoPostActivity;
import br.lanvevo.livecom.activity.PostsActivity;
import br.lanvevo.livecom.activity.TagsActivity;
import br.lanvevo.livecom.domain.FotosVO;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.fragment.MuralFragment;
import br.lanvevo.livecom.fragment.NovoPostFragment;
import br.lanvevo.livecom.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** L16-L22: writing, editing and scheduling posts from the mural, their groups, tags and category, and the send queue. */
@RunWith(RobolectricTestRunner.class)
public class NovoPostTest {
    /** JobIntentService keeps the JobScheduler of the first test's application in a static map: each test uses its own. */
    @Before
    public void freshJobScheduler() throws Exception {
        // The map is a private static of JobIntentService. Clearing it makes the next enqueue
        // build an enqueuer for the current application; otherwise jobs land in an earlier test's
        // JobScheduler and runJobs finds none.
        Field f = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /**
     * A new post is saved and shown locally first, then sent by a job, and is then reloaded from
     * the server.
     */
    @Test
    public void newPostWithLinkPhotoAndGroupIsSentAndShowsInTheFeed() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        NovoPostActivity n = openNewPost(m);
        NovoPostFragment f = form(n);
        type(f, R.id.tTituloPost, "Lagartas na soja em Ibiporã");
        type(f, R.id.editMensagemPost, "Boas práticas: https://www.adama.com/brasil/pt/noticias/ferrugem-asiatica ");
        // The link preview's title appears asynchronously after the message is typed, so the test
        // waits for it.
        Await.until(() -> "Ferrugem asiática: como proteger a soja".equals(text(f, R.id.tDestaqueTitulo)));

        // a photo from the gallery, through the attach sheet
        f.getView().findViewById(R.id.anexar).performClick();
        // The attach sheet is a DialogFragment tagged "Camera"; row 1 leads to the gallery and row
        // 0 to the camera.
        DialogFragment sheet = Await.until(() -> (DialogFragment) n.getSupportFragmentManager().findFragmentByTag("Camera"));
        row((RecyclerView) sheet.getView().findViewById(R.id.list), 1).performClick();
        Intent galeria = Await.until(() -> shadowOf(n).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.getAction());
        // createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING to write
        // the stub image into it.
        File foto = File.createTempFile("lavoura", ".png");
        Files.copy(Paths.get("stubs/server/data/livecom/arquivos/lavoura.png"), foto.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // A file Uri returned as the gallery result, as a picker would return it.
        shadowOf(n).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        assertEquals(1, ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        pickGroup(n, f, "Região Sul");
        // The category is preloaded with the form's defaults, before any pick.
        assertEquals("Notícias", text(f, R.id.tCategoria));
        shadowOf(n).clickMenuItem(R.id.enviar);
        Await.until(n::isFinishing);

        // saved locally and shown at once, then sent by PostIntentService
        Post local = Await.until(() -> m.posts.isEmpty() || !"Lagartas na soja em Ibiporã".equals(m.posts.get(0).titulo) ? null : m.posts.get(0));
        // Before any job runs, the post is marked as not yet sent.
        assertTrue(local.showStatusNaoEnviado);
        View first = row(m.getView().findViewById(R.id.recycler), 0);
        assertEquals("Lagartas na soja em Ibiporã", ((TextView) first.findViewById(R.id.tTitulo)).getText().toString());
        // Runs the queued send; the flag on the same object clears once it is done.
        runJobs();
        Await.until(() -> !local.showStatusNaoEnviado);

        // the server has it: the feed, reloaded, shows it with its photo and link
        List<Post> shown = m.posts;
        m.onRefreshPosts().onRefresh();
        Post sent = Await.until(() -> m.posts == shown ? null : m.posts.stream().filter(p -> "Lagartas na soja em Ibiporã".equals(p.titulo)).findFirst().orElse(null));
        assertFalse(sent.showStatusNaoEnviado);
        // The id the local post holds after sending equals the id the server reports.
        assertEquals(local.id, sent.id);
        // The link is stored without the trailing space that followed it in the message.
        assertEquals("https://www.adama.com/brasil/pt/noticias/ferrugem-asiatica", sent.urlSite);
        assertEquals("Região Sul", sent.getGruposNomes());
        assertEquals(1, sent.arquivos.size());
        // Reading one byte shows the uploaded photo can be fetched and is not empty.
        try (InputStream in = new URL(sent.arquivos.get(0).url).openStream()) {
            assertTrue(in.read() >= 0);
        }
        assertNotNull(feedRow(m, "Lagartas na soja em Ibiporã"));
    }

    /**
     * Camera path: the editor starts CameraActivity, which starts the device capture and reports
     * the file back through its own result.
     */
    @Test
    public void cameraPhotoIsRotatedInTheCropScreenAndReplacesTheOriginal() throws Exception {
        NovoPostActivity n = openNewPost(Mural.mural(Mural.contentTab(Mural.ANA)));
        NovoPostFragment f = form(n);
        f.getView().findViewById(R.id.anexar).performClick();
        DialogFragment sheet = Await.until(() -> (DialogFragment) n.getSupportFragmentManager().findFragmentByTag("Camera"));
        row((RecyclerView) sheet.getView().findViewById(R.id.list), 0).performClick();

        // the camera screen hands the shot to the device camera and returns the file it wrote
        Intent it = Await.until(() -> shadowOf(n).getNextStartedActivity());
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, it).setup().get();
        Intent capture = shadowOf(cam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file the camera screen expects the capture to write; the stub image is copied there
        // in the camera's place.
        File shot = (File) it.getSerializableExtra("file");
        // No REPLACE_EXISTING here, so this copy needs the shot file not to exist yet.
        Files.copy(Paths.get("stubs/server/data/livecom/arquivos/lavoura.png"), shot.toPath());
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera screen's result is passed on to the editor, as Android would chain them.
        shadowOf(n).receiveResult(it, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        RecyclerView fotos = f.getView().findViewById(R.id.recyclerView);
        assertEquals(1, fotos.getAdapter().getItemCount());

        // a tap on the photo opens the crop screen; rotated and saved, it replaces the photo
        row(fotos, 0).performClick();
        Intent cropIt = Await.until(() -> shadowOf(n).getNextStartedActivity());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIt).setup().get();
        ViewGroup cropper = crop.findViewById(R.id.cropImage);
        // Rotate is pressed only after the cropper has drawn the image.
        Await.until(() -> ((android.widget.ImageView) cropper.getChildAt(0)).getDrawable() != null);
        crop.findViewById(R.id.rotate).performClick();
        shadowOf(crop).clickMenuItem(R.id.salvar);
        assertTrue(crop.isFinishing());
        FotosVO cropped = (FotosVO) shadowOf(crop).getResultIntent().getSerializableExtra(FotosVO.KEY);
        // The saved crop is a new non-empty file whose name starts with post_crop_foto_.
        assertTrue(cropped.path, new File(cropped.path).getName().startsWith("post_crop_foto_") && new File(cropped.path).length() > 0);
        shadowOf(n).receiveResult(cropIt, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Still one photo: the cropped file replaced the original rather than being added.
        assertEquals(1, fotos.getAdapter().getItemCount());
    }

    @Test
    public void ownPostIsEditedFromItsRowAndTheFeedShowsTheChange() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        // The gear on her own row opens a list dialog, whose first entry opens the editor.
        feedRow(m, "Minha lavoura de soja em Londrina").findViewById(R.id.layoutEngrenagem).performClick();
        android.support.v7.app.AlertDialog menu = Await.until(() -> (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog());
        menu.getListView().performItemClick(null, 0, 0);
        NovoPostActivity n = Mural.next(NovoPostActivity.class);
        NovoPostFragment f = form(n);
        assertEquals("Minha lavoura de soja em Londrina", text(f, R.id.tTituloPost));
        // The editor loads the post's existing attachment.
        assertEquals(1, ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        type(f, R.id.tTituloPost, "Minha lavoura de soja em Londrina: colheita");
        // Offline, the edit is refused with a toast and the editor stays open; with the network
        // back, the same send goes through.
        network(false);
        shadowOf(n).clickMenuItem(R.id.enviar);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nao_foi_possivel_editar_post), ShadowToast.getTextOfLatestToast());
        network(true);
        shadowOf(n).clickMenuItem(R.id.enviar);
        Await.until(n::isFinishing);

        // The feed shows the new title before any refresh; the refresh then confirms the server
        // keeps the id, photo and group.
        Await.until(() -> feedRow(m, "Minha lavoura de soja em Londrina: colheita"));
        m.onRefreshPosts().onRefresh();
        Post p = Await.until(() -> m.posts.stream().filter(x -> "Minha lavoura de soja em Londrina: colheita".equals(x.titulo)).findFirst().orElse(null));
        assertEquals(6L, (long) p.id);
        assertEquals(1, p.arquivos.size());
        assertEquals("Região Sul", p.getGruposNomes());
    }

    /** Her post deleted meanwhile (on the web), its edit screen cannot load it: it says so, closes, and the feed, refreshed, drops the post. */
    @Test
    public void editOfAPostDeletedElsewhereSaysSoAndTheFeedDropsIt() throws Exception {
        MuralFragment m = Mural.mural(Mural.contentTab(Mural.ANA));
        // Deleted on the server as the same user, while the feed still lists the post.
        Mural.ws(Mural.ANA, Mural.SENHA, "/ws/deletar.htm", "tipo=post&id=6");
        feedRow(m, "Minha lavoura de soja em Londrina").findViewById(R.id.layoutEngrenagem).performClick();
        Mural.choose(Mural.dialog(null), "Editar");
        NovoPostActivity n = Mural.next(NovoPostActivity.class);
        Await.until(n::isFinishing);
        assertEquals("Post não encontrado.", ShadowToast.getTextOfLatestToast());
        // The feed drops the post without the test refreshing it.
        Await.until(() -> feedRow(m, "Minha lavoura de soja em Londrina") == null);
    }

    @Test
    public void groupsArePickedTogetherForTheNewPost() throws Exception {
        NovoPostActivity n = openNewPost(Mural.mural(Mural.contentTab(Mural.ANA)));
        NovoPostFragment f = form(n);
        // A new post starts with no groups.
        assertEquals("", text(f, R.id.tGrupos));
        f.getView().findViewById(R.id.layoutGrupos).performClick();
        Intent it = Await.nextStartedActivity();
        GruposNovoPostActivity g = Robolectric.buildActivity(GruposNovoPostActivity.class, it).setup().get();
        RecyclerView list = g.findViewById(R.id.recycler);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A long press on one group and a tap on another select both.
        rowWithText(list, "Produtores ADAMA").performLongClick();
        rowWithText(list, "Região Sul").performClick();
        // The done action is looked up through the whole window.
        g.getWindow().getDecorView().findViewById(R.id.action_done).performClick();
        assertTrue(g.isFinishing());
        shadowOf(n).receiveResult(it, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        // Both names are joined in list order, separated by a comma and a space.
        assertEquals("Produtores ADAMA, Região Sul", text(f, R.id.tGrupos));
    }

    @Test
    public void tagsArePickedForThePostAndBrowsedFromTheMural() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        NovoPostActivity n = openNewPost(m);
        NovoPostFragment f = form(n);
        f.getView().findViewById(R.id.btnTags).performClick();
        Intent it = Await.nextStartedActivity();
        TagsActivity t = Robolectric.buildActivity(TagsActivity.class, it).setup().get();
        RecyclerView list = t.findViewById(R.id.recycler);
        // The server offers five tags; one tap picks a tag and returns without a done step.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        rowWithText(list, "milho").performClick();
        shadowOf(n).receiveResult(it, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        ViewGroup tags = f.getView().findViewById(R.id.flowLayoutTags);
        assertEquals(1, tags.getChildCount());
        assertEquals("milho", ((TextView) tags.getChildAt(0)).getText().toString());

        // browsing: the mural's tag list opens the posts of a tag
        shadowOf(a).clickMenuItem(R.id.ver_lista_tags);
        TagsActivity browse = Mural.next(TagsActivity.class);
        RecyclerView all = browse.findViewById(R.id.recycler);
        Await.until(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 5);
        rowWithText(all, "ferrugem").performClick();
        PostsActivity posts = Mural.next(PostsActivity.class);
        // The posts screen holds a MuralFragment in its container; the wait ends once it has an
        // adapter.
        MuralFragment byTag = Await.until(() -> {
            MuralFragment p = (MuralFragment) posts.getSupportFragmentManager().findFragmentById(R.id.container);
            return p != null && p.adapter != null ? p : null;
        });
        // Only one post carries that tag.
        assertEquals(Collections.singletonList("Alerta: ferrugem asiática no Paraná"),
                byTag.posts.stream().map(p -> p.titulo).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void categoryIsPickedFromTheServerList() throws Exception {
        NovoPostActivity n = openNewPost(Mural.mural(Mural.contentTab(Mural.ANA)));
        NovoPostFragment f = form(n);
        assertEquals("Notícias", text(f, R.id.tCategoria));
        f.getView().findViewById(R.id.ltCategoria).performClick();
        Intent it = Await.nextStartedActivity();
        CategoriasActivity c = Robolectric.buildActivity(CategoriasActivity.class, it).setup().get();
        RecyclerView list = c.findViewById(R.id.recyclerView);
        // Four categories come from the server; the one picked is stored with id 3.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        rowWithText(list, "Eventos").performClick();
        shadowOf(n).receiveResult(it, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("Eventos", text(f, R.id.tCategoria));
        assertEquals("3", f.novoPost.getCategoriaId());
    }

    @Test
    public void scheduledPostGoesOutWithItsDateAndShowsAsScheduled() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        NovoPostActivity n = openNewPost(m);
        NovoPostFragment f = form(n);
        assertEquals("Publicar agora", text(f, R.id.tDataPublicacao));
        // Next year keeps the chosen date in the future, so the date check passes.
        int ano = Calendar.getInstance().get(Calendar.YEAR) + 1;
        f.getView().findViewById(R.id.btnAgenda).performClick();
        AlertDialog agenda = (AlertDialog) ShadowDialog.getLatestDialog();
        agenda.findViewById(R.id.pData).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based: 2 is March, so the form shows 10/03 of that year.
        data.updateDate(ano, 2, 10);
        // Dialog buttons are handled through the main looper, so the helper idles it after the
        // click.
        click(data.getButton(DialogInterface.BUTTON_POSITIVE));
        agenda.findViewById(R.id.pHora).performClick();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(9, 30);
        click(hora.getButton(DialogInterface.BUTTON_POSITIVE));
        click(agenda.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("10/03/" + ano, text(f, R.id.tDataPublicacao));
        // The time is kept zero-padded as hours and minutes.
        assertEquals("09:30", f.novoPost.horaPublicacao);

        type(f, R.id.tTituloPost, "Dia de campo em março");
        pickGroup(n, f, "Produtores ADAMA");
        shadowOf(n).clickMenuItem(R.id.enviar);
        Await.until(() -> !m.posts.isEmpty() && "Dia de campo em março".equals(m.posts.get(0).titulo));
        // The job sends the post; after the refresh the server reports it with status agendado.
        runJobs();
        m.onRefreshPosts().onRefresh();
        Await.until(() -> m.posts.stream().anyMatch(p -> "Dia de campo em março".equals(p.titulo) && "agendado".equals(p.status)));
        View row = feedRow(m, "Dia de campo em março");
        View icon = row.findViewById(R.id.imgPostAgendado);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The icon's toast shows the date and time as picked.
        assertEquals("Publicação agendada para 10/03/" + ano + " 09:30", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWrittenOfflineIsSentWhenTheNetworkReturnsWithANotificationInTheBackground() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        NovoPostActivity n = openNewPost(m);
        NovoPostFragment f = form(n);
        type(f, R.id.tTituloPost, "Chuva de granizo em Cambé");
        pickGroup(n, f, "Região Sul");
        // Offline before sending, so the job run below cannot send and the post stays marked
        // unsent.
        network(false);
        shadowOf(n).clickMenuItem(R.id.enviar);
        Post local = Await.until(() -> m.posts.isEmpty() || !"Chuva de granizo em Cambé".equals(m.posts.get(0).titulo) ? null : m.posts.get(0));
        runJobs();
        assertTrue(local.showStatusNaoEnviado);
        feedRow(m, "Chuva de granizo em Cambé").findViewById(R.id.card).performClick();
        // An unsent post cannot be opened; tapping it shows a toast instead.
        assertEquals("Esta publicação ainda não foi enviada.", ShadowToast.getTextOfLatestToast());

        // the app goes to the background, then the network returns
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(proc));
        network(true);
        // The jobs run again once the network is back and send the post.
        runJobs();
        Await.until(() -> !local.showStatusNaoEnviado);
        // The notification is posted under the post's id narrowed to int.
        Notification sent = Await.until(() -> shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(local.id.intValue()));
        assertEquals("Post enviado", sent.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chuva de granizo em Cambé", sent.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Each send stops at the first failing check with its toast, so every fault is fixed in turn
     * to reach the next one.
     */
    @Test
    public void sendingChecksTitleCategoryGroupsAndDateInThatOrder() throws Exception {
        MainActivity a = Mural.contentTab(Mural.ANA);
        MuralFragment m = Mural.mural(a);
        shadowOf(a).clickMenuItem(R.id.escreverNovoPost);
        NovoPostActivity n = Mural.next(NovoPostActivity.class);
        NovoPostFragment f = form(n);
        shadowOf(n).clickMenuItem(R.id.enviar);
        assertEquals("Preencha o título.", ShadowToast.getTextOfLatestToast());

        type(f, R.id.tTituloPost, "Título");
        // Clearing the category object fails the category check, and setting an id at the next
        // step passes it.
        f.novoPost.categoria = null;
        shadowOf(n).clickMenuItem(R.id.enviar);
        assertEquals("Escolha uma categoria.", ShadowToast.getTextOfLatestToast());

        f.novoPost.categoriaId = "1";
        shadowOf(n).clickMenuItem(R.id.enviar);
        assertEquals("Escolha ao menos um grupo.", ShadowToast.getTextOfLatestToast());

        Grupo g = new Grupo();
        g.id = 2L;
        g.nome = "Região Sul";
        f.novoPost.grupos.add(g);
        // Last year makes the date check fail even with title, category and group set.
        f.novoPost.ano = Calendar.getInstance().get(Calendar.YEAR) - 1;
        shadowOf(n).clickMenuItem(R.id.enviar);
        assertEquals("Informe uma data de publicação válida.", ShadowToast.getTextOfLatestToast());
        // Idling runs anything the failed send posted before the test checks that the editor is
        // open and the feed unchanged.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(n.isFinishing());
        assertFalse(m.posts.stream().anyMatch(p -> "Título".equals(p.titulo)));
    }

    // ---- steps

    /** The mural's button for a new post, and the screen it opens. */
    private static NovoPostActivity openNewPost(MuralFragment m) throws Exception {
        View fab = m.getView().findViewById(R.id.fab);
        // The button must be visible before the click; a hidden button would still take
        // performClick.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        return Mural.next(NovoPostActivity.class);
    }

    /** The form once its defaults (groups, category) are loaded. */
    private static NovoPostFragment form(NovoPostActivity n) throws Exception {
        return Await.until(() -> {
            NovoPostFragment f = (NovoPostFragment) n.getSupportFragmentManager().findFragmentById(R.id.fragNovoPost);
            // The container is shown only once the defaults are in, so the form is used only after
            // that.
            return f != null && f.getView() != null && f.getView().findViewById(R.id.container).getVisibility() == View.VISIBLE ? f : null;
        });
    }

    /** Picks one group in the group screen with a tap. */
    private static void pickGroup(NovoPostActivity n, NovoPostFragment f, String nome) throws Exception {
        f.getView().findViewById(R.id.layoutGrupos).performClick();
        Intent it = Await.nextStartedActivity();
        GruposNovoPostActivity g = Robolectric.buildActivity(GruposNovoPostActivity.class, it).setup().get();
        RecyclerView list = g.findViewById(R.id.recycler);
        // Waits until the named group is among the attached rows.
        Await.until(() -> list.getAdapter() != null && rowWithText(list, nome) != null);
        rowWithText(list, nome).performClick();
        // The picker's result goes back to the editor, which then shows the single name.
        shadowOf(n).receiveResult(it, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertEquals(nome, text(f, R.id.tGrupos));
    }

    /** A dialog button: its click is handled through the main looper. */
    private static void click(View button) {
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The feed row of the post with that title, scrolled to and laid out. */
    private static View feedRow(MuralFragment m, String titulo) {
        // Scrolls to each adapter position and lays out, then checks every attached child, since
        // one layout attaches several rows. Returns null when no row has the title.
        RecyclerView r = m.getView().findViewById(R.id.recycler);
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            r.scrollToPosition(i);
            // Called only for its measure and layout; the returned child is ignored.
            row(r, 0);
            for (int c = 0; c < r.getChildCount(); c++) {
                TextView t = r.getChildAt(c).findViewById(R.id.tTitulo);
                if (t != null && titulo.equals(t.getText().toString())) return r.getChildAt(c);
            }
        }
        return null;
    }

    private static void type(NovoPostFragment f, int id, String s) {
        ((EditText) f.getView().findViewById(id)).setText(s);
    }

    private static String text(NovoPostFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Measuring and laying out at a fixed phone size makes RecyclerView attach children. The index
     * is among attached children, so it matches the adapter position only while the list is
     * scrolled to the top.
     */
    private static View row(RecyclerView r, int i) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        return r.getChildAt(i);
    }

    private static View rowWithText(RecyclerView r, String s) {
        // Searches only the rows that fit in the 1920-pixel layout, not rows further down.
        row(r, 0);
        for (int i = 0; i < r.getChildCount(); i++) if (hasText(r.getChildAt(i), s)) return r.getChildAt(i);
        return null;
    }

    private static boolean hasText(View v, String s) {
        // Exact match on the whole text, walking child views depth first.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    /** Mobile data on or off, announced as Android does (CONNECTIVITY_ACTION). */
    private static void network(boolean on) {
        Context c = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = c.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Clearing first leaves the mobile network as the only one the shadow knows.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Off leaves no active network, which is how connectivity checks see offline.
        shadowOf(cm).setActiveNetworkInfo(on ? mobile : null);
        // Receivers are told through the connectivity broadcast, and the looper is idled so they
        // run before the caller goes on.
        c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the JobIntentService work the app queued, as JobScheduler would, on a worker thread. */
    private static void runJobs() throws Exception {
        JobScheduler js = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo j : js.getAllPendingJobs()) {
            // Cancelling drops the job from the pending list, so a later runJobs call does not run
            // it again.
            js.cancel(j.getId());
            @SuppressWarnings("unchecked")
            Class<? extends JobIntentService> cls = (Class<? extends JobIntentService>) Class.forName(j.getService().getClassName());
            // Each pending job gets a freshly created instance of its service class.
            JobIntentService s = Robolectric.buildService(cls).create().get();
            // onHandleWork is protected, so reflection is used to call it.
            Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            // Called with an empty Intent on a worker thread, as the job would run; the call waits
            // for the work before the next job.
            Await.background(() -> work.invoke(s, new Intent()));
        }
        // Lets main-thread work posted by the jobs run before the test checks the results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
