package br.lanvevo.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;

import java.util.List;

/**
 * Endless scroll for a RecyclerView: when the last row comes into view, the next page is asked
 * from Callback.onScrollGetNextList on a background thread and appended to the list the adapter
 * shows. An empty (or null) page ends the paging: Callback.onScrollFinished is called and the
 * adapter's progress row removed. Without a network no page is requested, unless offline mode is
 * on (the callback then serves pages from local data).
 */
public class EndlessScrollViewListener extends RecyclerView.OnScrollListener {

    /**
     * Rows left below the last visible one when the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 1;

    private final Activity activity;
    @SuppressWarnings("rawtypes")
    private final List list;
    private final boolean showProgress;
    private final BaseRecyclerViewAdapter adapter;
    private int page;
    private Callback delegate;
    private boolean offlineMode;
    private volatile boolean loading;
    private boolean finished;

    /**
     * Pages come from the callback; onScrollStateChanged is optional.
     */
    public static abstract class Callback {
        /**
         * Background thread. Returns the rows of the given page; empty or null when there are no
         * more.
         */
        @SuppressWarnings("rawtypes")
        public abstract List onScrollGetNextList(int page) throws Exception;

        /**
         * UI thread, once, when a page came back empty.
         */
        public abstract void onScrollFinished();

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public EndlessScrollViewListener(Activity activity, List<?> list) {
        this(activity, list, 0, false, null);
    }

    /**
     * @param firstPage the page already shown (pages count from 0, the default); the first
     *                  request asks for firstPage + 1
     */
    public EndlessScrollViewListener(Activity activity, List<?> list, int firstPage) {
        this(activity, list, firstPage, false, null);
    }

    public EndlessScrollViewListener(Activity activity, List<?> list, boolean showProgress, BaseRecyclerViewAdapter adapter) {
        this(activity, list, 0, showProgress, adapter);
    }

    /**
     * @param showProgress show the adapter's progress row while a page loads
     * @param adapter      notified when a page is appended, and told to drop its progress row when
     *                     paging ends; null to use the RecyclerView's adapter
     */
    public EndlessScrollViewListener(Activity activity, List<?> list, int firstPage, boolean showProgress, BaseRecyclerViewAdapter adapter) {
        this.activity = activity;
        this.list = list;
        this.page = firstPage;
        this.showProgress = showProgress;
        this.adapter = adapter;
    }

    public void setDelegate(Callback delegate) {
        this.delegate = delegate;
    }

    /**
     * When true, pages are requested even without a network.
     */
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (delegate != null) {
            delegate.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || loading || finished || delegate == null) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int lastVisible;
        if (lm instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int max = -1;
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                max = Math.max(max, p);
            }
            lastVisible = max;
        } else {
            return;
        }
        if (lastVisible + VISIBLE_THRESHOLD >= lm.getItemCount() - 1) {
            loadNextPage(recyclerView);
        }
    }

    private void loadNextPage(final RecyclerView recyclerView) {
        if (!offlineMode && !AndroidUtils.isNetworkAvailable()) {
            return;
        }
        loading = true;
        final int nextPage = page + 1;
        if (showProgress && adapter != null) {
            adapter.showProgress();
        }
        new Thread("EndlessScroll-" + nextPage) {
            @Override
            public void run() {
                List<?> result = null;
                Exception error = null;
                try {
                    result = delegate.onScrollGetNextList(nextPage);
                } catch (Exception e) {
                    error = e;
                }
                final List<?> pageList = result;
                final Exception pageError = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded(recyclerView, nextPage, pageList, pageError);
                    }
                });
            }
        }.start();
    }

    @SuppressWarnings("unchecked")
    private void onPageLoaded(RecyclerView recyclerView, int nextPage, List<?> pageList, Exception error) {
        loading = false;
        RecyclerView.Adapter<?> a = adapter != null ? adapter : recyclerView.getAdapter();
        if (error != null) {
            // The page is asked again on the next scroll.
            LogUtil.logError("EndlessScroll page " + nextPage + ": " + error.getMessage(), error);
            if (showProgress && adapter != null) {
                adapter.dismissProgress();
            }
            return;
        }
        if (pageList == null || pageList.isEmpty()) {
            finished = true;
            delegate.onScrollFinished();
            if (adapter != null) {
                adapter.dismissProgress();
            } else if (a != null) {
                a.notifyDataSetChanged();
            }
            return;
        }
        page = nextPage;
        list.addAll(pageList);
        if (a != null) {
            a.notifyDataSetChanged();
        }
    }
}
