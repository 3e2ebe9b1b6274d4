/*
 * All twelve fields default to null, so UserClimaVO() builds an empty instance that is filled in
 * later.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

/**
 * As a data class, its equals, hashCode and copy cover all twelve properties.
 */
data class UserClimaVO(
    var id: Long? = null,
    var username: String? = null,
    var password: String? = null,
    var publicKey: String? = null,
    var Key: String? = null,
    var dateCreated: String? = null,
    var lastLogin: String? = null,
    var typeImage: String? = null,
    var station: String? = null,
    var user: String? = null,
    var pass: String? = null,
    var radio: String? = null
)
