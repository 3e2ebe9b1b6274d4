/*
 * Pairs a code string with three Int values, one each for the icon, smallIcon and selectedIcon.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

open class ImagesCultureVO(val code: String,
                      val icon: Int,
                      val smallIcon: Int,
                      val selectedIcon: Int)
