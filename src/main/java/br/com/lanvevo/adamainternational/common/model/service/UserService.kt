/*
 * Keeps the logged-in user as JSON in Pref under the key "userAlvo" and parses it again on each
 * read. Logout clears that key and deletes every stored Post row. getUserCultures narrows a
 * culture list to the user's cultures of interest.
 */
package br.com.lanvevo.adamainternational.common.model.service

import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.vo.MyCultures
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.lanvevo.db.SqlUtils
import br.lanvevo.livecom.domain.Post
import br.lanvevo.utils.Pref

class UserService {
    companion object {

        fun logout() {
            Pref.setString("userAlvo", null)

            SqlUtils.deleteAll(Post::class.java)
        }

        fun hasUserLogged(): Boolean {
            val userS = Pref.getString("userAlvo")

            // Returns true only when the stored string exists and also parses into a UserVO.
            if (userS != null) {
                val user = Pref.getJson("userAlvo", UserVO::class.java)
                return user != null
            }
            return false
        }

        /**
         * JvmName gives the getter the Java name currentUser(), so it does not clash with
         * getUser() below.
         */
        val user: UserVO? @JvmName("currentUser") get() = getUser()

        fun getUser(): UserVO? {
            val userS = Pref.getString("userAlvo")
            if (userS != null) {
                return Pref.getJson("userAlvo", UserVO::class.java)
            }
            return null
        }

        // Without cultures of interest every culture is returned
        fun getUserCultures(all: List<Culture>): List<Culture> {
            val cult: List<MyCultures>? = getUser()?.culturasInteresse

            val ret = ArrayList<Culture>()

            if (cult == null) return all
            else {
                // Results follow the user's order and take the first culture with each id,
                // skipping unknown ids; with ids [1,2,3] and interests [3,9,1] this yields [3,1],
                // and an empty interest list yields an empty list.
                cult.map { myCulture ->
                    val filter = all.filter { it.id == myCulture.idCultura }
                    if (filter.isNotEmpty()) {
                        ret.add(filter[0])
                    }
                }
            }

            return ret
        }

    }
}
