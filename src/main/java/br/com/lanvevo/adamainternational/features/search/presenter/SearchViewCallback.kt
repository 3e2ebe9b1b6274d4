/*
 * Delivers search results as a sorted map from each found target to its view.
 */
package br.com.lanvevo.adamainternational.features.search.presenter

import android.view.View
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import java.util.TreeMap

interface SearchViewCallback {
    fun showResults(map : TreeMap<Target, View>)

}
