/*
 * Callback that receives a click's id, type and message id.
 */
package br.lanvevo.livecom.chat.listeners;

public interface CardListener {

	void onClickBtn(long id, String type, String idMensagem);
}
