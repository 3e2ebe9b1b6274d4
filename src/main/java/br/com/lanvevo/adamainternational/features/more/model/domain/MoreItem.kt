/*
 * Open holder for one More-screen entry's nullable display name.
 */
package br.com.lanvevo.adamainternational.features.more.model.domain

open class MoreItem (
    val name: String?
)
