/*
 * Binds a list of Comment objects to ListView rows, filling in author, date, time, message,
 * avatar, an image thumbnail, a nested list of non-image files, an options gear on the logged-in
 * user's own comments, and a like bar. Like, edit and delete run as LivecomTask objects started on
 * the hosting LivecomActivity: execute calls LivecomServiceV2, and updateView applies the result
 * to the shared Comment objects, the comentarios list or the row's views. Gallery, edit-bar and
 * delete events go to an optional MudaBarraDelegate. Editing takes two steps: the gear menu stores
 * the chosen comment in the comentario field and asks the delegate to open the editor, and a later
 * call to onClickEnviarComentarioEditado or onClickCancelarComentarioEditado completes or drops
 * that edit.
 */
package br.lanvevo.livecom.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.lanvevo.lib.layouts.FlowLayout;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.GaleriaImagensActivity;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.activity.PostActivity;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomServiceV2;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.DownloadManagerUtil;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.task.Task;
import br.lanvevo.utils.AlertUtils;
import br.lanvevo.utils.DialogUtis;
import br.lanvevo.utils.ListViewUtils;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;
import br.lanvevo.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Backing list taken from the caller as is, not copied; a successful delete removes the
	 * Comment from it, so the caller's list changes too.
	 */
	private final List<Comment> comentarios;
	private LayoutInflater inflater;
	/**
	 * Replaced for every bound row that has non-image files, so it only holds the adapter of the
	 * most recently bound row.
	 */
	private ArquivoComentarioAdapter adapter;
	private final LivecomActivity context;
	private MudaBarraDelegate delegate;
	/**
	 * Comment chosen from the gear menu, read later by onClickEnviarComentarioEditado; it is not
	 * cleared when the edit ends.
	 */
	private Comment comentario;
	/**
	 * Guards the gear menu; it is set true before the dialog is requested, reset right after
	 * alertListDialog returns, and also reset when an edited comment is sent or cancelled.
	 */
	private boolean btnEngrenagemLocked;

	/**
	 * Callbacks to the host screen; every call site checks delegate for null first, so without a
	 * delegate these events do nothing.
	 */
	public interface MudaBarraDelegate {
		void expandirAdapter(int groupPosition);

		void showBarraComentar();

		void scrollToAdapter(int groupPosition);

		void onClickDeletarComentario();

		void showGaleriaComentario(Comment c);

		void editarComentario(Comment comentario);
	}

	public CommentAdapter(LivecomActivity context, List<Comment> comentarios) {
		this.context = context;
		this.comentarios = comentarios;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Divides pixels by the display's scaledDensity; for example 30 px at a scaledDensity of 2.0
	 * gives 15 sp.
	 */
	public static float pixelsToSp(Context context, Float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	/**
	 * Caches each row's child views; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView tNomeAutor;
		TextView tHora;
		TextView tDataPublicacao;
		TextView tMensagem;
		ImageView imgImagemComentario;
		TextView tMaisImagens;
		ListView listViewArquivosDeComentarios;
		ImageView imgCurtir;
		TextView tCurtir;
		TextView tNumDeCurtidasComentario;
		TextView tPessoasCurtiram;
		ImageView imgFotoUsuario;
		ImageView imgEngrenagem;
		ProgressBar progressFotoUsuario;
		ProgressBar progressImagemComentario;
		ProgressBar progressAdapterComment;
		ProgressBar progressCurtirComentario;
		FlowLayout flowLayoutTags;

	}

	@Override
	public int getCount() {
		// A null or empty list both give 0, so the adapter works before any comments are loaded.
		if (comentarios != null && comentarios.size() > 0) {
			return comentarios.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Comment; callers that need the Comment must index
		// the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its holder filled only when there is no recycled view;
		// otherwise the holder comes from the tag. Because rows are reused, the code below resets
		// the visibility of the thumbnail, the extra-images label and the file list on every bind.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adapter_comment, parent, false);
			holder.tNomeAutor = (TextView) convertView.findViewById(R.id.tNomeUsuario);
			holder.tDataPublicacao = (TextView) convertView.findViewById(R.id.tDataCreated);
			holder.tHora = (TextView) convertView.findViewById(R.id.tHora);
			holder.tMensagem = (TextView) convertView.findViewById(R.id.tMensagem);
			holder.imgImagemComentario = (ImageView) convertView.findViewById(R.id.imgImagemComentario);
			holder.tMaisImagens = (TextView) convertView.findViewById(R.id.tMaisImagens);
			holder.listViewArquivosDeComentarios = (ListView) convertView.findViewById(R.id.listViewArquivosDeComentarios);
			holder.imgCurtir = (ImageView) convertView.findViewById(R.id.imgCurtir);
			holder.tNumDeCurtidasComentario = (TextView) convertView.findViewById(R.id.tNumDeCurtidasComentario);
			holder.imgFotoUsuario = (ImageView) convertView.findViewById(R.id.imgFotoUsuario);
			holder.imgEngrenagem = (ImageView) convertView.findViewById(R.id.imgEngrenagem);
			holder.progressFotoUsuario = (ProgressBar) convertView.findViewById(R.id.progressFotoUsuario);
			holder.progressImagemComentario = (ProgressBar) convertView.findViewById(R.id.progressImagemComentario);
			holder.progressAdapterComment = (ProgressBar) convertView.findViewById(R.id.progressAdapterComment);
			holder.progressCurtirComentario = (ProgressBar) convertView.findViewById(R.id.progressCurtirComentario);
			holder.flowLayoutTags = (FlowLayout) convertView.findViewById(R.id.flowLayoutTags);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment comentario = comentarios.get(position);

		setTextView(holder.tNomeAutor, comentario.nomeAutor, View.INVISIBLE);
		setTextView(holder.tDataPublicacao, comentario.dataStr, View.INVISIBLE);
		setTextView(holder.tHora, comentario.timeHHmm, View.INVISIBLE);
		// Overrides the line above for the time: if timeHHmm is empty, the label is made INVISIBLE
		// and progressAdapterComment is shown in its place; otherwise the spinner is hidden.
		setHora(holder.tHora, comentario.timeHHmm, holder.progressAdapterComment, View.INVISIBLE);
		setTextView(holder.tMensagem, comentario.mensagem, View.GONE);

		// Hidden first so that a recycled row with no images does not keep the previous comment's
		// thumbnail or label.
		holder.imgImagemComentario.setVisibility(View.GONE);
		holder.tMaisImagens.setVisibility(View.GONE);

		ImageUtil.loadThumb(holder.imgFotoUsuario, comentario.urlFotoUsuario, 0, R.drawable.placeholder_usuario);

		if (comentario.arquivos.size() > 0) {
			// The label appears only when there are two or more images, for example 3 followed by
			// the imagens_com_espaco string; both the label and the thumbnail open the delegate's
			// gallery for the whole comment.
			if (comentario.numeroDeImagens > 1) {
				setTextView(holder.tMaisImagens, comentario.numeroDeImagens + context.getString(R.string.imagens_com_espaco), View.GONE);
				holder.tMaisImagens.setOnClickListener(onClickBtnImagemComentario(comentario, 0));
			}

			// Mostra imagem como thumb se tiver pelo menos 1 imagem
			if (comentario.numeroDeImagens >= 1) {
				holder.imgImagemComentario.setVisibility(View.VISIBLE);
				holder.imgImagemComentario.setOnClickListener(onClickBtnImagemComentario(comentario, 0));
				// Sets a generic image before loadThumb is asked for the thumbnail of the file at
				// index indimg1.
				holder.imgImagemComentario.setImageResource(R.drawable.teste_imagem_generico);
				ImageView imgImagemComentario = holder.imgImagemComentario;
				ImageUtil.loadThumb(imgImagemComentario, comentario.arquivos.get(comentario.indimg1).getUrlThumb(getContext()), 0, R.drawable.placeholder_usuario);
			} else {
				holder.imgImagemComentario.setVisibility(View.GONE);
			}

		}

		// Carrega a lista de arquivo que não são do tipo imagens
		if (comentario.arquivos.size() > 0 && comentario.arquivos.size() > comentario.numeroDeImagens) {
			holder.listViewArquivosDeComentarios.setVisibility(View.VISIBLE);
			List<Arquivo> listArquivos = new ArrayList<Arquivo>();
			for (int j = 0; j < comentario.arquivos.size(); j++) {
				if (!ImageUtil.isImage(comentario.arquivos.get(j).nome)) {
					listArquivos.add(comentario.arquivos.get(j));
				}
			}
			adapter = new ArquivoComentarioAdapter(context, listArquivos);
			holder.listViewArquivosDeComentarios.setAdapter(adapter);
			holder.listViewArquivosDeComentarios.setOnItemClickListener(onItemClickArquivo(context, listArquivos));
			// Sizes the nested ListView to the total height of its children, because it sits
			// inside a row of the outer list.
			ListViewUtils.setListViewHeightBasedOnChildren(holder.listViewArquivosDeComentarios);

		} else {
			holder.listViewArquivosDeComentarios.setVisibility(View.GONE);
		}

		// Mostra a engrenagem de um comentario do proprio usuario
		User userLogado = LivecomApplication.getInstance().getUser_2();

		// Compares longValue so that two distinct Long objects with the same id still match. If
		// there is no user or either id is null, the gear's visibility is left as the recycled row
		// had it.
		if (userLogado != null && userLogado.id != null && comentario.userId != null) {
			if (comentario.userId.longValue() == userLogado.id.longValue()) {
				holder.imgEngrenagem.setVisibility(View.VISIBLE);
				holder.imgEngrenagem.setOnClickListener(onClickEngrenagem(comentario, position));
			} else {
				holder.imgEngrenagem.setVisibility(View.GONE);
			}
		}

		// Curtir
		setBarraCurtir(holder, comentario);

		return convertView;
	}

	private Context getContext() {
		return context;
	}

	/**
	 * Does nothing when offline; otherwise posts to the UI thread and asks the delegate to show
	 * the gallery for the whole comment.
	 */
	private View.OnClickListener onClickBtnImagemComentario(final Comment comentario, final int fotoPosition) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
				if (!isNetworkAvailable) {
					return;
				}

				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (delegate != null) {
							delegate.showGaleriaComentario(comentario);
						}
					}
				});
			}
		};
	}

	/**
	 * Abre a galeria para imagens ou oferece o download dos demais arquivos
	 */
	private AdapterView.OnItemClickListener onItemClickArquivo(final Context context, final List<Arquivo> listArquivos) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
				if (!isNetworkAvailable) {
					return;
				}
				final Arquivo arquivo = listArquivos.get(position);
				if (arquivo != null) {
					if (arquivo.isArquivoFoto()) {
						Intent intent = new Intent(context, GaleriaImagensActivity.class);
						intent.putExtra("ListaArquivos", (Serializable) listArquivos);
						context.startActivity(intent);
					} else {
						AlertUtils.alertConfirm(context, R.string.deseja_baixar_arquivo, R.string.sim, R.string.nao,
								onClickSim(arquivo), onClickNao());
					}
				}

			}

		};
	}

	/**
	 * No-op action for the No button of the download prompt.
	 */
	private Runnable onClickNao() {
		return new Runnable() {
			@Override
			public void run() {
			}
		};
	}

	/**
	 * The network is checked when the prompt is built, not when Yes is tapped; offline, null is
	 * returned in place of the runnable. Otherwise Yes hands the file's url and name to
	 * DownloadManagerUtil.
	 */
	private Runnable onClickSim(final Arquivo arquivo) {
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
		if (!isNetworkAvailable) {
			return null;
		}
		return new Runnable() {
			@Override
			public void run() {
				DownloadManagerUtil.startDownloadManager(arquivo.url, arquivo.nome);
			}
		};
	}

	/**
	 * Passes the comment's current islike as the state being toggled, starts the task without a
	 * second flag, and shows the like spinner, which updateView hides again.
	 */
	private View.OnClickListener onClickBtnCurtir(final Comment comentario, final ImageView imgCurtir,
			final TextView tNumDeCurtidasComentario, final ViewHolder holder) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
				if (!isNetworkAvailable) {
					return;
				}
				Task task = taskCurtirComentario(context, comentario, comentario.islike, imgCurtir,
						tNumDeCurtidasComentario, holder);

				if (NetworkUtils.isNetworkAvailable(context)) {
					context.startTask(task, false);

					holder.progressCurtirComentario.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * The service returns the new like state, and likeCount moves only when that state differs
	 * from curtido. For example, with curtido false and a returned value of true, 4 likes become
	 * 5; if the returned state equals curtido, the count stays the same.
	 */
	private LivecomTask taskCurtirComentario(final Context context, final Comment comentario, final boolean curtido,
			final ImageView imgCurtir, final TextView tNumDeCurtidasComentario, final ViewHolder holder) {
		return new LivecomTask() {
			@Override
			public void execute() throws Exception {
				comentario.islike = LivecomServiceV2.curtirComentario(context, comentario, curtido);
				if (curtido != comentario.islike) {
					if (comentario.islike) {
						comentario.likeCount++;
					} else {
						comentario.likeCount--;
					}
				}

				super.execute();
			}

			@Override
			public void updateView() {
				super.updateView();
				holder.progressCurtirComentario.setVisibility(View.GONE);
				if (comentario.islike) {
					imgCurtir.setImageResource(R.drawable.btn_curtir_on);
					tNumDeCurtidasComentario.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_06));
				} else {
					imgCurtir.setImageResource(R.drawable.btn_curtir_xml);
					tNumDeCurtidasComentario.setTextColor(ContextCompat.getColor(context, R.color.live_grupo_06));
				}

				// A count of zero or less hides the number and keeps its space rather than showing
				// 0.
				if (comentario.likeCount <= 0) {
					tNumDeCurtidasComentario.setVisibility(View.INVISIBLE);
				} else {
					setTextView(tNumDeCurtidasComentario, comentario.likeCount.toString(), View.INVISIBLE);
				}

			}

		};
	}

	/**
	 * Offline taps are ignored. Otherwise the comment is stored in the comentario field before the
	 * two-item dialog opens. Item 0 hands the comment to the delegate's editor on the UI thread;
	 * any other item asks for confirmation before deleting it.
	 */
	private View.OnClickListener onClickEngrenagem(final Comment comentario, final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
				if (!isNetworkAvailable) {
					return;
				}
				if (!btnEngrenagemLocked) {
					btnEngrenagemLocked = true;
					CommentAdapter.this.comentario = comentario;
					DialogUtis.alertListDialog(context, new String[] { "Editar", "Apagar" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {// Editar
								Bundle b = new Bundle();
								b.putString("coment", comentario.mensagem);
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (delegate != null) {
											delegate.editarComentario(comentario);
										}
									}
								});

							} else {// Apagar
								AlertUtils.alertConfirm(context, R.string.apagar_comentario_pergunta,
										R.string.apagar, R.string.cancelar, onClickApagar(comentario, position),
										onClickCancelar());
							}

						}
					});
					btnEngrenagemLocked = false;
				}
			}
		};
	}

	/**
	 * Requires the gear menu's edit choice to have set comentario first; otherwise nothing
	 * happens. The local comment and the list are updated before the server call, so the new text
	 * appears at once. Tagged users are replaced only when both lists are non-null. When offline,
	 * the method returns before the lock is cleared or the comment bar is restored.
	 */
	public void onClickEnviarComentarioEditado(final String msgEditada,
			final List<User> listaUsuariosMarcados) {
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
		if (!isNetworkAvailable) {
			return;
		}

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (comentario != null) {
					comentario.mensagem = msgEditada;
					if (comentario.usuariosMarcados != null && listaUsuariosMarcados != null) {
						comentario.usuariosMarcados.clear();
						comentario.usuariosMarcados.addAll(listaUsuariosMarcados);
					}
					
					notifyDataSetChanged();
					
					Task taskEditarComentario = taskEditarComentario(context, comentario, msgEditada);
					if (NetworkUtils.isNetworkAvailable(context)) {
						context.startTask(taskEditarComentario, false);
					}
					
					if (delegate != null) {// muda a barra para comentario novamente
						delegate.showBarraComentar();
					}
					btnEngrenagemLocked = false;
				}
			}
		});

	}

	public void onClickCancelarComentarioEditado() {
		// Redraws the rows so the edited comment shows its unchanged message again.
		notifyDataSetChanged(); // Atualiza a listview
		if (delegate != null) {
			delegate.showBarraComentar();
		}
		btnEngrenagemLocked = false;
	}

	/**
	 * Checks the network only when the deletion is confirmed, then starts the delete task.
	 */
	private Runnable onClickApagar(final Comment comentario, final int position) {
		return new Runnable() {
			@Override
			public void run() {
				Task taskApagarComentario = taskApagarComentario(context, comentario, position);
				if (NetworkUtils.isNetworkAvailable(context)) {
					context.startTask(taskApagarComentario);
				}
			}
		};
	}

	private Runnable onClickCancelar() {
		return new Runnable() {
			@Override
			public void run() {

			}
		};
	}

	/**
	 * execute stores the service's boolean result in ok, and updateView acts on it. On success the
	 * host's getBaseActivity must be a PostActivity, since the result is cast without a check. The
	 * notification carries the comment's postId, and the delegate is told after the list is
	 * refreshed.
	 */
	private LivecomTask taskApagarComentario(final Activity context, final Comment comentario, final int position) {
		return new LivecomTask() {
			boolean ok;

			@Override
			public void execute() throws Exception {
				super.execute();
				ok = LivecomServiceV2.apagarComentario(comentario);
			}

			@Override
			public void updateView() {
				super.updateView();
				if (ok) {
					// Removes the comment itself, so shifts in the list since the row was bound do not matter.
					comentarios.remove(comentario);
					notifyDataSetChanged();
					PostActivity postActivity = (PostActivity) CommentAdapter.this.context.getBaseActivity();

					if (delegate != null) {
						delegate.onClickDeletarComentario();
					}

					postActivity.sendNotification(String.valueOf(comentario.postId), "apagarComentario", "");
					ToastUtils.toast(context, context.getString(R.string.comentario_deletado));
				} else {
					ToastUtils.toast(context, context.getString(R.string.nao_foi_possivel_deletar_comentario));
				}
			}
		};
	}

	/**
	 * Success is decided by whether the returned comment has a non-empty dataStr. On success the
	 * message and the server's date and time are copied onto the local comment, and a notification
	 * keyed by its identificador carries the new text.
	 */
	private LivecomTask taskEditarComentario(final Activity context, final Comment comentario,
			final String msgComentario) {
		return new LivecomTask() {
			Comment comentarioEditado;
			String tCampoComentario;

			@Override
			public void execute() throws Exception {
				super.execute();
				tCampoComentario = msgComentario;
				comentarioEditado = LivecomServiceV2.editarComentario(comentario, tCampoComentario);

			}

			@Override
			public void updateView() {
				super.updateView();
				if (StringUtils.isNotEmpty(comentarioEditado.dataStr)) {
		
					comentario.mensagem = tCampoComentario;
					comentario.dataStr = comentarioEditado.dataStr;
					comentario.timeHHmm = comentarioEditado.timeHHmm;
					CommentAdapter.this.context.sendNotification(comentario.identificador, "comentarioEditado",
							comentario.mensagem);
				} else {
					ToastUtils.toast(context, "Erro no Servidor!");
				}
			}
		};
	}

	/**
	 * Non-empty text is shown and the spinner hidden; empty text hides the label with the caller's
	 * visibility and shows the spinner.
	 */
	void setHora(TextView tView, String string, ProgressBar progressBar, int visibility) {
		if (StringUtils.isNotEmpty(string)) {
			tView.setText(string);
			tView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			tView.setVisibility(visibility);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null, empty and "0" all count as missing. The caller chooses between INVISIBLE, which keeps
	 * the layout space, and GONE, which collapses it; for example, setTextView(t, "0",
	 * View.INVISIBLE) hides t but keeps its space.
	 */
	void setTextView(TextView tView, String string, int visibility) {
		if (StringUtils.isNotEmpty(string) && !"0".equalsIgnoreCase(string)) {
			tView.setText(string);
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(visibility);
		}
	}

	public MudaBarraDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(MudaBarraDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Does nothing when no user is logged in. When User.hasPermissaoLike is false, the like button
	 * and count are removed from the layout. Otherwise the icon colour follows islike, and the
	 * click listener is rebound to this row's comment.
	 */
	private void setBarraCurtir(final ViewHolder holder, final Comment comentario) {
		User userLogado = LivecomApplication.getInstance().getUser_2();

        if(userLogado != null){
            boolean showLike = User.hasPermissaoLike();
            if (showLike) {
                    if (comentario.islike) {
                            holder.imgCurtir.setImageResource(R.drawable.btn_curtir_on);
                            holder.tNumDeCurtidasComentario.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_06));
                    } else {
                            holder.imgCurtir.setImageResource(R.drawable.btn_curtir);
                            holder.tNumDeCurtidasComentario.setTextColor(ContextCompat.getColor(context, R.color.live_grupo_06));
                    }

                    // A null count is written back into the Comment as 0, so the later increment
                    // or decrement in taskCurtirComentario does not unbox null.
                    if (comentario.likeCount == null) {
                            comentario.likeCount = 0L;
                    }

                    if (comentario.likeCount <= 0) {
                            holder.tNumDeCurtidasComentario.setVisibility(View.INVISIBLE);
                    } else {
                            setTextView(holder.tNumDeCurtidasComentario, comentario.likeCount.toString(), View.INVISIBLE);
                    }

                    holder.imgCurtir.setOnClickListener(onClickBtnCurtir(comentario, holder.imgCurtir,
                                    holder.tNumDeCurtidasComentario, holder));

            } else {
                    holder.imgCurtir.setVisibility(View.GONE);
                    holder.tNumDeCurtidasComentario.setVisibility(View.GONE);
            }
        }
		
	}



}
