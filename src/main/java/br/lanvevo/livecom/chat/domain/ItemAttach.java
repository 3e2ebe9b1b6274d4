package br.lanvevo.livecom.chat.domain;

/**
 * One option of the chat attach menu: icon resource and label.
 */
public class ItemAttach {

	private final int imgSrc;
	private final String desc;

	public ItemAttach(int imgSrc, String desc) {
		this.imgSrc = imgSrc;
		this.desc = desc;
	}

	public int getImgSrc() {
		return imgSrc;
	}

	public String getDesc() {
		return desc;
	}
}
