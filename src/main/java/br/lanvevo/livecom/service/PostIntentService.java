/*
 * Uploads posts that were saved locally but not yet sent. onHandleWork does this only when a
 * network is available and the use_database_mural resource flag is set. For each post it attaches
 * the stored highlight, uploads the post's unsent files and collects their server ids. It then
 * rebuilds the groups, tags and category from preferences and sends the post. Progress and results
 * reach the UI as PostListUpdateStatusEvent posts on the UI thread. The fotoValue counter is
 * shared with updatePostsFragment.
 */
package br.lanvevo.livecom.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ThreadUtils;

import java.io.File;
import java.util.List;

public class PostIntentService extends JobIntentService {

	public static final String TAG = PostIntentService.class.getSimpleName();
	private static final boolean LOG_ON = true;
	/**
	 * Position of the next photo within the current post. It is reset for each post and
	 * incremented after each progress event.
	 */
	private int fotoValue = 1;

	public static void start(Context c) {
		Intent i = new Intent(c, PostIntentService.class);
		enqueueWork(c, PostIntentService.class, 2, i);
	}

	/**
	 * Any exception ends the whole run, so posts after the failing one wait for a later start.
	 */
	@Override
	protected void onHandleWork(@NonNull final Intent intent) {
		try {
			if (!AndroidUtils.isNetworkAvailable()) {
				log("Não há internet, não executou o PostIntentService");
				return;
			}

			boolean useDatabase = AndroidUtils.getContext().getResources().getBoolean(R.bool.use_database_mural);

			if(useDatabase) {

				// Posts nao enviados
				List<Post> posts = SqlUtils.query(Post.class, "select * from post where to_upload = 1");
				if (posts != null && posts.size() > 0) {
					log("Posts nao enviados: " + posts.size());

					for (final Post p : posts) {

						// This preference key holds the photo progress that updatePostsFragment
						// reports.
						final String key = "post_" + p.id;

						List<Destaque> destaqueBDList = SqlUtils.query(Destaque.class, "select * from destaque where id_post = ?", p.getId());

						if (ListUtils.isNotEmpty(destaqueBDList)) {

							Destaque destaque = destaqueBDList.get(0);

							// Only the first highlight row is used, and only if isOk; tipo 3 fills
							// urlSite and tipo 1 fills urlVideo from its description.
							if (destaque != null && destaque.isOk()) {
								p.destaque = destaque;

								if (p.destaque.tipo == 3) {
									p.urlSite = destaque.description;
								} else if (p.destaque.tipo == 1) {
									p.urlVideo = destaque.description;
								}
							}
						}

						StringBuilder arquivoIds = new StringBuilder();
						boolean fotoFalhou = false;

						List<Arquivo> listArquivosToSend = SqlUtils.query(Arquivo.class, "select * from arquivo where enviado = 0 and id_post = ?", p.getId());
						List<Arquivo> listArquivos = SqlUtils.query(Arquivo.class, "select * from arquivo where id_post = ?", p.getId());

						int totalArquivos = listArquivos != null ? listArquivos.size() : 0;
						int arquivos = listArquivosToSend != null ? listArquivosToSend.size() : 0;
						int value = totalArquivos - arquivos;
						// Counting continues after the files already sent, e.g. 5 files with 2
						// unsent gives value 3 and fotoValue 4, so the two progress events show
						// 4/5 then 5/5.
						fotoValue = value + 1;

						// The upload block runs only when the post has unsent files.
						if (ListUtils.isNotEmpty(listArquivosToSend) && ListUtils.isNotEmpty(listArquivos)) {

							log("arquivos to send : " + listArquivosToSend.size());

							for (Arquivo a : listArquivosToSend) {

								File f = new File(a.filePath);
								// A file missing from disk is skipped without marking the post as
								// failed.
								if(f.exists()){

									updatePostsFragment(p, totalArquivos, key);

									log("postando foto -> " + f.getName());

									String arquivoId = LivecomService.postFoto(f);

									// An empty id counts as a failed upload; the row stays enviado
									// = 0 and is retried on the next run.
									if (StringUtils.isNotEmpty(arquivoId)) {
										a.enviado = true;
										a.idServer = arquivoId;
										a.save();
										log("id foto enviado true:" + arquivoId);
									} else {
										fotoFalhou = true;
									}
								}

							}

							Pref.setInt(key,1);

							// Concatena os ids dos arquivos enviados para o WS.
							List<Arquivo> arquivosEnviados = SqlUtils.query(Arquivo.class, "select * from arquivo where enviado = 1 and id_post = ?", p.getId());
							// Ids are joined with a trailing comma, e.g. "a1,b2,", and rows sent
							// in earlier runs are included.
							for (Arquivo a : arquivosEnviados) {
								String id = a.idServer;

								arquivoIds.append(id);
								arquivoIds.append(",");
							}

							p.arquivoIds = arquivoIds.toString();

							Pref.setString("post_enviando_" + p.id, null);

							// When a photo failed, the post is not sent; it keeps to_upload = 1
							// and is picked up again on the next run.
							if (fotoFalhou) {
								continue;
							}

							ThreadUtils.postToUIThread(new Runnable() {
								@Override
								public void run() {
									try {
									     BusEvent.PostListUpdateStatusEvent event = new BusEvent.PostListUpdateStatusEvent();
									     event.code = "fotos_enviadas";
									     event.post = p;
									     LivecomApplication.getInstance().getBus().post(event);
									    log("Mandou postBus de fotos enviadas");
									} catch (Exception e) {
									     log("Erro ao mandar o bus: "+e.getMessage());
									}
								}
							});
						}

						// grupos
						String grupos = Pref.getString("grupos_" + p.getId());
						// The stored preference text is placed directly inside the IN list, so it
						// must already be a comma-separated id list.
						List<Grupo> groupBDList = SqlUtils.query(Grupo.class, "select * from grupo where id in (" + grupos + ")");
						if (groupBDList != null) {
							p.grupos.addAll(groupBDList);
						}
						// Each selection pref is cleared once the post is sent.

						// tags
						String tags = Pref.getString("tags_" + p.getId());
						List<Tag> tagBDList = SqlUtils.query(Tag.class, "select * from tag where id in (" + tags + ")");
						if (tagBDList != null) {
							p.tagsList.addAll(tagBDList);
						}

						//categorias
						String categoriasStr = Pref.getString("categorias_" + p.getId());
						List<Categoria> categorias = SqlUtils.query(Categoria.class, "select * from categoria where id in (" + categoriasStr + ")");
						// Only one category is kept per post: the last non-null row returned.
						for(Categoria categoria : categorias) {
							if(categoria != null) {
								p.categoria = categoria;
							}
						}

						log("enviando post");

						// A null result leaves the post queued and its selection preferences in
						// place for the next run.
						Post newPost = LivecomServiceV2.postar(this,p, false);

						if (newPost != null) {

							log("post enviado");

							Long idPostWS = newPost.id;

							// Clearing toUpload keeps the post out of the to_upload = 1 query on
							// later runs. The server's fields replace the local ones before
							// saving.
							p.toUpload = false;
							p.showStatusNaoEnviado = false;
							p.islike = newPost.islike;
							p.status = newPost.status;
							p.timestamp = newPost.timestamp;
							p.timestampPub = newPost.timestampPub;
							p.dataPubStr = newPost.dataPubStr;
							p.usuarioId = newPost.usuarioId;
							p.urlFotoUsuario = newPost.urlFotoUsuario;

							p.save();

							Pref.setString("grupos_" + p.getId(), null);
							Pref.setString("tags_" + p.getId(), null);
							Pref.setString("categorias_" + p.getId(), null);

							// The event carries both the local post and the server id, so
							// listeners can swap the local id for the server one.
							ThreadUtils.postToUIThread(
									new Runnable() {
										@Override
										public void run() {
											try {
												// Atualizo no controller o id do post BD pelo id do post WS
												BusEvent.PostListUpdateStatusEvent event = new BusEvent.PostListUpdateStatusEvent();
												event.code = "post_enviado";
												event.post = p;
												event.idPostWS = idPostWS;
												LivecomApplication.getInstance().getBus().post(event);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						}
					}

				} else {
					log("Nenhum post na base local, parando o PostIntentService");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the current photo number under the post's key, posts a "foto_enviada" event with that
	 * number and the total, then advances the counter.
	 */
	private void updatePostsFragment(Post p, int size, String key) {

		Pref.setInt(key,fotoValue);

		ThreadUtils.postToUIThread(new Runnable() {
			@Override
			public void run() {
				try {
					BusEvent.PostListUpdateStatusEvent event = new BusEvent.PostListUpdateStatusEvent();
					event.code = "foto_enviada";
					// The value is read from the preference when the runnable runs, not taken from
					// fotoValue at call time.
					event.fotoValue = Pref.getInt(key);
					event.fotoTotal = size;
					event.post = p;
					LivecomApplication.getInstance().getBus().post(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The increment comes after the preference write, so the next file reports the next
		// number.
		fotoValue++;
	}

	private static void log(String s){
		Log.d(TAG,s);
	}
}
