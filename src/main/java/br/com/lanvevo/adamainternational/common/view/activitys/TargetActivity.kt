/*
 * Shows one target passed in the launching intent: its common and scientific names, an image pager
 * with a circle indicator and next/previous buttons, and a list of detail sections that each open
 * TargetDetailActivity. onCreate fills the names and hands the target and culture to
 * presenter.init. The view-callback methods store the detail, product list and product texts in
 * fields and build the pager and the section list. Those fields are read only when a section is
 * tapped, so a tap before they are set passes null for them. Screen views go to trackScreenGA only
 * when culture is not empty.
 */
package br.com.lanvevo.adamainternational.common.view.activitys

import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.DetailTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.interactor.TargetInteractor
import br.com.lanvevo.adamainternational.common.presenter.TargetPresenter
import br.com.lanvevo.adamainternational.common.view.adapters.DetailTargetAdapter
import br.com.lanvevo.adamainternational.common.view.adapters.ImageTargetAdapter
import br.com.lanvevo.adamainternational.features.listTarget.view.activity.TargetDetailActivity
import br.lanvevo.utils.StringUtils
import com.viewpagerindicator.CirclePageIndicator
import org.jetbrains.anko.intentFor

class TargetActivity : BaseActivity(), TargetPresenter.TargetActivityViewCallback {

    override fun onDetach() {
    }

    /**
     * Set by setDetail and sent as the "detail" extra on each section tap; stays null until
     * setDetail runs.
     */
    var detailTarget: DetailTarget? = null
    private var productsList: List<Product>? = null
    private var productTextList: List<String>? = null

    private val presenter: TargetPresenter by lazy {
        TargetPresenter(this, TargetInteractor(), this)
    }

    /**
     * Read on first use; the cast throws if the intent has no "target" extra or it is not a
     * Target.
     */
    private val target: Target by lazy {
        intent.getSerializableExtra("target") as Target
    }

    /**
     * getStringExtra returns null when the extra is absent, so culture may be null.
     */
    private val culture by lazy {
        intent.getStringExtra("culture")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_target)

        val rv: RecyclerView = findViewById(R.id.recyclerView)
        rv.layoutManager = LinearLayoutManager(this)

        val tCommomName: TextView = findViewById(R.id.tCommomName)
        tCommomName.text = target.commonName

        val tScientificName: TextView = findViewById(R.id.tScientificName)
        tScientificName.text = target.scientificName

        val btnClose: ImageView = findViewById(R.id.btnClose)

        btnClose.setOnClickListener {
            finish()
        }


        presenter.init(this, target, culture)
    }

    override fun onResume() {
        super.onResume()
        //gAnalytics
        if (StringUtils.isNotEmpty(culture)) {
            target?.let {
                // The label is the culture in lower case with its first letter capitalized, then
                // the scientific name, e.g. culture "SOJA" becomes "Soja_" followed by the
                // scientific name.
                trackScreenGA("${culture.toLowerCase().capitalize()}_${target.scientificName}")
            }
        }

    }

    /**
     * Hides the progress bar, fills the pager with one adapter page per image, binds the indicator
     * to the same pager, then adds the navigation buttons.
     */
    override fun showAdapter(list: List<ImageTarget>, targetName: String) {
        val progress: ProgressBar = findViewById(R.id.progress)
        progress.visibility = View.GONE

        val viewPager: ViewPager = findViewById(R.id.viewPager)
        viewPager.adapter = ImageTargetAdapter(supportFragmentManager, list, this, targetName)

        val indicator: CirclePageIndicator = findViewById(R.id.indicator)
        indicator.setViewPager(findViewById(R.id.viewPager))

        createNavigationButtons()
    }

    override fun showLoading() {
        val progress: ProgressBar = findViewById(R.id.progress)
        progress.visibility = View.VISIBLE
    }

    override fun setDetail(detailTarget: DetailTarget) {
        this.detailTarget = detailTarget
    }

    override fun showDetail(list: List<String>) {
        val rv: RecyclerView = findViewById(R.id.recyclerView)
        // The tapped title is a localized string; it is matched against the resource strings to
        // pick a fixed English detail_type, and any title that matches none of them sends an empty
        // string. Both life-cycle strings map to "Life cycle".
        rv.adapter = DetailTargetAdapter(this, list, onClickItem = {

            val value: String = when (it) {
                this.getString(R.string.target_recommended_product) -> {
                    "Recommended product"
                }
                this.getString(R.string.target_identification) -> {
                    "Identification"
                }
                this.getString(R.string.target_symptoms) -> {
                    "Symptoms"
                }
                this.getString(R.string.target_life_cycle) -> {
                    "Life cycle"
                }
                this.getString(R.string.target_life_cycle_other) -> {
                    "Life cycle"
                }
                this.getString(R.string.target_economic_impact) -> {
                    "Economic impact"
                }
                this.getString(R.string.target_management_considerations) -> {
                    "Management considerations"
                }
                else -> ""
            }

            if (StringUtils.isNotEmpty(culture)) {
                // The tracking suffix lowercases the title, turns spaces into hyphens, then
                // collapses "-/-" into "-", e.g. "Life Cycle / Other" gives "life-cycle-/-other"
                // and then "life-cycle-other".
                target?.let { _ ->
                    trackScreenGA("${culture.toLowerCase().capitalize()}_${target.scientificName}_${it.toLowerCase().replace(" ", "-").replace("-/-", "-")}")
                }
            }

            // Product is Parcelable, not Serializable: the list goes as a parcelable list.
            this.startActivity(intentFor<TargetDetailActivity>("target" to target,
                    "detail" to detailTarget,
                    "PRODUCTSTEXT" to productTextList,
                    "detail_type" to value,
                    "detail_type_title" to it
            ).putParcelableArrayListExtra("products", productsList?.let { ArrayList(it) }))
        })
    }

    override fun loadProducts(products: List<Product>) {
        productsList = products
    }

    /**
     * The error itself is not shown; only the progress bar is hidden.
     */
    override fun showError(it: Throwable) {
        val progress: ProgressBar = findViewById(R.id.progress)
        progress.visibility = View.GONE
    }

    /**
     * Only the first product text is kept, copied into a new list by toList; an empty input gives
     * an empty list.
     */
    override fun loadTexts(productsText: List<String>) {
        productTextList = if (productsText.isNotEmpty()){
            productsText.subList(0, 1).toList()
        } else {
            ArrayList()
        }
    }

    /**
     * Builds forward and back buttons pinned to the bottom right and bottom left of
     * pagerContainer. The START and END rules exist only from API 17, so they are added next to
     * the LEFT and RIGHT rules only on those versions. setMargins takes pixels, so the 15 offsets
     * do not scale with screen density.
     */
    private fun createNavigationButtons() {

        val avancar = ImageButton(this)
        avancar.setBackgroundResource(R.drawable.ic_image_avancar)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
        }
        params.setMargins(0, 0, 15, 15)

        val voltar = ImageButton(this)
        voltar.setBackgroundResource(R.drawable.ic_image_voltar)
        val paramsVoltar = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        paramsVoltar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        paramsVoltar.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paramsVoltar.addRule(RelativeLayout.ALIGN_PARENT_START)
        }
        paramsVoltar.setMargins(15, 0, 0, 15)

        avancar.setOnClickListener {
            val vp: ViewPager = findViewById(R.id.viewPager)
            // ViewPager clamps currentItem to the valid page range, so tapping past the last or
            // first page leaves the pager where it is.
            vp.currentItem = vp.currentItem + 1
        }

        voltar.setOnClickListener {
            val vp: ViewPager = findViewById(R.id.viewPager)
            vp.currentItem = vp.currentItem - 1
        }

        val rl: RelativeLayout = findViewById(R.id.pagerContainer)
        rl.addView(avancar, params)
        rl.addView(voltar, paramsVoltar)

    }
}
