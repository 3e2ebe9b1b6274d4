/*
 * Builds the list of report categories offered on the map, each an OptionVO pairing a fixed
 * numeric id, a label read from string resources through AndroidUtils and a drawable.
 */
package br.com.lanvevo.adamainternational.features.map.model

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.config.AppConfig
import br.lanvevo.utils.AndroidUtils

class ReportInteractor {

    /**
     * Entries are appended in id order 1, 2, 3, so when neither country check passes the result
     * holds only ids 1 and 2.
     */
    fun getOptionReport(): List<OptionVO> {

        val list = arrayListOf<OptionVO>()

        run {
            val name = AndroidUtils.getContext().getString(R.string.erva)
            list.add(OptionVO(1, name, R.drawable.report_erva))
        }

        run {
            val name = AndroidUtils.getContext().getString(R.string.praga)
            list.add(OptionVO(2, name, R.drawable.report_praga))
        }

        // Diseases are only offered in Argentina and Mexico
        if (AppConfig.isArg() || AppConfig.isMex()) {
            val name = AndroidUtils.getContext().getString(R.string.doencas)
            list.add(OptionVO(3, name, R.drawable.report_doenca))
        }

        return list
    }

}
