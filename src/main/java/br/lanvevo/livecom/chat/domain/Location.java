/*
 * Coordinate pair that Gson maps from the JSON keys lat and lng.
 */
package br.lanvevo.livecom.chat.domain;

import com.google.gson.annotations.SerializedName;

public class Location {
	
	@SerializedName("lat")
	public double latitude;
	@SerializedName("lng")
	public double longitude;
}
