/*
 * Feeds a list of message attachments to an AdapterView, one image per item. Each attachment's
 * thumbnail comes either from the network through Picasso or straight from a local file path.
 * getView builds every row by calling setImageView, which chooses the source from the string's
 * prefix and hides the image when there is nothing to load.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.StringUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

public class FotoMensagemAdapter extends BaseAdapter{

    private final List<Arquivo> arquivos;
    private final LivecomActivity context;
    private LayoutInflater inflater;

    public FotoMensagemAdapter(LivecomActivity context, List<Arquivo> arquivos) {
        this.context = context;
        this.arquivos = arquivos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        return arquivos != null && arquivos.size() > 0 ? arquivos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself, not the Arquivo at that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Arquivo a = arquivos.get(i);
        // A fresh row is inflated on every call; the recycled view argument is not reused.
        View v = inflater.inflate(R.layout.adapter_foto_mensagem, viewGroup, false);

        final ImageView imgFotoMensagem = v.findViewById(R.id.imgFotoMensagem);
        final ProgressBar progressImgFotoMensagem = v.findViewById(R.id.progressImgFotoMensagem);

        setImageView(imgFotoMensagem, a.getUrlThumb(getContext()), progressImgFotoMensagem, View.GONE);

        return v;
    }

    private Context getContext() {
        return context;
    }

    void setImageView(ImageView imgView, String string, ProgressBar progress, int gone) {
        if (StringUtils.isNotEmpty(string)) {
            // Any string starting with http, including https, goes through Picasso with a generic
            // image as placeholder and error drawable; anything else is treated as a file path.
            if (string.startsWith("http")) {
                Picasso.with(context)
                        .load(string)
                        .placeholder(R.drawable.teste_imagem_generico)
                        .error(R.drawable.teste_imagem_generico)
                        .into(imgView);
            } else {
                // Decodes the file on the calling thread.
                Bitmap myBitmap = BitmapFactory.decodeFile(string);
                imgView.setImageBitmap(myBitmap);
            }
            imgView.setVisibility(View.VISIBLE);
        } else {
            // The caller picks the hidden state; getView passes View.GONE, so an empty thumbnail
            // takes no space.
            imgView.setVisibility(gone);
        }
    }

}
