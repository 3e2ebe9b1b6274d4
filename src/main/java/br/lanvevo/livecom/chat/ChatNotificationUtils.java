/*
 * Reads unread incoming messages from the local database, either through the mensagem query or
 * through ChatDatabaseService, and builds one notification per conversation. notify cancels a
 * conversation's notification when it has no messages and respects the global and per-conversation
 * switches from ChatPrefs. It also picks the primary or the silent channel from the sound and
 * vibration settings. The tap and mark-read intents are both broadcasts keyed by the conversation
 * id.
 */
package br.lanvevo.livecom.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.activity.prefs.MuralPrefs;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.prefs.ChatPrefs;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.receiver.LivecomNotificationReceiver;
import br.lanvevo.livecom.service.ReadNotificationReceiver;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NotificationUtil;
import br.lanvevo.utils.StringUtils;

import java.util.List;

/**
 * System notifications for chat: one per conversation, with the conversation id as notification
 * id, listing its unread incoming messages. A tap goes to LivecomNotificationReceiver, the "mark
 * read" action to ReadNotificationReceiver.
 */
public class ChatNotificationUtils {

	/**
	 * Low-importance channel used when neither sound nor vibration applies.
	 */
	private static final String CHANNEL_SILENT = "chat_silent";

	/**
	 * Shows (or replaces) the notification of one conversation. silent: no sound nor vibration.
	 */
	public static void show(Conversa c, boolean silent) {
		if (c == null || c.id == null) {
			return;
		}
		// Unread means status_check_2_azul = 0, and messages sent by the current user are left
		// out; ordering by data puts the newest last, which notify relies on for its text and
		// time.
		List<Mensagem> msgs = SqlUtils.query(Mensagem.class, "select * from mensagem where status_check_2_azul = 0 and from_id <> ? and conversa_id = ? order by data", User.getUserId(), c.id);
		notify(AndroidUtils.getContext(), c, msgs, silent);
	}

	/**
	 * Shows the notification of every conversation with unread messages, except the one open on
	 * screen.
	 */
	public static void showAll(boolean silent) {
		List<Conversa> conversas = ChatDatabaseService.getConversasNaoLidas();
		boolean background = AndroidUtils.isAppOnBackground();
		for (Conversa c : conversas) {
			// In the background every conversation notifies; in the foreground the one open on
			// screen is skipped.
			if (background || !LivecomChat.getInstance().isChatUserOpen(c.id)) {
				notify(AndroidUtils.getContext(), c, c.mensagens, silent);
			}
		}
	}

	private static void notify(Context context, Conversa c, List<Mensagem> msgs, boolean silent) {
		// intValue() keeps only the low 32 bits of the id, so 4294967297 becomes notification id
		// 1.
		int id = c.id.intValue();
		// With no unread messages, any earlier notification of this conversation is removed, so
		// one read elsewhere disappears.
		if (ListUtils.isEmpty(msgs)) {
			NotificationUtil.cancell(context, id);
			return;
		}
		// This check comes after the cancel, so read conversations still clear even with
		// notifications switched off.
		if (!ChatPrefs.isNotificacaoGlobalOn() || !ChatPrefs.isNotificacaoAtivo(c)) {
			return;
		}
		Mensagem.fill(msgs);

		// silent overrides both settings; vibration also needs the global mural switch.
		boolean sound = !silent && ChatPrefs.isBeepAtivo(c);
		boolean vib = !silent && MuralPrefs.isVibracaoGlobalOn(context) && ChatPrefs.isVibracaoAtivo(c);
		String channel = NotificationUtil.PRIMARY_CHANNEL;
		// When silent is true both flags are false, so the notification goes to the low-importance
		// channel.
		if (!sound && !vib) {
			channel = CHANNEL_SILENT;
			createSilentChannel(context);
		}

		String titulo = c.getTitulo();
		NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle().setBigContentTitle(titulo);
		String texto = null;
		// After the loop texto holds the last, newest line, which becomes the collapsed text.
		for (Mensagem m : msgs) {
			texto = getTexto(context, c, m);
			inbox.addLine(texto);
		}

		// Time of the newest message; a value of 0 or less falls back to now.
		long last = msgs.get(msgs.size() - 1).data;

		Intent intent = new Intent(context, LivecomNotificationReceiver.class);
		intent.setAction(LivecomNotificationReceiver.ACTION);
		intent.putExtra(Conversa.KEY, c);
		// Both PendingIntents use id as request code, but their intents target different
		// receivers, so they stay distinct; FLAG_UPDATE_CURRENT refreshes the Conversa extra on
		// each update.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent read = new Intent(context, ReadNotificationReceiver.class);
		read.putExtra(Conversa.KEY, c);
		PendingIntent readIntent = PendingIntent.getBroadcast(context, id, read, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder b = new NotificationCompat.Builder(context, channel)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(titulo)
				.setContentText(texto)
				.setNumber(msgs.size())
				.setWhen(last > 0 ? last : System.currentTimeMillis())
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setContentIntent(contentIntent)
				.addAction(R.drawable.ic_read, context.getString(R.string.marcar_como_lida), readIntent)
				.setAutoCancel(true);
		// With one message the content text already shows it, so the inbox style appears only for
		// two or more.
		if (msgs.size() > 1) {
			b.setStyle(inbox);
		}
		if (sound) {
			b.setSound(MuralPrefs.getSomNotificacao(context));
		}
		if (vib) {
			// Wait 0 ms, vibrate 300, pause 200, vibrate 300.
			b.setVibrate(new long[]{0, 300, 200, 300});
		}
		NotificationManagerCompat.from(context).notify(id, b.build());
	}

	/**
	 * Text of one message line: groups prefix the sender's first name; a message with no text
	 * shows what it carries.
	 */
	private static String getTexto(Context context, Conversa c, Mensagem m) {
		String s = m.msg;
		// The checks run in order: photo, video, map, card, then any other attachment's name; if
		// none matches, s stays as it was.
		if (StringUtils.isEmpty(s)) {
			if (m.isArquivoFoto()) {
				s = context.getString(R.string.imagem_com_espaco);
			} else if (m.isArquivoVideo()) {
				s = context.getString(R.string.video);
			} else if (m.isMapa()) {
				s = context.getString(R.string.localizacao);
			} else if (m.isCardMsg()) {
				s = context.getString(R.string.card);
			} else if (m.getArquivo() != null) {
				s = m.getArquivo().nome;
			}
		}
		// For example, a group photo with no text becomes the sender's first name, then ": ", then
		// the image label.
		if (c.isGrupo() && StringUtils.isNotEmpty(m.fromNome)) {
			s = m.getFirstFromName() + ": " + s;
		}
		return s;
	}

	/**
	 * On Android 8+ sound and vibration belong to the channel, so quiet notifications go to a
	 * low-importance channel.
	 */
	private static void createSilentChannel(Context context) {
		// Creating an existing channel again only updates its name, so calling this on every quiet
		// notification does not reset the user's channel settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_SILENT, context.getString(R.string.livecom_chat_title), NotificationManager.IMPORTANCE_LOW));
		}
	}
}
