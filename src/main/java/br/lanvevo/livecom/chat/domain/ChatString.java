/*
 * Queue of raw JSON strings kept in the database until they can be written. save stores one entry.
 * send reads all stored entries, writes each through the LivecomChat singleton and deletes it,
 * logging the count before and after.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.Entity;
import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class ChatString extends Entity {

    public Long id;
    public String json;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public static void save(String json) {
        ChatString c = new ChatString();
        c.json = json;
        c.save();
    }

    @Override
    public String toString() {
        return json;
    }

    public static void send() {
        List<ChatString> jsons = SqlUtils.findAll(ChatString.class);
        if (ListUtils.isNotEmpty(jsons)) {

            LivecomChat.getInstance().log(">> Enviando [" + jsons.size() + "] JSONs pendentes");
            int count = 0;
            for (ChatString c : jsons) {
                LivecomChat.getInstance().write(c.json);

                // The delete comes after write, so if write throws, the current entry and those
                // after it stay queued.
                c.delete();
                count++;
            }
            LivecomChat.getInstance().log("<< Foram enviados [" + count + "] JSONs pendentes.");
        }
    }
}
