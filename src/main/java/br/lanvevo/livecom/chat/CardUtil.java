/*
 * Fills the card views of a chat row. The image shows only when there is a url, and the title and
 * subtitle hide when empty. The button views in lCard are then rebuilt from card.botoes. Each
 * button view carries its CardButton as tag, which marks it for removal when the row is bound
 * again, and a click reports the button's id, action and value to the listener.
 */
package br.lanvevo.livecom.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.lanvevo.livecom.chat.adapters.ChatAdapter;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.CardButton;
import br.lanvevo.livecom.chat.listeners.CardListener;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.StringUtils;

/**
 * Binds a bot card (image, title, subtitle and buttons) into a chat row.
 */
public class CardUtil {

	public static void setUpCard(Context context, ChatAdapter.ChatUserViewHolder holder, Card card, final CardListener listener) {
		if (holder.imgCard != null) {
			boolean hasImg = StringUtils.isNotEmpty(card.url);
			holder.imgCard.setVisibility(hasImg ? View.VISIBLE : View.GONE);
			if (hasImg) {
				ImageUtil.loadThumb(holder.imgCard, card.url, View.GONE);
			}
		}
		setText(holder.tTitulo, card.title);
		setText(holder.tSubTitulo, card.subTitle);

		LinearLayout lCard = holder.lCard;
		// The row may be recycled: only the button views added here (tagged) are removed.
		for (int i = lCard.getChildCount() - 1; i >= 0; i--) {
			// Walking backwards keeps removeViewAt from shifting the indices still to be visited.
			if (lCard.getChildAt(i).getTag() instanceof CardButton) {
				lCard.removeViewAt(i);
			}
		}
		if (card.botoes == null) {
			return;
		}
		for (final CardButton b : card.botoes) {
			View v = LayoutInflater.from(context).inflate(R.layout.layout_card_btn, lCard, false);
			v.setTag(b);
			TextView tLabel = (TextView) v.findViewById(R.id.tLabel);
			tLabel.setText(b.label);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						// A null button id is reported as 0.
						listener.onClickBtn(b.id != null ? b.id : 0, b.action, b.value);
					}
				}
			});
			lCard.addView(v);
		}
	}

	private static void setText(TextView t, String s) {
		if (t != null) {
			t.setText(s);
			t.setVisibility(StringUtils.isNotEmpty(s) ? View.VISIBLE : View.GONE);
		}
	}
}
