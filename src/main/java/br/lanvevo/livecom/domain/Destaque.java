/*
 * Models a link highlight with an image URL, title, description, link and a numeric type, and
 * renders it into two text views and an icon. show() is the entry point: it does nothing unless
 * isOk() holds, sets the title through getTitulo(), and picks the second text from the type. The
 * icon comes from the nested ThumbDestaque table when the title or link matches one of its
 * substrings. Otherwise Picasso loads imageUrl and the result is centered on a square bitmap. Gson
 * fills imageUrl, title and description from the "url", "titulo" and "descricao" keys.
 */
package br.lanvevo.livecom.domain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.db.Entity;
import br.lanvevo.livecom.domain.bd.DestaqueBD;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.FileExtensionUtils;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.TextViewUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Destaque extends Entity implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The simple class name, "Destaque", serves as a constant key string.
	 */
	public static final String KEY = Destaque.class.getSimpleName();

	public Long id;
	public Long idPost;
	/**
	 * Defaults to 0, which makes isOk() false until a type is set; show() treats only 1 and 3
	 * specially.
	 */
	public Long tipo = 0L;
	@SerializedName(value = "url")
	public String imageUrl;
	@SerializedName(value = "titulo")
	public String title;
	@SerializedName(value = "descricao")
	public String description;
	public String link;

	public Destaque(){
	}

	/**
	 * Copies only the image URL, title and description, so link and id stay null and tipo stays 0.
	 * A null row gives an object for which isOk() is false.
	 */
	public Destaque(DestaqueBD db) {
		if(db != null){
			this.imageUrl = db.imageUrl;
			this.title = db.title;
			this.description = db.description;
		}
	}

	/**
	 * The same string is stored as title, description and link.
	 */
	public Destaque(String content, long tipo) {
		this.title = content;
		this.description = content;
		this.link = content;
		this.tipo = tipo;
	}

	@Override
	public String toString() {
		return "Destaque [imageUrl=" + imageUrl + ", title=" + title
				+ ", description=" + description + ", tipo=" + tipo + "]";
	}

	@Override
	public Long getId(){
		return id;
	}

	@Override
	public void setId(Long id){
		this.id = id;
	}

	/**
	 * Both a non-empty title and a non-zero type are required; show() checks this before touching
	 * any view.
	 */
	public boolean isOk() {
		return StringUtils.isNotEmpty(title) && tipo != 0;
	}

	/**
	 * Leaves id, idPost and link unchanged.
	 */
	public void resetTodosAtributos() {
		imageUrl = null;
		title = null;
		description = null;
		tipo = 0L;
	}

	/**
	 * Any exception from icon selection or the image request is printed and swallowed, so show()
	 * still returns normally.
	 */
	public void setThumbDestaque(ImageView iconeDestaque) {
		try {
			ThumbDestaque.setThumb(iconeDestaque, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitulo() {
		boolean hasTitleValid = StringUtils.isNotEmpty(title);
		if(hasTitleValid) {
			boolean hasUrl = URLUtil.isValidUrl(title);
			if(hasUrl) {
				String fileExtension = FileUtils.getFileExtension(Uri.parse(title));
				if (StringUtils.isNotEmpty(fileExtension)) {
					boolean isGooglePreview = ExtensionUtil.isGooglePreview(fileExtension);
					return isGooglePreview ? br.lanvevo.utils.FileUtils.getFileNameFromURL(title) : title;
				}
			}
		}
		return title;
	}

	/**
	 * When isOk() is false, no view is changed and false is returned.
	 */
	public boolean show(TextView tTitulo, TextView tDestaqueUrl, ImageView imgDestaque){
		if(isOk()){
			String titulo = getTitulo();
			TextViewUtils.setTextView(tTitulo, titulo, View.GONE);

			setThumbDestaque(imgDestaque);

			String subTitle = description;
			// Type 1 shows the description, type 3 shows the link, and any other type leaves
			// tDestaqueUrl as it was.
			if (tipo == 1L) {
				TextViewUtils.setTextView(tDestaqueUrl, subTitle, View.GONE);
			} else if(tipo == 3L) {
				TextViewUtils.setTextView(tDestaqueUrl, link, View.GONE);
			}
		}

		return isOk();
	}

	/**
	 * The comparison ignores case, so both "apk" and "APK" count.
	 */
	public boolean isApk() {
		return StringUtils.equalsIgnoreCase(FileExtensionUtils.getExtensao(link), "apk");
	}

	/**
	 * Maps substrings of a title or link to bundled drawable ids, so well-known sites get a fixed
	 * icon instead of a downloaded image.
	 */
	private static class ThumbDestaque {
		private String url;
		private String url2;
		private int icone;
		/**
		 * Shared by all callers and filled lazily by setThumbsArray().
		 */
		private static List<ThumbDestaque> thumbsDestaque = new ArrayList<ThumbDestaque>();

		ThumbDestaque(String url, int icone) {
			this.url = url;
			this.icone = icone;
		}

		ThumbDestaque(String url, String url2, int icone) {
			this.url = url;
			this.url2 = url2;
			this.icone = icone;
		}

		static int getDefaultImageDestaque(String title, String link) {
			setThumbsArray();

			for (ThumbDestaque thumb : thumbsDestaque) {
				if(StringUtils.isNotEmpty(thumb.url2)) {
					if (StringUtils.contains(link, thumb.url2) && StringUtils.contains(link, thumb.url)) return thumb.icone;
				}else{
					if(StringUtils.contains(title, thumb.url) || StringUtils.contains(link, thumb.url)) return thumb.icone;
				}
			}
			return 0;
		}

		private static void setThumbsArray() {
			// Filled only when empty, so later calls reuse the list. Order matters because the
			// first match wins.
			if(ListUtils.isEmpty(thumbsDestaque)) {
				thumbsDestaque.add(new ThumbDestaque(".pdf", R.drawable.icn_pdf_destaque));
				thumbsDestaque.add(new ThumbDestaque(".txt", R.drawable.icn_google_doc));
				thumbsDestaque.add(new ThumbDestaque(".apk", R.drawable.icn_android_apk));
				thumbsDestaque.add(new ThumbDestaque("developer.android.com", R.drawable.icn_android_apk));
				thumbsDestaque.add(new ThumbDestaque("google.com","AndroidDevelopers", R.drawable.icn_android_apk));
				thumbsDestaque.add(new ThumbDestaque("docs.google.com","document", R.drawable.icn_google_doc));
				thumbsDestaque.add(new ThumbDestaque("docs.google.com","spreadsheets", R.drawable.icn_google_xls));
				thumbsDestaque.add(new ThumbDestaque("docs.google.com","presentation", R.drawable.icn_google_presentation));
				thumbsDestaque.add(new ThumbDestaque("youtube.com", R.drawable.icn_youtube));
				thumbsDestaque.add(new ThumbDestaque("youtu.be", R.drawable.icn_youtube));
				thumbsDestaque.add(new ThumbDestaque("jira.livetouchdev", R.drawable.icn_jira));
				thumbsDestaque.add(new ThumbDestaque("bitbucket.org", R.drawable.icn_bitbucket));
				thumbsDestaque.add(new ThumbDestaque("vimeo.com", R.drawable.icn_vimeo));
				thumbsDestaque.add(new ThumbDestaque("github.com", R.drawable.icn_github));
				thumbsDestaque.add(new ThumbDestaque("google.com/drive", R.drawable.icn_drive));
				thumbsDestaque.add(new ThumbDestaque("dropbox.com", R.drawable.icn_dropbox));
				thumbsDestaque.add(new ThumbDestaque("invis.io", R.drawable.icn_invision));
				thumbsDestaque.add(new ThumbDestaque("www.invisionapp.com", R.drawable.icn_invision));
				thumbsDestaque.add(new ThumbDestaque("zeplin.io", R.drawable.icn_zeplin));
				thumbsDestaque.add(new ThumbDestaque("zpl.io", R.drawable.icn_zeplin));
				thumbsDestaque.add(new ThumbDestaque("play.google", R.drawable.icn_google_play));
				// The bare domain comes last so that the more specific entries for the same domain
				// are tried first.
				thumbsDestaque.add(new ThumbDestaque("google.com", R.drawable.icn_google));
			}
		}

		static void setThumb(final ImageView iconeDestaque, Destaque destaque) {
			int destaqueOption = getDefaultImageDestaque(destaque.title, destaque.link);
			if (destaqueOption != 0) {
				ImageUtil.setImage(destaqueOption, iconeDestaque, View.GONE);
			} else {
				// No bundled icon matched, so the remote image is cropped to 75x75 before it is
				// drawn.
				Picasso.with(AndroidUtils.getContext()).load(destaque.imageUrl).centerCrop().resize(75, 75).into(new Target() {

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}

					@Override
					public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
						// Center the loaded image on a 100x100 square bitmap
						Bitmap result = Bitmap.createBitmap(100, 100, bm.getConfig());
						Canvas canvas = new Canvas(result);
						canvas.drawBitmap(result, 0, 0, null);
						// Half the size difference centers the image: (100 - 75) >> 1 = 12, so it
						// is drawn at (12, 12).
						int x = (canvas.getWidth() - bm.getWidth()) >> 1;
						int y = (canvas.getHeight() - bm.getHeight()) >> 1;
						canvas.drawBitmap(bm, x, y, null);
						iconeDestaque.setImageBitmap(result);
						// The view is shown only after a successful load; on failure it keeps its
						// earlier visibility.
						iconeDestaque.setVisibility(View.VISIBLE);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {}
				});
			}
		}
	}
}
