/*
 * Declares the Retrofit HTTP endpoints the app calls, each returning a Call that the caller must
 * run with execute() or enqueue(). Paths are relative to the base URL of whichever Retrofit
 * instance builds the interface. The same interface is served by two application-held instances
 * (see getApi and getLocationApi), so a method only reaches its intended host when called through
 * the matching instance. Most endpoints answer with the shared ResponseVO wrapper, and callers
 * read the field they need from it.
 */
package br.com.lanvevo.adamainternational.common.model.service

import br.com.lanvevo.adamainternational.common.model.domain.vo.LocationVO
import br.com.lanvevo.adamainternational.common.model.domain.vo.MyCultures
import br.com.lanvevo.adamainternational.common.model.domain.vo.ResponseVO
import br.com.lanvevo.adamainternational.common.model.domain.vo.UserVO
import br.com.lanvevo.adamainternational.features.map.model.FilterVO
import br.com.lanvevo.adamainternational.features.map.model.Like
import br.com.lanvevo.adamainternational.features.map.model.MapItemResponse
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.com.lanvevo.adamainternational.features.sendFormTarget.model.ws.SendDataFormTargetWS
import br.com.lanvevo.adamainternational.features.signup.model.service.CityWS
import br.com.lanvevo.adamainternational.features.signup.model.service.StateWS
import br.com.lanvevo.adamainternational.features.weather.model.service.UserClimaVO
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiRetrofit {

    /**
     * Shares its path with updateUser and differs only in the trailing 0, while updateUser sends
     * 1.
     */
    @POST("usuarioAlvo/salvar/0")
    fun signUp(@Body user: UserVO): Call<ResponseVO>

    @POST("like/salvar/")
    fun saveLike(@Body like: Like): Call<ResponseVO>

    @POST("usuarioAlvo/salvar/1")
    fun updateUser(@Body user: UserVO): Call<ResponseVO>

    /**
     * The email travels as a path segment, which Retrofit URL-encodes by default.
     */
    @GET("usuarioAlvo/login/{email}")
    fun login(@Path("email") email: String): Call<ResponseVO>

    @GET("safras/{idculture}")
    fun findSafra(@Path("idculture") id: Int): Call<ResponseVO>

    @GET("cultures/projeto/1")
    fun findCultures(): Call<ResponseVO>

    @GET("ingredienteAtivo")
    fun findProducts(): Call<ResponseVO>

    @GET("perfis")
    fun getProfiles(): Call<ResponseVO>

    @GET("perfis/1")
    fun getProfilesAlvo(): Call<ResponseVO>

    @GET("estados")
    fun listStates(): Call<StateWS>

    @GET("cidades/estado/{state}")
    fun listCities(@Path("state") stateId: Long): Call<CityWS>

    /**
     * The latitude and longitude go as one preformatted string in latlng, for example
     * "-23.5,-46.6".
     */
    @GET("api/geocode/json")
    fun findCity(@Query("latlng") lat: String,
                 @Query("key") key: String): Call<LocationVO>

    @GET("atualizacaoAlvo/sync/1")
    fun syncDatabaseUSA(@Query("data") date: String): Call<ResponseVO>

    /**
     * Like syncDatabaseAlvo, this sends the date and user id, but the force flag goes as the
     * forceAll query value rather than as a path segment.
     */
    @GET("atualizacaoAlvo/syncDinamico")
    fun syncDatabase(@Query("data") date: String, @Query("usuarioId") usuarioId: Int, @Query("forceAll") forceDownload: Boolean): Call<ResponseVO>

    @GET("atualizacaoAlvo/syncV2/1/{forceDownload}")
    fun syncDatabaseAlvo(@Path("forceDownload") forceDownload: Boolean, @Query("data") date: String, @Query("usuarioId") usuarioId: Int): Call<ResponseVO>

    @POST("culturaInteresse/salvar/{id}")
    fun updateUserCultures(@Path("id") id: Int, @Body list: ArrayList<MyCultures>): Call<ResponseVO>

    @POST("resistenciaAlvo/salvar/")
    fun reportItem(@Body vo: Resistencia): Call<ResponseVO>

    /**
     * Unlike the other endpoints, this one decodes straight into MapItemResponse instead of the
     * ResponseVO wrapper.
     */
    @POST("resistenciaAlvo/filtrar/")
    fun filter(@Body filter: FilterVO): Call<MapItemResponse>

    @POST("solicitacao/vo")
    fun sendFormTarget(@Body sendFormTarget: SendDataFormTargetWS): retrofit2.Call<ResponseVO>

    /**
     * Takes the same body as sendFormTarget but posts it to the bare solicitacao path.
     */
    @POST("solicitacao")
    fun sendFormTargetBRA(@Body sendFormTarget: SendDataFormTargetWS): retrofit2.Call<ResponseVO>

    @POST("apiClima/oauth")
    fun getStations(@Body vo: UserClimaVO): retrofit2.Call<ResponseVO>

    @POST("apiClima/oauth/image")
    fun getStationsImage(@Body vo: UserClimaVO): retrofit2.Call<ResponseVO>
}
