/*
 * Bounding box defined by its Northeast and Southwest corners.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class Viewport(
        val northeast: Northeast,
        val southwest: Southwest
)
