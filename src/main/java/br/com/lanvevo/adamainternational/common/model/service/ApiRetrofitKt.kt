/*
 * Gives callers the two Retrofit instances the application holds, both exposed through the
 * ApiRetrofit interface.
 */
@file:JvmName("ApiRetrofitKt")

package br.com.lanvevo.adamainternational.common.model.service

import br.com.lanvevo.adamainternational.application.AdamaApplication

fun getApi(): ApiRetrofit {
    val app = AdamaApplication.instance
    return app.retrofitApi
}

fun getLocationApi(): ApiRetrofit {
    val app = AdamaApplication.instance
    return app.retrofitGoogleApi
}
