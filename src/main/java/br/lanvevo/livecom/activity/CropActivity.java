/*
 * Lets the user rotate and crop one photo and returns it as a new file. The FotosVO extra supplies
 * the path: a valid URL is downloaded with Picasso into the crop view, and any other path is read
 * as a local file. Rotate turns the image by -90 degrees and hides the overlay, tapping the image
 * shows the overlay again, and the crop button asks the view for the cropped bitmap, which then
 * replaces the displayed image. Saving from the menu snapshots the view, writes it into the app's
 * "fotos" folder, resizes it and finishes with RESULT_OK and the FotosVO pointing at the new file.
 * Listeners are attached in onStart and removed in onStop.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.domain.FotosVO;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.utils.CameraUtils;
import br.lanvevo.utils.ImageUtils;
import br.lanvevo.utils.StringUtils;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

public class CropActivity extends LivecomActivity {

    private static final String TAG = CropActivity.class.getSimpleName();

    private CropImageView cropImageView;
    /**
     * Degrees passed to rotateImage on each tap, so four taps bring the image back to its starting
     * orientation.
     */
    private int ROTATE_POSITION = -90;
    private String path;
    private FotosVO fotosVO;
    private boolean rotated;
    /**
     * Prefix of saved file names; saveBitmapFile appends the current time in milliseconds and the
     * source extension.
     */
    private final String post_crop_foto_ = "post_crop_foto_";
    /**
     * Kept in a field because Picasso holds a Target only weakly; a target that is not kept
     * elsewhere could be collected before the download finishes.
     */
    private Target target;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.cropImageView = (CropImageView) findViewById(R.id.cropImage);

        Intent it = getIntent();
        if (it != null) {
            fotosVO = (FotosVO) it.getSerializableExtra(FotosVO.KEY);
            path = fotosVO.path;

            if (StringUtils.isNotEmpty(path)) {
                try {
                    // A path with a URL scheme is downloaded through Picasso; a plain filesystem
                    // path becomes a file Uri that the crop view loads itself.
                    if (URLUtil.isValidUrl(path)) {
                        Uri uri = Uri.parse(path);
                        loadImagefromUrl(uri);
                    } else {
                        Uri uri = Uri.fromFile(new File(path));
                        cropImageView.setImageUriAsync(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private void loadImagefromUrl(Uri uri) {
        Picasso.with(getContext())
                .load(uri)
                .into(target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        cropImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_crop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.salvar) {
            salvarImagemCrop();
        }

        // Save is handled here, but the item is still passed to super, which handles other items
        // such as up navigation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are set while the screen is visible and cleared in onStop, so no click or crop
        // callback reaches a stopped activity.
        this.cropImageView.setOnCropImageCompleteListener(onCropImageCompleteListener());
        this.cropImageView.setOnClickListener(onClickImageCrop());
        findViewById(R.id.rotate).setOnClickListener(onClickRotate());
        findViewById(R.id.crop).setOnClickListener(onClickCrop());

    }

    @Override
    protected void onStop() {
        super.onStop();
        this.cropImageView.setOnCropImageCompleteListener(null);
        this.cropImageView.setOnClickListener(null);
        findViewById(R.id.rotate).setOnClickListener(null);
        findViewById(R.id.crop).setOnClickListener(null);
    }

    private Bitmap getBitmapImageViewCrop() {
        if (cropImageView != null) {
            // Destroying the old cache forces a fresh snapshot, and hiding the overlay keeps the
            // crop frame out of it. What gets saved is what the view currently shows, which is the
            // cropped bitmap if the crop button was used, at the view's drawn size.
            cropImageView.destroyDrawingCache();
            cropImageView.setShowCropOverlay(false);
            cropImageView.buildDrawingCache();

            return cropImageView.getDrawingCache();
        }

        return null;
    }


    private View.OnClickListener onClickCrop() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asynchronous; the cropped bitmap arrives in onCropImageComplete.
                cropImageView.getCroppedImageAsync();
            }
        };
    }

    private View.OnClickListener onClickRotate() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(ROTATE_POSITION);
                cropImageView.setShowCropOverlay(false);
                rotated = true;
            }
        };
    }

    private View.OnClickListener onClickImageCrop() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotated = false;
                cropImageView.setShowCropOverlay(true);
            }
        };
    }

    private View.OnClickListener onClickSalvarImagemCrop() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    private void salvarImagemCrop() {
        Bitmap bitmap = getBitmapImageViewCrop();
        saveBitmapFile(bitmap);
    }

    private CropImageView.OnCropImageCompleteListener onCropImageCompleteListener() {
        return new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // A null result passes null on. Once the cropped bitmap becomes the view's image,
                // later rotations and crops work on it.
                Bitmap fotoBitmap = (result != null) ? result.getBitmap() : null;
                // gambi para o crop voltar com o crop overlay, e manter o bitmap ratando a imagem
                cropImageView.setImageBitmap(fotoBitmap);
            }
        };
    }

    private void saveBitmapFile(Bitmap fotoBitmap) {
        if (fotoBitmap != null) {
            try {

                // For a path ending "foto.jpg", the text after the last dot gives "jpg", so the
                // name becomes "post_crop_foto_" plus the current milliseconds plus ".jpg".
                String extensao = path.substring(path.lastIndexOf(".") + 1);
                String fileName = post_crop_foto_ + System.currentTimeMillis() + "." + extensao;

                File cropFile = Livecom.copyFileToLivecomFolder(Livecom.getFile("fotos", fileName), "fotos");

                // Writes only when the file obtained from copyFileToLivecomFolder exists.
                if (FileUtils.exists(cropFile)) {
                    boolean writeToFile = ImageUtils.writeToFile(fotoBitmap, cropFile);

                    if (writeToFile) {
                        // The file is resized with the limits 1200 and 1600 before it is returned;
                        // the activity finishes only after a successful write, otherwise the
                        // screen stays open.
                        CameraUtils.resize(cropFile, 1200, 1600);
                        setResult(cropFile);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setResult(File file) {
        // Changes the received FotosVO in place, so the caller gets back its other fields
        // unchanged, with the path now pointing at the cropped copy.
        fotosVO.path = file.getAbsolutePath();
        Intent returnIntent = new Intent();
        returnIntent.putExtra(FotosVO.KEY, fotosVO);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
