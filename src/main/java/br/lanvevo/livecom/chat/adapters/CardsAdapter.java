/*
 * Shows a list of cards as pages in a ViewPager. Each page is inflated from a layout and filled
 * with the card's image (loaded through Picasso), title and subtitle, then added to the pager
 * container. Tapping a page's profile button posts a ShowUserPerfil event on the application bus
 * with the card's value and that page's ImageView, and whatever listens on the bus handles it.
 */
package br.lanvevo.livecom.chat.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.lib.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CardsAdapter extends PagerAdapter {

    private List<Card> list;
    private Context context;

    public CardsAdapter(Context context, List<Card> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the pager shows no pages instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated layout itself, as returned by instantiateItem, so
        // comparing identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final Card card = list.get(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the layout is added to the container explicitly below,
        // before it is returned to the pager.
        View layout = inflater.inflate(R.layout.fragment_card_view_pager, collection, false);
        final ImageView imgCard = (ImageView) layout.findViewById(R.id.imgCard);
        Picasso.with(context).load(card.url).into(imgCard);

        TextView tTitulo = (TextView) layout.findViewById(R.id.tTitulo);
        tTitulo.setText(card.title);

        TextView tSubTitulo = (TextView) layout.findViewById(R.id.tSubTitulo);
        tSubTitulo.setText(card.subTitle);

        View btnVerPerfil = layout.findViewById(R.id.btnAbrirPerfil);
        // The listener captures this card's value and this page's ImageView, so each page posts
        // its own card.
        btnVerPerfil.setOnClickListener(onClickVerPerfil(card.value, imgCard));

        collection.addView(layout);
        return layout;
    }

    private View.OnClickListener onClickVerPerfil(final long value, final ImageView imgCard) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatEvent.ShowUserPerfil chatEvent = new ChatEvent.ShowUserPerfil();
                chatEvent.idUser = value;
                chatEvent.imgUser = imgCard;
                LivecomApplication.getInstance().getBus().post(chatEvent);
            }
        };
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the same layout that instantiateItem added, which keeps the container in step
        // with the pages the pager holds.
        collection.removeView((View) view);
    }

}
