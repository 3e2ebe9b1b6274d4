/*
 * Fetches a daily forecast by coordinates, and station lists or station image URLs for a user. The
 * forecast path builds a fresh Retrofit client on each call, sends the fixed query values from the
 * companion object, and passes the raw response to getResponse. The station paths call the shared
 * API from getApi and turn a missing body, a false status or a missing payload into a
 * DomainException with a localized message. Every call uses execute(), so it blocks the calling
 * thread until the server answers.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.service.getApi
import br.com.lanvevo.adamainternational.common.utils.getResponse
import br.com.lanvevo.adamainternational.config.AppConfig
import br.lanvevo.exception.DomainException
import retrofit2.Call
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.io.IOException

class WeatherService {

    interface Retrofit {

        @GET("daily")
        fun listWeather(
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("cnt") cnt: Int,
            @Query("mode") mode: String,
            @Query("lang") lang: String,
            @Query("units") units: String,
            @Query("APPID") appid: String): Call<WeatherWS>

    }

    companion object {

        var cnt = 6
            private set
        var mode = "json"
            private set
        /**
         * Computed once, when the companion is first used: Brazil gets "pt", Argentina or Mexico
         * get "es", and every other country gets "en".
         */
        val lang = if (AppConfig.isBra()) {
            "pt"
        } else if (AppConfig.isArg() || AppConfig.isMex()) {
            "es"
        } else {
            "en"
        }
        /**
         * Only the USA gets imperial units; every other country gets metric.
         */
        val units = if (AppConfig.isUSA()) {
            "imperial"
        } else {
            "metric"
        }
        var appid = "YOUR_OPENWEATHERMAP_APPID"
            private set

        fun doGetWeather(lat: Double, lon: Double): WeatherWS? {

            // A JVM system property can replace the base URL. Retrofit requires a base URL that
            // ends in "/", so the relative "daily" path resolves to ".../forecast/daily".
            var url = System.getProperty("adama.weatherUrl") ?: "https://api.openweathermap.org/data/2.5/forecast/"

            val retrofit = retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url)
                .build()

            val service = retrofit.create(Retrofit::class.java)

            // Chamada no retrofit
            val call = service.listWeather(lat, lon, cnt, mode, lang, units, appid).execute()

            // Retorno do servidor
            return getResponse(call, WeatherWS::class.java)
        }

        @Throws(IOException::class)
        fun doGetStations(vo: UserClimaVO): List<StationVO> {
            val execute = getApi().getStations(vo).execute()
            // Retrofit returns a null body for a non-2xx response, and that case gets the generic
            // error message.
            val r = execute.body() ?: throw DomainException(AdamaApplication.instance.applicationContext.getString(R.string.error_occour))

            // A reply that arrives but carries a false status is treated as an unknown user.
            if (!r.status) {
                throw DomainException(AdamaApplication.instance.applicationContext.getString(R.string.usuario_nao_encontrado))
            }

            // A true status with no station list raises the same user message as a false status.
            return r.stations ?: throw DomainException(AdamaApplication.instance.applicationContext.getString(R.string.usuario_nao_encontrado))
        }

        @Throws(IOException::class)
        fun doGetStationsImage(vo: UserClimaVO): String {
            val execute = getApi().getStationsImage(vo).execute()
            val r = execute.body() ?: throw DomainException(AdamaApplication.instance.applicationContext.getString(R.string.error_occour))

            if (!r.status) {
                throw DomainException(AdamaApplication.instance.applicationContext.getString(R.string.usuario_nao_encontrado))
            }

            // A true status with no image URL is handled the same way as a missing station list.
            return r.urlImageForecast ?: throw DomainException(AdamaApplication.instance.applicationContext.getString(R.string.usuario_nao_encontrado))
        }
    }

}
