package br.lanvevo.livecom;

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

/**
 * Default SQLite helper of Livecom (LivecomApplication.getDatabaseHelper()): mural, chat and
 * offline HTTP cache tables.
 */
public class LivecomDatabaseHelper extends DatabaseHelper {

	public LivecomDatabaseHelper() {
		super("livecom.db", 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SqlUtils.execSQL(db, SqlUtils.getSqlCreateDatabase());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The tables are a cache of the server, so a new version starts them empty.
		SqlUtils.execSQL(db, SqlUtils.getSqlDropDatabase());
		onCreate(db);
	}

	@Override
	public List<Class<? extends Entity>> getDomainClasses() {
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
