package br.lanvevo.livecom.share;

import android.content.Intent;
import android.os.Bundle;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.activity.ChatPickerConversaActivity;
import br.lanvevo.livecom.chat.fragment.ChatFragment;

/**
 * Content shared from other apps into a chat conversation. ShareActivity puts it in a bundle
 * ("Acao", "tipo", "fileLivecom", Intent.EXTRA_TEXT), which travels through the conversation
 * picker to ChatFragment's arguments.
 */
public class ShareUtils {

	/** Opens the conversation picker carrying the shared content. */
	public static void shareWithChat(LivecomActivity activity, Bundle bundle) {
		ChatPickerConversaActivity.pickerConversa(activity, bundle);
	}

	/**
	 * What was shared into this conversation; empty when nothing was. The share is taken out of
	 * the arguments, so a recreated fragment does not send it again.
	 */
	public static SharedFile handleShare(ChatFragment fragment) {
		SharedFile sharedFile = new SharedFile();
		Bundle args = fragment.getArguments();
		if (args == null || args.getString("Acao") == null) {
			return sharedFile;
		}
		String tipo = args.getString("tipo", "");
		sharedFile.sharedText = args.getString(Intent.EXTRA_TEXT);
		sharedFile.shareFile = args.getString("fileLivecom");
		sharedFile.isVideo = tipo.startsWith("video/");
		sharedFile.isArquivo = tipo.startsWith("arquivo/");
		args.remove("Acao");
		args.remove("fileLivecom");
		args.remove(Intent.EXTRA_TEXT);
		return sharedFile;
	}
}
