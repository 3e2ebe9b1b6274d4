/*
 * Screen for creating a group chat: the user types a group name and may attach a photo from the
 * camera or the gallery, then taps the next menu item to run a background task. The task uploads
 * the photo if there is one and creates the conversation with the selected users plus the
 * logged-in user. It then opens ChatUserActivity when the server returned an id, and closes this
 * activity. showFoto stores the chosen photo in fotoGrupoFile for the task to read later, and
 * nomeGrupo is read from the text field just before the task starts. Camera, gallery and
 * conversation-screen results all come back through onActivityResult.
 */
package br.lanvevo.livecom.chat.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NovoGrupoFragment extends LivecomFragment {
    protected static final String TAG = NovoGrupoFragment.class.getName();
    /**
     * Request code for the gallery picker; onActivityResult matches on it to route the picked
     * image to inserirFoto.
     */
    public static final int RESULT_LOAD_IMAGE = 10013;
    private static final int TAMANHO_FOTO = 640;
    ActionBar actionBar;
    public EditText editNomeGrupo;
    String nomeGrupo;
    /**
     * Set only by showFoto, and only after the file is checked to exist. A non-null value at task
     * start makes the task show a progress dialog and upload the photo.
     */
    private File fotoGrupoFile;
    private ImageView imgGrupo;
    /**
     * Server id returned by the photo upload. It stays null when no photo was chosen and is passed
     * as it is to the group creation call.
     */
    private String fotoGrupoId;

    /**
     * Members chosen for the group. The task copies this list before adding the logged-in user, so
     * the list itself never gains that user.
     */
    List<User> listaUsuariosSelecionados = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_fragment_novo_grupo, container, false);
        actionBar = getSupportActionBar();

        Bundle params = getArguments();

        // The back arrow is on by default; it is hidden only when the "showBackInActionbar"
        // argument is false.
        boolean showBackInActionbar = true;

        if (params != null) {
            showBackInActionbar = params.getBoolean("showBackInActionbar", true);
        }

        if (showBackInActionbar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        editNomeGrupo = (EditText) view.findViewById(R.id.editNomeGrupo);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        imgGrupo = (ImageView) view.findViewById(R.id.imgGrupo);

        setOnClickListener(view, R.id.imgGrupo, onClickImgGrupo());
        return view;
    }

    private View.OnClickListener onClickImgGrupo() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing connection is only logged; the photo choice dialog still opens.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    LogUtil.log("Erro: sem conexão");
                }

                DialogUtis.alertListDialog(getBaseActivity(), new String[]{
                                "Tirar Foto", "Inserir Foto"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into the two labels, so 0 takes a photo and 1
                                // picks one from the gallery.
                                switch (which) {
                                    case 0:
                                        onClickTirarFoto();
                                        break;
                                    case 1:
                                        onClickInserirFoto();
                                        break;
                                }
                            }
                        });

            }
        };
    }

    private void onClickInserirFoto() {
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back to onActivityResult under RESULT_LOAD_IMAGE.
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private void onClickTirarFoto() {
        // The camera file name needs the logged-in user's id. Without a user, the activity is
        // closed and a toast asks the user to log in.
        if (LivecomApplication.getInstance().getUser_2() != null) {

            // For user id 42 the name is "grupo_42_" followed by the current milliseconds and
            // ".jpg", so each shot gets its own file.
            String fileName = "grupo_" + LivecomApplication.getInstance().getUser_2().id.toString() +
                    "_" + System.currentTimeMillis() + ".jpg";

            File file = Livecom.getFile("grupos", fileName);

            Intent intent = CameraUtils.getIntent(getContext(), file, 1200, 1600);
            // The captured file comes back to onActivityResult under REQUEST_CODE_TIRAR_FOTO.
            CameraUtils.show(this, Constantes.REQUEST_CODE_TIRAR_FOTO, intent);

        } else {

            getBaseActivity().finish();
            toast("Usuario nao está logado favor logar");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constantes.REQUEST_CODE_TIRAR_FOTO:
                // The camera branch acts only on RESULT_OK, while the gallery branch below checks
                // only that data is present.
                if (resultCode == Activity.RESULT_OK) {
                    File file = CameraUtils.getFile(data);
                    showFoto(file);
                }
                break;

            case RESULT_LOAD_IMAGE:
                if (data != null) {
                    inserirFoto(data);
                }
                break;

            // Result from the screen opened with request code 113. When it reports a created
            // conversation, a "refresh" notification is sent and the activity closes.
            case 113:
                if (resultCode == Constantes.RESULT_CODE_CONVERSA_CRIADA) {
                    getLivecomActivity().sendNotification(null, "refresh", "");
                    getLivecomActivity().finish();
                }
                break;
        }
    }

    /**
     * Resolves the gallery Uri to a file through the MediaStore DATA column, then hands it to
     * showFoto. Any exception is logged and shown in a toast instead of being thrown.
     */
    private void inserirFoto(Intent data) {
        try {
            Uri selectedImage = data.getData();

            if (selectedImage != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getBaseActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);

                File file;
                if (cursor != null) {
                    String picturePath;
                    try {
                        // Only the first row is read; the finally block closes the cursor even if
                        // reading the column fails.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }

                    file = new File(picturePath);
                } else {
                    // With no cursor, the Uri's own path is used as the file path.
                    file = new File(selectedImage.getPath());
                }

                showFoto(file);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro: " + e.getMessage(), e);

            Toast.makeText(getBaseActivity(), "Erro: " + e.getMessage() + " - " + e.getClass(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showFoto(File file) {
        try {
            // A null or missing file is ignored, so the previously chosen photo stays in
            // fotoGrupoFile.
            if (file != null && file.exists()) {
                fotoGrupoFile = file;
                // The view is looked up again from the current fragment view before the image is
                // set on it.
                imgGrupo = (ImageView) getView().findViewById(R.id.imgGrupo);

                ImageUtil.setImage(getContext(), file, imgGrupo);
                LogUtil.log(TAG, "onActivityResult file: " + file);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro: " + e.getMessage(), e);

            Toast.makeText(getBaseActivity(), "Erro: " + e.getMessage() + " - " + e.getClass(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items added by the host activity or an earlier inflation from
        // appearing twice.
        menu.clear();
        inflater.inflate(R.menu.menu_novo_grupo_fragment, menu);
    }

    /**
     * The progress dialog exists only when fotoGrupoFile is non-null at start. Every later use of
     * pd checks pd itself, so a photo picked while the task runs does not reach a missing dialog.
     */
    private Task taskCriarGrupoConversa() {
        // The work is split across BaseTask's steps: preExecute shows the dialog, execute uploads
        // and creates the group, updateView navigates, and onError cleans up. execute changes the
        // dialog through runOnUiThread.
        return new BaseTask() {
            Conversa conversa;
            // Never changed here; it is sent to ChatUserActivity as FLAG_OPEN_EDIT_GRUPO.
            boolean novoGrupoFragment = true;
            Mensagem primeiraMensagemConversaEmGrupo;

            private ProgressDialog pd;

            @Override
            public void preExecute() throws Exception {
                super.preExecute();

                if (fotoGrupoFile != null) {
                    pd = new ProgressDialog(getBaseActivity());
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setCancelable(true);
                    // Cancelling the dialog by the user cancels the fragment's running tasks and
                    // shows a cancellation toast.
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelTasks();
                            toast("Envio da foto cancelado.");
                        }
                    });
                    pd.show();
                }
            }

            @Override
            public void execute() throws Exception {
                // The photo is uploaded only when the dialog exists, which means fotoGrupoFile was
                // set when the task started.
                if (pd != null) {
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.setMessage("Enviando foto do grupo");
                        }
                    });
                    fotoGrupoId = LivecomService.postFoto(fotoGrupoFile);
                }

                // Working on a copy means a repeated run does not add the logged-in user to the
                // selection list a second time.
                List<User> membros = new ArrayList<>(listaUsuariosSelecionados);
                membros.add(getUserLogado());
                // nomeGrupo was set in onOptionsItemSelected just before startTask, so it holds
                // the name typed at that moment.
                conversa = LivecomService.setNovoGrupoMensagem(getContext(), nomeGrupo, membros, fotoGrupoId);

                ChatEvent.UpdateUIEvent event = new ChatEvent.UpdateUIEvent();
                // Posted on the bus with startTask set, for listeners of ChatEvent.UpdateUIEvent.
                event.startTask = true;

                postBus(event);
            }

            @Override
            public void updateView() {
                if (pd != null) {
                    pd.dismiss();
                }
                // ChatUserActivity is opened only when the server gave the conversation an id;
                // this activity finishes in both cases.
                if (conversa.id != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Conversa.KEY, conversa);
                    bundle.putBoolean("FLAG_OPEN_EDIT_GRUPO", novoGrupoFragment);
                    showForResult(ChatUserActivity.class, bundle, Constantes.REQUEST_CODE_EDIT_GRUPO_ADD_USER);
                }
                getActivity().finish();
            }

            @Override
            public boolean onError(Throwable e) {
                LogUtil.logCrashlytics(e);

                if (pd != null) {
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calling cancel also fires the OnCancelListener set in preExecute,
                            // which cancels tasks and shows the cancellation toast.
                            pd.cancel();
                        }
                    });
                }
                return super.onError(e);
            }
        };
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the next item acts here; the keyboard is closed for any item, and all items go on
        // to super.
        if (item.getItemId() == R.id.next) {
            Bundle params = new Bundle();
            nomeGrupo = editNomeGrupo.getText().toString();

            // An empty name puts an error on the field and starts no task.
            if (StringUtils.isEmpty(nomeGrupo)) {
                editNomeGrupo.setError(getString(R.string.preencha_assunto));
            } else {
                startTask(taskCriarGrupoConversa(), R.id.progress);
            }
        }

        AndroidUtils.closeVirtualKeyboard(getContext(), editNomeGrupo);

        return super.onOptionsItemSelected(item);
    }
}
