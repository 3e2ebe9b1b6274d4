/*
 * Shows the cultures for a Target passed in the intent, narrowed by the user's interests or the
 * login setting, and opens TargetActivity with the culture that is tapped. onCreate sets up the
 * layout and the recycler's layout manager, then asks the presenter to load data for the target
 * id. The presenter is expected to call back showAdapter with the culture names.
 */
package br.com.lanvevo.adamainternational.common.view.activitys

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.interactor.CultureInteractor
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.common.presenter.CulturePresenter
import br.com.lanvevo.adamainternational.common.view.adapters.CultureAdapter
import br.com.lanvevo.adamainternational.config.AppConfig

import kotlinx.android.synthetic.main.activity_culture.*
import org.jetbrains.anko.startActivity

class CultureActivity : BaseActivity(), CulturePresenter.CultureActivityViewCallback {
    /**
     * If the user has cultures of interest, only those names are kept. If not, the has_login flag
     * chooses between default cultures only and the full list.
     */
    override fun showAdapter(list: List<String>) {
        val user = UserService.getUser()
        val culturasInteresse = user?.culturasInteresse
        val aux: List<String>

        val filter = arrayListOf<String>()

        if (culturasInteresse != null) {
            // Keep only the cultures the user marked as of interest (case-insensitive)
            aux = list.filter {
                var hasCulture = false

                culturasInteresse.forEach { ci ->
                    hasCulture = it.toLowerCase() == ci.nome.toLowerCase() || hasCulture
                }

                hasCulture
            }
            filter.addAll(aux)
        }else {
            aux = if(AppConfig.bool(R.bool.has_login)) {
                list.filter {
                    AppConfig.isDefaultCulture(name = it)
                }
            } else {
                list
            }
            filter.addAll(aux)
        }

        recycler.adapter = CultureAdapter(this, filter) {
            startActivity<TargetActivity>("target" to target, "culture" to it)
        }
    }

    override fun onDetach() {

    }

    private val presenter: CulturePresenter by lazy {
        CulturePresenter(this, this, CultureInteractor(),this)
    }

    private val target: Target by lazy {
        // This is read lazily on first use, in setTitle, and the intent must carry a Target under
        // "target".
        intent.getSerializableExtra("target") as Target
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_culture)
        setupToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(target.commonName)

        recycler.layoutManager = LinearLayoutManager(this)

        // A target with no id loads with 0.
        presenter.init(target.id ?: 0)
    }
}
