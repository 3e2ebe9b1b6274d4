/*
 * Shows the dashboard items as a two-column grid of tiles, each a third of the usable screen
 * height. Tapping a tile fades its image out and fades in its list of subtypes. The presenter
 * sends items through loadItens and subtype lists through loadSubtypes. The `views` list holds the
 * tiles in item order, and click positions and closeAllOpen rely on that order. onClickSubtype
 * stores the culture name and a formatted title in fields that loadSubtypes reads later, so a
 * subtype tap must come before the presenter's answer.
 */
package br.com.lanvevo.adamainternational.features.dashboard.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.utils.AndroidUtils
import br.com.lanvevo.adamainternational.common.utils.AnimationUtils
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.dashboard.model.DashboardInteractor
import br.com.lanvevo.adamainternational.features.dashboard.model.domain.DashboardItem
import br.com.lanvevo.adamainternational.features.dashboard.presenter.DashboardPresenter
import br.lanvevo.utils.AlertUtils
import br.lanvevo.utils.StringUtils
import com.bumptech.glide.Glide
import java.io.File
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class DashboardFragment : BaseFragment(), DashboardPresenter.DashboardViewCallback {

    /**
     * Null means no items have been received yet. loadItens sets it, and onResume and
     * reloadFragment read it.
     */
    private var itens: List<DashboardItem>? = null
    /**
     * Built on first access, which is normally onResume. `context!!` throws if the fragment is not
     * attached at that moment.
     */
    val presenter: DashboardPresenter by lazy {
        DashboardPresenter(context!!, this, DashboardInteractor())
    }

    override val title: Int = R.string.main_title

    override val tabImageSelected: Int = R.drawable.target_on

    override val tabImageUnselected: Int = R.drawable.target_off

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Asks the presenter only while nothing is held, so coming back to the fragment keeps the
        // existing tiles and their open state.
        if (itens == null) {
            presenter.init()
        }
    }

    override fun loadItens(itens: List<DashboardItem>) {

        // Emptying both the list and the columns makes the new tiles start again at index 0,
        // matching the positions captured by the click listeners in createView.
        views.removeAll { true }
        view?.findViewById<LinearLayout>(R.id.col1)?.removeAllViews()
        view?.findViewById<LinearLayout>(R.id.col2)?.removeAllViews()

        this.itens = itens
        itens.forEachIndexed { index, dashboardItem ->
            val itemView = createView(dashboardItem, index)
            itemView.tag = index
            // Even indices go to the left column and odd ones to the right. For example, five
            // items put 0, 2 and 4 in col1 and 1 and 3 in col2.
            if (index % 2 == 0) {
                view?.findViewById<LinearLayout>(R.id.col1)?.addView(itemView)
            } else {
                view?.findViewById<LinearLayout>(R.id.col2)?.addView(itemView)
            }
            views.add(itemView)
        }
    }

    private fun onClickItem(position: Int) {
        // `animating` is true from the start of an open's first fade until its second fade ends.
        // Taps during that time are dropped.
        if (animating) return
        // Other open tiles start closing at the same time. Tapping a tile that is already open
        // runs the open animation on it again.
        closeAllOpen(position)
        val view = views[position]
        animateViewOpen(view)
    }

    /**
     * Closes every tile whose subtype panel is visible. A tap on the title and a subtype lookup
     * that returns an empty type both use it.
     */
    private fun closeAllOpen() {
        views.forEach { vw ->
            val layout = vw.findViewById<LinearLayout>(R.id.layoutSubtypes)
            if (layout.visibility == View.VISIBLE) {
                animateViewClose(vw)
            }
        }
    }

    private fun closeAllOpen(position: Int) {
        views.forEachIndexed { index, vw ->
            if (index != position) {
                val layout = vw.findViewById<LinearLayout>(R.id.layoutSubtypes)
                if (layout.visibility == View.VISIBLE) {
                    animateViewClose(vw)
                }
            }
        }
    }

    override fun reloadFragment() {
        // Rebuilds from the cached items when there are any. A null or empty list sends the
        // request to the presenter again.
        if (itens != null && itens?.size ?: 0 > 0) {
            loadItens(itens!!)
        } else {
            presenter.init()
        }
    }

    private fun createView(item: DashboardItem, position: Int): View {

        val view = LayoutInflater.from(context).inflate(R.layout.adapter_dashboard, null, false)

        // Each `activity!!` throws if the fragment is detached while tiles are built.
        val screenHeight = AndroidUtils.getScreenHeight(activity!!)
        val statusBarHeight = AndroidUtils.getStatusBarHeight(activity!!)
        val toolbarHeight = AndroidUtils.getToolbarHeight(activity!!)
        val tabbarHeight = context!!.dip(64)

        // Each item fills a third of the space left below the status bar, toolbar and tab bar
        val resultSizeContent = screenHeight - (statusBarHeight + toolbarHeight + tabbarHeight)
        // Example: a 1920 px screen, a 72 px status bar, a 168 px toolbar and 64 dip at density 3
        // (192 px) leave 1488 px, so each tile is 496 px high.
        val heightItem = resultSizeContent / 3

        // The image frame and the subtype panel get the same height, so swapping one for the other
        // does not change the tile's size.
        val params2 = view.findViewById<FrameLayout>(R.id.layoutImg).layoutParams
        params2.height = heightItem
        view.requestLayout()

        val params3 = view.findViewById<LinearLayout>(R.id.layoutSubtypes).layoutParams
        params3.height = heightItem
        view.requestLayout()

        view.findViewById<TextView>(R.id.tName).text = item.name

        // A non-zero resource id wins. Otherwise only the last path segment of fileImage is looked
        // up in the app's filesDir. A missing file leaves the icon unset.
        if (item.icon != 0) {
            view.findViewById<ImageView>(R.id.imgIcon).setImageResource(item.icon)
        } else if (item.fileImage != null) {
            val filename = Uri.parse(item.fileImage)?.lastPathSegment
            if (filename != null && context != null) {
                val file = File(context!!.filesDir, filename)
                if (file.exists()) {
                    Glide.with(context!!).load(file).into(view.findViewById<ImageView>(R.id.imgIcon))
                }
            }
        }

        val subtypes = item.subtypes

        val culturasInteresse = UserService.getUser()?.culturasInteresse
        // Keeps only the user's cultures of interest whose idCultura matches this item. An empty
        // result means the user did not choose this culture.
        val culturasInteresseComprehension = culturasInteresse?.filter { it.idCultura == item.id }

        // Blocked tiles show the coming-soon image over a dimmed frame. The non-blocked check
        // below stops them from getting the open listener.
        if (item.blocked) {
            val image = view.findViewById<ImageView>(R.id.comingSoon)
            image.visibility = View.VISIBLE
            val layout = view.findViewById<LinearLayout>(R.id.commingSoonFrame)
            layout.alpha = LOW_ALPHA
        }

        // `&&` binds tighter than `||`. A tile is disabled when the feature flag is on, the user
        // has a list and none of it matches. It is also disabled when there is no user and the
        // item is not a default culture. Disabled tiles are dimmed and only show a message when
        // tapped, blocked or not.
        if (AppConfig.bool(R.bool.cultures_of_interest)
                        && culturasInteresseComprehension != null
                        && culturasInteresseComprehension.isEmpty()
                        || UserService.getUser() == null
                        && !AppConfig.isDefaultCulture(item.id)) {
            view.alpha = LOW_ALPHA
            view.setOnClickListener {
                AlertUtils.alert(activity, R.string.msg_cultura_disable)
            }
        } else {
            if (!item.blocked) {
                view.setOnClickListener {
                    onClickItem(position)
                }
            }

            // In this mode the first slot is replaced by the item name as a title, and tapping the
            // title closes every tile. subtypes[0] to [2] are read without a size check, so each
            // item needs at least three subtypes.
            if (AppConfig.bool(R.bool.first_item)) {
                view.findViewById<TextView>(R.id.tSubtype1).visibility = View.GONE
                view.findViewById<TextView>(R.id.tTitle).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tTitle).text = item.name
                view.findViewById<TextView>(R.id.tTitle).setOnClickListener { closeAllOpen() }
                view.findViewById<TextView>(R.id.tSubtype2).text = subtypes[0].name
                view.findViewById<TextView>(R.id.tSubtype2).setOnClickListener { onClickSubtype(subtypes[0].bdName, item.name, subtypes[0].name) }
                view.findViewById<TextView>(R.id.tSubtype3).text = subtypes[1].name
                view.findViewById<TextView>(R.id.tSubtype3).setOnClickListener { onClickSubtype(subtypes[1].bdName, item.name, subtypes[1].name) }
                view.findViewById<TextView>(R.id.tSubtype4).text = subtypes[2].name
                view.findViewById<TextView>(R.id.tSubtype4).setOnClickListener { onClickSubtype(subtypes[2].bdName, item.name, subtypes[2].name) }
            } else {
                view.findViewById<TextView>(R.id.tTitle).visibility = View.GONE
                // Fills up to four slots with subtypes in order. Subtypes past the fourth are not
                // shown, and slots with no subtype keep the layout's text and get no listener.
                if (subtypes.size > 0) {
                    view.findViewById<TextView>(R.id.tSubtype1).text = subtypes[0].name
                    view.findViewById<TextView>(R.id.tSubtype1).setOnClickListener { onClickSubtype(subtypes[0].bdName, item.name, subtypes[0].name) }
                }
                if (subtypes.size > 1) {
                    view.findViewById<TextView>(R.id.tSubtype2).text = subtypes[1].name
                    view.findViewById<TextView>(R.id.tSubtype2).setOnClickListener { onClickSubtype(subtypes[1].bdName, item.name, subtypes[1].name) }
                }
                if (subtypes.size > 2) {
                    view.findViewById<TextView>(R.id.tSubtype3).text = subtypes[2].name
                    view.findViewById<TextView>(R.id.tSubtype3).setOnClickListener { onClickSubtype(subtypes[2].bdName, item.name, subtypes[2].name) }
                }
                if (subtypes.size > 3) {
                    view.findViewById<TextView>(R.id.tSubtype4).text = subtypes[3].name
                    view.findViewById<TextView>(R.id.tSubtype4).setOnClickListener { onClickSubtype(subtypes[3].bdName, item.name, subtypes[3].name) }
                }
            }

        }

        return view
    }

    /**
     * Written by onClickSubtype and read by loadSubtypes when the presenter answers.
     */
    private var cultureName: String = ""

    private var formatedTitle: String = ""
    /**
     * `type` is the subtype's bdName, which is passed to the presenter. typeText is only used to
     * build the title.
     */
    private fun onClickSubtype(type: String, cultureName: String, typeText: String?) {
        this.cultureName = cultureName
        val t1 = StringUtils.capitalize(StringUtils.toLowerCase(typeText))
        val t2 = StringUtils.capitalize(StringUtils.toLowerCase(cultureName))
        // Both parts are lowercased, then capitalized. With type part X and culture part Y, the
        // title is "Y - X" for the USA configuration and "X Y" otherwise.
        formatedTitle = if (AppConfig.isUSA()) t2 + " - " + t1 else t1 + " " + t2
        presenter.findSubtypesFromType(type, cultureName)
    }

    override fun loadSubtypes(type: String, subtypes: List<String>) {
        // A non-empty type opens ListTargetsActivity. The subtypes are copied into an ArrayList so
        // they can travel as an extra, together with the culture, type and title.
        if (type.length > 0) {
            AnkoInternals.internalStartActivity(
                    activity, ListTargetsActivity::class.java,
                    arrayOf(
                            "LIST_SUBTYPE" to ArrayList<String>(subtypes),
                            "culture" to cultureName,
                            "TYPE" to type,
                            "title" to formatedTitle
                    )
            )
        } else {
            // An empty type means there is nothing to list, so every open tile is closed instead.
            closeAllOpen()
        }
    }


    /**
     * Two chained fades. The image frame fades out, and when it ends the subtype panel fades in.
     * When the second fade starts, the tile goes back to full alpha, the panel is shown and the
     * image frame is removed from layout.
     */
    private fun animateViewOpen(view: View) {
        val layout = view.findViewById<FrameLayout>(R.id.layoutImg)
        AnimationUtils.alphaOut(layout, ANIMATION_DURATION, object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                val layout = view.findViewById<LinearLayout>(R.id.layoutSubtypes)
                AnimationUtils.alphaIn(layout, ANIMATION_DURATION, object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Clearing the flag only after the second fade keeps onClickItem blocked
                        // for the whole open sequence.
                        animating = false
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        view.alpha = HIGH_ALPHA
                        val layout = view.findViewById<LinearLayout>(R.id.layoutSubtypes)
                        layout.visibility = View.VISIBLE
                        val imageLayout = view.findViewById<FrameLayout>(R.id.layoutImg)
                        imageLayout.visibility = View.GONE
                    }

                })
            }

            override fun onAnimationStart(animation: Animation?) {
                animating = true
            }

        })
    }

    /**
     * Mirrors animateViewOpen in reverse. It sets animatingClose, which onClickItem does not
     * check, so closing does not block taps.
     */
    private fun animateViewClose(view: View) {
        val layout = view.findViewById<LinearLayout>(R.id.layoutSubtypes)
        AnimationUtils.alphaOut(layout, ANIMATION_DURATION, object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                val layout = view.findViewById<FrameLayout>(R.id.layoutImg)
                AnimationUtils.alphaIn(layout, ANIMATION_DURATION, object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        animatingClose = false
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        val layout = view.findViewById<FrameLayout>(R.id.layoutImg)
                        layout.visibility = View.VISIBLE
                        val subtypesLayout = view.findViewById<LinearLayout>(R.id.layoutSubtypes)
                        subtypesLayout.visibility = View.GONE
                    }

                })
            }

            override fun onAnimationStart(animation: Animation?) {
                animatingClose = true
            }

        })
    }

    /**
     * Each fade lasts 250 ms, so a full open or close takes about 500 ms.
     */
    val ANIMATION_DURATION = 250L
    /**
     * Alpha for disabled tiles and blocked frames. HIGH_ALPHA brings an opened tile back to fully
     * opaque.
     */
    private val LOW_ALPHA = 0.5f
    val HIGH_ALPHA = 1f
    var animating: Boolean = false
    var animatingClose: Boolean = false

    /**
     * Tiles in item index order, which is the same value as each tile's tag. Indexing this list by
     * click position depends on loadItens rebuilding it in that order.
     */
    private val views = mutableListOf<View>()
}
