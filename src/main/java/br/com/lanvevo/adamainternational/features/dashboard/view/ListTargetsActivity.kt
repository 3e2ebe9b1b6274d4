/*
 * Shows a subtype list for one type and culture inside a fragment. It reads the title, list, type
 * and culture from the intent extras. It sets these on the fragment before the fragment is placed
 * in the container.
 */
package br.com.lanvevo.adamainternational.features.dashboard.view

import android.os.Bundle
import android.support.v7.widget.Toolbar

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity

class ListTargetsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_targets)

        val toolbar: Toolbar = findViewById(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)
        title = intent.getStringExtra("title")
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val fragment = SubtypeFragment()
        // A missing list extra becomes a new empty mutable list instead of null.
        val itens = intent.getSerializableExtra("LIST_SUBTYPE") as List<String>?
        val type: String = intent.getSerializableExtra("TYPE") as String
        // Declaring this as a non-null String makes a missing culture extra throw here.
        val cultureName: String = intent.getStringExtra("culture")
        fragment.itens = itens?.toMutableList() ?: arrayListOf()
        fragment.type = type
        fragment.cultureName = cultureName
        replaceFragment(R.id.container, fragment)
    }

    override fun onDetach() {

    }
}
