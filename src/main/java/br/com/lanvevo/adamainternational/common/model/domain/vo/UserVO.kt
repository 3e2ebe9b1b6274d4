/*
 * Serializable user record with mostly var fields, so it can be edited in place. The companion KEY
 * provides one shared string constant.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

import java.io.Serializable

/**
 * id defaults to null, so an instance can be built before an id exists. Besides id, only
 * perfilResposta and cidade accept null.
 */
open class UserVO(val id: Int? = null,
             var nome: String,
             var email: String,
             var perfilResposta: String?, //Não tirar essa linha
             var perfil: Profile,
             var cidade: City?,
             var estado: State,
             var utilizaProdutosAdama: Boolean,
             var culturasInteresse: List<MyCultures>) : Serializable {

    companion object {
        /**
         * A plain val rather than const, so Java code reaches it through a companion getter.
         */
        val KEY = "userAlvo"
    }
}
