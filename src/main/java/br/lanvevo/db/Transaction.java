package br.lanvevo.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Transação aberta sobre o database da Session: commit() confirma, rollback() desfaz.
 */
public class Transaction {

    private final SQLiteDatabase db;

    public Transaction(SQLiteDatabase db) {
        this.db = db;
        db.beginTransaction();
    }

    public void commit() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void rollback() {
        db.endTransaction();
    }
}
