/*
 * Picks the server base address once, when the companion object is first used.
 */
package br.com.lanvevo.adamainternational.common.model.constants

import br.com.lanvevo.adamainternational.BuildConfig

open class Constants{

    companion object {

        /**
         * The JVM system property "adama.baseUrl" wins when set; the build type decides only when
         * it is absent.
         */
        val BASE_URL = System.getProperty("adama.baseUrl") ?: getURL()

        private fun getURL(): String {
            return if (BuildConfig.BUILD_TYPE == "debug")
                "http://192.168.100.74:8080/AdamaServer/rest/"

            else if (BuildConfig.BUILD_TYPE == "homol")
                "https://staging.backend.example/rest/"

            else
                "https://backend.example/rest/"
        }

    }

}
