/*
 * Wraps the map feature's backend requests and a reverse-geocoding lookup as blocking calls: each
 * method builds a call from getApi() or getLocationApi(), runs it with execute() on the calling
 * thread and unwraps the body. A missing body becomes an Exception with the localized
 * unknown-error text. The methods share no state.
 */
package br.com.lanvevo.adamainternational.features.map.model.service

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.vo.ResponseVO
import br.com.lanvevo.adamainternational.common.model.service.getApi
import br.com.lanvevo.adamainternational.common.model.service.getLocationApi
import br.com.lanvevo.adamainternational.features.map.model.FilterVO
import br.com.lanvevo.adamainternational.features.map.model.Like
import br.com.lanvevo.adamainternational.features.map.model.MapItemResponse
import br.com.lanvevo.adamainternational.features.map.model.Produtos
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.com.lanvevo.adamainternational.features.map.model.SafraVO
import br.lanvevo.exception.DomainException

import java.io.IOException

class MapService {
    companion object {

        /**
         * Returns the map items as the server sends them; a null body throws the unknown-error
         * Exception.
         */
        fun filter(filter: FilterVO): MapItemResponse {
            val called = getApi().filter(filter)
            val response = called.execute()
            return response.body() ?: throw Exception(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
        }

        fun saveLike(like: Like): ResponseVO {
            val called = getApi().saveLike(like)
            val response = called.execute()
            return response.body() ?: throw Exception(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
        }

        /**
         * Only the safras field is returned; a null body or null safras both end in the
         * unknown-error Exception.
         */
        @Throws(IOException::class)
        fun getSafrasByCulture(id: Int): List<SafraVO> {
            val call = getApi().findSafra(id)
            val response = call.execute().body()

            return response?.safras
                ?: throw Exception(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
        }

        @Throws(IOException::class)
        fun getProductsByCulture(): List<Produtos> {
            val call = getApi().findProducts()
            val response = call.execute().body()
            return response?.ingredientesAtivo
                ?: throw Exception(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
        }

        @Throws(IOException::class)
        fun loadCity(latitude: String, longitude: String): String {
            val call = getLocationApi().findCity(
                "$latitude, $longitude",
                AdamaApplication.instance.applicationContext.getString(R.string.geocode_key)
            )
            val response = call.execute().body()

            // A quota-exceeded status becomes a DomainException with map_limit before any result
            // is read.
            if(response?.status == "OVER_QUERY_LIMIT") {
                throw DomainException(R.string.map_limit)
            }

            var city = ""
            var state = ""

            // Only the first result is read. City is the first component whose first type is
            // locality or administrative_area_level_2, kept by the city == "" check; state is the
            // last administrative_area_level_1. Components locality Campinas,
            // administrative_area_level_2 Campinas, administrative_area_level_1 SP give "Campinas
            // - SP"; no result gives " - ".
            response?.results?.getOrNull(0)?.address_components?.forEach {
                if((it.types[0] == "locality" || it.types[0] == "administrative_area_level_2") && city == ""){
                    city = it.short_name
                }

                if(it.types[0] == "administrative_area_level_1"){
                    state = it.short_name
                }
            }

            return "$city - $state"
        }

        @Throws(IOException::class)
        fun saveReport(report: Resistencia): Boolean {
            val call = getApi().reportItem(report)
            val response = call.execute().body()

            // Status true returns true, status false throws with the server's msg, and a null body
            // throws the unknown-error text, so false is never returned.
            return response?.run {
                if(status) {
                    this.status
                } else {
                    throw Exception(this.msg)
                }
            } ?: throw Exception(AdamaApplication.instance.applicationContext.getString(R.string.error_unknown))
        }

    }
}
