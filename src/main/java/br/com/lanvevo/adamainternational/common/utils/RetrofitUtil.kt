package br.com.lanvevo.adamainternational.common.utils


import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Arquivo que contém funções reutilizadas de WebService.
 */

//region funções reutilizadas

fun createRetrofitService(url: String): Retrofit {

    // Builds a new instance on every call. Retrofit rejects a base url whose path does not end in
    // "/".
    return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url)
            .build()
}

fun <T> Response<T>.getResponse(clazz: Class<T>, onError: (() -> Unit)? = null): T? {
    // Sem corpo de sucesso, o corpo de erro é lido como o tipo de clazz
    val response: T? = body() ?: Gson().fromJson<T>(this.errorBody()?.string(), TypeToken.get(clazz).type)

    onError?.let {
        // Runs only when both the body and the parsed error body are null, just before the throw
        // below.
        if (response == null) it()
    }

    return if (response != null) {
        response
    } else {
        throw Exception()
    }
}

fun <T> getResponse(response: Response<T>, clazz: Class<T>): T? = response.getResponse(clazz)
//endregion
