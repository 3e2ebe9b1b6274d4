/*
 * Shows a link preview card inside a chat, made of a URL line, an optional title and subtitle and
 * an optional thumbnail, and keeps every card shown so far so a link can be shown again from
 * memory. show() is the main entry point: it stores the card in the in-memory list, fills the
 * texts, starts the image load and then reveals the root view, sliding it open when it was GONE.
 * goneLayoutDestaque() hides the card again and can slide it shut. The holder is built in init()
 * from every constructor, and show, goneLayoutDestaque and enableCloseView do nothing while it is
 * null.
 */
package br.lanvevo.livecom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class CardLinkChatView extends FrameLayout {

	/**
	 * In-memory cache of cards, matched by their linkLoaded field. Nothing in this class removes
	 * entries, so it only grows for as long as this view lives.
	 */
	private List<Card> cards = new ArrayList<>();

    private ViewHolder holder;

    public CardLinkChatView(@NonNull Context context) {
        super(context);
        init();
    }

    public CardLinkChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardLinkChatView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout with this view as parent, so the children are attached here; the holder
     * then finds them from the returned root.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.card_link_chat_view,this);
        holder = new ViewHolder(view);
    }
    
    public void show(Card cardLink) {
    	show(cardLink, true);
	}
    
    /**
     * Null cards and cards failing isOk() are ignored, and the current content and visibility stay
     * as they were. The slide-open animation runs only when animation is true and the root is
     * GONE; a root that is already visible, or INVISIBLE, is just set VISIBLE and its height is
     * not reset.
     */
    public void show(Card cardLink,final boolean animation) {
    	if(holder == null) {
    		return;
    	}
    	
    	if(cardLink != null && cardLink.isOk()) {
    		saveCache(cardLink);
    		setTexts(cardLink);
    		loadImage(cardLink.url);
    		if(animation && holder.itemView.getVisibility() == View.GONE) {
        		expand(holder.itemView);
    		} else {
    			holder.itemView.setVisibility(View.VISIBLE);
    		}
    	}
	}
    
    /**
     * Last computed visibilities of the title and subtitle, rewritten by every setTexts() call;
     * the subtitle line limit reads titleVisibility, so the title block must run first.
     */
    int titleVisibility  = View.GONE;
    int subTitleVisibility  = View.GONE;

    /**
     * Numero de linhas do titulo
     */
    int titleLineCount = 0;
    private void lineCount() {
    	ThreadUtils.postToUIThread(new Runnable() {
			@Override
			public void run() {
				titleLineCount = holder.tDestaqueTitulo.getLineCount();
				LogUtil.logError("titleLineCount : " + titleLineCount);
				if(titleLineCount == 1) {
					setMaxLines(holder.tDestaqueSubTitulo, 2);
				} else {
					setMaxLines(holder.tDestaqueSubTitulo, 1);
				}
			}
    	});
	}

	/**
	 * Only a count of 1, or of 2 and more, changes the view: 1 forces single-line mode, and 0 or a
	 * negative count leaves the view untouched. Both branches ellipsize at the end, so cut text
	 * ends with an ellipsis.
	 */
	private void setMaxLines(TextView textView, int nLines) {
    	if(textView == null) {
    		return;
    	}
    	if(nLines == 1) {
        	textView.setSingleLine(true);
    		textView.setMaxLines(1);
        	textView.setEllipsize(TextUtils.TruncateAt.END);
    	} else if(nLines >= 2) {
    		textView.setSingleLine(false);
    		textView.setMaxLines(nLines);
    		textView.setEllipsize(TextUtils.TruncateAt.END);
    	}
	}

	/**
	 * The URL line is always set from link. Without a title, the subtitle gets three lines here,
	 * and its own block below sets its limit again when a subtitle exists. Example: a title alone
	 * ends as a three-line title with a hidden subtitle; a title and subtitle give a two-line
	 * title and a one-line subtitle.
	 */
	private void setTexts(Card cardLink) {
    	holder.tDestaqueUrl.setText(cardLink.link);
        if(StringUtils.isNotEmpty(cardLink.title)) {
        	holder.tDestaqueTitulo.setText(cardLink.title.trim());
        	setMaxLines(holder.tDestaqueTitulo, 2);
        	titleVisibility = View.VISIBLE;
        } else {
        	setMaxLines(holder.tDestaqueSubTitulo, 3);
        	titleVisibility = View.GONE;
        }
        
        // Runs after the title block. A present subtitle is held to one line when there is a title
        // and three lines otherwise, and a missing one widens the title to three lines.
        if(StringUtils.isNotEmpty(cardLink.subTitle)) {
        	holder.tDestaqueSubTitulo.setText(cardLink.subTitle.trim());
        	setMaxLines(holder.tDestaqueSubTitulo, titleVisibility == View.VISIBLE ? 1 : 3);
        	subTitleVisibility = View.VISIBLE;
        } else {
        	subTitleVisibility = View.GONE;
        	setMaxLines(holder.tDestaqueTitulo, 3);
        }
        
        holder.tDestaqueTitulo.setVisibility(titleVisibility);
        holder.tDestaqueSubTitulo.setVisibility(subTitleVisibility);
	}

	/**
	 * An empty URL hides the image and stops. Otherwise the controller displays the image, while a
	 * second fetch of the same request feeds the subscriber, and only the subscriber makes the
	 * image visible; setOldController lets the view reuse its previous controller.
	 */
	private void loadImage(String imagem) {
    	// Carrega Imagem
        if(StringUtils.isEmpty(imagem)){
         	holder.imgDestaque.setVisibility(View.GONE);
         	return;
        } 
		
        //Download the image
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(getRequest(imagem)).setOldController(holder.imgDestaque.getController()).build();
        holder.imgDestaque.setController(controller);
        
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(getRequest(imagem), getContext());
        dataSource.subscribe(dataSubscriber(), UiThreadImmediateExecutorService.getInstance());
    }

	private BaseBitmapDataSubscriber dataSubscriber() {
		return new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled() ) {
                	// Integer division keeps only images about square or slightly wider. Example:
                	// 150x100 gives 1 and shows the image, while 300x150 gives 2 and 100x150 gives
                	// 0, and both hide it. The callback runs on the UI thread through
                	// UiThreadImmediateExecutorService, so it can touch views.
                	boolean isSizeOk = (bitmap.getWidth() / bitmap.getHeight()) == 1;
                	if(isSizeOk) {
                		holder.imgDestaque.setVisibility(View.VISIBLE);
                	} else {
                		holder.imgDestaque.setVisibility(View.GONE);
                	}
                }
            }
            @Override
            public void onFailureImpl(DataSource dataSource) {
            	// A failed fetch hides the image area.
            	holder.imgDestaque.setVisibility(View.GONE);
            }
		};
	}

	/**
	 * Builds the request used both for display and for the visibility check: decoded at about
	 * 150x150, allowed to go as far as a full network fetch, rendered progressively and not
	 * written to the disk cache.
	 */
	private ImageRequest getRequest(String imagem) {
		Uri uri = Uri.parse(imagem);
   	    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
   	   			.setLocalThumbnailPreviewsEnabled(true)
   		        .setResizeOptions(new ResizeOptions(150, 150)) // resize
   		        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
			    .setProgressiveRenderingEnabled(true)
			    .disableDiskCache()
			    .build();
		return request;
	}

	/**
	 * Hides the card at once, with no animation.
	 */
	public void goneLayoutDestaque() {
		goneLayoutDestaque(false);
	}

	public void goneLayoutDestaque(boolean animate) {
		if(holder == null) {
			return;
		}
		if(animate) {
			collapse(holder.itemView);
		} else {
			holder.itemView.setVisibility(View.GONE);
		}
	}  

	/**
	 * Returns null and leaves the screen unchanged when no cached card matches, because show()
	 * ignores null.
	 */
	public Card showFromCache(String link) {
		Card cardLink = getCardFromcache(link);
		show(cardLink);
		return cardLink;
	}
	
	/**
	 * Adds the card only when no stored card has the same linkLoaded, so the first card saved for
	 * a link is the one returned later.
	 */
	private void saveCache(Card cardLink) {
		if(!contains(cardLink)) {
			cards.add(cardLink);
		}
	}

	private boolean contains(Card cardLink) {
		return hasCardFromcache(cardLink.linkLoaded);
	}

	public boolean hasCardFromcache(String link) {
		return getCardFromcache(link) != null ;
	}
	
	/**
	 * Linear search comparing linkLoaded without regard to case, returning the first match; an
	 * empty list returns null at once.
	 */
	public Card getCardFromcache(String link) {
		if(ListUtils.isNotEmpty(cards)) {
			for (Card cardLink : cards) {
				if(StringUtils.equalsIgnoreCase(cardLink.linkLoaded, link)) {
					return cardLink;
				}				
			}
		}
		return null;
	}
	
	/**
	 * Mostra o botao Close do layout de Card Link.
	 */
	public void enableCloseView() {
		if(holder == null) {
			return;
		}
		holder.imgClose.setVisibility(View.VISIBLE);
	}

    /**
     * Holds the child views found in the inflated layout; rootView must be a FrameLayout there, or
     * the cast fails when the view is created.
     */
    private class ViewHolder {
        FrameLayout itemView;
        SimpleDraweeView imgDestaque;
        ImageView imgClose;
        TextView tDestaqueTitulo;
        TextView tDestaqueSubTitulo;
        TextView tDestaqueUrl;

        ViewHolder(View view) {
        	itemView = (FrameLayout) view.findViewById(R.id.rootView);
            imgDestaque = (SimpleDraweeView) view.findViewById(R.id.imgDestaque);
            imgClose = (ImageView) view.findViewById(R.id.imgBtnApagarPreview);
            tDestaqueTitulo = (TextView) view.findViewById(R.id.tDestaqueTitulo);
            tDestaqueSubTitulo = (TextView) view.findViewById(R.id.tDestaqueSubTitulo);
            tDestaqueUrl = (TextView) view.findViewById(R.id.tDestaqueUrl);
        }
    }
    
    /**
     * Measures the natural height, starts from a height of 1 and grows it over 300 ms. Example: a
     * target of 200 px gives 100 px at half time; at the end the height becomes WRAP_CONTENT, so
     * later content changes can resize the card.
     */
    private void expand(final View view) {
    	view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        a.setFillAfter(true);
        view.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height to zero over 300 ms and then sets the view GONE.
     * Example: 200 px at a quarter of the time gives 200 - 50 = 150 px. The shrunken height stays
     * in the layout params, and expand() sets its own starting height.
     */
    private void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        a.setFillAfter(true);
        view.startAnimation(a);
    }
}
