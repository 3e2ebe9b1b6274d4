/*
 * Binds a list of Arquivo items to RecyclerView rows, either as list rows with name, date and size
 * or as grid tiles with only a thumbnail, chosen by the isList flag given at construction.
 * getItemViewType returns a layout resource id, onCreateBaseViewHolder inflates that id directly
 * and wraps it in the matching holder, and onBindBaseViewHolder fills the holder according to its
 * runtime class. Items whose id equals Arquivo.ID_NAO_HA_MAIS_NOTICIAS, and a null list, map to
 * the no-more-files layout, while positions at or past the list size map to the progress layout.
 * Taps are forwarded to the optional ArquivoListener.
 */
package br.lanvevo.livecom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.adapter.BaseRecyclerViewAdapter;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ArquivoRecyclerAdapter extends BaseRecyclerViewAdapter {

	/**
	 * The view type constants are layout resource ids, so the same int serves both as the view
	 * type and as the layout to inflate.
	 */
	public static final int VIEW_TYPE_NAO_HA_MAIS_ARQUIVOS = R.layout.adapter_nao_ha_arquivos;
	public static final int VIEW_TYPE_ARQUIVO = R.layout.adapter_arquivo;
	public static final int VIEW_TYPE_ARQUIVO_GRID = R.layout.adapter_arquivo_grid;

	private List<Arquivo> arquivos;
	private final ArquivoListener arquivoListener;
	/**
	 * Fixed at construction: true gives list rows and false gives grid tiles, for every regular
	 * item.
	 */
	private final boolean isList;
	private LayoutInflater inflater;
	private Context context;

	public interface ArquivoListener {
		void onClickArquivo(View view, int position, Arquivo arquivo);
	}

	public ArquivoRecyclerAdapter(Context context, List<Arquivo> arquivos, ArquivoListener arquivoListener, boolean isList) {
		super(context, true, 50);
		this.arquivos = arquivos;
		this.context = context;
		this.arquivoListener = arquivoListener;
		this.inflater = LayoutInflater.from(context);
		this.isList = isList;
	}

	@Override
	protected void onBindBaseViewHolder(BaseViewHolder abstractViewHolder, int position1) {
		// The position is copied into a final local so the click listeners below capture the
		// position as of this bind.
		final int position = position1;
		if (abstractViewHolder instanceof ViewHolderArquivo) {
			final ViewHolderArquivo viewHolderArquivo = (ViewHolderArquivo) abstractViewHolder;
			final Arquivo arquivo = arquivos.get(position);

			viewHolderArquivo.tNomeArquivo.setText(arquivo.nome);
			viewHolderArquivo.tDataCriacao.setText(arquivo.data);
			// Shows the length value followed by Kb, so a length of 120 is shown as 120Kb.
			viewHolderArquivo.tTamanhoArquivo.setText(arquivo.length + "Kb");

			// Thumbnails are chosen by extension. Images load with an error drawable and no
			// placeholder, videos load with a video icon placeholder and the play overlay shown,
			// and everything else loads with a PDF icon placeholder. Every branch sets imgPlay
			// visibility because holders are recycled, and a holder would otherwise keep the
			// overlay from a previous video.
			if (ImageUtil.isImage(arquivo.extensao)) {
				Picasso.with(context)
						.load(arquivo.getMenorThumb(context))
						.error(R.drawable.error_no_connection)
						.into(viewHolderArquivo.imgArquivo);
				viewHolderArquivo.imgPlay.setVisibility(View.INVISIBLE);
			} else if (ImageUtil.isVideo(arquivo.extensao)) {
				Picasso.with(context)
						.load(arquivo.getMenorThumb(context))
						.placeholder(R.drawable.icone_video)
						.into(viewHolderArquivo.imgArquivo);
				viewHolderArquivo.imgPlay.setVisibility(View.VISIBLE);
			} else {
				Picasso.with(context)
						.load(arquivo.getMenorThumb(context))
						.placeholder(R.drawable.icone_pdf)
						.into(viewHolderArquivo.imgArquivo);
				viewHolderArquivo.imgPlay.setVisibility(View.INVISIBLE);
			}

			// The listener is replaced on every bind so that a recycled row reports its current
			// item; with a null ArquivoListener, taps do nothing.
			abstractViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (arquivoListener != null) arquivoListener.onClickArquivo(viewHolderArquivo.itemView, position, arquivo);
				}
			});


		} else if (abstractViewHolder instanceof ViewHolderNaoHaMaisArquivos) {
			// No data is bound for the end-of-list row.
			final ArquivoRecyclerAdapter.ViewHolderNaoHaMaisArquivos arquivos = (ArquivoRecyclerAdapter.ViewHolderNaoHaMaisArquivos) abstractViewHolder;
		} else if (abstractViewHolder instanceof ArquivoRecyclerAdapter.ViewHolderArquivoGrid) {
			// Grid tiles get the same thumbnail choice and click handling as list rows, but no
			// text fields.
			final ArquivoRecyclerAdapter.ViewHolderArquivoGrid viewHolderArquivoGrid = (ArquivoRecyclerAdapter.ViewHolderArquivoGrid) abstractViewHolder;
			final Arquivo arquivo = arquivos.get(position);

			if (ImageUtil.isImage(arquivo.extensao)) {
				Picasso.with(context)
						.load(arquivo.getMenorThumb(context))
						.error(R.drawable.error_no_connection)
						.into(viewHolderArquivoGrid.imgArquivo);
				viewHolderArquivoGrid.imgPlay.setVisibility(View.INVISIBLE);
			} else if (ImageUtil.isVideo(arquivo.extensao)) {
				Picasso.with(context)
						.load(arquivo.getMenorThumb(context))
						.placeholder(R.drawable.icone_video)
						.into(viewHolderArquivoGrid.imgArquivo);
				viewHolderArquivoGrid.imgPlay.setVisibility(View.VISIBLE);
			}else {
				Picasso.with(context)
						.load(arquivo.getMenorThumb(context))
						.placeholder(R.drawable.icone_pdf)
						.into(viewHolderArquivoGrid.imgArquivo);
				viewHolderArquivoGrid.imgPlay.setVisibility(View.INVISIBLE);
			}

			abstractViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (arquivoListener != null)arquivoListener.onClickArquivo(viewHolderArquivoGrid.itemView, position, arquivo);
				}
			});
		}
	}

	@Override
	protected BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
		// The view type is itself the layout id, so this one inflate serves every branch below.
		View view = inflater.inflate(viewType, viewGroup, false);
		if (VIEW_TYPE_NAO_HA_MAIS_ARQUIVOS == viewType) {
			view = inflater.inflate(viewType, viewGroup, false);
			return new ViewHolderNaoHaMaisArquivos(view);
		} else if (VIEW_TYPE_ARQUIVO_GRID == viewType) {
			return new ViewHolderArquivoGrid(view);
		} else if (viewType == VIEW_TYPE_ARQUIVO) {
			return new ViewHolderArquivo(view);
		} else if (viewType == R.layout.adapter_progress) {
			return new ViewHolderNaoHaMaisArquivos(view);
		}
		// Any other view type falls back to a list-row holder.
		return new ViewHolderArquivo(view);
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return arquivos != null ? arquivos.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions at or past the list size get the progress layout; for example, position 10 of
		// a 10-item list does. This check runs first, so arquivos.get below is never called out of
		// range.
		if (arquivos != null && position >= arquivos.size()) {
			return R.layout.adapter_progress;
		} else if (arquivos != null && arquivos.size() != 0 && arquivos.get(position).id.longValue() != Arquivo.ID_NAO_HA_MAIS_NOTICIAS.longValue()) {
			return isList ? VIEW_TYPE_ARQUIVO : VIEW_TYPE_ARQUIVO_GRID;
		}
		return VIEW_TYPE_NAO_HA_MAIS_ARQUIVOS;
	}

	/**
	 * Holder for list rows; its views are looked up once at creation and reused across binds.
	 */
	public class ViewHolderArquivo extends BaseViewHolder {
		public ImageView imgArquivo;
		public ImageView imgPlay;
		public TextView tNomeArquivo;
		public TextView tDataCriacao;
		public TextView tTamanhoArquivo;

		public ViewHolderArquivo(View itemView) {
			super(itemView);
			imgArquivo = (ImageView) itemView.findViewById(R.id.imgArquivo);
			imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
			tNomeArquivo = (TextView) itemView.findViewById(R.id.tNomeArquivo);
			tDataCriacao = (TextView) itemView.findViewById(R.id.tDataCriacao);
			tTamanhoArquivo = (TextView) itemView.findViewById(R.id.tTamanhoArquivo);
		}
	}

	/**
	 * Holder used for both the no-more-files row and the progress row.
	 */
	public class ViewHolderNaoHaMaisArquivos extends BaseViewHolder {
		public TextView tNomeArquivo;

		public ViewHolderNaoHaMaisArquivos(View itemView) {
			super(itemView);
			tNomeArquivo = (TextView) itemView.findViewById(R.id.tNomeArquivo);
		}
	}

	public class ViewHolderArquivoGrid extends BaseViewHolder {
		public ImageView imgArquivo;
		public ImageView imgPlay;

		public ViewHolderArquivoGrid(View itemView) {
			super(itemView);
			imgArquivo = (ImageView) itemView.findViewById(R.id.imgArquivo);
			imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
		}
	}
}
