/*
 * Holds one parsed product record and splits it into a Product entity plus one ProductCulture row
 * for each dose entry.
 */
package br.com.lanvevo.adamainternational.common.model.domain.database

class ProductParser {
    var idproduct: Int? = null
    var link: String = ""
    var file: String = ""
    var name: String = ""
    var disable:Boolean=false
    var doses: List<ProductCultureParser>? = null

    /**
     * The doses are not carried over here; createCultureProduct turns them into rows.
     */
    fun createProduct(): Product {
        val p = Product()
        p.id = idproduct
        p.link = link
        p.file = file
        p.name = name
        p.disable = disable
        return p
    }

    /**
     * Returns an empty list when doses is null. It also returns an empty list when idproduct is
     * null, since no row can be linked without a product id.
     */
    fun createCultureProduct(): List<ProductCulture> {
        val l = arrayListOf<ProductCulture>()
        doses?.forEach {pc ->
            idproduct?.let { idp ->
                l.add(pc.createProductCulture(idp))
            }
        }
        return l
    }
}
