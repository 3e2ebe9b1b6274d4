/*
 * Sync payload: an update date string, Target and ProductParser lists, and two lists of Int ids.
 * Every field defaults to empty, so an absent key gives nothing to apply rather than null.
 */
package br.com.lanvevo.adamainternational.common.model.domain.vo

import br.com.lanvevo.adamainternational.common.model.domain.database.ProductParser
import br.com.lanvevo.adamainternational.common.model.domain.database.Target

import com.google.gson.annotations.SerializedName

open class SyncVO {
    @SerializedName("dataUpdate")
    var updateDate: String = ""
    var updateTarget: List<Target> = arrayListOf()
    var updateProduto: List<ProductParser> = arrayListOf()
    var deleteTarget: List<Int> = arrayListOf()
    /**
     * Filled from the JSON key deleteProduto; it holds only Int ids, not full product objects.
     */
    @SerializedName("deleteProduto")
    var deleteProduct: List<Int> = arrayListOf()
}
