/*
 * Supplies the Livecom library's configuration, handed over by AdamaApplication.getConfig. It
 * picks the server URL from the build type and country checks, lets system properties override the
 * server, IP and chat port, and builds the drawer menu from the logged user's server-sent
 * configuration. colorNaoHaPosts reads AdamaApplication.instance, so it works only after the
 * application's onCreate has run.
 */
package br.com.lanvevo.adamainternational.application

import android.content.Context
import android.support.v4.content.ContextCompat

import br.com.lanvevo.adamainternational.BuildConfig
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.config.AppConfig
import br.lanvevo.livecom.Config
import br.lanvevo.livecom.LivecomApplication
import br.lanvevo.livecom.activity.MainActivity
import br.lanvevo.livecom.domain.Post
import br.lanvevo.livecom.fragment.LivecomFragment
import br.lanvevo.livecom.menu.MenuVO
import br.lanvevo.livecom.tutorial.Tutorial

class LivecomConfig : Config {
    override fun onClickMenu(mainActivity: MainActivity, menuVO: MenuVO): LivecomFragment? {
        return null
    }

    override fun getTutorial(): Tutorial? {
        return null
    }

    override fun getUrlServer(): String {
        // Setting: the system property livecom.urlServer points the app at another server.
        System.getProperty("livecom.urlServer")?.let { return it }
        var url = ""
        // The first matching country wins, checked as Brazil, Argentina, then Mexico; for example
        // a release build where only isMex is true returns the Mexico server.
        if (BuildConfig.BUILD_TYPE == "debug" ||
                BuildConfig.BUILD_TYPE == "homol") {
            if (AppConfig.isBra()) url = "https://server-homolog.example"
            else if (AppConfig.isArg()) url = "https://server-argentina.example"
            else if (AppConfig.isMex()) url = "https://server-mexico.example"
            else url = "https://server-argentina-homolog.example"
        } else {
            if (AppConfig.isBra()) url = "https://server.example"
            else if (AppConfig.isArg()) url = "https://server-argentina.example"
            else if (AppConfig.isMex()) url = "https://server-mexico.example"
            else url = "https://server-argentina.example"
        }
        return url;
    }

    override fun getPostTitle(context: Context, post: Post?): String {
        // A null post and a null titulo both give an empty title.
        val titulo = post?.titulo ?: ""

        return titulo

    }

    override fun getServerIP(): String? {
        // Null when the property is unset.
        return System.getProperty("livecom.serverIP")
    }

    override fun getChatPort(): Int {
        // Integer.getInteger falls back to 0 when the property is unset or is not a valid integer.
        return Integer.getInteger("livecom.chatPort", 0)
    }

    override fun iconePadrao(): Int {
        return 0
    }

    override fun colorNaoHaPosts(): Int {
        return ContextCompat.getColor(AdamaApplication.instance, R.color.background_dark)
    }

    override fun createMenu(context: Context): MutableList<MenuVO>? {
        // The drawer of Livecom's own MainActivity: the menus the server sends with the logged user, in their order.
        val menus = LivecomApplication.getInstance().user_2?.livecomConfig?.menus ?: return mutableListOf()
        // Menus without ordem sort as 0, and sortedBy is stable, so ties keep the server's order;
        // for example ordem 2, null, 1 comes out as null, 1, 2.
        return menus.sortedBy { it.ordem ?: 0L }.mapTo(mutableListOf()) { MenuVO(it.label, it.icone, it.menuDefault) }
    }
}
