/*
 * Base screen that puts a content fragment under a collapsing toolbar with a header image.
 * onCreate loads the header image from the KEY_APP_BAR_IMAGE_URL extra when it is present and
 * names the image as a shared-element transition target. On first creation only, it puts the
 * fragment from getFrament into the layoutFrag container. onResume then clears the window's
 * shared-element return and reenter transitions and the image's transition name. Subclasses change
 * the header through setAppBarTitle and the setAppBarImage overloads, and they receive header taps
 * through a ClickHeaderListener.
 */
package br.lanvevo.livecom.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;

import java.io.File;

public class CollapsingToolbarBaseActivity extends LivecomActivity {

    /**
     * Intent extra key read in onCreate; its string value goes to ImageUtil.setImage as the header
     * image source.
     */
    public static final String KEY_APP_BAR_IMAGE_URL = "appBarImage";

    CollapsingToolbarLayout collapsingToolbar;
    public ImageView appBarImg;
    /**
     * Read on each click rather than captured when the click listener is built, so a listener set
     * after onCreate still gets taps; while it is null, taps do nothing.
     */
    private ClickHeaderListener clickHeaderListener;

    public void setClickHeaderListener(ClickHeaderListener onClickHeaderListener) {
        this.clickHeaderListener = onClickHeaderListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collapsing_toolbar_base);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        appBarImg = findViewById(R.id.appBarImg);
        appBarImg.setOnClickListener(onClickImgHeader());

        String urlAppBarImage = getIntent().getStringExtra(CollapsingToolbarBaseActivity.KEY_APP_BAR_IMAGE_URL);
        if(urlAppBarImage != null) {
            ImageUtil.setImage(this, urlAppBarImage, appBarImg);
        }

        // Gives the header image a transition name, so a launching screen that uses the same name
        // can animate its image into this header.
        ViewCompat.setTransitionName(appBarImg, getString(R.string.transition_key));

        // coloca o frament conforme o layout nessa view
        if (savedInstanceState == null) {
            // Runs only when savedInstanceState is null: after recreation the fragment manager
            // restores the fragment tagged "frag" itself, and replacing it again would discard the
            // restored one.
            if (getSupportFragmentManager() != null) {
                Fragment frag = getFrament();
                getSupportFragmentManager().beginTransaction().replace(R.id.layoutFrag, frag, "frag").commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so once the entry animation has played the
        // header no longer takes part in shared-element transitions.
        turnOffActivityAnimation();
    }

    private void turnOffActivityAnimation() {
        // The Window shared-element transition setters exist only from API 21, hence the check;
        // the transition-name reset below works on all levels through ViewCompat.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setSharedElementReturnTransition(null);
            window.setSharedElementReenterTransition(null);
        }

        ViewCompat.setTransitionName(appBarImg, null);
    }

    private View.OnClickListener onClickImgHeader() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickHeaderListener != null){
                    clickHeaderListener.onHeaderClicked();
                }
            }
        };
    }

    public void setAppBarTitle(String title){
        collapsingToolbar.setTitle(title);
    }

    public void setAppBarImage(String url){
        ImageUtil.setImage(this, url, appBarImg);
    }

    public void setAppBarImage(String thumb, String url){
        ImageUtil.setImage(this, thumb, url, appBarImg);
    }

    public void setAppBarImage(Bitmap bitmap){
        appBarImg.setImageBitmap(bitmap);
    }

    public void setAppBarImage(int resId){
        appBarImg.setImageResource(resId);
    }

    public void setAppBarImage(File file) {
        ImageUtil.setImage(this, file, appBarImg);
    }

    /**
     * Unlike setAppBarImage(Bitmap), a null bitmap leaves the current header image in place.
     */
    public void setAppBarInfo(Bitmap bitmap) {
        if(bitmap != null) {
            appBarImg.setImageBitmap(bitmap);
        }
    }

    /**
     * Subclasses override this to supply the fragment that onCreate places in layoutFrag on first
     * creation.
     */
    protected Fragment getFrament() {
        return null;
    }

    protected boolean isFabButtonVisible() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow finishes through finishAfterTransition, which plays the exit
        // transition where the platform supports it; the event is consumed.
        if (id == android.R.id.home) {
            ActivityCompat.finishAfterTransition(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only onHeaderClicked is called here, from the header image click.
     */
    public interface ClickHeaderListener {
        void onHeaderClicked();
        void onFabButtonClicked();
    }
}
