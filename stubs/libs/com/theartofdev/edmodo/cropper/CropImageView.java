// Stand-in for Android-Image-Cropper 2.x (not served), written for this project: an image with a movable, resizable
// crop window (kept as fractions of the image); cropping cuts that rectangle out of the (rotated) bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends FrameLayout {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The result holds only the bitmap in this stub; the library's CropResult also gives the
     * source URI, the crop points and rectangle, the rotation and an error, and none of these are
     * here.
     */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /** Initial crop window: the image less 10% on each side, as the library's default padding ratio. */
    private static final float PADDING = 0.1f;
    private static final float MIN_SIZE = 0.05f;

    private final ImageView imageView;
    private final CropOverlayView overlay;
    private final RectF window = new RectF(PADDING, PADDING, 1 - PADDING, 1 - PADDING);
    private Bitmap bitmap;
    private boolean showCropOverlay = true;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new CropOverlayView(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateOverlay();
    }

    /** Shows the bitmap with a fresh crop window; null clears the image. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        window.set(PADDING, PADDING, 1 - PADDING, 1 - PADDING);
        updateOverlay();
    }

    /** Decodes the image off the main thread (sampled down to the screen's size, turned upright by EXIF), then shows it. */
    public void setImageUriAsync(final Uri uri) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decode(uri, maxSide);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                setImageBitmap(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap decode(Uri uri, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap decoded;
            in = getContext().getContentResolver().openInputStream(uri);
            try {
                decoded = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            in = getContext().getContentResolver().openInputStream(uri);
            int orientation;
            try {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } finally {
                in.close();
            }
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            return decoded == null || degrees == 0 ? decoded : rotated(decoded, degrees);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Turns the image clockwise (negative: counter-clockwise) and resets the crop window. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        int normalized = degrees < 0 ? degrees % 360 + 360 : degrees % 360;
        if (normalized == 0) {
            return;
        }
        setImageBitmap(rotated(bitmap, normalized));
    }

    private static Bitmap rotated(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        updateOverlay();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /** Cuts the crop window out of the image; the listener gets the result later on the main thread. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final RectF fractions = new RectF(window);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if (source == null) {
                    return null;
                }
                int left = Math.round(fractions.left * source.getWidth());
                int top = Math.round(fractions.top * source.getHeight());
                int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(fractions.width() * source.getWidth())));
                int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(fractions.height() * source.getHeight())));
                return Bitmap.createBitmap(source, left, top, width, height);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this, new CropResult(result));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateOverlay() {
        overlay.setVisibility(showCropOverlay && bitmap != null ? View.VISIBLE : View.INVISIBLE);
        overlay.invalidate();
    }

    /** Where the image is drawn inside this view (FIT_CENTER). */
    private RectF imageRect() {
        float width = getWidth(), height = getHeight();
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        float left = (width - bitmap.getWidth() * scale) / 2, top = (height - bitmap.getHeight() * scale) / 2;
        return new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
    }

    /** Dims the image outside the crop window and frames it; a drag moves the window, or a corner near the touch. */
    private class CropOverlayView extends View {
        private final Paint dim = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float touchRadius;
        private int corner = -1;
        private float lastX, lastY;

        CropOverlayView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            dim.setColor(Color.argb(119, 0, 0, 0));
            border.setColor(Color.argb(170, 255, 255, 255));
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3 * density);
            touchRadius = 24 * density;
        }

        private RectF windowRect(RectF image) {
            return new RectF(image.left + window.left * image.width(), image.top + window.top * image.height(),
                    image.left + window.right * image.width(), image.top + window.bottom * image.height());
        }

        /**
         * This stub draws only the dimmed surround and a plain frame. The library also draws
         * corner marks and, by default while the window is touched, guidelines.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            RectF image = imageRect();
            RectF crop = windowRect(image);
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(image, Path.Direction.CW);
            outside.addRect(crop, Path.Direction.CW);
            canvas.drawPath(outside, dim);
            canvas.drawRect(crop, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            RectF image = imageRect();
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    RectF crop = windowRect(image);
                    float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom},
                            {crop.right, crop.bottom}};
                    corner = crop.contains(x, y) ? 4 : -1;
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                            corner = i;
                        }
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    drag((x - lastX) / image.width(), (y - lastY) / image.height());
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    corner = -1;
                    return true;
                default:
                    return true;
            }
        }

        /** dx, dy are fractions of the image; the window stays inside the image and above the minimum size. */
        private void drag(float dx, float dy) {
            if (corner == 4) {
                dx = Math.max(-window.left, Math.min(1 - window.right, dx));
                dy = Math.max(-window.top, Math.min(1 - window.bottom, dy));
                window.offset(dx, dy);
                return;
            }
            if (corner == 0 || corner == 2) {
                window.left = Math.max(0, Math.min(window.right - MIN_SIZE, window.left + dx));
            } else if (corner == 1 || corner == 3) {
                window.right = Math.min(1, Math.max(window.left + MIN_SIZE, window.right + dx));
            }
            if (corner == 0 || corner == 1) {
                window.top = Math.max(0, Math.min(window.bottom - MIN_SIZE, window.top + dy));
            } else if (corner == 2 || corner == 3) {
                window.bottom = Math.min(1, Math.max(window.top + MIN_SIZE, window.bottom + dy));
            }
        }
    }
}
