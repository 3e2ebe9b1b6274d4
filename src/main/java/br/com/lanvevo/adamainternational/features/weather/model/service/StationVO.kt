/*
 * Holds an immutable pair of nullable strings that is Serializable, but it is not a data class, so
 * equality is by identity.
 */
package br.com.lanvevo.adamainternational.features.weather.model.service

import java.io.Serializable

class StationVO(
    val original: String?,
    val custom: String?
) : Serializable
