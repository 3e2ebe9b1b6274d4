package br.lanvevo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.veltaren.utils.R;

/**
 * RecyclerView adapter for paged lists. Subclasses give the data rows (getCount,
 * onCreateBaseViewHolder, onBindBaseViewHolder); with progress on, a loading row
 * (layout adapter_progress, view type R.layout.adapter_progress) follows them once at least one
 * full page (pageSize rows) is shown, until dismissProgress is called when there are no more
 * pages.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder> {

    private final Context context;
    private boolean progressVisible;
    private final int pageSize;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * @param progressVisible show the loading row after the data rows
     * @param pageSize        rows per page; the loading row needs at least this many data rows
     */
    public BaseRecyclerViewAdapter(Context context, boolean progressVisible, int pageSize) {
        this.context = context;
        this.progressVisible = progressVisible;
        this.pageSize = pageSize;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Number of data rows.
     */
    public abstract int getCount();

    protected abstract BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType);

    /**
     * Called for data rows only (position &lt; getCount()).
     */
    protected abstract void onBindBaseViewHolder(BaseViewHolder holder, int position);

    protected boolean isProgressShown() {
        int count = getCount();
        return progressVisible && count > 0 && count >= pageSize;
    }

    public void showProgress() {
        if (!progressVisible) {
            progressVisible = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the loading row (no more pages) and redraws the list.
     */
    public void dismissProgress() {
        progressVisible = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getCount() + (isProgressShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getCount()) {
            return R.layout.adapter_progress;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.adapter_progress) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress, parent, false);
            return new BaseViewHolder(view);
        }
        return onCreateBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < getCount()) {
            onBindBaseViewHolder(holder, position);
        }
    }
}
