@file:JvmName("Api")

package br.com.lanvevo.adamainternational.common.model.service

/**
 * The application's Retrofit service, the same as getApi(). Kept in its own file: a property getter
 * beside fun getApi() in ApiRetrofitKt would clash on the JVM.
 */
val api: ApiRetrofit
    get() = getApi()
