/*
 * Subtype with an optional display name and a required database name.
 */
package br.com.lanvevo.adamainternational.features.dashboard.model.domain

open class SubType(val name: String?, val bdName: String)
