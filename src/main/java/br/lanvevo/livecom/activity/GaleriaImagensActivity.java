/*
 * Shows a swipeable gallery of images with a page indicator and lets the current image be shared.
 * onCreate only collects the sources, from the saved state and the intent extras: local paths for
 * a new post, or the images of a post, a comment, a single file or a user photo. onResume then
 * runs a task that appends the image URLs to listFotos and binds the pager adapter once.
 * fotoPosition carries the page to open across recreation through onSaveInstanceState. Sharing
 * downloads the chosen bitmap, writes it as a JPEG into MediaStore and hands that Uri to a
 * chooser.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import br.lanvevo.lib.viewpagerindicator.CirclePageIndicator;
import br.lanvevo.livecom.adapters.GaleriaImagensAdapter;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Comment;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.view.ViewPager;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.task.LivecomTask;
import br.lanvevo.livecom.utils.FileExtensionUtils;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.task.BaseTask;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.OrientationUtils;
import br.lanvevo.utils.StringUtils;

import com.squareup.picasso.Picasso;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity que exibe as imagens em um viewpager.
 */
public class GaleriaImagensActivity extends LivecomActivity {

	/**
	 * Pager that shows listFotos; while its adapter is null, onResume treats the gallery as not
	 * yet loaded.
	 */
	private ViewPager mViewPager;
	/**
	 * Files of the post or comment, taken from the intent's "ListaArquivos" extra, or else from
	 * the post's or comment's own list; it may end up null.
	 */
	public List<Arquivo> arquivos = new ArrayList<Arquivo>();
	/**
	 * Single file to show; when set, it wins over arquivos both for the title and for what gets
	 * loaded.
	 */
	private Arquivo arquivo;
	private Post post;
	private CirclePageIndicator pageView;
	
	/**
	 * Paths or URLs the adapter shows, in page order; its index matches the pager position that
	 * sharing reads.
	 */
	private List<String> listFotos = new ArrayList<>(); 
	/**
	 * Page to open: restored from the saved state after recreation, else taken from the intent,
	 * defaulting to 0.
	 */
	private int fotoPosition = 0;

	private boolean isNovoPost;
	
	/**
	 * Uses reflection to force ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * action bar shows the overflow button even on devices with a hardware menu key; any
	 * reflection error is only printed and the default behaviour stays.
	 */
	private void getOverflowMenu() {
	     try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_galeria_imagens);
		setupToolbar();
		mViewPager = (ViewPager) findViewById(R.id.viewer);
		pageView = (CirclePageIndicator)findViewById(R.id.pageView);

		getOverflowMenu();
		
		ActionBar actionBar = getSupportActionBar();
		
		// When the user is not logged in, nothing is read and listFotos stays empty.
		if (isUserLogado()) {
			boolean girouTela = false;
			
			// A saved state means the activity was recreated (for example on rotation), so its
			// position wins over the fotoPosition in the intent.
			if(savedInstanceState != null) {
				fotoPosition = savedInstanceState.getInt("fotoPosition");
				girouTela = true;
			}
			
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				if(!girouTela) {
					fotoPosition = extras.getInt("fotoPosition");
				}
				
				// The flag arrives as the string "true", not as a boolean extra.
				isNovoPost = StringUtils.equals(extras.getString("isNovoPost"),"true");
				
				if (isNovoPost) {
					// For a new post the images are the local paths in "bmpArray"; no Post or
					// Arquivo is read, so the title falls back to the empty name.
					String [] array = (String[]) extras.get("bmpArray");
					if(array != null) {
						List<String> asList = Arrays.asList(array).subList(0, array.length);
						listFotos.addAll(asList);
					} 
				}else {
					post = (Post) getIntent().getSerializableExtra(Post.KEY);
					Comment comentario = (Comment) getIntent().getSerializableExtra(Comment.KEY);
					arquivos = (List<Arquivo>) getIntent().getSerializableExtra("ListaArquivos");
					arquivo = (Arquivo) getIntent().getSerializableExtra(Arquivo.TAG);

					String userFoto = getIntent().getStringExtra("user");

					// Recupera a lista de arquivos do post / comentario.
					if (ListUtils.isEmpty(arquivos)) {
						// Fallback order is the post first, then the comment; if neither exists,
						// arquivos becomes null and the download task adds nothing from it.
						arquivos = post != null ? post.arquivos : comentario != null ? comentario.arquivos : null;
					}

					// Exibe a foto apenas do usuário.
					if(userFoto != null
							&& ImageUtil.isImage(userFoto)) {
						setActionbarParams(actionBar,"Imagem do usuário");
						listFotos.add(userFoto);
					}
				}
				// Sets the title when the user photo branch did not, so a post's gallery gets its
				// image-count title here.
				if (isNovoPost || listFotos.isEmpty()) {
					setActionbarParams(actionBar,"");
				}

			}
		}
	}

	/**
	 * Title priority is the single file's name, else an image count from arquivos, else
	 * nomeImagem. For example, 3 images in arquivos give "3" followed by the imagens_com_espaco
	 * text, while one or fewer give "1" followed by imagem_com_espaco.
	 */
	private void setActionbarParams(ActionBar actionBar,String nomeImagem) {
		if (actionBar == null) {
			return;
		}
		
		String nome = nomeImagem;
		
		if(arquivo != null) {
			nome = arquivo.nome;
		} else if(ListUtils.isNotEmpty(arquivos)){
			if(Arquivo.contaImagens(arquivos) > 1) {
				nome = Arquivo.contaImagens(arquivos) + getString(R.string.imagens_com_espaco);
			} else {
				nome = 1 + getString(R.string.imagem_com_espaco);
			}
		}
		
		
		actionBar.setTitle(nome);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// In landscape the action bar is hidden, so the image uses the full screen.
		if (OrientationUtils.isLandscape(getContext())) {
			actionBar.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isUserLogado()) {
			// Runs while the pager has no adapter yet. The image URLs are appended to listFotos
			// after any entries added in onCreate.
			if (mViewPager.getAdapter() == null) {
				startTaskOffline(taskDownloadAllImages(), false);
			}
		}
	}

	private void addArquivosToList() {
		for (Arquivo a : arquivos) {
			addArquivoToList(a);
		}
	}

	/**
	 * Only GIFs and images become pages; other attachment types are skipped.
	 */
	private void addArquivoToList(Arquivo a) {
		if (FileExtensionUtils.isGif(a) || a.isImage()) {
			listFotos.add(a.url);
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Read back in onCreate, so the pager reopens on the same page after recreation.
        outState.putInt("fotoPosition", mViewPager.getCurrentItem());
	}
	
	private BaseTask taskDownloadAllImages() {
		return new LivecomTask() {

			@Override
			public void execute() throws Exception {
				// Only one source is used: the single file if present, otherwise the whole list.
				if(arquivo != null) {
					addArquivoToList(arquivo);
				//Contesta os arquivos do post e comentario clicados 
				}else if(ListUtils.isNotEmpty(arquivos)){
					addArquivosToList();
				} 

			}

			@Override
			public void updateView() {
				//Exibe o viewpage
				GaleriaImagensAdapter pagerAdapter = new GaleriaImagensAdapter(getContext(),listFotos);
				mViewPager.setOffscreenPageLimit(1);
				mViewPager.setAdapter(pagerAdapter);
				mViewPager.setCurrentItem(fotoPosition);				
				// Linked only after setAdapter, so the indicator is attached to a pager that
				// already has its pages.
				pageView.setViewPager(mViewPager);
				pageView.setCurrentItem(fotoPosition);
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_galeria_imagens, menu);

		MenuItem item = menu.findItem(R.id.menu_item_share);
		// The share item is visible only when the menu_compartilhar boolean resource is true.
		if (res.getBoolean(R.bool.menu_compartilhar)) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.menu_item_share) {
			// Chooses the share task: a post with files first, then the arquivos list, then the
			// single file. Only the single-file branch shares that file's own URL; the others
			// share the page currently shown. A post whose arquivos is null shares nothing.
			if (post != null) {
				if (post.arquivos != null) {
					startTask(taskDownloadImageShare(post.arquivos));
				}
			} else if (arquivos != null) {
				startTask(taskDownloadImageShare(arquivos));
			} else if (arquivo != null) {
				startTask(taskShareFoto(arquivo));
			} else {
				startTask(taskDownloadImageShare(arquivos));
			}
		}

		// Every item, share included, is also passed to the parent.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Picks the image shown at the pager's current position.
	 */
	private BaseTask taskDownloadImageShare(final List<Arquivo> listArquivos) {
		return new LivecomTask() {

			Bitmap icon = null;

			@Override
			public void execute() throws Exception {
				// Picasso's get() downloads synchronously, so it runs in execute rather than
				// updateView; the URL is the listFotos entry at the pager's current page.
				icon = Picasso.with(getContext()).load(listFotos.get(mViewPager.getCurrentItem())).get();
			}

			@Override
			public void updateView() {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");

				Uri uri = null;
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "title");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// Creates a new external image entry to hold the JPEG; the receiving app reads it
				// through the Uri given as EXTRA_STREAM.
				uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				if (uri != null) {
					OutputStream outstream = null;
					try {
						outstream = getContentResolver().openOutputStream(uri);
						if (icon != null) {
							// 100 is the highest JPEG quality, so the shared copy is compressed as
							// little as possible.
							icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
						}
					} catch (Exception e) {
						System.err.println(e.toString());
						// On a write failure the half-created entry is removed and no chooser is
						// shown.
						getContentResolver().delete(uri, null, null);
						return;
					} finally {
						if (outstream != null) {
							try {
								outstream.close();
							} catch (Exception e) {
								System.err.println(e.toString());
							}
						}
					}

				}

				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Share Image"));

			}

		};
	}

	private BaseTask taskShareFoto(final Arquivo arquivo) {
		return new LivecomTask() {

			Bitmap icon = null;

			@Override
			public void execute() throws Exception {
				// Same flow as taskDownloadImageShare, but the bitmap comes from the given file's
				// URL rather than from the pager's current page.
				icon = Picasso.with(getContext()).load(arquivo.url).get();
			}

			@Override
			public void updateView() {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");

				Uri uri = null;
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "title");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				if (uri != null) {
					OutputStream outstream = null;
					try {
						outstream = getContentResolver().openOutputStream(uri);
						if (icon != null) {
							icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
						}
					} catch (Exception e) {
						System.err.println(e.toString());
						getContentResolver().delete(uri, null, null);
						return;
					} finally {
						if (outstream != null) {
							try {
								outstream.close();
							} catch (Exception e) {
								System.err.println(e.toString());
							}
						}
					}

				}

				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Share Image"));

			}

		};
	}

	@Override
	protected void onActionBarHomePressed() {
		super.onActionBarHomePressed();
		// Returns RESULT_OK to the caller when leaving through the Up button.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public boolean isNovoPost() {
		return isNovoPost;
	}
	public void setNovoPost(boolean isNovoPost) {
		this.isNovoPost = isNovoPost;
	}
}
