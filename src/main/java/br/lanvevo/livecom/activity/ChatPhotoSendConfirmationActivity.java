/*
 * Confirmation screen for sending an image file in chat. It shows the file with Picasso and
 * collects an optional caption. The header appends the "name" extra to the label's existing text.
 * Both buttons finish with RESULT_OK, so the caller must read the boolean "ok" extra to tell a
 * cancel from a send; "msg" carries the caption only when sending.
 */
package br.lanvevo.livecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.KeyboardEnterListener;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ChatPhotoSendConfirmationActivity extends LivecomActivity {

	private File file;
	Drawable photo;
	private String sendToText;
	EditText editText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_photo_send_confirmation);

		editText = (EditText) findViewById(R.id.editLegenda);
		editText.setText("");
		
		ImageView photoView = (ImageView) findViewById(R.id.photoToSend);
		TextView sendTo = (TextView) findViewById(R.id.sendTo);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			file = (File) bundle.getSerializable("arquivo");
			// The recipient name is appended to the label's text from the layout.
			sendToText = sendTo.getText() + " " + bundle.getString("name");
		}

		sendTo.setText(sendToText);

		findViewById(R.id.btnCancelar).setOnClickListener(onClickCancelar());
		
		findViewById(R.id.btnConfirmar).setOnClickListener(onClickConfirmar());
		
		// Pressing enter closes the keyboard and then clicks the confirm button, so enter sends
		// exactly as the button does.
		editText.setOnEditorActionListener(new KeyboardEnterListener(getActivity(), new Runnable() {
			@Override
			public void run() {
				AndroidUtils.closeVirtualKeyboard(getContext(), getBaseActivity().getCurrentFocus());

				findViewById(R.id.btnConfirmar).performClick();
			}
		}));

		if (file != null) {

			photo = Drawable.createFromPath(file.getAbsolutePath());

			// fit with centerCrop scales the image to the view's measured size and crops the
			// overflow, so a large photo is not decoded at full size.
			Picasso.with(getContext()).load(file).fit().centerCrop()
					.into(photoView);
		}
		
	}
	
	private View.OnClickListener onClickCancelar() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("ok", false);
				// Cancel also uses RESULT_OK; "ok" set to false is what marks it as cancelled.
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		};
	}
	private View.OnClickListener onClickConfirmar() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty caption is still sent, as an empty string.
				String msg = editText.getText().toString();
				
				Intent i = new Intent();
				i.putExtra("ok", true);
				i.putExtra("msg", msg);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		};
	}
}
