/*
 * Returns a constant 48 as the system bar height, without querying the device.
 */
package br.lanvevo.utils;

public class HoneycombUtils {

	public static int getSystemBarHeight (){
		int height = 48;
		return height;
	}

}
