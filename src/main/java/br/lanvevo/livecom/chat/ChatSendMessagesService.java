package br.lanvevo.livecom.chat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.ChatString;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.utils.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * Drains the outgoing chat queue: first the raw frames stored while the socket was closed
 * (ChatString), then the MessageToSend rows not yet written. A row stays in the table until the
 * server acks it (msg1C); was_write = 1 marks it as written and waiting.
 */
public class ChatSendMessagesService extends JobIntentService {

	private static final String TAG = LivecomChat.TAG;

	/**
	 * Job id 4 must stay the same on every enqueue for this class.
	 */
	public static void start(Context c) {
		Intent i = new Intent(c, ChatSendMessagesService.class);
		enqueueWork(c, ChatSendMessagesService.class, 4, i);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		LivecomChat chat = LivecomChat.getInstance();
		// Only once logged in: a write on a closed socket would store the frame as ChatString,
		// and the message would later go out twice. initChat starts this service again.
		if (!chat.isChatConnected()) {
			return;
		}
		try {
			ChatString.send();

			List<MessageToSend> msgs = ChatDatabaseService.getMsgsNaoEnviadas(LivecomApplication.getInstance().getUser_2());
			for (MessageToSend msg : msgs) {
				if (msg.wasWrite == 1) {
					// Already written, waiting for msg1C (a reconnect or msg0C clears the flag).
					continue;
				}
				// Marked before writing, so a fast msg1C that deletes the row is not undone.
				setWasWrite(msg.identifier, 1, System.currentTimeMillis() / 1000);
				boolean ok = false;
				try {
					ok = ChatUtils.sendMsg(msg);
				} catch (IOException e) {
					// A file that cannot be read: this message stays queued, the next ones go on.
					LogUtil.logError(TAG, "sendMsg " + msg.identifier + ": " + e.getMessage(), e);
					setWasWrite(msg.identifier, 0, 0);
					continue;
				}
				if (!ok) {
					// Socket closed: the rest waits for the next login.
					setWasWrite(msg.identifier, 0, 0);
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, "ChatSendMessagesService: " + e.getMessage(), e);
		}
	}

	private static void setWasWrite(Long identifier, int wasWrite, long dateSend) {
		SqlUtils.execSQL("update message_to_send set was_write = ?, date_send = ? where identifier = ?", wasWrite, dateSend, identifier);
	}
}
