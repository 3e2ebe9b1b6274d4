/*
 * Shows a text passed in through the "json" intent extra: onCreate reads the extra and finds the
 * text view, and onResume copies the text into the view whenever it is non-empty.
 */
package br.lanvevo.livecom.chat.activity;

import android.os.Bundle;
import android.widget.TextView;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.StringUtils;

public class ChatInfoMessageActivity extends LivecomActivity {

	String msg;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_info_message);
		msg = getIntent().getStringExtra("json");
		textView = (TextView) findViewById(R.id.tInfoDebug);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (StringUtils.isNotEmpty(msg)) {
			textView.setText(msg);
		}
	}
}
