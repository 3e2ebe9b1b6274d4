/*
 * Feeds the main tab pager with AppConfig's fragment list, built once per adapter, and asks
 * AppConfig which tab positions need login.
 */
package br.com.lanvevo.adamainternational.common.view.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import br.com.lanvevo.adamainternational.config.AppConfig

open class MainTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    var fragments: MutableList<Fragment> = mutableListOf()

    init {
        fragments = AppConfig.fragmentsOnMain()
    }

    override fun getItem(position: Int): Fragment? {
        return fragments[position]
    }

    fun hasLoginBlock(position: Int) = AppConfig.loginBlockedFragments(position)

    /**
     * TAB_COUNT must not exceed the size of the list from fragmentsOnMain, because getItem indexes
     * that list directly.
     */
    override fun getCount(): Int {
        return AppConfig.TAB_COUNT
    }
}
