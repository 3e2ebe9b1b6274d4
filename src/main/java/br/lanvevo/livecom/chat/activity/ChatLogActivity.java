/*
 * Displays the debug log stored under one tag and lets the user reload, clear or export it. The
 * tag comes from the launching intent and also becomes the toolbar title. Each resume and each
 * refresh reads the log in a task into the logs field. Export reuses that cached text: it writes
 * the text to a file and offers the file through an e-mail chooser addressed to the current user,
 * so it sends what was last loaded rather than a fresh read.
 */
package br.lanvevo.livecom.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.FileUtils;
import br.lanvevo.livecom.utils.LivecomDebug;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.DateUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.URIUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class ChatLogActivity extends LivecomActivity {

	/**
	 * Stays null when the intent has no extras, and getLog and clear then receive null.
	 */
	private String tag;

	private String logs;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_log);
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			tag = b.getString("tag");
			getSupportActionBar().setTitle(tag);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLogs();
	}

	private void showLogs() {
		startTask(new BaseTask() {

			@Override
			public void execute() throws Exception {
				// Stored in a field so that updateView and a later export both use the same text.
				logs = LivecomDebug.getInstance().getLog(tag);
			}

			@Override
			public void updateView() {
				setText(R.id.text, logs);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_log_db, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			showLogs();
		} else if (item.getItemId() == R.id.delete) {
			// Clearing alone would leave the old text on screen, so the log is read again at once.
			// Returning true keeps this item from reaching the superclass, while refresh and
			// export fall through to it.
			LivecomDebug.getInstance().clear(tag);
			showLogs();
			return true;
		} else if (item.getItemId() == R.id.exportar) {
			startTask(taskExportarArquivo(), R.id.progress);
		}

		return super.onOptionsItemSelected(item);
	}

	private Task taskExportarArquivo() {
		return new BaseTask() {

			@Override
			public void execute() throws Exception {
				// Kept in a field so that enviarEmail can take the recipient address from it.
				user = LivecomApplication.getInstance().getUser_2();
				File arquivo = createLogfile(logs);
				enviarEmail(arquivo);
			}

			@Override
			public void updateView() {
			}
		};
	}

	private File createLogfile(String valores) {
		Date dateandTime = new Date();
		// Only hours and minutes go into the name, so two exports made at 14:05 both use the name
		// Log_14:05.txt.
		String date = DateUtils.toString(dateandTime, "HH:mm", Locale.getDefault());
		String fileName = "Log_" + date + ".txt";

		File file = Livecom.getFile("arquivos", fileName);
		// A null file skips the write, and a failed write is only logged. The file is returned
		// either way, and enviarEmail attaches it only if it exists.
		if (file != null) {
			try {
				FileUtils.writeString(file, valores);
			} catch (IOException e) {
				LogUtil.logError(e.getMessage(), e);
			}
		}

		return file;
	}

	private void enviarEmail(File file) {
		// With no user this stays empty, so the chooser opens with no recipient filled in.
		String[] mailto = new String[] {};
		Intent intent = new Intent(Intent.ACTION_SEND);

		if (user != null) {
			mailto = new String[] { user.email };
		}

		// The message/rfc822 type narrows the chooser to apps that accept e-mail messages.
		intent.setType("message/rfc822");

		if (file != null && file.exists()) {
			intent.putExtra(Intent.EXTRA_STREAM, URIUtils.toUri(getContext(), file));
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, "Logs Livecom");
		intent.putExtra(Intent.EXTRA_EMAIL, mailto);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(Intent.createChooser(intent, "Escolha um servi\u00e7o de EMAIL"));
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

}
