/*
 * Shows a swipeable full-screen gallery of the ImageTarget pictures passed in the intent, opening
 * on a chosen picture. The screen title is the pictures string and the subtitle is the "name"
 * extra. The ViewPager gets a ZoomImageAdapter before the circle indicator is attached to it, and
 * the start page is set last.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.features.listTarget.view.adapter.ZoomImageAdapter
import com.viewpagerindicator.CirclePageIndicator

class ImageZoomActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_zoom)
        val pos = intent.getIntExtra("pos", 0)
        // The "list" extra must be present and must hold a List of ImageTarget, otherwise the cast
        // fails when the screen opens.
        val imageViewList = intent.getSerializableExtra("list") as List<ImageTarget>
        val name = intent.getStringExtra("name")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.pictures)
        supportActionBar?.subtitle = name

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val indicator = findViewById<View>(com.adama.fieldsolve.R.id.circleIndicator) as CirclePageIndicator

        viewPager.adapter = ZoomImageAdapter(imageViewList, supportFragmentManager)
        // The indicator reads its page count from the pager's adapter, so it must be attached
        // after the adapter is set.
        indicator.setViewPager(viewPager)

        // ViewPager ignores a page change while it has no adapter, so this comes after the
        // adapter. With "pos" missing, the gallery starts at 0.
        viewPager.currentItem = pos
    }

    override fun onDetach() {}

}
