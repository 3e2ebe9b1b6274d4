/*
 * Shows the terms screen: sets the layout, gives the toolbar an up arrow and a title from
 * resources, then has WebViewUtils render the HTML from AppConfig.fileTerms() into the web view.
 */
package br.com.lanvevo.adamainternational.features.more.optionTerms

import android.os.Bundle

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.lanvevo.utils.WebViewUtils
import kotlinx.android.synthetic.main.activity_terms.*

class TermsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        setupToolbar(toolbar)

        // If no action bar is set, both ?. calls are skipped.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.termos_compromisso)

        WebViewUtils.loadHtml(webView, this@TermsActivity, AppConfig.fileTerms())
    }

    override fun onDetach() {}
}
