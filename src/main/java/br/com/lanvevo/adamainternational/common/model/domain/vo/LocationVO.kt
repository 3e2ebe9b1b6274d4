/*
 * Top-level lookup reply: a list of Results plus a status string that describes the outcome.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class LocationVO(
        val results: List<Results>,
        val status: String
)
