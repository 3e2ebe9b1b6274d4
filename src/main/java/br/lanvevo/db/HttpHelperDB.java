package br.lanvevo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.veltaren.service.WebServiceVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Cria um banco de dados para os Webservices que serão enviados
 * futuramente.
 */
@SuppressWarnings("all")
public class HttpHelperDB extends SQLiteOpenHelper {
	
    private static final String NOME_BANCO = "httphelper";
    private static final int VERSAO_BANCO = 1;
    private Context c;
	
    public HttpHelperDB(Context context) {
		// Has no cursor factory, so queries here are not logged through SqlCursorFactory.
		super(context, NOME_BANCO, null, VERSAO_BANCO);
		c= context;
	}
    
	@Override
    public void onCreate(SQLiteDatabase db) {
        // enviado is the int flag that findByEnviado filters on.
        db.execSQL("create table webservice(id integer primary key " +
                "autoincrement, tipo text, url text, param text, " +
                "enviado int);");
    }
	
	/**
	 * Only version 1 exists. Raising VERSAO_BANCO runs this empty upgrade, and the existing table
	 * stays as it is.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }
	
	/**
	 * Salva ou atualiza um webservice.
	 * 
	 * @param ws
	 */
    public void saveOrUpdateWS(WebServiceVO ws) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tipo", ws.tipo);
        values.put("url", ws.url);
        values.put("param", ws.param);
        values.put("enviado", ws.enviado);

        // Primeiro verifica se é um insert ou update
        if (ws.id != 0) {
            String where = "id=?";
            String[] whereArgs = new String[]{String.valueOf(ws.id)};

            db.update("webservice", values, where, whereArgs);
        } else {
            // The generated id is written back, so saving the same object again updates its row.
            ws.id = db.insert("webservice", "", values);
        }
        // Each write closes the database, so every call reopens it.
        db.close();
    }
    
    /**
     * Procura por webservices com o código do enviado.
     * 
     * @param enviado
     * @return
     */
    public List<WebServiceVO> findByEnviado(int enviado) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            String[] args = new String[]{String.valueOf(enviado)};
            Cursor c = db.query("webservice", null, "enviado=?", args, null, null, null);
            // The list is fully built from the cursor before the finally block closes the
            // database.
            return toList(c);
        } finally {
            db.close();
        }
    }
    
    /**
     * Retorna todos os webservices gravados no banco.
     * 
     * @return
     */
    public List<WebServiceVO> findAllWs() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.query("webservice", null, null, null, null, null, null, null);
            return toList(c);
        } finally {
            db.close();
        }
    }

    /**
     * Converter o cursor para lista de beans.
     * @param c
     * @return
     */
    private List<WebServiceVO> toList(Cursor c) {
        List<WebServiceVO> ws = new ArrayList<WebServiceVO>();
        // An empty result leaves moveToFirst false, and an empty list is returned.
        if (c.moveToFirst()) {
            do {
                WebServiceVO wsVO = new WebServiceVO();

                wsVO.id = c.getLong(c.getColumnIndex("id"));
                wsVO.tipo = c.getString(c.getColumnIndex("tipo"));
                wsVO.url = c.getString(c.getColumnIndex("url"));
                wsVO.param = c.getString(c.getColumnIndex("param"));
                wsVO.enviado = c.getInt(c.getColumnIndex("enviado"));

                ws.add(wsVO);

            } while (c.moveToNext());
        }
        c.close();
        return ws;
    }
}
