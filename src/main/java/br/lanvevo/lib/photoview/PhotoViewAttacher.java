/*
 * Re-exports the uk.co.senab.photoview PhotoViewAttacher under the library package; both
 * constructors forward the image view, and the zoomable flag, unchanged.
 */
package br.lanvevo.lib.photoview;

import android.widget.ImageView;

/**
 * PhotoView (chrisbanes, uk.co.senab.photoview) no pacote da biblioteca.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    public PhotoViewAttacher(ImageView imageView, boolean zoomable) {
        super(imageView, zoomable);
    }
}
