/*
 * Shows the tutorial menu. The presenter receives this activity as its view callback and is
 * initialized in onCreate. loadItens then builds a TutorialAdapter whose callback maps each tapped
 * row index to a screen. Index 0 (OPTION_STEP_BY_STEP) opens the step-by-step tutorial, indices 1
 * to 4 open VideoActivity with a fixed title and URL, and any other index does nothing. When
 * AppConfig.isArg() or isMex() is true, onCreate goes straight to the step-by-step screen and
 * finishes this one.
 */
package br.com.lanvevo.adamainternational.features.more.optionTutorials.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.more.optionTutorials.model.TutorialInteractor
import br.com.lanvevo.adamainternational.features.more.optionTutorials.model.domain.TutorialItem
import br.com.lanvevo.adamainternational.features.more.optionTutorials.presenter.TutorialPresenter
import br.com.lanvevo.adamainternational.features.more.optionTutorials.stepByStep.TutoStepByStepActivity
import br.com.lanvevo.adamainternational.features.more.optionTutorials.video.VideoActivity

import org.jetbrains.anko.startActivity

class TutorialsActivity: BaseActivity(), TutorialPresenter.TutorialViewCallback {

    /**
     * Row index that the click callback compares against to open the step-by-step tutorial.
     */
    private var OPTION_STEP_BY_STEP = 0

    /**
     * Lazy, so the presenter is first built at presenter.init(), after the layout is set.
     */
    private val presenter by lazy { TutorialPresenter(this, this, TutorialInteractor(), this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorials)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.tutoriais)

        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        // Runs before the region check, so the presenter is initialized even when the activity
        // finishes right after.
        presenter.init()

        // In these configurations the list is skipped and the step-by-step screen opens directly.
        if(AppConfig.isArg() || AppConfig.isMex()){
            startActivity<TutoStepByStepActivity>()
            finish()
        }
    }

    override fun loadItens(itens: List<TutorialItem>) {
        // Finds the list again; its LinearLayoutManager was set in onCreate.
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val context = getContext()

        val callback = object : TutorialAdapter.TutorialCallback {
            override fun onClick(position: Int) {
                // Example: tapping the third row gives position 2, which opens the "Identificação
                // de Alvos" video.
                if(position == OPTION_STEP_BY_STEP) {
                    startActivity<TutoStepByStepActivity>()
                }else if(position == 1){
                    // The TITLE and URL keys match the ones VideoActivity reads from its extras.
                    startActivity<VideoActivity>(
                            VideoActivity.TITLE to "Novidades do Exemplo App",
                            VideoActivity.URL to "https://media.example/tutorial__compress_01.mp4")
                }
                else if(position == 2){
                    startActivity<VideoActivity>(
                            VideoActivity.TITLE to "Identificação de Alvos",
                            VideoActivity.URL to "https://media.example/tutorial_02_compressed.mp4")

                }
                else if(position == 3){
                    startActivity<VideoActivity>(
                            VideoActivity.TITLE to "Conteúdo EXEMPLO",
                            VideoActivity.URL to "https://media.example/tutorial_03_compressed.mp4")
                }
                else if(position == 4){
                    startActivity<VideoActivity>(
                            VideoActivity.TITLE to "Mapa de Infestação",
                            VideoActivity.URL to "https://media.example/tutorial_04_compressed.mp4")
                }
            }
        }
        // The adapter keeps the presenter's list; a new adapter replaces the old one on each
        // loadItens call.
        val adapter = TutorialAdapter(context, itens, callback)

        mRecyclerView.adapter = adapter
    }

    override fun onDetach() {

    }
}
