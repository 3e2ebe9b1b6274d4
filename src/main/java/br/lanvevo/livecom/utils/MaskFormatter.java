package br.lanvevo.livecom.utils;

/**
 * Text masks where '#' stands for a digit and any other character is written as is, e.g.
 * "(##) #########".
 */
public class MaskFormatter {

	/**
	 * Digits of value laid into mask: ("(##) #########", "11987654321") gives "(11) 987654321".
	 * Literals after the last digit are left out; digits beyond the mask are appended.
	 */
	public static String formatString(String mask, String value) {
		if (value == null) {
			return null;
		}
		String digits = value.replaceAll("[^0-9]", "");
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (int m = 0; m < mask.length() && i < digits.length(); m++) {
			char c = mask.charAt(m);
			sb.append(c == '#' ? digits.charAt(i++) : c);
		}
		sb.append(digits.substring(i));
		return sb.toString();
	}

	/**
	 * Removes the mask's literal characters from value: ("(##) #########", "(11) 987654321")
	 * gives "11987654321".
	 */
	public static String formatBackwardString(String mask, String value) {
		if (value == null) {
			return null;
		}
		String literals = mask.replace("#", "");
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (literals.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
