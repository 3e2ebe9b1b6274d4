/*
 * Pages through a list of image paths in a ViewPager, building one zoomable page per path.
 * instantiateItem inflates a page and converts the path with URIUtils. It then sends GIFs to
 * ImageUtil.loadAsGif, while other images get a PhotoViewAttacher and a Glide load through
 * loadImage. The inflated view itself is the page key: it is added to the container, matched by
 * identity in isViewFromObject and removed in destroyItem.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.lanvevo.lib.photoview.PhotoViewAttacher;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.livecom.utils.URIUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class GaleriaImagensAdapter extends PagerAdapter {

    private final List<String> listFotos;
    private final Context context;
    private LayoutInflater inflater;

    public GaleriaImagensAdapter(Context context, List<String> fotos) {
        super();
        this.context = context;
        this.listFotos = fotos;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        View view = inflater.inflate(R.layout.adapter_galeria, collection, false);
        ViewHolder holder = new ViewHolder(view);

        String path = listFotos.get(position);
        Uri uri = URIUtils.toUri(path);

        // A path that yields no Uri still produces an empty page, so page indexes stay aligned
        // with the list.
        if (uri != null) {

            String extensao = FileUtils.getFileExtension(uri);
            // Only a gif extension counts, in any letter case: photo.GIF matches, while photo.png
            // or a name with no extension does not.
            boolean isGif = StringUtils.isNotEmpty(extensao) &&
                    StringUtils.equalsIgnoreCase(extensao,"gif") ? true : false;

            if (isGif) {
                ImageUtil.loadAsGif(uri.toString(), holder.imageView, View.INVISIBLE);
            } else {
                // The attacher wraps the ImageView for zooming before the drawable arrives; the
                // callbacks in loadImage call update so it rescales for whatever was set.
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(holder.imageView);
                loadImage(holder, uri, mAttacher);
            }
        }

        collection.addView(view);
        return view;
    }

    private void loadImage(final ViewHolder holder, Uri uri, final PhotoViewAttacher mAttacher) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.placeholder);
        requestOptions.error(R.drawable.placeholder);
        Glide.with(context).load(uri)
                .apply(requestOptions)
                .thumbnail(0.1f)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mAttacher.update();
                        if (resource != null) {
                            holder.imageView.setImageDrawable(resource);
                        }
                        // The progress bar is hidden both on success and on failure.
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        // The placeholder drawable is not set on the view here; only the progress
                        // bar shows during loading.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mAttacher.update();
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the page view itself as its key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view object that instantiateItem added and returned.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return ListUtils.size(listFotos);
    }

    class ViewHolder {
        ProgressBar progressBar;
        ImageView imageView;

        public ViewHolder(View itemView) {
            imageView = itemView.findViewById(R.id.imgPicasso);
            progressBar = itemView.findViewById(R.id.viewProgress);
        }
    }
}
