/*
 * Tutorial entry holding only a nullable name; open for subclassing.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.model.domain

open class TutorialItem(val name: String?)
