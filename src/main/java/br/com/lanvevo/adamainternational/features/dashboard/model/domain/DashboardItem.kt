/*
 * Dashboard entry with its subtypes; blocked defaults to false and fileImage starts null.
 */
package br.com.lanvevo.adamainternational.features.dashboard.model.domain

open class DashboardItem(val id: Int,
                    val name: String,
                    val icon: Int,
                    val subtypes: MutableList<SubType>,
                    var blocked: Boolean = false) {

    var fileImage: String? = null

}
