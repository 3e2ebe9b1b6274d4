/*
 * Mutable Serializable option entry. Each constructor sets a different subset of properties and
 * leaves the rest at an empty string, zero or false.
 */
package br.com.lanvevo.adamainternational.features.map.model

import java.io.Serializable

class OptionVO : Serializable {

    var title: String = ""
    var nome: String = ""
    var id: Int = 0
    var img: Int = 0
    var isPragaTrigo = false
    var isHeader: Boolean = false
    var selected: Boolean = false

    /**
     * Leaves every property at its default, so id is 0 and selected is false.
     */
    constructor()

    constructor(id: Int, nome: String) {
        this.id = id
        this.nome = nome
    }

    constructor(id: Int, nome: String, img: Int) {
        this.id = id
        this.nome = nome
        this.img = img
    }

    constructor(id: Int, isHeader: Boolean, img: Int, nome: String) {
        this.id = id
        this.isHeader = isHeader
        this.img = img
        this.nome = nome
    }

    constructor(id: Int, isHeader: Boolean, img: Int, nome: String, title: String) {
        this.id = id
        this.isHeader = isHeader
        this.img = img
        this.nome = nome
        this.title = title
    }

    /**
     * Sets only id, name and isPragaTrigo. img, title and isHeader keep their defaults.
     */
    constructor(id: Int, nome: String, isPragaTrigo: Boolean) {
        this.id = id
        this.nome = nome
        this.isPragaTrigo = isPragaTrigo
    }
}
