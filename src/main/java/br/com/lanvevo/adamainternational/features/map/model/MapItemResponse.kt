/*
 * Holds the Resistencia list produced by a MapService filter query.
 */
package br.com.lanvevo.adamainternational.features.map.model

open class MapItemResponse(val resistencias: List<Resistencia>)
