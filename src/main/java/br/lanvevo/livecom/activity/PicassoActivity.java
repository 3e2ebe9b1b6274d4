/*
 * Shows one image full screen with pinch zoom, reading the image address, a thumbnail address, a
 * title and a profile-picture flag from the launching Intent. onCreate only stores these extras
 * and sets up the toolbar. The Glide load runs in onResume, so it repeats each time the screen
 * returns to the foreground. A successful load fills the ImageView, hides the progress bar and
 * attaches the zoom helper, which onDestroy releases. The share action builds a task that fetches
 * a Bitmap with Picasso, writes it as JPEG into the media store and opens a chooser.
 */
package br.lanvevo.livecom.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.view.MyPhotoViewAttacher;
import br.lanvevo.task.BaseTask;
import br.lanvevo.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.OutputStream;

public class PicassoActivity extends LivecomActivity {
    /**
     * Set by loadImage only when url is an absolute filesystem path; the share task prefers it
     * over url.
     */
    private File file;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Created in onResourceReady; stays null if the load fails or never completes.
     */
    private MyPhotoViewAttacher mAttacher;
    private String url,urlThumb;
    /**
     * Defaults to true when the extra is absent, and then no options menu is inflated.
     */
    boolean isProfilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picasso);

        ActionBar actionBar = setupToolbar();

        imageView = (ImageView) findViewById(R.id.img);
        // Gives the view the shared-element transition name from resources, which
        // finishAfterTransition relies on when animating back.
        ViewCompat.setTransitionName(imageView, getString(R.string.transition_key2));
        progressBar = (ProgressBar) findViewById(R.id.viewProgress);

        url = getIntent().getStringExtra("url");
        urlThumb = getIntent().getStringExtra("urlThumb");
        String title = getIntent().getStringExtra("title");
        isProfilePic = getIntent().getBooleanExtra("profilePic",true);

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadImage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {// Respond to the action bar's Up/Home button
            // finishAfterTransition plays the reverse shared-element animation where the platform
            // supports it, otherwise it just finishes.
            ActivityCompat.finishAfterTransition(getActivity());
            return true;
        } else if(item.getItemId() == R.id.foward ) {
            Toast.makeText(getContext(), "Foward!", Toast.LENGTH_SHORT).show();
        } else if(item.getItemId() == R.id.share) {
            // file is null unless loadImage saw a local path, in which case the task falls back to
            // loading url.
            startTask(taskShareFoto(url,file));
        }
        // The forward and share branches don't return true, so those items also reach the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Profile pictures get no forward or share menu.
        if(isProfilePic == false){
            getMenuInflater().inflate(R.menu.menu_activity_picasso, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void loadImage() {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);
        requestOptions.error(R.drawable.placeholder);

        /**
         *  Se a imagem vier do diretório do sistema carregar arquivo
         */
        if("/".equalsIgnoreCase(String.valueOf(url.charAt(0)))){
            file = new File(url);
        }

        /**
         *  Carregando versão Thumbnail
         */
        RequestBuilder<Drawable> thumbRequest = Glide
                .with(getContext())
                .load(urlThumb);

        /**
         *  Carregando imagem completa com thumb de fundo
         */
        Glide.with(getContext())
                .load(url)
                .apply(requestOptions)
                .thumbnail(thumbRequest)
                .into(new SimpleTarget<Drawable>() {

                    // Glide also delivers the thumbnail result to this target, so this can run
                    // twice, replacing mAttacher on the same view each time.
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        if(resource != null) {
                            imageView.setImageDrawable(resource);
                        }
                        progressBar.setVisibility(View.GONE);

                        /**
                         * Atributto para aplicar o ZoomIn na imagem
                         */
                        mAttacher = new MyPhotoViewAttacher(imageView);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure the spinner is hidden and no zoom helper is attached, so
                        // mAttacher keeps its previous value.
                        progressBar.setVisibility(View.GONE);
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * execute fetches the Bitmap with Picasso's synchronous get(), and updateView then uses it;
     * the icon field carries the result from one step to the other.
     */
    private BaseTask taskShareFoto(final String url, final File file) {
        return new LivecomTask() {
            Bitmap icon = null;
            @Override
            public void execute() throws Exception {

                // A local file wins over the address; if file is null and url is empty, icon stays
                // null.
                if (file != null) {
                    icon = Picasso.with(PicassoActivity.this.getContext())
                            .load(file)
                            .get();
                } else if (StringUtils.isNotEmpty(url)) {
                    icon = Picasso.with(PicassoActivity.this.getContext())
                            .load(url)
                            .get();
                }
            }

            @Override
            public void updateView() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                ContentValues values = new ContentValues();
                values.put(Media.TITLE, "title");
                values.put(Media.MIME_TYPE, "image/jpeg");
                // Inserts a media store row with only title and MIME type, and gets its content
                // Uri; the JPEG bytes are streamed into that row below.
                Uri uri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                try {
                    OutputStream outstream;
                    outstream = getContentResolver().openOutputStream(uri);
                    // With a null icon the new row is still shared, only without image bytes
                    // written.
                    if(icon!=null) {
                        icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                    }
                    if (outstream != null) {
                        outstream.close();
                    }
                } catch (Exception e) {
                    System.err.println(e.toString());
                    return;
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Image"));

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The attacher only exists once an image has finished loading
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }
}
