/*
 * Loads the Categoria rows whose id is in the given list, using an in-clause built by
 * SqlUtils.getInIds.
 */
package br.lanvevo.livecom.chat.domain;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.domain.Categoria;

import java.util.List;

public class PostDatabase {

    public static List<Categoria> getCategoriasById(List<Long> ids) {
        String in = SqlUtils.getInIds(ids);
        List<Categoria> categs = SqlUtils.findAll(Categoria.class, "id in " + in);
        return categs;
    }

}
