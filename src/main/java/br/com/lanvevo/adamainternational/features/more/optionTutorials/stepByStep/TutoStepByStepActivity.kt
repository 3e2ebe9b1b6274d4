/*
 * Runs a paged step-by-step tutorial with close, previous and next buttons. onCreate caches the OK
 * label and calls presenter.init(), which calls back loadViewPager, configViewPager and
 * configNavigationButtons in that order, so the pager has its adapter before the indicator is
 * attached. The page listener restyles the buttons per position, and the next button's click reads
 * the label set there to decide whether to finish.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.lanvevo.utils.ColorUtils
import kotlinx.android.synthetic.main.activity_tuto_step_by_step.*

class TutoStepByStepActivity : BaseActivity(), TutoStepByStepPresenter.TutoStepByStepViewCallback {

    // Built on first use in onCreate, with this activity as its view callback.
    private val presenter by lazy { TutoStepByStepPresenter(this, TutoStepByStepInteractor()) }
    private var okExclamation: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tuto_step_by_step)

        // Read before presenter.init(), since the next-button handler compares its label against
        // this value.
        okExclamation = getString(R.string.ok_exclamacao)

        btnClose.setOnClickListener {
            finish()
        }

        presenter.init()
    }

    override fun loadViewPager(images: List<Int>) {
        viewpager.adapter = TutoStepByStepPageAdapter(supportFragmentManager, images)
    }

    override fun configViewPager(images: List<Int>) {
        circleIndicator.setViewPager(viewpager)

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // First page hides previous; the last page turns next into a bold OK in
                // tutorial_color; the others show both in the plain style. With 4 images, page 3
                // gets OK; with 1 image, page 0 matches the first check, so OK never appears.
                if (position == 0) {
                    btnPrevious.visibility = View.INVISIBLE

                    btnNext.text = getString(R.string.proximo_caps)
                    btnNext.typeface = Typeface.DEFAULT

                    btnNext.setTextColor(ColorUtils.getColor(getContext(), R.color.branco))

                } else if (position == images.size - 1) {
                    btnPrevious.visibility = View.VISIBLE

                    btnNext.text = getString(R.string.ok_exclamacao)
                    btnNext.typeface = Typeface.DEFAULT_BOLD

                    btnNext.setTextColor(ColorUtils.getColor(getContext(), R.color.tutorial_color))

                } else {
                    btnPrevious.visibility = View.VISIBLE

                    btnNext.text = getString(R.string.proximo_caps)
                    btnNext.typeface = Typeface.DEFAULT

                    btnNext.setTextColor(ColorUtils.getColor(getContext(), R.color.branco))
                }
            }

        })
    }

    override fun configNavigationButtons() {
        btnNext.setOnClickListener {
            // A case-insensitive match on the label set for the last page finishes the activity.
            if (okExclamation.equals((it as TextView).text.toString(), true)) {
                finish()
            }

            viewpager.currentItem = viewpager.currentItem + 1
        }

        btnPrevious.setOnClickListener {
            viewpager.currentItem = viewpager.currentItem - 1
        }
    }

    override fun onDetach() {}
}
