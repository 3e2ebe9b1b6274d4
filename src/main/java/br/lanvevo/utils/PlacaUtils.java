/*
 * Formats and validates vehicle plates written as three letters, a dash and four digits. insert
 * returns a TextWatcher that rebuilds the field on each change: letters are kept only in the first
 * three positions and digits only after them, the dash is added while typing, and the keyboard
 * switches to numeric. unmask, isValid and masked work on plain strings.
 */
package br.lanvevo.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Utilitário para formatação de uma placa (XXX-0000 ou XXX-9999)
 */
public class PlacaUtils {

	/**
	 * Removes dots, dashes, slashes and parentheses; a null argument throws.
	 */
	public static String unmask(String s) {
		return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
	};

	public static TextWatcher insert(final EditText ediTxt) {
		return new TextWatcher() {
			// Set before setText, which calls onTextChanged again; that nested call only records
			// old and clears the flag, so the watcher does not loop.
			boolean isUpdating;
			// Unmasked text after the last rewrite; comparing lengths tells typing apart from
			// deleting.
			String old = "";
			String mask = "UUU-####";

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ediTxt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

				String str = PlacaUtils.unmask(s.toString());

				String mascara = "";

				if (isUpdating) {
					old = str;
					isUpdating = false;
					return;
				}
				int i = 0;
				for (char m : mask.toCharArray()) {
					// The dash is added only while the text grows. On deletion the dash slot
					// consumes a character, so erasing the last digit of "ABC-12" leaves "ABC1"
					// without a dash until the next key is typed.
					if (m != '#' && m != 'U' && str.length() > old.length()) {
						mascara += m;
						continue;
					}
					try {
						// Para esta versao so ira aceitar letras nas 3 primeiras posicoes, numeros nos 4 ultimos
						Character c = str.charAt(i);
							
						// A rejected character still advances i but adds nothing to mascara, so
						// the following character is checked against the same letter-or-digit
						// rule.
						if (mascara.length() < 3) {
							if (Character.isLetter(c)) {
								mascara += str.charAt(i);
							}
						} else if (mascara.length() >= 3){
							if (Character.isDigit(c)) {
								mascara += str.charAt(i);
							}
						}
						i++;
					} catch (Exception e) {
						// charAt past the end of str throws, which stops the loop once the input
						// runs out; anything beyond the mask's eight slots is dropped.
						break;
					}
					
				}
				
				isUpdating = true;
				
				// reseta keyboard para alfanumerico
				if (str.length() < 3) {
					// Fewer than three characters means letters are still expected, so the field
					// offers a text keyboard without suggestions.
					ediTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	
				} else if (str.length() >= 3) {
					ediTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				
				ediTxt.setText(mascara);
				ediTxt.setSelection(mascara.length());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// para nao fazer nada
			}

			public void afterTextChanged(Editable s) {
				// para nao fazer nada
			}
		};
	}
	
	
	/**
	 * Accepts only the dashed three-letter, four-digit form, with letters in either case; an
	 * undashed "ABC1234" is rejected.
	 */
	static public boolean isValid(final String placa) {
		if (StringUtils.isEmpty(placa)) {
			return false;
		}
		// Ids legacy : XXX-0000
		if (placa.matches("[a-zA-Z]{3}-[0-9]{4}")) {
			return true;
		}
		return false;
	}
	
	static public String masked(String placa) {
		
		String s = unmask(placa);
		
		// After unmasking, at least seven characters must remain or substring throws; "abc1234"
		// gives "abc-1234", and characters after the seventh are dropped.
		return s.substring(0, 3) + "-" + s.substring(3, 7);
		
	}
}
