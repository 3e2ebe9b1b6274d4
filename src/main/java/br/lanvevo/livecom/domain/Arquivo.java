/*
 * Models a file attachment that is either parsed from server JSON or built from a local File, and
 * is persisted through Entity's save and delete. setJsonObject fills the fields and the thumbs
 * list. The thumbnail getters sort that list with Thumb.sort and pick an entry, falling back to
 * urlThumb or url when the list is empty. The type checks read extensao, url or tipo. toBase64 and
 * getVideoUri read the local filePath.
 */
package br.lanvevo.livecom.domain;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import br.lanvevo.db.Entity;
import br.lanvevo.db.Ignore;
import br.lanvevo.livecom.utils.FileExtensionUtils;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.FileUtils;
import br.lanvevo.utils.IOUtils;
import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Arquivo extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TAG = Arquivo.class.getSimpleName();

    public static final Long ID_NAO_HA_MAIS_NOTICIAS = -1L;

	public Long id;
	public boolean enviado; // usado para arquivo enviados/nao enviados pra o servidor.
	public long idPost;

	public long idMensagem;
	public String filePath;

	public File foto;

	/**
	 * Indica o id do arquivo no servidor.
	 */
	public String idServer;

	@Ignore
	public List<Thumb> thumbs = new ArrayList<>();
	public boolean hasThumbs; // Indica se tem os thumbs registrados se for persistir

	@Ignore
	public String file;

	public String nome;
	public String extensao;
	/**
	 * audio, foto, document, video
	 */
	public String tipo;
	public String url;
	public String urlThumb;
	public String data;
	public String width;
	public String height;
	public String length;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * A null argument changes nothing. Missing keys become empty strings, or 0 for id, through the
	 * opt getters, and nome comes from the "file" key. Thumbs are appended rather than replaced,
	 * so parsing twice doubles the list; each thumb gets this.id before parsing its own object.
	 */
	public void setJsonObject(JSONObject jsonArquivo) throws JSONException {

		if (jsonArquivo != null) {
			this.id = jsonArquivo.optLong("id");
			this.nome = jsonArquivo.optString("file");
			this.tipo = jsonArquivo.optString("tipo"); // audio, foto, video, document
			this.extensao = jsonArquivo.optString("extensao");
			this.url = jsonArquivo.optString("url");
			this.urlThumb = jsonArquivo.optString("urlThumb");
			this.length = jsonArquivo.optString("length");
			this.width = jsonArquivo.optString("width");
			this.height = jsonArquivo.optString("height");
			this.data = jsonArquivo.optString("data");

			JSONArray arrayThumbs = jsonArquivo.optJSONArray("thumbs");
			if (arrayThumbs != null) {
				for (int i = 0; i < arrayThumbs.length(); i++) {
					JSONObject jsonThumb = arrayThumbs.optJSONObject(i);
					Thumb thumb = new Thumb();
					thumb.arquivoId = this.id;
					thumb.setJsonObject(jsonThumb);
					thumbs.add(thumb);
				}
			}
		}
	}

	/**
	 * When isNetworkAvailable3G reports true, this returns getMediaThumb's pick instead of the
	 * last sorted entry. With no thumbs it returns url, not urlThumb as getMenorThumb does.
	 */
	public String getMaiorThumb(Context context) {
		if (thumbs == null || thumbs.isEmpty()) {
			// se nao tem thumbs: retorna a url do arquivo
			return url;
		}
		if (AndroidUtils.isNetworkAvailable3G()) {
			return getMediaThumb(context);
		} else {
			Thumb.sort(thumbs);
			Thumb thumb = thumbs.get(thumbs.size() - 1);
			return thumb != null ? thumb.url : url;
		}
	}

	/**
	 * An empty list falls back to urlThumb when it is non-empty, then to url; otherwise the first
	 * entry after sorting is used.
	 */
	public String getMenorThumb(Context context) {
		if (thumbs == null || thumbs.isEmpty()) {
			// se nao tem thumbs: retorna a url do arquivo
			return StringUtils.isNotEmpty(urlThumb) ? urlThumb : url;
		}

		Thumb.sort(thumbs);
		Thumb thumb = thumbs.get(0);
		return thumb != null ? thumb.url : url;
	}

	public String getMediaThumb(Context context) {
		if (thumbs == null || thumbs.isEmpty()) {
			// se nao tem thumbs: retorna a url do arquivo
			return url;
		}

		Thumb.sort(thumbs);

		Thumb thumb;
		// Example: with three thumbs index 1 is returned; with a single thumb, index 0.
		if (thumbs.size() >= 2) {
			thumb = thumbs.get(1);
		} else {
			thumb = thumbs.get(0);
		}

		return thumb != null ? thumb.url : url;
	}

	/**
	 * Falls back to this.url only when getMenorThumb returns null, such as when the chosen thumb's
	 * url is null.
	 */
	public String getUrlThumb(Context context) {
		String url = getMenorThumb(context);
		if (url != null) {
			return url;
		}
		return this.url;
	}

	public String getUrlFoto(Context context) {
		return getUrlFoto(context, false);
	}

	/**
	 * With thumb false the result is url; with true it is getMenorThumb's result, or url if that
	 * is null.
	 */
	public String getUrlFoto(Context context, boolean thumb) {
		String urlFoto = url;
		if (thumb) {
			urlFoto = getMenorThumb(context);
		}
		if (urlFoto == null) {
			urlFoto = url;
		}
		return urlFoto;
	}

	/**
	 * Retorna o conteudo do arquivo em filePath como base64.
	 * 
	 * @throws IOException
	 */
	public String toBase64() throws IOException {

		// Streams the file in 8192-byte chunks through a Base64OutputStream into memory, so the
		// whole encoding is held as one String, with line breaks from Base64.DEFAULT. An
		// IOException, such as a missing file, is logged and returns null.
		try {
			InputStream is = new FileInputStream(filePath);
			int bufferSize = 8192;
			byte[] buffer = new byte[bufferSize];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Base64OutputStream os = new Base64OutputStream(baos, Base64.DEFAULT);
			try {
				for (int read = -1; (read = is.read(buffer)) != -1;) {
					os.write(buffer, 0, read);
				}
			} finally {
				// The encoder must be closed before baos is read, because closing writes the final
				// partial group and padding.
				IOUtils.closeQuietly(os);
				IOUtils.closeQuietly(is);
			}

			String encoded = baos.toString();
			return encoded;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public String getNomeArquivo() {

		if (StringUtils.isNotEmpty(nome)) {
			return nome;
		}

		if (foto != null) {
			return foto.getName();
		}

		if (StringUtils.isNotEmpty(url)) {
			String[] split = StringUtils.split(url, "/");
			if (split != null && split.length > 0) {
				return split[split.length - 1];
			}
		}
		return "";
	}

	@Override
	public boolean delete() {

		boolean delete = super.delete();
		return delete;
	}

	public boolean isArquivoAudio() {
		if (StringUtils.isNotEmpty(url)) {
			// A tipo of "audio" counts only when url is non-empty.
			if ("audio".equals(tipo)) {
				return true;
			}
			return FileExtensionUtils.isAudio(url);
		}
		return false;
	}

	public boolean isArquivoVideo() {
		if (StringUtils.isNotEmpty(url)) {
			return br.lanvevo.utils.FileExtensionUtils.isVideo(url);
		}
		return false;
	}

	/**
	 * deprecated user isImage
	 */
	@Deprecated()
	public boolean isArquivoFoto() {

		// When extensao is set, url is never examined.
		if (StringUtils.isNotEmpty(extensao)) {
			return br.lanvevo.utils.FileExtensionUtils.isImage(extensao);
		}

		if (StringUtils.isNotEmpty(url)) {
			return br.lanvevo.utils.FileExtensionUtils.isImage(url);
		}

		return false;
	}

	public boolean isGif() {
		return StringUtils.equalsIgnoreCase(extensao, "gif");
	}

	public boolean isVideo() {
		return ExtensionUtil.isVideo(extensao);
	}

	public boolean isPdf() {
		return StringUtils.equalsIgnoreCase(extensao, "pdf");
	}

	/**
	 * Case-insensitive match against a fixed list. gif is not in it, so contaImagens does not
	 * count GIFs.
	 */
	public boolean isImage() {
		if (StringUtils.isNotEmpty(extensao)) {
			String[] typeArray = {"jpg","jpeg","png","bmp","ico","svg","webp"};
			for(String type : typeArray){
				if(StringUtils.equalsIgnoreCase(extensao, type)){
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDocument() {
		return ExtensionUtil.isDocType(extensao);
	}

	public boolean isGoogleDocument() {
		return ExtensionUtil.isGooglePreview(extensao);
	}

	/**
	 * Icone do arquivo de acordo com a extensao.
	 */
	public int getDrawable() {
		return ExtensionUtil.getArquivoDrawable(extensao);
	}

	public void setFile(File file) {

		// Overwrites nome, extensao and url, so url holds an absolute filesystem path here.
		nome = file.getName();
		extensao = br.lanvevo.utils.FileExtensionUtils.getExtensao(nome);

		url = file.getAbsolutePath();

		// indica tipo pai, para facilitar
		File fileTipoPai = file.getParentFile();
		// tipo changes only for a parent folder named audio, fotos, videos or arquivos in any
		// case. For example, /x/fotos/a.jpg gives "foto".
		if (FileUtils.exists(fileTipoPai)) {
			String tipoPai = fileTipoPai.getName();
			if ("audio".equalsIgnoreCase(tipoPai)) {
				this.tipo = "audio";
			} else if ("fotos".equalsIgnoreCase(tipoPai)) {
				this.tipo = "foto";
			} else if ("videos".equalsIgnoreCase(tipoPai)) {
				this.tipo = "video";
			} else if ("arquivos".equalsIgnoreCase(tipoPai)) {
				this.tipo = "documento";
			}
		}
	}

	public Uri getVideoUri() {
		File fileVideo = null;
		if (StringUtils.isNotEmpty(filePath)) {
			fileVideo = new File(filePath);
		}
		// An existing local filePath wins and is parsed as a bare path without a scheme.
		if (FileUtils.exists(fileVideo)) {
			return Uri.parse(fileVideo.getAbsolutePath());

		} else {
			String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
			// Uri.encode escapes everything except letters, digits and the listed characters, so
			// "a b.mp4" becomes "a%20b.mp4". '%', ':' and '/' stay unescaped, so existing escapes
			// and the URL's structure are kept.
			String arquivoUrl = Uri.encode(url, ALLOWED_URI_CHARS);
			return Uri.parse(arquivoUrl);
		}
	}

	/**
	 * A null or empty list gives 0. Two jpg files and one pdf give 2.
	 */
	public static int contaImagens(List<Arquivo> arquivos) {
		int numeroDeImagens = 0;

		if (ListUtils.isNotEmpty(arquivos)) {
			for (int j = 0; j < arquivos.size(); j++) {
				Arquivo a = arquivos.get(j);
				if (a.isImage()) {
					numeroDeImagens++;
				}
			}
		}

		return numeroDeImagens;
	}

	@Override
	public String toString() {
		return JSONUtils.toJSON(this);
	}

	/**
	 * Salva informando do ID de referência.
	 */
	@Override
	public long save() {
		// Returns super.save's id unchanged after logging it with idPost under the "uploadFoto"
		// tag.
		long id = super.save();
		LogUtil.log("uploadFoto", "salvando arquivo [" + id + "] no post: " + this.idPost);
		return id;
	}

}
