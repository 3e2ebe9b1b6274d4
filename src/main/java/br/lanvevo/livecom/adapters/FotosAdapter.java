/*
 * Lists photos in a RecyclerView, with each row showing the photo and a delete icon.
 * onBindViewHolder turns the item's path into a Uri and hands it to Picasso. A path that is a
 * valid URL is parsed directly, and anything else is wrapped as a file. Taps on the row and on the
 * delete icon both report the bound FotosVO and the row's current adapter position to the
 * callback, which owns any change to the list.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import br.lanvevo.livecom.domain.FotosVO;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = FotosAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private FotosAdapter.callback callback;
    private Context context;
    private List<FotosVO> fotos;
    /**
     * Shared by all binds and overwritten by each bind that has a non-empty path.
     */
    private Uri uri = null;

    public interface callback {
        void onClickFoto(FotosVO fotoVO, int position);

        void onClickDelete(FotosVO fotoVO, int position);
    }

    public FotosAdapter(Context context, List<FotosVO> listFotos, callback callback) {
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.context = context;
        this.fotos = listFotos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.foto_adapter, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        final ViewHolder holder = (ViewHolder) holder1;
        final FotosVO fotosVO = fotos.get(position);

        String fotoPath = fotosVO.path;

        // An empty path skips loading and clears the image; both click handlers are still attached.
        if (StringUtils.isNotEmpty(fotoPath)) {
            try {
                // URLUtil.isValidUrl accepts schemes such as http, https, file and content; a
                // plain path like /sdcard/a.jpg fails it and is wrapped with Uri.fromFile.
                if (URLUtil.isValidUrl(fotoPath)) {
                    uri = Uri.parse(fotoPath);
                } else {
                    uri = Uri.fromFile(new File(fotoPath));
                }
            } catch (Exception e) {
                // A parse failure is printed and reported to Crashlytics instead of stopping the
                // bind.
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            Picasso.with(context)
                    .load(uri)
                    .skipMemoryCache()
                    .into(holder.imageFoto, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Failures are only logged; no error drawable is set.
                            LogUtil.logError(TAG, "Picasso load error");
                        }
                    });

        } else {
            // Cancelling matters for recycled holders: a load still pending from an earlier bind
            // would otherwise land in this row after it was cleared.
            Picasso.with(context).cancelRequest(holder.imageFoto);
            holder.imageFoto.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickFoto(fotosVO, holder.getAdapterPosition());
                }
            }
        });


        holder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The adapter does not remove the item itself; the callback must update the
                    // list and notify.
                    callback.onClickDelete(fotosVO, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public int getItemCount() {
        return ListUtils.isNotEmpty(fotos) ? fotos.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageFoto;
        ImageView imageDelete;

        public ViewHolder(View view) {
            super(view);
            imageFoto = view.findViewById(R.id.imgFoto);
            imageDelete = view.findViewById(R.id.imgDelete);
        }
    }
}
