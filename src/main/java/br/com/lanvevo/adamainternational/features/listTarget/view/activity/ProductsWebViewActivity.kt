/*
 * Opens a Product's web page inside the app. It reads the "produto" Parcelable extra, puts its
 * name in the title and loads its link in a WebView with JavaScript enabled. Every resume sends an
 * analytics event labelled with that title.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity

class ProductsWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_products_web_view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The extra must be present, because name and link are read from it with no null check.
        val product = intent.getParcelableExtra<Product>("produto")

        title = product.name

        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).loadUrl(product.link)
    }

    override fun onDetach() {}

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreate, so the label is already the product name. The event fires
        // on every return to this screen, not only the first.
        trackEventGA(getString(R.string.ga_event_alvo),
                getString(R.string.ga_event_click_produto_saiba_mais), title.toString())
    }
}
