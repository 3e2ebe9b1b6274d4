/*
 * Shows tags in a list built on BaseRecyclerViewAdapter, marking selected ones with a check icon
 * and bold text, and reports taps and long presses to a TagClickListener. The base class calls
 * onCreateBaseViewHolder and onBindBaseViewHolder, and getCount gives it the number of tags.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class TagAdapter extends BaseRecyclerViewAdapter {
	private List<Tag> tags;
	private final TagClickListener tagClickListener;

	public TagAdapter(Context mContext, List<Tag> tags, TagClickListener tagClickListener ) {
		super(mContext, true, 20);
		this.tags = tags;
		this.tagClickListener = tagClickListener;
	}

	@Override
	protected BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_tags, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	protected void onBindBaseViewHolder(BaseViewHolder viewHolder, int i) {
		final ViewHolder holder = (ViewHolder) viewHolder;

		final Tag tag = tags.get(i);

		if(tag != null){

			holder.name.setText(tag.nome);
			// The selection state comes from the tag itself. Both branches set visibility and
			// typeface so a recycled row always shows this tag's state.
			if(tag.isSelected()){
				holder.imgCheck.setVisibility(View.VISIBLE);
				holder.name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			}else{
				// INVISIBLE rather than GONE keeps the check's space, so names stay aligned
				// whether or not a tag is selected.
				holder.imgCheck.setVisibility(View.INVISIBLE);
				holder.name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			}
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (tagClickListener != null) {
						tagClickListener.onLongClickTag(tag);
						return true;
					}
					// Without a listener the long press is not consumed, so a click may also fire
					// on release.
					return false;
				}
			});
			// Taps pass the tag object captured at bind time, not a position.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tagClickListener != null) {
						tagClickListener.onClickTag(tag);
					}
				}
			});
		}
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero.
		return ListUtils.isNotEmpty(tags) ? tags.size(): 0;
	}

	private class ViewHolder extends BaseViewHolder {
		public TextView name;
		public ImageView imgCheck;

		ViewHolder(View itemView) {
			super(itemView);
			name = (TextView)itemView.findViewById(R.id.name);
			imgCheck = (ImageView)itemView.findViewById(R.id.imgCheck);
		}
	}

	public interface TagClickListener {
		 void onClickTag(Tag tag);
		 void onLongClickTag(Tag tag);
	}
}
