/*
 * Drives the step-by-step screen: loads the image ids once and passes them to the view callback,
 * first to build the pager, then to configure paging, then to wire the navigation buttons.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep

import br.com.lanvevo.adamainternational.common.presenter.BasePresenter

class TutoStepByStepPresenter(private val callback: TutoStepByStepViewCallback,
                              private val interactor: TutoStepByStepInteractor) : BasePresenter() {

    fun init() {
        val images = interactor.loadImages()
        callback.loadViewPager(images)
        callback.configViewPager(images)
        callback.configNavigationButtons()
    }

    interface TutoStepByStepViewCallback {
        fun loadViewPager(images: List<Int>)

        fun configViewPager(images: List<Int>)

        fun configNavigationButtons()
    }
}
