/*
 * Screen for editing the user's data: it inflates the edit-user layout, installs its toolbar,
 * shows an up arrow with a title from resources, then calls configView.
 */
package br.com.lanvevo.adamainternational.features.editUser

import android.os.Bundle
import android.support.v7.widget.Toolbar

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity

class EditUserActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_edit_user)
    val toolbar: Toolbar = findViewById(R.id.toolbar)
    setupToolbar(toolbar)
    // supportActionBar can be null, and the ?. calls then skip the up arrow and title instead of
    // throwing.
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.title = getString(R.string.meus_dados)

    configView()
  }

  private fun configView() {

  }

  override fun onDetach() {
  }
}
