/*
 * Fetches sync data and the culture list from the server with blocking Retrofit calls, so callers
 * must stay off the main thread. The sync endpoint is chosen from the AppConfig country checks,
 * and the stored user's id is sent where the endpoint takes one. When the body is null, which
 * Retrofit returns for unsuccessful responses, a SyncException is thrown instead of returning a
 * partial result.
 */
package br.com.lanvevo.adamainternational.common.model.service

import br.com.lanvevo.adamainternational.BuildConfig
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.common.model.domain.exception.NoUserException
import br.com.lanvevo.adamainternational.common.model.domain.exception.SyncException
import br.com.lanvevo.adamainternational.common.model.domain.vo.ResponseVO
import br.com.lanvevo.adamainternational.common.model.domain.vo.SyncVO
import br.com.lanvevo.adamainternational.config.AppConfig
import java.io.IOException

class SyncService {

    companion object {
        @Throws(IOException::class)
        fun syncDatabase(updateDate: String, forceDownload: Boolean = false): SyncVO {
            deleteDatabase()
            var retrofitCall: retrofit2.Call<ResponseVO>
            when {
                // This check runs first, so a build with has_login never sends a request without a
                // user; without has_login, a missing user is sent as id 0.
                UserService.getUser() == null && AppConfig.bool(R.bool.has_login) -> {
                    throw NoUserException()
                }
                AppConfig.isBra() -> {
                    retrofitCall = getApi().syncDatabaseAlvo(forceDownload, updateDate, UserService.getUser()?.id
                            ?: 0)
                }
                AppConfig.isArg() || AppConfig.isMex() -> {
                    retrofitCall = getApi().syncDatabase(updateDate, UserService.getUser()?.id
                            ?: 0, forceDownload)
                }
                else -> retrofitCall = getApi().syncDatabaseUSA(updateDate)
            }

            val execute = retrofitCall.execute()
            // Release builds show the localized error text, while other builds show a fixed
            // developer message.
            val response = execute.body() ?: throw SyncException(if (BuildConfig.BUILD_TYPE == "release") AdamaApplication.instance.applicationContext.getString(R.string.sync_error_msg) else "Error on json")
            return response.syncVo
        }


        private fun deleteDatabase() {
        }

        @Throws(IOException::class)
        fun syncCultures(): List<Culture> {
            val execute = getApi().findCultures().execute()
            val response = execute.body() ?: throw SyncException(AdamaApplication.instance.applicationContext.getString(R.string.sync_error_msg))

            // Cultures are changed in place, so each one with a null id takes its idUSA value, and
            // the same list comes back.
            response.cultures.forEach {
                if (it.id == null) {
                    it.id = it.idUSA
                }
            }
            return response.cultures
        }
    }

}
