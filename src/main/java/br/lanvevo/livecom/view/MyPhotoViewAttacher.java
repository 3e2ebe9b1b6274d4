/*
 * Photo-view attacher whose layout callback catches and prints any exception from the parent's
 * onGlobalLayout, so the exception does not leave the layout pass.
 */
package br.lanvevo.livecom.view;

import android.widget.ImageView;

import br.lanvevo.lib.photoview.PhotoViewAttacher;

public class MyPhotoViewAttacher extends PhotoViewAttacher {

	public MyPhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
	
	public MyPhotoViewAttacher(ImageView imageView, boolean zoomable) {
		super(imageView, zoomable);
	}
	
	@Override
	public void onGlobalLayout() {
		try {
			super.onGlobalLayout();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
