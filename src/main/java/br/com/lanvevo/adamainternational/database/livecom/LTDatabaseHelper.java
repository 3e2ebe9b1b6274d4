/*
 * Sets up the app's SQLite database. It passes a database file name and schema version 1 to
 * DatabaseHelper and, on first creation, runs the create statements that SqlUtils supplies. It
 * also hands the base helper the fixed list of entity classes the database deals with.
 */
package br.com.lanvevo.adamainternational.database.livecom;

import android.database.sqlite.SQLiteDatabase;

import br.lanvevo.db.DatabaseHelper;
import br.lanvevo.db.Entity;
import br.lanvevo.db.HttpResponseEntity;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.chat.domain.Card;
import br.lanvevo.livecom.chat.domain.CardButton;
import br.lanvevo.livecom.chat.domain.ChatButtons;
import br.lanvevo.livecom.chat.domain.ChatString;
import br.lanvevo.livecom.chat.domain.Conversa;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.domain.Categoria;
import br.lanvevo.livecom.domain.Destaque;
import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.domain.Thumb;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.bd.ArquivoPostBD;

import java.util.Arrays;
import java.util.List;

public class LTDatabaseHelper extends DatabaseHelper {

    public LTDatabaseHelper() {
        super("fieldsolve-dev-v8.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getSqlCreateDatabase takes no arguments, so this class does not pass its class list to
        // it directly; the statements are then run against db in list order.
        List<String> sqlsCreates = SqlUtils.getSqlCreateDatabase();
        SqlUtils.execSQL(db, sqlsCreates);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public List<Class<? extends Entity>> getDomainClasses() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries; a new
        // entity class has to be registered by adding it here.
        return Arrays.asList(
                Arquivo.class,
                ArquivoPostBD.class,
                Categoria.class,
                Destaque.class,
                Thumb.class,
                Post.class,
                Tag.class,
                Grupo.class,
                User.class,
                Conversa.class,
                Mensagem.class,
                MessageToSend.class,
                ChatString.class,
                Card.class,
                CardButton.class,
                ChatButtons.class,
                HttpResponseEntity.class);
    }
}
