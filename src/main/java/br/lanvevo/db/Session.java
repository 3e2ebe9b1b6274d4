package br.lanvevo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import br.lanvevo.BaseApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gerenciador de operações sobre a base de dados (Select,Insert,Update,Delete, etc.).
 */
@SuppressWarnings("all")
public class Session {
	
	/**
	 * Read once when the class loads, and it needs BaseApplication to exist then. save and log
	 * check SqlUtils.LOG_ON instead.
	 */
	public static boolean LOG_ON = BaseApplication.getInstance().isLogOn();

	private SQLiteDatabase db;
	/**
	 * Only delete(String, Long) uses this column; save always writes "id".
	 */
	private String idColumn = "id";
	
	public Session(SQLiteDatabase db) {
		this.db = db;
	}
	
	public Session(SQLiteDatabase db,String idColumn) {
		this.db = db;
		this.idColumn = idColumn;
	}
	
	/**
	 * Goes through getSQLiteDatabase, so a closed session throws here.
	 */
	public Transaction beginTransaction() {
		Transaction t = new Transaction(getSQLiteDatabase());
		return t;
	}

	/**
	 * Força fechar o banco de dados.
	 */
	public void close() {
		// After this, getSQLiteDatabase throws. The methods that use db directly fail with
		// NullPointerException.
		if (db != null)
			db.close();
		db = null;
	}

	/**
	 * retorna o database.
	 * 
	 * @return
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		if (db == null) {
			throw new SQLException("Session is closed");
		}
		return db;
	}

	/**
	 * Salva (insert ou update) um entity. 
	 * <blockquote><pre>
	 *   entity.setId(null);
	 *   session.save(entity);		// INSERT
	 *   
	 *   entity.setId(1l);
	 *   session.save(entity);		// UPDATE
	 * </pre></blockquote>
	 * 
	 * @param entity
	 * @return id do objeto ou -1 caso tenha dado erro.
	 */
	public synchronized long save(Entity entity) {
		// Classe válida?
		List<Class<? extends Entity>> domainClasses = BaseApplication.getInstance().getDatabaseHelper().getDomainClasses();
		boolean ok = false;
		// Needs the exact class, so a subclass of a registered entity is rejected unless it is
		// listed itself.
		for (Class<? extends Entity> cls : domainClasses) {
			if(cls.equals( entity.getClass() )) {
				ok = true;
				break;
			}
		}
		if(ok == false) {
			throw new IllegalArgumentException("Adicione a classe ["+entity.getClass().getSimpleName()+".class] no método getDomainClasses() do DatabaseHelper");
		}

        DatabaseHelper dbHelper = BaseApplication.getInstance().getDatabaseHelper();
        Map<Object,Long> entitiesMap = dbHelper.getEntitiesMap();

		// Pega cada atributo e o valor correspondente
		List<Field> columns = ReflectionUtil.getFields(entity.getClass());

		// Setta cada atributo e valor no object ContentValues
		ContentValues values = new ContentValues(columns.size());
		for (Field column : columns) {
            ReflectionUtil.setFieldValue(values, column, entity, entitiesMap);
			if(column.getName().equalsIgnoreCase("id")) {
				// NOP
			}
		}

        // If the shared map already holds an equal entity, its stored id replaces any "id" value
        // put above.
        if(entitiesMap.containsKey(entity)){
            values.put("id", entitiesMap.get(entity));
        }

        String tableName = SqlUtils.toSQLName(entity.getClass());
        // With CONFLICT_REPLACE, a row with the same key is deleted and inserted again, so columns
        // missing from values return to their defaults. The result is the row id, or -1 on error.
        long id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // The id is set even on failure, so the entity can end up with id -1.
        entity.setId(id);

		if( SqlUtils.LOG_ON ) {
			log( entity.getClass().getSimpleName()+" saved : "+id );
		}

		return id;
	}

	private void log(String s) {
		if(SqlUtils.LOG_ON) {
			SqlUtils.log(s);
		}
	}

	/**
	 * Deleta um objeto.
	 * 
	 * @param e
	 * @return número de registros afetados
	 */
	public synchronized int delete(Entity e) {
		String tabela = e.getTableName();
		Long id = e.getId();
		return delete(tabela, id);
	}
	
	/**
	 * Carrega todos os dados.
	 * 
	 * @param <T>
	 * @param cls
	 * @return
	 */
	public synchronized <T extends Entity> List<T> findAll(Class<T> cls) {
		// Delegates to SqlUtils and does not use this session's database.
		return SqlUtils.findAll(cls);
	}

	/**
	 * Busca na tabela da entidade especificada e carrega as entidades.
	 * 
	 * @param <T>
	 * @param clazz
	 * @param where
	 * @param parans
	 * @param orderBy
	 * @return
	 */
	public synchronized <T extends Entity> List<T> findAll(Class<T> clazz, String where, String[] parans, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			String table = SqlUtils.toSQLName(clazz);
			c = this.query(table, null, where, parans, null, null, orderBy);

			// The cursor starts before the first row, so moveToNext visits every row, including
			// the first.
			while (c.moveToNext()) {
				T entity = SqlUtils.fill(c, clazz);
				list.add(entity);
			}

		} catch (IllegalStateException e) {
			// Every failure, including one while closing, is rethrown unchecked with the original
			// as its cause.
			throw new RuntimeException(e.getMessage(), e);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (c != null){
				try {
					c.close();
				} catch (IllegalStateException e) {
					throw new RuntimeException(e.getMessage(), e);
				} catch (Exception e){
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		}
		return list;
	}
	
	/**
	 * Delete a linha com o id no banco de dados.
	 * 
	 * @param id
	 * @return
	 */
	public synchronized int delete(String tabela, Long id) {
		String where = idColumn+"=?";
        // A null id becomes the text "null", which matches no numeric id.
        String _id = String.valueOf(id);
		String[] whereArgs = { _id };
		int count = db.delete(tabela, where, whereArgs);
		return count;
	}

	/**
	 * Query da tabela.
	 * 
	 * @param tabela
	 */
	public synchronized Cursor query(String tabela) {
		Cursor cursor = db.query(tabela, null, null, null, null, null, null,null);
		return cursor;
	}
	
	/**
	 * Query da tabela.
	 * 
	 * @param tabela
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public synchronized Cursor query(String tabela, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = db.query(tabela, columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	}

	/**
	 * Executa o SQL.
	 * 
	 * @param rawScript
	 */
	public synchronized void execSQL(int rawScript) {
		execSQL(rawScript, "UTF-8");
	}

	/**
	 * Executa o SQL.
	 * 
	 * @param rawScript
	 * @param charset
	 */
	public synchronized void execSQL(int rawScript, String charset) {
		SqlUtils.execSQL(db, rawScript, charset);
	}

	/**
	 * Executa uma lista de SQL.
	 * 
	 * @param sqls
	 */
	public synchronized void execSQL(List<String> sqls) {
		SqlUtils.execSQL(db, sqls);
	}

	/**
	 * Executa o SQL.
	 * 
	 * @param sql
	 */
	public synchronized void execSQL(String sql) {
		SqlUtils.execSQL(db, sql);
	}
	
	/**
	 * Executa o SQL.
	 * 
	 * @param sql
	 */
	public synchronized void execSQL(String sql,Object[] args) {
		SqlUtils.execSQL(db, sql, args);
	}
	
	/**
	 * Executa um select count.
	 * @param sql
	 * @return
	 */
	public synchronized long execSQLCount(String sql) {
		SQLiteStatement stmt = db.compileStatement(sql);
		// Reads the first column of the first result row. The statement is closed only when this
		// succeeds.
		long count = stmt.simpleQueryForLong();
		stmt.close();
		return count;
	}
}
