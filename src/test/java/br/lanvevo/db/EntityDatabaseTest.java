/*
 * Saves a Tag, reads it back by id, changes and saves it again, then deletes it, expecting null
 * from a lookup by id. Robolectric runs it on the JVM.
 */
package br.lanvevo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.lanvevo.livecom.domain.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An Entity saved and read back through the base library's ORM (the app's DatabaseHelper + SqlUtils). */
@RunWith(RobolectricTestRunner.class)
public class EntityDatabaseTest {

    @Test
    public void entitySavedIsReadBackUpdatedAndDeleted() {
        Tag tag = new Tag();
        tag.nome = "Soja";
        tag.idPost = 7L;
        long id = tag.save();

        Tag read = SqlUtils.findById(Tag.class, id);
        assertEquals("Soja", read.nome);
        assertEquals(Long.valueOf(7), read.idPost);

        read.nome = "Milho";
        // A second save of a row that was read back must return the same id, so it updates the row
        // rather than inserting one; the count of one below confirms there is no duplicate.
        assertEquals(id, read.save());
        // findBy takes the column name id_post, not the field name idPost.
        assertEquals("Milho", SqlUtils.findBy(Tag.class, "id_post", 7L).nome);
        assertEquals(1, SqlUtils.findAll(Tag.class).size());

        read.delete();
        assertNull(SqlUtils.findById(Tag.class, id));
    }
}
