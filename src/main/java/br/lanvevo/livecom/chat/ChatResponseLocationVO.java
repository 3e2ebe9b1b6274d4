package br.lanvevo.livecom.chat;

/**
 * Location inside a "msg" frame, sent as {"lat":..,"lng":..} like the incoming chat.domain.Location.
 */
public class ChatResponseLocationVO {

	public Double lat;
	public Double lng;

	public ChatResponseLocationVO(Double lat, Double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
