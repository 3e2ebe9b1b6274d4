/*
 * Each method asks the adapter for a fresh view per item with no convertView, so the cost grows
 * with the item count and every call rebuilds all rows.
 */
package br.lanvevo.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    /**
     * Sets the ListView height to the sum of its rows, so it shows every row inside a ScrollView.
     * Call again after the adapter data changes.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView != null ? listView.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        // Before the first layout the width is 0, so rows are measured with no width limit, and
        // wrapping text may come out shorter than it will on screen.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // Rows created without layout params get full width and content height so they measure
            // like list rows.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows, e.g. 4 rows of 50 px with a 2 px divider give 200 + 6
        // px, plus padding.
        if (count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // When the view has no layout params yet, the height is left unchanged and only a layout
        // is requested.
        if (params != null) {
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
        listView.requestLayout();
    }

    /**
     * Scrolls to the last row (after the pending layout).
     */
    public static void scrollToEnd(final ListView listView) {
        if (listView == null) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                // The adapter count is read inside the runnable, not when posting, so it includes
                // items added before the runnable runs.
                Adapter adapter = listView.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Fills the layout with one view per adapter item (a non-scrolling "list").
     */
    public static void setAdapter(LinearLayout layout, Adapter adapter) {
        // Existing children are removed first, so calling this again replaces the rows instead of
        // appending to them.
        layout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }
}
