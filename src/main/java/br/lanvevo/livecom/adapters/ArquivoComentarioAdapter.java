package br.lanvevo.livecom.adapters;

import android.content.Context;

import br.lanvevo.livecom.domain.Arquivo;

import java.util.List;

/**
 * List adapter for a comment's attachments that are not images; rows as in ArquivoPostAdapter.
 */
public class ArquivoComentarioAdapter extends ArquivoPostAdapter {

	public ArquivoComentarioAdapter(Context context, List<Arquivo> arquivos) {
		super(context, arquivos);
	}
}
