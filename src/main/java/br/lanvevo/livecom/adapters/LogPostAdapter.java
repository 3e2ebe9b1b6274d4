/*
 * Lists saved posts as log rows showing the post id, its title and the date and time it was saved,
 * each text after a fixed label. The list must not be null, because getItemCount calls size() on
 * it directly.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.lib.R;

import java.util.List;

public class LogPostAdapter extends RecyclerView.Adapter<LogPostAdapter.LogPostViewHolder> {
	
	private List<Post> list;
	private Context context;

	public LogPostAdapter(List<Post> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public LogPostAdapter.LogPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_log_post, parent, false);
		return new LogPostViewHolder(view);
	}

	@Override
	public void onBindViewHolder(LogPostViewHolder holder, int position) {
		Post post = list.get(position);

		holder.idPost.setText("Id: " + post.getId());
		holder.tTituloPost.setText("Titulo: " + post.getTitulo());
		// The date and time are joined with a single space. A null field appears as the text
		// "null" through string concatenation.
		holder.tHoraPost.setText("Data salvo: " + post.dateddMMYYYY + " " + post.timeHHmm);
	}

	@Override
	public int getItemCount() {
		// Each list entry is one row, with no empty-state row.
		return list.size();
	}

	public class LogPostViewHolder extends RecyclerView.ViewHolder {

		private TextView idPost;
		private TextView tTituloPost;
		private TextView tHoraPost;

		public LogPostViewHolder(View itemView) {
			super(itemView);
			idPost = itemView.findViewById(R.id.idPost);
			tTituloPost = itemView.findViewById(R.id.tTituloPost);
			tHoraPost = itemView.findViewById(R.id.tHoraPost);
		}
	}
}
