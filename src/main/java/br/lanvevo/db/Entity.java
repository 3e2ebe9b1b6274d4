package br.lanvevo.db;

import android.database.sqlite.SQLiteDatabase;

import br.lanvevo.utils.JSONUtils;
import br.lanvevo.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entidade base deve ser extendida e gerenciada pela classe Session.<br/>
 * Todas as entidades deverão extender desta super classe imprescindivelmente.<br/>
 * <code>
 *     // Salvando um novo registro
 *     entity.setId(null);
 *     getSession().save(entity) // salva e persiste no SQLite
 *     entity.setId(100);
 *     getSession().save(entity) // atualiza e persiste no SQLite
 *     getSession().delete(entity); // deleta no SQLite
 * </code>
 */
public abstract class Entity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Retorna o ID da Entidade. 
	 */
	public abstract Long getId();
	
	public abstract void setId(Long id);
	
	/**
	 * Retorna o JSON do objeto.
	 */
	@Override
	public String toString(){
		// If JSON conversion fails, the error is logged and the text falls back to the table name
		// and id joined by a colon.
		try {
			String s = JSONUtils.toJSON(this);
			return s;
		} catch (Exception e) {
			SqlUtils.logError(e.getMessage(),e);
		}
		Long id = getId();
		return SqlUtils.toSQLName(this.getClass())+":" + id;
	}
	
	/**
	 * Salva (insert or update) a entidade direto na base de dados.
	 * 
	 * @return
	 */
	public long save(){
		return SqlUtils.save(this,true);
	}

	/**
	 * Salva (insert or update) a entidade direto na base de dados.
	 * 
	 * @return
	 */
	public long save(SQLiteDatabase db){
		long id = SqlUtils.save(db, this, true);
		return id;
	}
	
	/**
	 * Deleta a entidade direto na tabela.
	 * 
	 * @return
	 */
	public boolean delete(){
		return SqlUtils.delete(this);
	}
	
	public <T> String getTableName(){
		String tableName = SqlUtils.toSQLName(this.getClass());
		return tableName;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Entity entity = (Entity) o;

		// Equal only for the same concrete class with equal ids. Two unsaved instances of one
		// class, both with null ids, count as equal.
		if (getId() != null ? !getId().equals(entity.getId()) : entity.getId() != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash changes when the id is set. An entity used as a hash key before saving may not
		// be found after its id changes.
		return getId() != null ? getId().hashCode() : 0;
	}

	public static List<Long> getIds(List<? extends Entity> entities) {
		List<Long> ids = new ArrayList<Long>();

		// A null or empty list gives an empty result. Null ids are added as null.
		if(ListUtils.isNotEmpty(entities))
		for (Entity e : entities){
			ids.add(e.getId());
		}

		return ids;
	}
}
