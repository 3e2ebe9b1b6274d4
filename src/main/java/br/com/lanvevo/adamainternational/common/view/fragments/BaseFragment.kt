/*
 * Gives the app's fragments overridable title and tab icon resource ids, plus a helper that swaps
 * child fragments.
 */
package br.com.lanvevo.adamainternational.common.view.fragments

import br.com.lanvevo.adamainternational.R

open class BaseFragment : br.lanvevo.fragment.BaseFragment() {

    open val title: Int = R.string.main_title
    open val tabImageSelected: Int = R.drawable.ic_action_default_selected
    open val tabImageUnselected: Int = R.drawable.ic_action_default
    open val blocked: Int = R.drawable.ic_action_default

    fun replaceFragment(container: Int, fragment: BaseFragment) {
        // Uses the child manager, so container must be a view inside this fragment; commit applies
        // the swap later, not at once.
        this.childFragmentManager
            .beginTransaction()
            .replace(container, fragment)
            .commit()
    }

    open fun reloadFragment() {}
}
