/*
 * Shows the logged-in user's name and photo and lets them change both. A name edit only updates
 * the label on screen. A photo comes from the camera or the gallery, chosen in a bottom sheet.
 * Either source returns through onActivityResult, which sends the image to CropActivity. The crop
 * result comes back through the same method and is uploaded: the task posts the file, sets the
 * returned id as the profile picture, then refreshes the image and posts a bus event.
 */
package br.lanvevo.livecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.FotosVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.fragment.sheet.CameraItemListDialogFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.AlertUtils;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.Constantes;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.ListUtils;

import java.io.File;
import java.util.List;

public class EditarMeusDadosActivity extends LivecomActivity {
    private User userlogado;

    private TextView tNomeUsuario;
    private ImageView imgFotoUsuario;

    /**
     * These request codes share one switch with Constantes.REQUEST_CODE_TIRAR_FOTO, so all three
     * must stay distinct or the switch will not compile.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int RESULT_CONFIRM_SEND_CROP_IMAGE = 2;
    /**
     * Name prefix handed to FileUtils.getResizeFoto for the resized copy of each gallery image.
     */
    private final String post_galeria_foto_ = "post_galeria_foto_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_meus_dados);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tNomeUsuario = (TextView) findViewById(R.id.tNomeUsuarioProfile);
        imgFotoUsuario = (ImageView) findViewById(R.id.imgFotoUsuarioProfile);

        // If no user is logged in, the title, name and photo are left unset.
        userlogado = LivecomApplication.getInstance().getUser_2();
        if (userlogado != null) {
            getSupportActionBar().setTitle(userlogado.nome);
            tNomeUsuario.setText(userlogado.nome);
            ImageUtil.setImage(this, userlogado.urlFotoUsuario, imgFotoUsuario);

        }

        setOnClickListener(R.id.btnTirarFoto, onClickEditarFoto());
        setOnClickListener(R.id.btnEditarNome, onClickEditarNome());
        if (userlogado != null) {
            ImageUtil.setImage(this,userlogado.getUrlFotoUsuario(),imgFotoUsuario);
        }

    }

    private View.OnClickListener onClickEditarNome() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog starts with the current label text. The value entered only replaces
                // that label; no service call is made here.
                AlertUtils.alertText(EditarMeusDadosActivity.this, R.string.nome_2, R.string.digite_nome, tNomeUsuario.getText().toString(), new AlertUtils.AlertTextCallback() {
                    @Override
                    public void onAlertText(String str) {
                        tNomeUsuario.setText(str);
                    }
                });
            }
        };
    }

    private View.OnClickListener onClickEditarFoto() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CameraItemListDialogFragment bottomSheetDialog = CameraItemListDialogFragment.newInstance(getCameraListener());
                bottomSheetDialog.show(getSupportFragmentManager(), "Camera");
            }
        };

    }

    private CameraItemListDialogFragment.CameraListener getCameraListener() {
        return new CameraItemListDialogFragment.CameraListener() {
            @Override

            public void onCameraItemClicked(int position) {
                // Position 0 opens the camera and 1 the gallery; any other position does nothing.
                switch (position) {
                    case 0:
                        onClickTirarFoto();
                        break;
                    case 1:
                        onClickInserirFoto();
                }

            }
        };
    }

    private void onClickInserirFoto() {
        // Lets the user pick an image from any content source; the result arrives in
        // onActivityResult under RESULT_LOAD_IMAGE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private void onClickTirarFoto() {
        // Built from the user id and the current time, e.g. id 42 gives
        // "user_profile_foto_42_<millis>.jpg". The user is read without a null check, so a
        // logged-in user is required.
        String fileName = "user_profile_foto_" + LivecomApplication.getInstance().getUser_2().id.toString() + "_" + System.currentTimeMillis() + ".jpg";
        File file = Livecom.getFile("fotos", fileName);
        Intent it = CameraUtils.getIntent(getContext(), file, 1200, 1600);
        CameraUtils.show(EditarMeusDadosActivity.this, Constantes.REQUEST_CODE_TIRAR_FOTO, it);
    }


    @Override
    protected void onResume() {
        super.onResume();
        User userLogado = userlogado;

    }

    @Override
    protected void onActionBarHomePressed() {
        super.onActionBarHomePressed();
        supportFinishAfterTransition();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Photo taken with the camera
            case Constantes.REQUEST_CODE_TIRAR_FOTO:
                // Only a successful capture whose file exists moves on to cropping; otherwise
                // nothing happens.
                if (resultCode == RESULT_OK) {
                    File f = CameraUtils.getFile(data);
                    if (FileUtils.exists(f)) {
                        FotosVO fotosVO = new FotosVO(f.getAbsolutePath());
                        showCropAcitivty(fotosVO);
                    }
                }
                break;
            case RESULT_LOAD_IMAGE:
                // This branch checks only that data is present, not resultCode. Each existing file
                // is resized and sent to its own crop screen, so picking several images opens
                // several crops.
                if (data != null) {
                    List<File> files = FileUtils.getFilesFromIntent(data);
                    if (ListUtils.isNotEmpty(files)) {
                        for (File file : files) {
                            if (FileUtils.exists(file)) {
                                File fileResize = FileUtils.getResizeFoto(file, post_galeria_foto_);
                                if (fileResize != null) {
                                    FotosVO fotosVO = new FotosVO(fileResize.getAbsolutePath());
                                    showCropAcitivty(fotosVO);
                                }
                            }
                        }
                    }
                }
                break;

            case RESULT_CONFIRM_SEND_CROP_IMAGE:
                if (resultCode == RESULT_OK && data != null) {
                    // CropActivity returns the cropped image as a FotosVO under FotosVO.KEY; its
                    // path is what gets uploaded.
                    FotosVO fotosVO = (FotosVO) data.getSerializableExtra(FotosVO.KEY);

                    if (fotosVO != null) {
                        String localPath = fotosVO.path;
                        sendImagemServer(localPath);
                    }
                }
                break;
        }
    }

    private void sendImagemServer(String localPath) {
        startTask(taskUploadFoto(localPath), R.id.progress);
    }

    private void showCropAcitivty(FotosVO fotosVO) {
        Intent i = new Intent(getContext(), CropActivity.class);
        i.putExtra(FotosVO.KEY, fotosVO);
        startActivityForResult(i, RESULT_CONFIRM_SEND_CROP_IMAGE);
    }

    /**
     * Task to upload the photo and set it as the user's profile picture.
     */
    public Task taskUploadFoto(final String path) {
        return new BaseTask() {

            String idFoto;
            boolean status = false;

            public void execute() throws Exception {
                // postFoto returns the new photo's id. The profile is updated only when an id
                // comes back, so a null id leaves status false and leads to the error toast.
                idFoto = LivecomService.postFoto(new File(path), true);

                if (idFoto != null) {
                    status = LivecomService.atualizaFotoPerfilUsuario(idFoto);
                }

            }
            @Override
            public void updateView() {
                if (status) {
                    // Shows the uploaded file from its local path without downloading it again.
                    // The bus event lets other screens that show the photo refresh.
                    ImageUtil.loadThumb(imgFotoUsuario, path, 0);
                    LivecomApplication.getInstance().getBus().post(new BusEvent.UpdateFotoUsuario());
                } else {
                    EditarMeusDadosActivity.this.toast("Error Uploaded to Server");
                }
            }
        };
    }
}
