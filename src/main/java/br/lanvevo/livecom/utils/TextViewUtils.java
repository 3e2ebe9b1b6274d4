package br.lanvevo.livecom.utils;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.StringUtils;

import org.kefirsf.bb.BBProcessorFactory;
import org.kefirsf.bb.TextProcessor;

import java.io.IOException;
import java.io.InputStream;

public class TextViewUtils {

	public static void sublinhar(String string, TextView textView) {
		SpannableString content = new SpannableString(string);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textView.setText(content);
	}

	public static void setTextBBCode(TextView textView, String mensagem) {

		boolean isOK = textView != null && StringUtils.isNotEmpty(mensagem);

		if (isOK) {

			// BB code becomes HTML through the rules in raw/bb2html, then Spanned; a null
			// processor leaves the view untouched.
			InputStream bbRules = getRes().openRawResource(R.raw.bb2html);
			TextProcessor processor;
			try {
				processor = BBProcessorFactory.getInstance().create(bbRules);
			} finally {
				try {
					bbRules.close();
				} catch (IOException e) {
					// nothing to do
				}
			}

			if (processor != null) {

				// FROM_HTML_MODE_LEGACY on API 24+ keeps the behaviour of the one-argument
				// fromHtml used below that level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// An empty or "0" result hides the view with GONE.
					setTextView(textView, Html.fromHtml(processor.process(mensagem), Html.FROM_HTML_MODE_LEGACY), View.GONE);

				} else {
					setTextView(textView, Html.fromHtml(processor.process(mensagem)), View.GONE);

				}
			}
		}
	}

	public interface callback {

		void showLabelVerMais(boolean show);
	}

	/**
	 * Metodo para verificar se deve mostrar o label ver mais caso tenha mais de maxLines linhas
	 * ou o texto esteja cortado
	 * 
	 * @param tMensagem
	 * @param maxLines
	 * @param callback
	 */
	public static void showVermais(final TextView tMensagem, final int maxLines, final callback callback) {
		if (tMensagem != null) {

			// Posted so the check runs after layout; before that getLayout() can return null.
			tMensagem.post(new Runnable() {
				@Override
				public void run() {

					boolean show = false;

					Layout layout = tMensagem.getLayout();
					if (layout != null) {
						int lineCount = layout.getLineCount();
						if (lineCount > 0) {
							// Only the last line is checked; an ellipsis there means the text was
							// cut off.
							int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
							if (ellipsisCount > 0 || lineCount > maxLines) {
								show = true;
							}
						}
					}

					// With no layout or no lines the callback still runs, with false.
					if (callback != null) {
						callback.showLabelVerMais(show);
					}
				}
			});
		}
	}

	/**
	 * Metodo para verificar se deve mostrar o label ver mais caso tenha mais de 5 linhas
	 * ou o texto esteja cortado
	 * 
	 * @param tMensagem
	 * @param tVermais
	 */
	public static void showVermais(final TextView tMensagem, final TextView tVermais) {
		if (tMensagem != null && tVermais != null) {

			tMensagem.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Removed first so the check runs once, on the first draw only.
					tMensagem.getViewTreeObserver().removeOnPreDrawListener(this);

					Layout layout = tMensagem.getLayout();
					// With no layout yet, tVermais keeps its current visibility.
					if (layout != null) {
						int lineCount = layout.getLineCount();
						if (lineCount > 0) {
							int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
							if (ellipsisCount > 0 || lineCount > 5) {
								tVermais.setVisibility(View.VISIBLE);
							} else {
								tVermais.setVisibility(View.GONE);
							}
						} else {
							tVermais.setVisibility(View.GONE);
						}
					}

					// Returning true lets the current draw go ahead.
					return true;
				}
			});
		}
	}

	private static void setTextView(TextView tView, Spanned string, int visibility) {
		// Empty text or a literal "0" counts as nothing to show; the view then gets the given
		// visibility.
		if (StringUtils.isNotEmpty(string.toString()) && !"0".equalsIgnoreCase(string.toString())) {
			tView.setText(string);
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(visibility);
		}
	}

	public static void setTextView(TextView tView, String string, int visibility) {
		if (StringUtils.isNotEmpty(string) && !"0".equalsIgnoreCase(string)) {
			tView.setText(string);
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(visibility);
		}
	}

	private static Resources getRes() {
		return AndroidUtils.getContext().getResources();
	}

	/**
	 * <b>Seta um text view formatado<b>
	 * 
	 * 
	 * @param textView
	 *            TextView que vai receber a String
	 * @param resTextFormat
	 *            R.string que deve ser formatada
	 * @param visibility
	 *            visibilidade usada quando o texto formatado for vazio ou "0"
	 * @param isHtml
	 *            define se a string deve ser formatada com html
	 * @param text
	 *            array de strings ou Strings normais
	 */
	public static void setTextViewFormat(TextView textView, int resTextFormat, int visibility, boolean isHtml, String... text) {

		if (textView != null) {
			// Only the first term is checked; if it is empty the view gets GONE, whatever
			// visibility was passed.
			if (StringUtils.isNotEmpty(text[0])) {
				String aux = getString(text);
				String texto = String.format(getRes().getString(resTextFormat), aux);

				if (isHtml) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						setTextView(textView, Html.fromHtml(texto, Html.FROM_HTML_MODE_LEGACY), visibility);
					} else {
						setTextView(textView, Html.fromHtml(texto), visibility);
					}

				} else {

					setTextView(textView, texto, visibility);
				}
			} else {

				textView.setVisibility(View.GONE);
			}
		}
	}

	private static String getString(String[] text) {
		String aux = "";
		if (text == null) {
			return aux;
		}
		// Example: {"a", "b", "c"} becomes "a,b,c", which fills the single placeholder of the
		// format.
		for (int i = 0; i < text.length; i++) { // Junta os termos separados por virgula
			if (i == 0) {
				aux = text[0];
			} else {
				aux += "," + text[i];
			}
		}
		return aux;
	}
}
