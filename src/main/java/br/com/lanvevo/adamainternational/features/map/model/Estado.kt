/*
 * Serializable holder for an id, name and sigla.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

class Estado (
        val id: Int,
        val nome: String,
        val sigla: String)
    : Serializable
