/*
 * Static helpers that load images into ImageViews with Picasso or Glide, classify file names by
 * extension, turn relative image URLs into absolute ones, keep user profile pictures in the
 * private "usuarios" folder as "<userId>.jpg" and start Fresco. Loading methods first turn the
 * path into a Uri through getUriFromPath: a valid URL is parsed and anything else is read as a
 * local file path. The thumbnail and profile loaders ask isPicasso on every call which library to
 * use, so a change to the MuralPrefs setting applies to the next load. The shared saveUserProfile
 * flag decides whether loaded profile bitmaps are written to disk.
 */
package br.lanvevo.livecom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.activity.prefs.MuralPrefs;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ImageUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ImageUtil {
	private static final String TAG = "ImageUtil";
	/**
	 * Read from R.bool.save_user_imagem_profile. Only the profile loaders check it, and only to
	 * decide whether a loaded bitmap is written to disk.
	 */
	private static boolean saveUserProfile;

	static {
		// Runs on first use of the class, so AndroidUtils.getContext must already return a context
		// by then; call init again to re-read the resource later.
		init();
	}

	/**
	 * Atualiza o valor do R.bool.save_user_imagem_profile
	 */
	public static void init() {
		saveUserProfile = AndroidUtils.getContext().getResources().getBoolean(R.bool.save_user_imagem_profile);
	}

	/**
	 * Lowercases with Locale.US so the result does not depend on the device language, then matches
	 * the bare suffix with no dot, e.g. "Foto.JPG" gives true.
	 */
	public static boolean isImage(String nome) {
		if (nome == null) return false;

		if (nome.toLowerCase(Locale.US).endsWith("jpg") || nome.toLowerCase(Locale.US).endsWith("jpeg")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("gif") || nome.toLowerCase(Locale.US).endsWith("png")) {
			return true;
		} else return nome.toLowerCase(Locale.US).endsWith("ico");
	}

	/**
	 * Same suffix rule as isImage, with no dot required, so any name whose lowercase form ends in
	 * one of these letter groups, such as "ra" or "rm", counts as video.
	 */
	public static boolean isVideo(String nome) {
		if (nome == null) return false;

		if (nome.toLowerCase(Locale.US).endsWith("mkv") || nome.toLowerCase(Locale.US).endsWith("flv")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("vob") || nome.toLowerCase(Locale.US).endsWith("drc")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("ogv") || nome.toLowerCase(Locale.US).endsWith("ogg")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("avi") || nome.toLowerCase(Locale.US).endsWith("mov")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("wmv") || nome.toLowerCase(Locale.US).endsWith("wma")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("mp4") || nome.toLowerCase(Locale.US).endsWith("rm")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("m4v") || nome.toLowerCase(Locale.US).endsWith("rmvb")) {
			return true;
		} else if (nome.toLowerCase(Locale.US).endsWith("ra") || nome.toLowerCase(Locale.US).endsWith("asf")) {
			return true;
		} else {
			return nome.toLowerCase(Locale.US).endsWith("mpg") || nome.toLowerCase(Locale.US).endsWith("mpeg");
		}
	}

	/**
	 * Trata a url da imagem concatenando hostname da url original.
	 *
	 * Ex.:
	 * .. remove
	 * http: added
	 * http://
	 */
	public static String fixImageUrl(String url, String imageUrl) {
		try {
			if (StringUtils.isNotEmpty(imageUrl)) {
				String s = StringUtils.replace(imageUrl, "..", "");

				if (URLUtil.isValidUrl(s)) {
					return s;
				} else if (URLUtil.isValidUrl("http:" + s)) {
					return "http:" + s;
				} else {
					// A malformed page url lands in the catch, so the result is null, as it is for
					// an empty imageUrl or when no candidate is valid.
					URL myUrl = new URL(url);

					if (URLUtil.isValidUrl("http://" + myUrl.getHost() + s)) {
						return "http://" + myUrl.getHost() + s;
					}
				}
			}
		} catch (MalformedURLException e) {
		}

		return null;
	}

	/**
	 * On success the view is always made VISIBLE, and the visibility argument is applied only when
	 * loading fails; a zero resource id or a null view does nothing.
	 */
	public static void setImage(int resImage, final ImageView img, int visibility) {
		if (img != null && resImage != 0) {
			Picasso p = Picasso.with(AndroidUtils.getContext());
			p.load(resImage).into(img, new Callback() {
				@Override
				public void onSuccess() {
					img.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError() {
					img.setVisibility(visibility);
					LogUtil.logError(TAG, "load image error");
				}
			});
		}
	}

	/**
	 * A blank or invalid URL shows the placeholder drawable at once. noPlaceholder and noFade keep
	 * the current image on screen until the new one is drawn.
	 */
	public static void setImage(Context context, String url_img, ImageView img) {
		if (url_img != null && url_img.trim().length() > 0 && URLUtil.isValidUrl(url_img)) {
			Picasso p = Picasso.with(context);
			p.load(url_img).noPlaceholder().noFade().into(img);
		} else {
			img.setImageResource(R.drawable.placeholder);
		}
	}

	/**
	 * Glide shows the thumb request as a low-resolution preview until url_img finishes loading;
	 * the same validity check as above decides between loading and the placeholder.
	 */
	public static void setImage(Context context, String thumb, final String url_img, final ImageView img) {
		if (url_img != null && url_img.trim().length() > 0 && URLUtil.isValidUrl(url_img)) {
			// Thumbnail preview
			RequestBuilder<Drawable> thumbnailRequest = Glide
					.with(context)
					.load(thumb);
			Glide.with(context)
					.load(url_img)
					.thumbnail(thumbnailRequest)
					.into(img);
		} else {
			img.setImageResource(R.drawable.placeholder);
		}
	}

	/**
	 * An empty path returns without touching the view. A visibility of -1 leaves visibility
	 * unchanged on failure, and any other value is applied.
	 */
	public static void setImage(final Context context, final String thumb, final String imgPath, final ImageView img, final int visibility) {
		if (StringUtils.isEmpty(imgPath)) return;

		final Uri uri = getUriFromPath(imgPath);

		if (uri != null) {
			// Thumbnail preview
			RequestBuilder<Drawable> thumbnailRequest = Glide
					.with(context)
					.load(thumb);

			RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					if (visibility != -1) {
						img.setVisibility(visibility);
					}
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					// The listener returns false, so Glide still delivers the resource to the view
					// after this manual set.
					img.setImageDrawable(resource);
					img.setVisibility(View.VISIBLE);
					return false;
				}
			};

			Glide.with(context)
					.load(uri)
					.thumbnail(thumbnailRequest)
					.listener(requestListener)
					.into(img);
		} else {
			img.setImageResource(R.drawable.placeholder);
		}
	}

	public static void setImage(Context context, final File file, final ImageView img) {
		if (img == null) return;

		if (file == null || !file.exists()) {
			img.setImageResource(R.drawable.placeholder);
			return;
		}

		Picasso p = Picasso.with(context);
		p.load(file).noFade().into(img);
	}

	/**
	 * Tenta pegar o arquivo gravado no aparelho do usuario
	 */
	public static Bitmap getProfilePicture(Long userId) {
		// Looks for "usuarios/<userId>.jpg", e.g. "42.jpg" for id 42. If reading it throws
		// IOException, the bundled user placeholder is decoded instead; a null or non-positive id
		// gives null.
		if (userId == null || userId <= 0) return null;

		String arquivoImagemName = userId + ".jpg";
		File file = Livecom.getPrivateFile("usuarios", arquivoImagemName);
		try {
			// Tenta carregar a imagem do usuario
			return ImageUtils.getBitmap(file);
		} catch (IOException e) {
		}

		// Usar um default
		return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.placeholder_usuario);
	}

	/**
	 * Uses the same rule as getUriFromPath, a valid URL is parsed and anything else is a file
	 * path, but with no empty check.
	 */
	public static void loadAsGif(String path, final ImageView imgImagemPost, final int visibility) {
		final Uri uri;
		if (URLUtil.isValidUrl(path)) {
			uri = Uri.parse(path);
		} else {
			uri = Uri.fromFile(new File(path));
		}

		loadGifFromUri(uri, imgImagemPost, visibility);
	}

	/**
	 * asGif decodes only animated GIFs; a failed decode goes to onLoadFailed, where -1 again means
	 * leave visibility as it is.
	 */
	private static void loadGifFromUri(Uri uri, final ImageView imgImagemPost, final int visibility) {
		RequestListener<GifDrawable> requestListener = new RequestListener<GifDrawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
				if (visibility != -1) {
					imgImagemPost.setVisibility(visibility);
				}
				return false;
			}

			@Override
			public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
				imgImagemPost.setVisibility(View.VISIBLE);
				return false;
			}
		};

		Glide.with(getContext())
				.asGif()
				.load(uri)
				.listener(requestListener)
				.into(imgImagemPost);
	}

	/**
	 * Carregar imagem do usuario
	 */
	public static void loadThumbUserProfile(String path, @NonNull ImageView imageView, Long userId, String login) {
		// The library is looked up on every call, so switching the preference needs no restart.
		if (isPicasso()) {
			picassoLoadThumbUserProfile(path, imageView, userId, login);
		} else {
			glideLoadThumbUserProfile(path, imageView, userId, login);
		}
	}

	private static void picassoLoadThumbUserProfile(String path, @NonNull final ImageView img, final Long userId, final String login) {
		final Uri uri = getUriFromPath(path);
		Callback callback = new Callback() {
			@Override
			public void onSuccess() {
				// Writes only when saving is enabled and the file is not yet cached. The bitmap is
				// taken from the view's drawable and written on the thread started by
				// ThreadUtils.start, keeping disk work off the callback.
				if (saveUserProfile) {
					final Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
					String arquivoImagemName = String.valueOf(userId) + ".jpg";
					File file = Livecom.getPrivateFile("usuarios", arquivoImagemName);
					if (!FileUtils.exists(file)) {
						//Salva imagem do usuario
						ThreadUtils.start(new Runnable() {
							@Override
							public void run() {
								ImageUtils.writeToFile(bitmap, file);
							}
						});
					}
				}
			}

			@Override
			public void onError() {
			}
		};

		Picasso.with(getContext()).load(uri)
				.placeholder(R.drawable.placeholder_usuario)
				.error(R.drawable.placeholder_usuario)
				.into(img, callback);
	}

	private static void glideLoadThumbUserProfile(String path, final ImageView imageView, final Long userId, final String login) {
		final Uri uri = getUriFromPath(path);

		RequestOptions requestOptions = new RequestOptions();
		// Uses the view's current drawable as placeholder, so a rebound view keeps showing its old
		// picture until the new one arrives; an empty view gets the user placeholder.
		requestOptions.placeholder((imageView.getDrawable() != null) ? (imageView.getDrawable()) : (ContextCompat.getDrawable(getContext(), R.drawable.placeholder_usuario)));
		requestOptions.error(R.drawable.placeholder_usuario);
		requestOptions.dontAnimate();

		RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
				if (!saveUserProfile) return false;

				// isFirstResource is false only for a resource that arrives after another one in
				// this load, here after the 0.1 thumbnail, so only that later bitmap is considered
				// for saving.
				if (bitmap != null && !isFirstResource) {
					String arquivoImagemName = String.valueOf(userId) + ".jpg";
					File file = Livecom.getPrivateFile("usuarios", arquivoImagemName);
					if (!FileUtils.exists(file)) {
						//Salva imagem do usuario
						ThreadUtils.start(new Runnable() {
							@Override
							public void run() {
								ImageUtils.writeToFile(bitmap, file);
							}
						});
					}
				}

				return false;
			}
		};

		// thumbnail(0.1f) first shows a copy at 10% of the full size, then the full bitmap
		// replaces it.
		Glide
				.with(getContext())
				.asBitmap()
				.load(uri)
				.apply(requestOptions)
				.thumbnail(0.1f)
				.listener(requestListener)
				.into(new BitmapImageViewTarget(imageView) {
					@Override
					protected void setResource(Bitmap resourceBitmap) {
						super.setResource(resourceBitmap);
						if (resourceBitmap != null) {
							imageView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Carregar imagem
	 */
	public static void loadThumb(String path, ImageView img) {
		// -1 for both visibility and placeholder means leave visibility unchanged on failure and
		// use no placeholder.
		loadThumb(img, path, -1, -1);
	}

	public static void loadThumb(ImageView imageView, String path, int visibility) {
		loadThumb(imageView, path, visibility, -1);
	}

	public static void loadThumb(ImageView imageView, String path, int visibility, int placeholder) {
		if (imageView == null) return;

		if (isPicasso()) {
			RequestCreator requestCreator = null;

			// The Picasso path builds a custom request only for a positive resource id, while the
			// Glide path below builds options for any value other than -1.
			if (placeholder > 0) {
				requestCreator = Picasso.with(AndroidUtils.getContext()).load(getUriFromPath(path));
				requestCreator.error(placeholder);
				requestCreator.placeholder(placeholder);
			}

			picassoLoadThumb(imageView, path, visibility, requestCreator);
		} else {
			RequestOptions requestOptions = null;

			if (placeholder != -1) {
				requestOptions = new RequestOptions();
				requestOptions.placeholder(placeholder);
				requestOptions.error(placeholder);
			}

			glideLoadThumb(imageView, path, visibility, requestOptions);
		}
	}

	private static void picassoLoadThumb(final ImageView imageView, String path, final int visibility, RequestCreator requestCreator) {
		Uri uri = getUriFromPath(path);

		Callback callback = new Callback() {
			@Override
			public void onSuccess() {
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				if (visibility != -1) {
					imageView.setVisibility(visibility);
				}
			}
		};

		// A prebuilt requestCreator already carries the Uri from the same path, so the uri
		// computed above is used only when none was given.
		if (requestCreator != null) {
			requestCreator.into(imageView, callback);
		} else {
			Picasso.with(AndroidUtils.getContext()).load(uri).into(imageView, callback);
		}
	}

	private static void glideLoadThumb(final ImageView imageView, String path, final int visibility, RequestOptions requestOptions) {
		Uri uri = getUriFromPath(path);

		RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				if (visibility != -1) {
					imageView.setVisibility(visibility);
				}
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				imageView.setVisibility(View.VISIBLE);
				return false;
			}
		};

		// Both branches load at 10% thumbnail size with the same listener; they differ only in
		// whether placeholder and error options are applied.
		if (requestOptions != null) {
			Glide
					.with(getContext())
					.load(uri)
					.apply(requestOptions)
					.thumbnail(0.1f)
					.listener(requestListener)
					.into(imageView);
		} else {
			Glide
					.with(getContext())
					.load(uri)
					.thumbnail(0.1f)
					.listener(requestListener)
					.into(imageView);
		}
	}

	private static Uri getUriFromPath(@NonNull String path) {
		Uri uri = null;

		if (StringUtils.isNotEmpty(path)) {
			if (URLUtil.isValidUrl(path)) {
				uri = Uri.parse(path);
			} else {
				uri = Uri.fromFile(new File(path));
			}
		}

		return uri;
	}

	/**
	 * Compares the stored preference with R.string.picasso, ignoring case; any other value selects
	 * Glide.
	 */
	private static boolean isPicasso() {
		String libImagem = MuralPrefs.getLibImagensDefault(getContext());
		return StringUtils.equalsIgnoreCase(libImagem, getContext().getString(R.string.picasso));
	}

	private static Context getContext() {
		return AndroidUtils.getContext();
	}

	/**
	 * Downsampling lets Fresco decode large images at reduced size. Fresco must be initialized
	 * this way before its views or pipeline are used.
	 */
	public static void startFresco(Context context) {
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
				.setDownsampleEnabled(true)
				.build();
		Fresco.initialize(context, config);
	}
}
