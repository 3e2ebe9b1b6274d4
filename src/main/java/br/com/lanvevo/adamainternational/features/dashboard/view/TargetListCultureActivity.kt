/*
 * Opens a fragment that lists targets for one subtype, type and culture. It copies the title and
 * the item, type and cultureName extras into the fragment. Then it puts the fragment into the
 * container.
 */
package br.com.lanvevo.adamainternational.features.dashboard.view

import android.os.Bundle
import android.support.v7.widget.Toolbar

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.listTarget.view.TargetListCultureFragment

class TargetListCultureActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target_list_culture)

        val toolbar: Toolbar = findViewById(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        title = intent.getStringExtra("title")
        val item = intent.getStringExtra("item")
        val type = intent.getStringExtra("type")
        // These extras use different keys from ListTargetsActivity. Missing ones reach the
        // fragment as null.
        val cultureName = intent.getStringExtra("cultureName")

        val fragment = TargetListCultureFragment()
        fragment.subtype = item
        fragment.type = type
        fragment.cultureName = cultureName

        // The replace is not added to the back stack, so pressing Back leaves the activity.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun onDetach() {

    }

}
