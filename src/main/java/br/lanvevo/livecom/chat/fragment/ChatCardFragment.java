/*
 * Shows one Card from the fragment arguments as a thumbnail image with a title and subtitle inside
 * a CardView.
 */
package br.lanvevo.livecom.chat.fragment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;

public class ChatCardFragment extends LivecomFragment {
	private ImageView imgCard;
	private TextView tTitulo, tSubTitulo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_view_pager, container, false);

		CardView cardView = (CardView) view.findViewById(R.id.card_view);
		// Turning off corner-overlap prevention stops CardView from adding inner padding that
		// would keep the image away from the rounded corners.
		cardView.setPreventCornerOverlap(false);

		// The Card stored under Card.KEY is required; the title, subtitle and thumbnail are read
		// from it with no null check.
		Card card = (Card) getArguments().getSerializable(Card.KEY);

		imgCard = (ImageView) view.findViewById(R.id.imgCard);
		ImageUtil.loadThumb(imgCard, card.url, 0);

		tTitulo = (TextView) view.findViewById(R.id.tTitulo);
		tTitulo.setText(card.title);

		tSubTitulo = (TextView) view.findViewById(R.id.tSubTitulo);
		tSubTitulo.setText(card.subTitle);

		return view;
	}
}
