package br.lanvevo.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Base do construtor de Banco de Dados da aplicação.<br/>
 * Segue o padrão da interface SQLiteOpenHelper, com algumas facilidades.
 * 
 * <br/>
 * <br/>
 * <b>Exemplo:</b>
 * <br/>
 * <blockquote><pre>
 *   public class MeuBanco extends DatabaseHelper {
 *	    public MeuBanco(String dbName, int dbVersion) {
 *			 super(dbName,dbVersion);
 *		}
 * 		
 *		&#064;Override
 *		public List<Class<? extends Entity>> getDomainClasses() {
 *			List<Class<? extends  Entity>> classes = new ArrayList<Class<? extends Entity>>();
 *			classes.add(Feed.class);
 *			classes.add(Usuario.class);
 *			classes.add(Selecao.class);
 *			return classes;
 *		}
 *
 *		&#064;Override
 *		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {} 
 *   }
 * </pre></blockquote>
 */
@SuppressWarnings("all")
public abstract class DatabaseHelper extends SQLiteOpenHelper {
	
	public static final String TAG = SqlUtils.TAG;
	
	protected boolean LOG_ON = false;

    // Mapeamento das identidades das entidades para o id salvo
    private Map<Object,Long> entitiesMap = new Hashtable<Object,Long>();
	
	public DatabaseHelper(String dbName, int dbVersion) {
		// The context comes from AndroidUtils, so subclasses need no Context. Every cursor passes
		// through SqlCursorFactory, which logs queries when logging is on.
		super(AndroidUtils.getContext(), dbName, new SqlCursorFactory(), dbVersion);
	}
	
	/**
	 * Retorna a sessão deste banco de dados.<br>
	 * A Session já vem com o writableDatabase, ou seja, já está aberto.
	 */
	public Session getSession() {
		// Open failures are logged and swallowed, and the method returns null, so callers must
		// check the result.
		try {
			SQLiteDatabase db = getWritableDatabase();
			Session s = new Session(db);
			return s;
		} catch (Exception e) {
			LogUtil.logError(TAG, "getSession error: " + e.getMessage(),e);
		}
		return null;
	}
	
	/**
	 * Retorna Writable database.
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		// The first call creates or upgrades the database through onCreate or onUpgrade, as
		// SQLiteOpenHelper does.
		return getWritableDatabase();
	}
	
	/**
	 * Executa o Script do Banco de Dados.
	 * 
	 * @param db
	 * @param rawScript
	 * @param charset
	 */
	public synchronized void execScript(SQLiteDatabase db, int rawScript,String charset) {
		SqlUtils.execSQL(db, rawScript, charset);
	}
	
	/**
	 * Executam o SQL define (create, drop, alter) do banco de dados.
	 * 
	 * @param db
	 * @param sql
	 */
	public synchronized void execSQL(SQLiteDatabase db,String sql) {
		SqlUtils.execSQL(db, sql);
	}
	
	/**
	 * Fecha a Session.
	 * 
	 * @param s
	 */
	public void close(Session s) {
		// Accepts null so it can follow a failed getSession.
		if(s != null) {
			s.close();
		}
	}
	
	/**
	 * Lista de classes entidades persistidas no banco.
	 * <br/>
	 * @return
	 */
	public abstract List<Class<? extends Entity>> getDomainClasses();
	
	@Override
	public abstract void onCreate(SQLiteDatabase db);
	
	@Override
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Session.save shares and reads this map. Keys are found through Entity.equals and hashCode,
     * which depend on the id.
     */
    public Map<Object, Long> getEntitiesMap() {
        return entitiesMap;
    }
}
