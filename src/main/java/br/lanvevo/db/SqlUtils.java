/*
 * Static helpers over the app's SQLite database: they map entity classes and fields to table and
 * column names, build CREATE, DROP and DELETE statements for the helper's domain classes, run
 * scripts and single statements, and save, find, count and delete entities. Most public methods
 * get a database from the application's DatabaseHelper, do one operation and close it in a finally
 * block. Overloads that accept an SQLiteDatabase leave closing to the caller, so several calls can
 * share one handle or transaction. Saving and filling share the helper's entities map, which pairs
 * an entity object with its row id. Reads turn each cursor row into a new entity through fill,
 * which loads referenced entities through findById.
 */
package br.lanvevo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import br.lanvevo.BaseApplication;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.IOUtils;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.RawUtils;
import br.lanvevo.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlUtils {
	/**
	 * Both fields read the BaseApplication instance during class initialisation, so the
	 * application must exist before SqlUtils is first used. LOG_ON is public and mutable, and it
	 * gates every log call below.
	 */
	public static final String TAG = BaseApplication.getInstance().getTag() + "_sql";
	public static boolean LOG_ON = BaseApplication.getInstance().isLogOn();

	public static Field getIdField(Class<? extends Entity> clazz) {
		List<Field> columns = ReflectionUtil.getFields(clazz);
		if (columns != null) {
			for (Field field : columns) {

				boolean ignore = ReflectionUtil.isAnnotationPresent(field, Ignore.class) || ReflectionUtil.isStatic(field);
				if (ignore) {
					continue;
				}

				boolean id = "id".equalsIgnoreCase(field.getName());
				if (id) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a parenthesised IN list from entity ids, so ids 3 and 7 give "(3,7)". An empty list
	 * gives "()".
	 */
	public static String getIn(List<? extends Entity> list) {
		String p = "(";
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				p += ",";
			}

			Entity e = list.get(i);
			Long id = e.getId();
			p += id;
		}
		p += ")";
		return p;
	}

	/**
	 * Same as getIn for raw ids. Each element is unboxed to long, so a null element throws
	 * NullPointerException.
	 */
	public static String getInIds(List<Long> list) {
		String p = "(";
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				p += ",";
			}

			long id = list.get(i);
			p += id;
		}
		p += ")";
		return p;
	}

	/**
	 * Logs the index and name of each column. Nothing is printed when LOG_ON is false.
	 */
	public static void printColumns(Cursor c) {
		int size = c.getColumnCount();
		for (int i = 0; i < size; i++) {
			String nome = c.getColumnName(i);
			if (LOG_ON) {
				log("Coluna [" + i + "]: " + nome);
			}
		}
	}

	/**
	 * Copies the current row into a map from column name to string value. If a column name
	 * repeats, one entry is left, because a later put replaces an earlier one.
	 */
	public static Map<String, String> toMap(Cursor c) {
		Map<String, String> values = new HashMap<String, String>();
		int size = c.getColumnCount();
		for (int i = 0; i < size; i++) {
			String coluna = c.getColumnName(i);
			int idx = c.getColumnIndex(coluna);
			String valor = c.getString(idx);

			values.put(coluna, valor);
		}
		return values;
	}

	/**
	 * Runs a raw-resource script on the helper's database and closes the database afterwards. The
	 * overload below takes a database and leaves it open.
	 */
	public static void execSQL(int raw, String charset) {
		DatabaseHelper helper = BaseApplication.getInstance().getDatabaseHelper();
		SQLiteDatabase db = helper.getSQLiteDatabase();
		execSQL(db, raw, charset, true);
	}

	public static void execSQL(SQLiteDatabase db, int raw, String charset) {
		execSQL(db, raw, charset, false);
	}

	/**
	 * Reads the resource line by line with the given charset, and each line runs as its own
	 * statement, so a statement must fit on one line. If readLines returns null, nothing runs and
	 * close is not called.
	 */
	private synchronized static void execSQL(SQLiteDatabase db, int rawScript, String charset, boolean close) {
		List<String> linhas = RawUtils.readLines(getContext(), rawScript, charset);
		if (linhas != null) {
			execSQL(db, linhas, close);
		}
	}

	public synchronized static void execSQL(List<String> sqls) {
		DatabaseHelper helper = BaseApplication.getInstance().getDatabaseHelper();
		SQLiteDatabase db = helper.getSQLiteDatabase();
		execSQL(db, sqls, true);
	}

	public synchronized static void execSQL(SQLiteDatabase db, List<String> sqls) {
		execSQL(db, sqls, false);
	}

	/**
	 * Each statement runs with close=false so the handle stays open across the list, and it is
	 * closed once in finally when requested. If a statement throws, the rest are skipped and the
	 * exception propagates after the close.
	 */
	private synchronized static void execSQL(SQLiteDatabase db, List<String> sqls, boolean close) {
		if (sqls != null) {

			try {
				for (String sql : sqls) {
					execSQL(db, sql, false);
				}
			} finally {
				if (close) {
					close(db);
				}
			}
		}
	}

	/**
	 * Uses the helper's database and closes it after the statement.
	 */
	public static void execSQL(String sql) {
		DatabaseHelper helper = BaseApplication.getInstance().getDatabaseHelper();
		SQLiteDatabase db = helper.getSQLiteDatabase();
		execSQL(db, sql, true);
	}

	public static void execSQL(String sql, Object... arguments) {
		DatabaseHelper helper = BaseApplication.getInstance().getDatabaseHelper();
		SQLiteDatabase db = helper.getSQLiteDatabase();
		execSQL(db, sql, true, arguments);
	}

	public synchronized static void execSQL(SQLiteDatabase db, String sql) {
		execSQL(db, sql, false);
	}

	/**
	 * Empty strings and lines whose trimmed text starts with "--" are skipped, so blank and
	 * comment lines in scripts are ignored. A SQLException is logged and rethrown, and the finally
	 * close still runs.
	 */
	private synchronized static void execSQL(SQLiteDatabase db, String sql, boolean close) {
		if (StringUtils.isNotEmpty(sql) && !sql.trim().startsWith("--")) {
			try {
				if (LOG_ON) {
					log("execSQL: " + sql);
				}
				db.execSQL(sql);
			} catch (SQLException e) {
				LogUtil.logError(TAG, "execSQL SQLException: " + e.getMessage(), e);
				throw e;
			} finally {
				if (close) {
					close(db);
				}
			}
		}
	}

	/**
	 * Same filtering and error handling as the overload above, with the arguments bound to the
	 * statement's placeholders.
	 */
	private synchronized static void execSQL(SQLiteDatabase db, String sql, boolean close, Object... arguments) {
		if (StringUtils.isNotEmpty(sql) && !sql.trim().startsWith("--")) {
			try {
				if (LOG_ON) {
					log("execSQL: " + sql);
				}
				db.execSQL(sql, arguments);
			} catch (SQLException e) {
				LogUtil.logError(TAG, "execSQL SQLException: " + e.getMessage(), e);
				throw e;
			} finally {
				if (close) {
					close(db);
				}
			}
		}
	}

	public synchronized static void execSQL(SQLiteDatabase db, String sql, Object[] args) {
		execSQL(db, sql, args, false);
	}

	/**
	 * Only a null sql is skipped here. Empty strings and "--" lines are passed to SQLite. The log
	 * prints the array's identity string, not its contents.
	 */
	public synchronized static void execSQL(SQLiteDatabase db, String sql, Object[] args, boolean close) {
		if (sql != null) {
			if (LOG_ON) {
				log("execSQL args [" + args + "]: " + sql);
			}
			try {
				db.execSQL(sql, args);
			} catch (SQLException e) {
				LogUtil.logError(TAG, "execSQL SQLException: " + sql);
				throw e;
			} finally {
				if (close) {
					close(db);
				}
			}
		}
	}

	public static void log(String s) {
		if (LOG_ON) {
			LogUtil.log(TAG, s);
		}
	}

	/**
	 * These logError variants log only when LOG_ON is true. The direct LogUtil.logError calls
	 * elsewhere in this class log regardless of LOG_ON.
	 */
	public static void logError(String s) {
		if (LOG_ON) {
			LogUtil.logError(TAG, s);
		}
	}

	public static void logError(String s, Exception e) {
		if (LOG_ON) {
			LogUtil.logError(TAG, s, e);
		}
	}

	public static Context getContext() {
		return AndroidUtils.getContext();
	}

	/**
	 * A SQLException thrown while closing is logged and not propagated.
	 */
	public static void close(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (SQLException e) {
				LogUtil.logError(TAG, "Db.close: " + e.getMessage());
			}
		}
	}

	public static void close(Cursor c) {
		if (c != null) {
			try {
				c.close();
			} catch (SQLException e) {
				LogUtil.logError(TAG, "Cursor.close: " + e.getMessage());
			}
		}
	}

	/**
	 * Transforma de nomesAtributos para NOMES_ATRIBUTOS. </p> Ja preserva acrônimos. </p>
	 * Units9 para UNITS9.
	 * 
	 * @param s
	 *           O nome da propriedade.
	 * @return O nome convertido para banco de dados.
	 */
	public static String toSQLName(String s) {
		// "_id" in any case returns lowercase "_id" unchanged.
		if (s.equalsIgnoreCase("_id")) {
			return "_id";
		}

		StringBuilder sb = new StringBuilder();
		char[] buf = s.toCharArray();
		// The loop converts each character using its neighbours. For "nomeAtributo", the letters
		// n, o, m, e are uppercased, and 'A' follows a lowercase letter, so it becomes "_A",
		// giving "NOME_ATRIBUTO". Characters that are neither underscore, letter nor digit are
		// dropped unless they are first.
		for (int i = 0; i < buf.length; i++) {
			char prevChar = (i > 0) ? buf[i - 1] : 0;
			char c = buf[i];
			char nextChar = (i < buf.length - 1) ? buf[i + 1] : 0;
			boolean isFirstChar = (i == 0);

			// sublinhados vão para qualquer lugar
			if (c == '_') {
				sb.append(c);
				continue;
			}

			// trata primeiro char é diferente
			if (isFirstChar || Character.isLowerCase(c) || Character.isDigit(c)) {
				sb.append(Character.toUpperCase(c));
			} else if (Character.isUpperCase(c)) {
				// An uppercase letter starts a new word, and gets '_' before it, when it follows a
				// lowercase letter or when it ends an acronym before a lowercase letter. For
				// "HTMLParser", 'P' follows 'L' and precedes 'a', which gives "HTML_PARSER".
				// Letters inside an acronym are kept together.
				if (Character.isLetterOrDigit(prevChar)) {
					if (Character.isLowerCase(prevChar)) {
						sb.append('_').append(c);
					} else if (nextChar > 0 && Character.isLowerCase(nextChar)) {
						sb.append('_').append(c);
					} else {
						sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}

		}

		return sb.toString();
	}

	public static String toSQLName(Field field) {
		if (field.isAnnotationPresent(Column.class)) {
			Column annotation = field.getAnnotation(Column.class);
			return annotation.name();
		}
		return toSQLName(field.getName());
	}

	public static String toSQLName(Class<?> table) {
		if (table.isAnnotationPresent(Table.class)) {
			Table annotation = table.getAnnotation(Table.class);
			if ("".equals(annotation.name())) {
				return toSQLName(table.getSimpleName());
			} else {
				return annotation.name();
			}
		}
		return toSQLName(table.getSimpleName());
	}

	public static void printSqlCreateDatabase() {
		if (LOG_ON) {
			log("--- SqlUtils createTables --- ");
			List<String> sqls = getSqlCreateDatabase();
			for (String sql : sqls) {
				log(sql);
			}
			log("----------------- ");
		}
	}

	public static void printSqlDropDatabase() {
		if (LOG_ON) {
			log("--- SqlUtils dropTables --- ");
			List<String> sqls = getSqlDropDatabase();
			for (String sql : sqls) {
				log(sql);
			}
			log("----------------- ");
		}
	}

	/**
	 * One CREATE TABLE per domain class, in the order the helper lists them.
	 */
	public static List<String> getSqlCreateDatabase() {
		List<String> sqls = new ArrayList<String>();

		List<Class<? extends Entity>> domainClasses = BaseApplication.getInstance().getDatabaseHelper().getDomainClasses();
		for (Class<? extends Entity> clazz : domainClasses) {
			String sql = getSqlCreateTable(clazz);
			sqls.add(sql);
		}
		return sqls;
	}

	/**
	 * One unconditional DELETE FROM per domain table. This clears rows but keeps the tables.
	 */
	public static List<String> getSqlDeleteAllTables() {
		List<String> sqls = new ArrayList<String>();

		List<Class<? extends Entity>> domainClasses = BaseApplication.getInstance().getDatabaseHelper().getDomainClasses();
		for (Class<? extends Entity> clazz : domainClasses) {
			String tableName = SqlUtils.toSQLName(clazz);
			String sql = "DELETE FROM " + tableName;
			sqls.add(sql);
		}
		return sqls;
	}

	/**
	 * DROP TABLE IF EXISTS per domain table, so running it on a database that lacks some tables
	 * does not fail.
	 */
	public static List<String> getSqlDropDatabase() {
		List<String> sqls = new ArrayList<String>();

		List<Class<? extends Entity>> domainClasses = BaseApplication.getInstance().getDatabaseHelper().getDomainClasses();
		for (Class clazz : domainClasses) {
			String tableName = SqlUtils.toSQLName(clazz);
			String sql = "DROP TABLE IF EXISTS " + tableName;
			sqls.add(sql);
		}
		return sqls;
	}

	/**
	 * Plain "drop table" without IF EXISTS, so executing it fails with an SQLException when the
	 * table is missing.
	 */
	public static String getSqlDropTable(Class<?> clazz) {
		String tableName = toSQLName(clazz);
		String sql = "drop table " + tableName;
		return sql;
	}

	/**
	 * Every table starts with ID INTEGER PRIMARY KEY AUTOINCREMENT. Any field whose SQL name is
	 * "id" in any case is skipped so no second id column appears. Fields for which
	 * QueryBuilder.getColumnType returns null are left out.
	 */
	public static String getSqlCreateTable(Class<?> clazz) {
		List<Field> fields = ReflectionUtil.getFields(clazz);

		String tableName = toSQLName(clazz);
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ").append(tableName).append(" ( ID INTEGER PRIMARY KEY AUTOINCREMENT ");
		for (Field column : fields) {

			String columnName = toSQLName(column);
			String columnType = QueryBuilder.getColumnType(column.getType());
			if (columnType != null && !columnName.equalsIgnoreCase("Id")) {

				// Coluna anotada
				if (column.isAnnotationPresent(Column.class)) {
					Column columnAnnotation = column.getAnnotation(Column.class);

					columnName = columnAnnotation.name();
					sb.append(", ").append(columnName).append(" ").append(columnType);

					if (columnAnnotation.notNull()) {
						// The type was the last text appended, so removing five characters strips
						// a trailing " NULL" before " NOT NULL" is added. A type ending in " NULL"
						// thus becomes "... NOT NULL" instead of "... NULL NOT NULL".
						if (columnType.endsWith(" NULL")) {
							sb.delete(sb.length() - 5, sb.length());
						}
						sb.append(" NOT NULL");
					}

					if (columnAnnotation.unique()) {
						sb.append(" UNIQUE");
					}
				} else {

					sb.append(", ").append(columnName).append(" ").append(columnType);

					if (column.isAnnotationPresent(NotNull.class)) {
						if (columnType.endsWith(" NULL")) {
							sb.delete(sb.length() - 5, sb.length());
						}
						sb.append(" NOT NULL");
					}

					if (column.isAnnotationPresent(Unique.class)) {
						sb.append(" UNIQUE");
					}
				}
			}
		}
		// A class Cliente with a String field nome yields "CREATE TABLE CLIENTE ( ID INTEGER
		// PRIMARY KEY AUTOINCREMENT , NOME <type> ) ", where <type> comes from QueryBuilder.
		sb.append(" ) ");

		String sql = sb.toString();
		return StringUtils.isEmpty(sql) ? null : sql;
	}

	/**
	 * Loads every row through findAll, which opens and closes its own database, and logs each
	 * row's id and toString. Nothing is read when LOG_ON is false.
	 */
	public static <T extends Entity> void printTable(Class<T> clazz) {
		if (LOG_ON) {
			String tableName = toSQLName(clazz);
			log("--- SqlUtils printTable [" + tableName + "] --- ");

			List<T> list = findAll(clazz);
			for (T e : list) {
				Long id = e.getId();
				String p = "";
				if (id != null) {
					p = StringUtils.leftPad(id.toString(), 5, "");
				}
				log("[" + p + "] > " + e);
			}

			log("----------------- ");
		}
	}

	/**
	 * Prints each domain table in turn. Each printTable call opens its own database handle.
	 */
	public static void printDatabase() {
		if (LOG_ON) {
			log("##### START SqlUtils printDatabase ##### ");
			List<Class<? extends Entity>> domainClasses = BaseApplication.getInstance().getDatabaseHelper().getDomainClasses();
			for (Class<? extends Entity> c : domainClasses) {
				printTable(c);
			}
			log("##### END SqlUtils printDatabase ##### ");
		}
	}

	/**
	 * Opens a transaction on the helper's database and returns the handle. Pass it to the
	 * overloads that take a database, then finish with commit. To roll back, call endTransaction
	 * on the handle without calling commit.
	 */
	public static SQLiteDatabase beginTransaction() {
		SQLiteDatabase db = BaseApplication.getInstance().getDatabaseHelper().getSQLiteDatabase();
		db.beginTransaction();
		return db;
	}

	/**
	 * Marks the transaction successful before ending it, so everything since beginTransaction is
	 * committed. A null db is ignored.
	 */
	public static void commit(SQLiteDatabase db, boolean close) {
		if (db != null) {
			db.setTransactionSuccessful();
			db.endTransaction();

			if (close) {
				close(db);
			}
		}
	}

	/**
	 * Importa os dados de um arquivo CSV para o Database.
	 * 
	 * 
	 * @param <T>
	 * 
	 * @param table
	 *           O nome da entidade que sera importada.
	 * @param file
	 *           O arquivo CSV com dados.
	 */
	public static <T extends Entity> boolean importDataFromCSV(String table, File file) {

		// A null or missing file returns false without touching the database.
		if (file != null && file.exists()) {

			SQLiteDatabase db;
			db = BaseApplication.getInstance().getDatabaseHelper().getSQLiteDatabase();

			InputStream in = null;
			try {
				in = new FileInputStream(file);

				InputStreamReader inputreader = new InputStreamReader(in);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;

				int countLine = 0;
				ArrayList<String> fields = new ArrayList<String>();

				// The whole import runs in one transaction. SQLiteDatabase.insert reports a failed
				// row by returning -1 instead of throwing, so a rejected row does not abort the
				// other rows.
				db.beginTransaction();

				while ((line = buffreader.readLine()) != null) {

					// The first line is a header of column names separated by ';'. Under header
					// "ID;NOME", the row "1;Ana" inserts ID=1 and NOME=Ana. A short row gets NULL
					// for the missing columns, and values beyond the header are ignored.
					// String.split drops trailing empty strings, so "1;" also leaves NOME NULL.
					String[] columns = line.split(";");
					ContentValues values = new ContentValues();

					if (countLine == 0) {
						for (int i = 0; i < columns.length; i++) {
							fields.add(columns[i]);
						}
					} else {

						for (int i = 0; i < fields.size(); i++) {
							if (columns.length <= i) {
								values.putNull(fields.get(i));
							} else {
								values.put(fields.get(i), columns[i]);
							}
						}
						db.insert(table, null, values);
					}

					countLine++;
				}

				// This is reached only after every line is read. Any exception skips it, so
				// endTransaction below rolls the import back. Non-SQL exceptions such as
				// IOException are rethrown as SQLException carrying the class and message.
				db.setTransactionSuccessful();

				IOUtils.closeQuietly(in);

			} catch (SQLException e) {
				LogUtil.logError(e.getMessage(), e);
				throw e;
			} catch (Exception e) {
				LogUtil.logError(e.getMessage(), e);
				throw new SQLException(e.getClass() + ":" + e.getMessage());
			} finally {

				try {
					db.endTransaction();
				} catch (Exception e) {
					LogUtil.logError(e.getMessage(), e);
				}

				try {
					// The database is closed on every path, so the helper's handle is not left
					// open after an import.
					db.close();
				} catch (Exception e) {
					LogUtil.logError(e.getMessage(), e);
				}

				if (in != null) {
					IOUtils.closeQuietly(in);
				}

			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a comma list without parentheses, so [3, 7] gives "3,7". An empty list gives "".
	 */
	public static String toSQLIn(List<Long> ids) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (Long id : ids) {
			if (!first) {
				sb.append(",");
			}

			sb.append(id);
			first = false;
		}

		String in = sb.toString();
		return in;
	}

	/**
	 * Builds SQLite's "offset,count" LIMIT form with a zero-based page. Page 2 with maxRows 10
	 * gives "20,10", which is rows 21 to 30.
	 */
	public static String getSqlLimit(int page, int maxRows) {
		int offset = page * maxRows;
		String limit = offset + "," + maxRows;
		return limit;
	}

	/**
	 * True when the first column of the first row is above 0, so sql must return a count.
	 */
	public static boolean exists(String sql, Object... args) {
		boolean exists = queryCount(sql, args) > 0;
		return exists;
	}

	/**
	 * Reads the first column of the first row as a long, and returns 0 when there is no row. The
	 * nested finally blocks close the cursor first, then the database.
	 */
	public static long queryCount(String sql, Object... args) {
		SQLiteDatabase db = getDatabase();
		try {
			Cursor c = db.rawQuery(sql, getStringArgs(args));
			try {
				if (c.moveToNext()) {
					long count = c.getLong(0);
					return count;
				}
			} catch (SQLException e) {
				LogUtil.logError(TAG, e.getMessage(), e);
				throw e;
			} finally {
				SqlUtils.close(c);
			}
		} finally {
			SqlUtils.close(db);
		}

		return 0;
	}

	/**
	 * Converts bind arguments with toString, so (5, "x") becomes {"5", "x"}. A null or empty array
	 * gives an empty array. Null elements stay null in the result.
	 */
	public static String[] getStringArgs(Object[] args) {
		if (args != null && args.length != 0) {
			String[] sArgs = new String[args.length];

			for (int i = 0; i < args.length; i++) {
				Object arg = args[i];
				if (arg == null) {
				} else if (arg instanceof String) {
					sArgs[i] = (String) arg;
				} else {
					sArgs[i] = arg.toString();
				}
			}

			return sArgs;
		} else {
			return new String[0];
		}
	}

	/**
	 * Verificar se uma tabela existe
	 * 
	 * @param tableName
	 * @return Retorna true se existe a tabela. False se nao existe.
	 */

	public static boolean tableExists(String tableName) {

		// Closes the helper's database after the check. The overload below leaves the given
		// database open.
		SQLiteDatabase db = BaseApplication.getInstance().getDatabaseHelper().getSQLiteDatabase();

		try {

			boolean b = tableExists(db, tableName);

			return b;

		} catch (SQLException e) {
			LogUtil.logError(e.getMessage(), e);
			throw e;
		} finally {
			SqlUtils.close(db);
		}
	}

	/**
	 * Any sqlite_master row whose tbl_name equals the name counts, including index and trigger
	 * rows of that table. The comparison is SQLite's default case-sensitive equality.
	 */
	public static boolean tableExists(SQLiteDatabase db, String tableName) {

		try {

			String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";

			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tableName) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					SqlUtils.close(cursor);
					return true;
				}
				SqlUtils.close(cursor);
			}
			return false;

		} catch (SQLException e) {
			LogUtil.logError(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Salvar vários objetos em uma transação.
	 * 
	 * 
	 * @param objects
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Entity> void saveInTx(T... objects) {
		// Wraps the varargs in a list and saves them in the method's own transaction.
		List<T> list = Arrays.asList(objects);
		saveInTx(list);
	}

	public static <T extends Entity> void saveInTx(Collection<T> objects) {
		saveInTx(null, objects);
	}

	/**
	 * When a db is passed, the caller owns the transaction and the handle, and nothing here
	 * begins, commits or closes. With null, the method opens its own handle and transaction,
	 * disables locking for the batch, and ends and closes everything in finally. A null or empty
	 * collection returns before any database is opened.
	 */
	public static <T extends Entity> void saveInTx(SQLiteDatabase db, Collection<T> objects) {

		if (objects == null || objects.isEmpty()) {
			return;
		}

		// se está fora de uma transação, entao tb fecha o db
		boolean existingTransaction = true;

		// Verifica se não passou o SQLiteDatabase
		if (db == null) {
			existingTransaction = false;
			db = getDatabase();
		}

		try {

			if (!existingTransaction) {
				db.beginTransaction();
				db.setLockingEnabled(false);
			}

			String entityClass = null;
			List<Long> ids = new ArrayList<Long>();

			for (T object : objects) {

				Long id = save(db, object, false);

				ids.add(id);
				if (entityClass == null) {
					entityClass = object.getClass().getSimpleName();
				}
			}

			if (!existingTransaction) {
				db.setTransactionSuccessful();
			}

		} catch (RuntimeException e) {
			// Errors are logged and rethrown. With its own transaction nothing was marked
			// successful, so endTransaction rolls back every save in the batch.
			logError("saveInTx: Error in saving in transaction " + e.getMessage(), e);
			throw e;
		} finally {

			if (!existingTransaction) {
				db.endTransaction();
				db.setLockingEnabled(true);
				db.close();
			}
		}

	}

	/**
	 * Opens and closes its own handle around a single save, with no explicit transaction.
	 */
	public static <T extends Entity> long save(T entity, boolean log) {
		SQLiteDatabase db = SqlUtils.getDatabase();
		try {
			return save(db, entity, log);
		} finally {
			SqlUtils.close(db);
		}
	}

	/**
	 * Only exact domain classes are accepted. A subclass of a listed class is not equal to it, so
	 * it is rejected with IllegalArgumentException.
	 */
	public static <T extends Entity> long save(SQLiteDatabase db, T entity, boolean log) {

		// Verifica se a classe da entity esta no getDomainClasses() do DatabaseHelper
		List<Class<? extends Entity>> domainClasses = BaseApplication.getInstance().getDatabaseHelper().getDomainClasses();
		boolean ok = false;
		for (Class<? extends Entity> clazz : domainClasses) {
			if (clazz.equals(entity.getClass())) {
				ok = true;
				break;
			}
		}
		if (!ok) {
			throw new IllegalArgumentException("Adicione a classe [" + entity.getClass().getSimpleName()
					+ ".class] no método getDomainClasses() do DatabaseHelper");
		}

		DatabaseHelper dbHelper = BaseApplication.getInstance().getDatabaseHelper();
		Map<Object, Long> entitiesMap = dbHelper.getEntitiesMap();

		// ReflectionUtil.setFieldValue copies each field into the ContentValues and receives the
		// entities map as well.
		List<Field> columns = ReflectionUtil.getFields(entity.getClass());
		ContentValues values = new ContentValues(columns.size());
		for (Field column : columns) {
			ReflectionUtil.setFieldValue(values, column, entity, entitiesMap);
			if (column.getName().equalsIgnoreCase("id")) {
			}
		}

		// An entity filled from the database has its row id in the entities map, keyed by the
		// object through equals and hashCode. Putting that id makes the CONFLICT_REPLACE insert
		// overwrite the existing row. Without it, AUTOINCREMENT assigns a new id.
		if (entitiesMap.containsKey(entity)) {
			values.put("id", entitiesMap.get(entity));
		}

		String tableName = SqlUtils.toSQLName(entity.getClass());

		// The returned rowid, or -1 on failure, is stored in the entity through setId and also
		// returned.
		long id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		entity.setId(id);

		if (log) {
			if (LOG_ON) {
				log(entity.getClass().getSimpleName() + " saved: " + id);
			}
		}

		return id;
	}

	/**
	 * Counts matching sqlite_master rows through exists, which opens and closes its own database.
	 */
	public static boolean tableExists(Class<? extends Entity> entity) {
		String sql = "select count(*) from sqlite_master where tbl_name = ?";
		String tableName = SqlUtils.toSQLName(entity);
		boolean exists = exists(sql, tableName);
		return exists;
	}

	/**
	 * Lists every name of type 'table' in sqlite_master, including SQLite and Android internal
	 * tables such as sqlite_sequence and android_metadata.
	 */
	public static List<String> getTables() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = getDatabase();
		String sql = "select DISTINCT tbl_name from sqlite_master where type='table'";
		try {
			Cursor c = db.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					Map<String, String> m = toMap(c);
					String tableName = m.get("tbl_name");
					list.add(tableName);
				}
			} catch (SQLException e) {
				LogUtil.logError(TAG, e.getMessage(), e);
				throw e;
			} finally {
				SqlUtils.close(c);
			}
		} finally {
			SqlUtils.close(db);
		}

		return list;
	}

	/**
	 * Fills every row of a raw query as clazz. The result must contain the columns fill reads,
	 * including the id column. Checked exceptions from fill are wrapped in RuntimeException.
	 */
	public static <T extends Entity> List<T> query(Class<T> clazz, String query, Object... args) {
		SQLiteDatabase db = getDatabase();
		try {
			List<T> list = new ArrayList<T>();
			Cursor c = db.rawQuery(query, getStringArgs(args));
			try {
				while (c.moveToNext()) {
					T entity = fill(c, clazz);
					list.add(entity);
				}
			} catch (Exception e) {
				logError(e.getMessage(), e);
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			} finally {
				c.close();
			}
			return list;
		} finally {
			SqlUtils.close(db);
		}
	}

	/**
	 * Returns every row as a String array in column order, with SQL NULL as null. Each query uses
	 * its own database handle, which is closed afterwards.
	 */
	public static List<String[]> queryList(String sql, Object... args) {
		List<String[]> list = new ArrayList<String[]>();

		SQLiteDatabase db = getDatabase();
		try {
			Cursor c = db.rawQuery(sql, getStringArgs(args));
			try {
				while (c.moveToNext()) {
					int size = c.getColumnCount();
					String[] array = new String[c.getColumnCount()];

					for (int i = 0; i < size; i++) {
						String coluna = c.getColumnName(i);
						int idx = c.getColumnIndex(coluna);
						String s = c.getString(idx);
						array[i] = s;
					}

					list.add(array);
				}
			} catch (SQLException e) {
				LogUtil.logError(TAG, e.getMessage(), e);
				throw e;
			} finally {
				SqlUtils.close(c);
			}
		} finally {
			SqlUtils.close(db);
		}
		return list;
	}

	/**
	 * Takes the first column of each row, and returns an empty array when there are no rows.
	 */
	public static String[] queryFields(String sql, Object... args) {
		List<String[]> list = queryList(sql, args);
		if (ListUtils.isEmpty(list)) {
			return new String[0];
		}

		String[] array = new String[list.size()];
		int i = 0;
		for (String[] s : list) {
			array[i++] = s[0];
		}

		return array;
	}

	/**
	 * Each value is parsed with Long.parseLong, so a NULL or non-numeric value throws
	 * NumberFormatException.
	 */
	public static Long[] queryFieldsAsLong(String sql, Object... args) {
		String[] fields = queryFields(sql, args);
		if (fields == null) {
			return new Long[0];
		}

		Long[] ids = new Long[fields.length];
		int i = 0;
		for (String id : fields) {
			ids[i++] = Long.parseLong(id);
		}
		return ids;
	}

	/**
	 * Returns the first column of the first row, or null when there are no rows.
	 */
	public static String queryField(String sql, Object... args) {
		List<String[]> list = queryList(sql, args);
		if (ListUtils.isEmpty(list)) {
			return null;
		}
		String[] array = list.get(0);
		if (array != null && array.length > 0) {
			return array[0];
		}

		return null;
	}

	/**
	 * Uses getWritableDatabase, and callers close the handle after each operation.
	 */
	public static SQLiteDatabase getDatabase() {
		DatabaseHelper helper = BaseApplication.getInstance().getDatabaseHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		return db;
	}

	public static <T> int deleteAll(Class<T> type) {
		return deleteAll(type, null);
	}

	/**
	 * A null whereClause deletes every row of the type's table. The method returns the number of
	 * rows removed.
	 */
	public static <T> int deleteAll(Class<T> type, String whereClause, Object... whereArgs) {
		SQLiteDatabase db = getDatabase();
		try {
			String[] sArgs = getStringArgs(whereArgs);
			int delete = db.delete(toSQLName(type), whereClause, sArgs);
			return delete;
		} finally {
			SqlUtils.close(db);
		}
	}

	/**
	 * A null id returns false without opening the database. The method returns true when at least
	 * one row was removed.
	 */
	public static <T> boolean delete(Class<T> type, Long id) {
		if (id == null) {
			return false;
		}
		SQLiteDatabase db = getDatabase();
		try {
			return db.delete(toSQLName(type), "id=?", new String[] { id.toString() }) > 0;
		} finally {
			SqlUtils.close(db);
		}
	}

	/**
	 * Método delete genérico utilizando o ID.
	 */
	public static <T extends Entity> boolean delete(T entity) {
		// A null entity returns false. An entity with a null id throws NullPointerException at
		// getId().toString().
		if (entity == null) {
			return false;
		}
		SQLiteDatabase db = getDatabase();
		try {
			String tableName = toSQLName(entity.getClass());
			return db.delete(tableName, "id=?", new String[] { entity.getId().toString() }) > 0;
		} finally {
			SqlUtils.close(db);
		}
	}

	/**
	 * Com paginacao
	 */
	public static <T extends Entity> List<T> findAllByPage(Class<T> clazz, int page, int maxRows) {
		// page is zero-based, and the offset is computed by getSqlLimit.
		String limit = getSqlLimit(page, maxRows);
		return findAll(clazz, null, null, null, null, limit);
	}

	public static <T extends Entity> List<T> findAll(Class<T> clazz) {
		return findAll(clazz, null, null, null, null, null);
	}

	public static <T extends Entity> List<T> findAllOrderBy(Class<T> clazz, String orderBy) {
		return findAll(clazz, null, null, null, orderBy, null);
	}

	public static <T extends Entity> List<T> findAllOrderBy(Class<T> clazz, String orderBy, int page, int maxRows) {
		String limit = getSqlLimit(page, maxRows);
		return findAll(clazz, null, null, null, orderBy, limit);
	}

	public static <T extends Entity> T get(Class<T> clazz, Long id) {
		return findById(clazz, id);
	}

	/**
	 * The id is concatenated into the SQL. A null id produces "id=null", which matches no row, so
	 * the count is 0.
	 */
	public static <T extends Entity> long count(Class<T> clazz, Long id) {
		String table = toSQLName(clazz);
		long count = queryCount("select count(*) from " + table + " where id=" + id);
		return count;
	}

	public static <T extends Entity> T findById(Class<T> type, Long id) {
		// The limit "1" reads at most one row. The method returns null when there is no match.
		List<T> list = findAll(type, "id=?", new String[] { String.valueOf(id) }, null, null, "1");
		if (ListUtils.isEmpty(list)) {
			return null;
		}
		return list.get(0);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Entity> T findById(Class<T> type, Integer id) {
		// Widens the Integer to Long. A null Integer throws when it is unboxed.
		return (T) findById(type, Long.valueOf(id));
	}

	public static <T extends Entity> List<T> findById(Class<T> clazz, String[] ids) {
		// Builds one placeholder per id. The String[] is itself an Object[], so it is passed as
		// the whereArgs array.
		String whereClause = "id IN (" + QueryBuilder.generatePlaceholders(ids.length) + ")";
		return findAll(clazz, whereClause, ids);
	}

	public static <T extends Entity> T findBy(Class<T> clazz, String property, Object value) {
		// property is used verbatim as a column name. The method returns the first matching row or
		// null.
		List<T> list = findAll(clazz, property + "=?", value);
		if (ListUtils.isEmpty(list)) {
			return null;
		}
		return list.get(0);
	}

	public static <T extends Entity> T first(Class<T> clazz) {
		// first and last order by ID ascending and descending, and return null for an empty table.
		List<T> list = SqlUtils.query(clazz, "SELECT * FROM " + SqlUtils.toSQLName(clazz) + " ORDER BY ID ASC LIMIT 1");
		if (list.isEmpty())
			return null;
		return list.get(0);
	}

	public static <T extends Entity> T last(Class<T> clazz) {
		List<T> list = SqlUtils.query(clazz, "SELECT * FROM " + SqlUtils.toSQLName(clazz) + " ORDER BY ID DESC LIMIT 1");
		if (list.isEmpty())
			return null;
		return list.get(0);
	}

	/**
	 * Localiza como no Android: exemplo: T entity = find(Some.class, "descricao=? AND teste=?", "xxx", 456);
	 * 
	 * @param <T>
	 * @param type
	 *           - Tipo da class
	 * @param whereClause
	 *           - Clause.
	 * @param whereArgs
	 *           - Argumentos.
	 * @return Objeto achado ou nulo.
	 */
	public static <T extends Entity> T find(Class<T> type, String whereClause, Object... whereArgs) {
		// Returns the first row in SQLite's natural order, since no ORDER BY is applied.
		List<T> list = findAll(type, whereClause, whereArgs, null, null, null);
		return (list != null && list.size() > 0) ? list.get(0) : null;
	}

	public static <T extends Entity> List<T> findAll(Class<T> type, String whereClause, Object... whereArgs) {
		return findAll(type, whereClause, whereArgs, null, null, null);
	}
	
	/**
	 * True for Entity and for every subclass of it.
	 */
	public static boolean isEntity(Class<?> objectClass) {
		return Entity.class.isAssignableFrom(objectClass);
	}

	public static <T extends Entity> T fill(Cursor cursor, Class<T> clazz) throws Exception {
		T entity = clazz.getDeclaredConstructor().newInstance();

		Map<Object, Long> entitiesMap = BaseApplication.getInstance().getDatabaseHelper().getEntitiesMap();
		List<Field> columns = ReflectionUtil.getFields(entity.getClass());

		// fill records the cursor's id for the new object in the shared map. save reads that entry
		// later, so saving a loaded entity replaces its row.
		if (!entitiesMap.containsKey(entity)) {
			Field fId = getIdField(entity.getClass());
			if (fId != null) {
				// Achou o ID. Se tem no banco entao jah existe
				String idName = toSQLName(fId);
				int idIdx = cursor.getColumnIndex(idName);
				long id = cursor.getLong(idIdx);

				entitiesMap.put(entity, id);

			} else {
				logError("Entity [" + clazz.getSimpleName() + "] fill error, ID not Found: " + columns);
			}
		}

		for (Field field : columns) {

			field.setAccessible(true);

			Class<?> fieldType = field.getType();

			// An Entity-typed field holds the referenced row id. SQLite NULL reads as 0 through
			// getLong, and 0 leaves the field null. Above 0, findById opens another handle and
			// recurses into fill while this cursor is still open.
			if (isEntity(fieldType)) {
				try {

					String columnName = toSQLName(field);
					Long id = cursor.getLong(cursor.getColumnIndex(columnName));
					field.set(entity, id > 0 ? findById(fieldType.asSubclass(Entity.class), id) : null);

				} catch (IllegalAccessException e) {
					logError(e.getMessage(), e);
				}
			} else {
				// Non-entity fields are set from the cursor by
				// ReflectionUtil.setFieldValueFromCursor.
				ReflectionUtil.setFieldValueFromCursor(cursor, field, entity);
			}
		}
		return entity;
	}

	public static <T extends Entity> List<T> findAll(Class<T> type, String whereClause, Object[] whereArgs, String groupBy, String orderBy,
			String limit) {

		// Null columns select every column. The where, group, order and limit strings go straight
		// to SQLiteDatabase.query, so a limit such as "20,10" works.
		SQLiteDatabase db = getDatabase();

		try {
			List<T> list = new ArrayList<T>();

			String[] sArgs = getStringArgs(whereArgs);

			Cursor c = db.query(toSQLName(type), null, whereClause, sArgs, groupBy, null, orderBy, limit);

			try {

				while (c.moveToNext()) {
					T entity = SqlUtils.fill(c, type);
					list.add(entity);
				}

			} catch (Exception e) {
				// A row that fails to fill is logged and the error is rethrown.
				logError(e.getMessage(), e);
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			} finally {
				c.close();
			}
			return list;

		} finally {
			SqlUtils.close(db);
		}
	}

	public static <T extends Entity> long count(Class<T> type) {
		return count(type, null, null, null, null, null);
	}

	public static <T extends Entity> long count(Class<T> type, String whereClause, Object[] whereArgs) {
		return count(type, whereClause, whereArgs, null, null, null);
	}

	/**
	 * Returns -1 when the statement fails to compile, for example for an unknown table or a bad
	 * where clause. The error is logged first.
	 */
	public static <T extends Entity> long count(Class<T> type, String whereClause, Object[] whereArgs, String groupBy, String orderBy, String limit) {
		SQLiteDatabase db = getDatabase();
		try {
			long count = -1;
			String filter = !TextUtils.isEmpty(whereClause) ? " where " + whereClause : "";
			SQLiteStatement sqliteStatement;
			try {
				sqliteStatement = db.compileStatement("SELECT count(*) FROM " + toSQLName(type) + filter);
			} catch (SQLiteException e) {
				logError(e.getMessage(), e);
				return -1;
			}

			String[] sArgs = getStringArgs(whereArgs);

			if (sArgs != null) {
				// Binds from last to first, with index i taking sArgs[i - 1]. For ["a", "b"],
				// index 2 gets "b", then index 1 gets "a".
				for (int i = sArgs.length; i != 0; i--)
					sqliteStatement.bindString(i, sArgs[i - 1]);
			}
			try {
				// count(*) always yields one row, and simpleQueryForLong reads its first column.
				count = sqliteStatement.simpleQueryForLong();
			} finally {
				sqliteStatement.close();
			}
			return count;

		} finally {
			SqlUtils.close(db);
		}
	}
}
