package br.lanvevo.livecom;

import br.com.lanvevo.adamainternational.database.livecom.LTDatabaseHelper;

/**
 * Default SQLite helper of Livecom (LivecomApplication.getDatabaseHelper()): the app's helper,
 * with the mural, chat and offline HTTP cache tables.
 */
public class LivecomDatabaseHelper extends LTDatabaseHelper {
}
