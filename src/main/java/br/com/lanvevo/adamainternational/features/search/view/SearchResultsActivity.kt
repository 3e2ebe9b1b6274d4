/*
 * Shows the search results layout and, when a new intent arrives, checks whether it is a search
 * and reads its query string.
 */
package br.com.lanvevo.adamainternational.features.search.view

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity

class SearchResultsActivity : BaseActivity() {




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)

    }

    /**
     * Only intents delivered to an instance that is already running arrive here.
     */
    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Intents with any other action are ignored.
        if (Intent.ACTION_SEARCH == intent.action) {
            intent.getStringExtra(SearchManager.QUERY)

        }
    }

    override fun onDetach() {

    }
}
