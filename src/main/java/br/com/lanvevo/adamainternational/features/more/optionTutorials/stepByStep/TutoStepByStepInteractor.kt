/*
 * Supplies the step-by-step tutorial's image resource ids from AppConfig.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep

import br.com.lanvevo.adamainternational.config.AppConfig

class TutoStepByStepInteractor {

    fun loadImages() = AppConfig.loadTutorialStepByStepImages()
}
