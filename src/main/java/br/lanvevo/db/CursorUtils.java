package br.lanvevo.db;

import android.content.ContentValues;
import android.database.Cursor;

import br.lanvevo.utils.LogUtil;

/**
 * Utilitário para trabalhar com dados que vêm da Cursor.
 */
@SuppressWarnings("all")
public class CursorUtils {
	
	final static String CATEGORIA = "CursorUtils";

	/**
	 * Imprime as colunas do cursor.
	 * 
	 * @param c
	 */
	public static void printColumns(Cursor c) {
		int size = c.getColumnCount();
		for (int i = 0; i < size; i++) {
			String nome = c.getColumnName(i);
			LogUtil.logI(CATEGORIA, "Coluna [" + i + "]: " + nome);
		}
	}

	/**
	 * Retorna o ContentValues do Cursor.
	 * 
	 * @param c
	 */
	public static ContentValues getContentValues(Cursor c) {
		// Reads only the cursor's current row, so the cursor must already be on a row. Every value
		// is read with getString, so the SQL column type is not kept.
		ContentValues t = new ContentValues();
		int size = c.getColumnCount();
		for (int i = 0; i < size; i++) {
			String coluna = c.getColumnName(i);
			int idx = c.getColumnIndex(coluna);
			String valor = c.getString(idx);

			// Duplicate column names share one key, so only the last value is kept.
			t.put(coluna, valor);
		}
		return t;
	}
}
