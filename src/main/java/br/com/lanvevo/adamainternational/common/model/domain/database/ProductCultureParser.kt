/*
 * Holds one parsed dose entry and turns it into a ProductCulture for a given product id.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

class ProductCultureParser {
    var cultura: Culture? = null
    var descricao:String=""

    fun createProductCulture(idProduct: Int): ProductCulture {
        val pc = ProductCulture()
        // A null cultura leaves culture null.
        pc.culture = cultura?.name
        pc.idProduct = idProduct
        pc.descricao = descricao
        return pc
    }
}
