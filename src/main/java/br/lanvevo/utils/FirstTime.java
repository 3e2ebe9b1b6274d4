/*
 * Reports whether today is the first check of the day by storing the date as a yyyyMMdd number
 * under "lastCheck" in Pref. isFirstAccessToday returns true at most once per calendar day and
 * records the day. Resetting the stored value to 0 makes the next call return true again.
 */
package br.lanvevo.utils;

import java.util.Date;

public class FirstTime {
	
	public static void resetFirstAccessToday() {
		Pref.setLong("lastCheck", 0l);
	}

	public static boolean isFirstAccessToday() throws Exception {

		boolean validateLogin = true;

		if (validateLogin) {
			// Pega a data de hoje
			Date today = new Date();
			String data = DateUtils.toString(today, "yyyyMMdd");
			long dataL = Long.parseLong(data);

			long lastCheck = Pref.getLong("lastCheck", 0l);
			validateLogin = lastCheck == 0 || lastCheck != dataL;

			if (validateLogin) {
				// Atualiza a data no arquivo de preferencias
				Pref.setLong("lastCheck", dataL);

				return true;
			}
		}

		return false;
	}

}
