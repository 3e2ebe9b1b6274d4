/*
 * Places a TargetListFragment in R.id.container under a toolbar with an up button, and sets the
 * title to the targets-list string.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view

import android.os.Bundle
import android.support.v7.widget.Toolbar

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity

class AllTargetActivity : BaseActivity() {
    override fun onDetach() {

    }

    override fun onResume() {
        super.onResume()
        // Sent in onResume rather than onCreate, so coming back to this screen from another
        // activity reports the screen name again.
        val screenName = getString(R.string.ga_screenName_MenuAZpopular)

        trackScreenGA(screenName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_target)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val fragment = TargetListFragment()
        title = getString(R.string.targets_list)
        supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        fragment.reloadFragment()
    }
}
