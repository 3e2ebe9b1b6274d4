/*
 * Shows one reported resistance record, passed in the launching intent, and lets the user like or
 * dislike it. onCreate reads the Resistencia extra, fills the header texts, picks a crop icon by
 * country, builds one row per target and wires the two vote buttons. Each tap works out the new
 * vote and hands it to the presenter. reloadLikes takes an updated record, redraws the counters
 * and stores it as the activity result under the same extra key. Back and the toolbar home button
 * also return the current record.
 */
package br.com.lanvevo.adamainternational.features.map.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.view.activitys.BaseActivity
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.features.map.model.ComentarioInteractor
import br.com.lanvevo.adamainternational.features.map.model.Resistencia
import br.com.lanvevo.adamainternational.features.map.presenter.ComentarioPresenter
import br.lanvevo.utils.ColorUtils

import com.bumptech.glide.Glide

import java.io.File

import kotlinx.android.synthetic.main.activity_comentario.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class ComentarioActivity : BaseActivity(), ComentarioPresenter.ComentarioViewCallback {
    /**
     * NEUTRO is read when likedStatus is initialized, so likedStatus starts at 0, the neutral
     * vote.
     */
    var NEUTRO: Int = 0
        private set
    var resist: Resistencia? = null
    /**
     * Holds the user's current vote: LIKE (1), DISLIKE (-1) or NEUTRO (0). configLike overwrites
     * it from the record and the click handlers toggle it.
     */
    var likedStatus = NEUTRO
    /**
     * Built only on first use, which happens inside onCreate or a click handler.
     */
    private val presenter: ComentarioPresenter by lazy {
        ComentarioPresenter(this, context, ComentarioInteractor(), this)
    }
    
    val LIKE = 1
    val DISLIKE = -1
    
    val NIVEL_BAIXO = 1
    val NIVEL_MODERADO = 2
    val NIVEL_ALTO = 3
    
    // BRA
    private val COD_MILHO = 1
    private val COD_ALGODAO = 2
    private val COD_SOJA = 3
    private val COD_TRIGO = 4
    private val COD_CANA = 5
    private val COD_CAFE = 6
    
    // ARG
    private val ARG_COD_CANA = 1
    /**
     * The Argentine codes reuse the same numbers for other crops. For example, idculture 1 is
     * COD_MILHO under BRA but ARG_COD_CANA here, so the country check in onCreate decides which
     * table applies.
     */
    private val ARG_COD_CEVADA = 2
    private val ARG_COD_GIRASSOL = 3
    private val ARG_COD_MILHO = 4
    private val ARG_COD_SOJA = 5
    private val ARG_COD_TRIGO = 6
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comentario)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The cast yields null when the key is absent, and every later resist?. access then skips
        // or prints null.
        resist = intent.extras.get("resistencia_key") as Resistencia?

        if (resist?.isErva == true) {
            // The flags are tested in the order erva, praga, doenca and the first true one wins.
            // If none is true, the title is left unchanged.
            title = getString(R.string.escape_ervas)
        } else if (resist?.isPraga == true) {
            title = getString(R.string.escape_pragas)
        } else if (resist?.isDoenca == true) {
            title = getString(R.string.escape_doencas)
        }

        // Only safra falls back to an empty string; the other fields are assigned as they are.
        tSafra.text = resist?.safra ?: ""
        tCultura.text = resist?.cultura?.name
        tSemente.text = resist?.getSemente(this)
        // The template prints null for a missing part, e.g. "null - SP".
        val cidadeEstado = "${resist?.cidade} - ${resist?.estado}"
        tCidade.text = cidadeEstado
        tData.text = resist?.data

        if(resist?.isErva == true){
            // tTipo may be overwritten again in configTargets when complex targets exist.
            tTipo.text = getString(R.string.title_comentario_plantas)
        }else
            if(resist?.isPraga == true){
                tTipo.text = getString(R.string.title_comentario_pragas)
            }else
                if(resist?.isDoenca == true){
                    tTipo.text = getString(R.string.title_comentario_doencas)
                }
        
        tComentario.text = resist?.comentario

        // An id with no match leaves img as the layout defines it. For MEX the image arrives later
        // through the presenter and addImage.
        if(AppConfig.isBra()){
            when (resist?.cultura?.idculture) {
                COD_ALGODAO -> img.setImageResource(R.drawable.icn_algodao)
                COD_CAFE -> img.setImageResource(R.drawable.icn_cafe)
                COD_CANA -> img.setImageResource(R.drawable.icn_cana)
                COD_MILHO -> img.setImageResource(R.drawable.icn_milho)
                COD_SOJA -> img.setImageResource(R.drawable.icn_soja)
                COD_TRIGO -> img.setImageResource(R.drawable.icn_trigo)
                else -> {
                    // Do nothing
                }
            }
        }else
            if(AppConfig.isArg()){
                when (resist?.cultura?.idculture) {
                    ARG_COD_CANA -> img.setImageResource(R.drawable.icn_cana)
                    ARG_COD_CEVADA -> img.setImageResource(R.drawable.icn_cevada)
                    ARG_COD_GIRASSOL -> img.setImageResource(R.drawable.icn_girassol)
                    ARG_COD_MILHO -> img.setImageResource(R.drawable.icn_milho)
                    ARG_COD_SOJA -> img.setImageResource(R.drawable.icn_soja)
                    ARG_COD_TRIGO -> img.setImageResource(R.drawable.icn_trigo)
                    else -> {
                        // Do nothing
                    }
                }
            }else
                if(AppConfig.isMex()){
                    resist?.cultura?.let { presenter.loadImage(it) }
                }
        // configLike must run before any tap, so that likedStatus starts from the stored vote.
        resist?.let { configLike(it.tipoLikeUsuario) }
        resist?.let { configTargets(it) }

        tPositivo.onClick {
            // Tapping like when already liked goes back to neutral; from -1 (disliked) one tap
            // goes straight to 1.
            likedStatus = if (likedStatus == LIKE) NEUTRO else LIKE
            resist?.let { presenter.saveLike(likedStatus, it) }
        }
        
        tNegativo.onClick {
            likedStatus = if (likedStatus == DISLIKE) NEUTRO else DISLIKE
            resist?.let { presenter.saveLike(likedStatus, it) }
        }

    }
    
    /**
     * Complex targets take precedence, and plain targets are drawn only when the complex list is
     * null or empty. Each row is inflated without attaching and then added to layoutAlvos
     * explicitly.
     */
    private fun configTargets(res: Resistencia) {
        val complexo = res.complexoTargets
        val targets = res.targets
        
        if(complexo != null && complexo.isNotEmpty()){
            
            for (complexTarget in complexo){
                val allComplex: View = LayoutInflater.from(this).inflate(R.layout.include_alvo,layoutAlvos,false)
                val tAlvo = allComplex.findViewById<TextView>(R.id.tAlvo)
                // The level view id comes from the com.adama.fieldsolve R class, not from this
                // package's R.
                val tNivel = allComplex.findViewById<TextView>(com.adama.fieldsolve.R.id.tNivel)
    
                tAlvo.text = AppConfig.getNomeComplexo(complexTarget.id)
                
    
                // tipoAlvo 2 selects the plant label and any other value selects the pest label.
                // tTipo is rewritten for every row, but res.tipoAlvo is the same for all of them.
                if(res.tipoAlvo == 2) {
                    tNivel.visibility = View.GONE
                    tTipo.text = getString(R.string.planta_reportar)
    
                    configNivel(tNivel, complexTarget.nivelInfestacao)
                }else{
                    tNivel.visibility = View.VISIBLE
                    tTipo.text = getString(R.string.praga_reportar)
    
                    configNivel(tNivel, complexTarget.nivelInfestacao)
                }
                layoutAlvos.addView(allComplex)
            }
        }else{
            if(targets != null && targets.isNotEmpty()){
                for (target in targets){
                    val includeTarget: View = LayoutInflater.from(this).inflate(R.layout.include_alvo,layoutAlvos,false)
                    val tAlvo = includeTarget.findViewById<TextView>(R.id.tAlvo)
                    val tNivel = includeTarget.findViewById<TextView>(com.adama.fieldsolve.R.id.tNivel)
                    
                    tAlvo.text = target.nome
                    
                    // Plain targets leave tTipo as set in onCreate.
                    if(res.tipoAlvo != 2) {
                        tNivel.visibility = View.VISIBLE
                        configNivel(tNivel, target.nivelInfestacao)
                    }else{
                        tNivel.visibility = View.GONE
                    }
                    layoutAlvos.addView(includeTarget)
                }
            }
        }

    }

    /**
     * Levels outside 1..3 leave the text and color from the layout.
     */
    private fun configNivel(tNivel: TextView, nivelInfestacao: Int) {
        if (nivelInfestacao == NIVEL_BAIXO) {
            tNivel.setTextColor(ColorUtils.getColor(this, R.color.txt_alert_baixo))
            tNivel.setText(R.string.nivel_baixo)
        } else
        if (nivelInfestacao == NIVEL_MODERADO) {
            tNivel.setTextColor(ColorUtils.getColor(this, R.color.txt_alert_moderado))
            tNivel.setText(R.string.nivel_moderado)
        } else
        if (nivelInfestacao == NIVEL_ALTO) {
            tNivel.setTextColor(ColorUtils.getColor(this, R.color.txt_alert_alto))
            tNivel.setText(R.string.nivel_alto)
        }
    }

    private fun configLike(tipoLike:Int){
        // The three leading spaces keep the count apart from the compound drawable set below.
        tPositivo.text = "   ${resist?.like}"
        tNegativo.text = "   ${resist?.dislike}"

        // Any value other than LIKE and DISLIKE is shown and stored as neutral. Resetting
        // likedStatus here makes the next tap toggle from this state.
        if(tipoLike == LIKE){
            tPositivo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like2_on,0,0,0)
            tNegativo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dislike2_off,0,0,0)
            likedStatus = LIKE

        }else if(tipoLike == DISLIKE){
            tPositivo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like2_off,0,0,0)
            tNegativo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dislike2_on,0,0,0)
            likedStatus= DISLIKE

        }else{
            tPositivo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like2_off,0,0,0)
            tNegativo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dislike2_off,0,0,0)
            likedStatus= NEUTRO

        }

    }

    override fun reloadLikes(resistencia: Resistencia?) {
        resistencia?.let {
            resist = resistencia

            // The updated record must carry tipoLikeUsuario, because the !! throws otherwise.
            configLike(resist?.tipoLikeUsuario!!)

            // The result is stored right away, so the caller receives the updated counts however
            // the screen is closed.
            val i = Intent()
            i.putExtra("resistencia_key", resist!!)
            setResult(Activity.RESULT_OK, i)
        }
    }

    /**
     * Only the last path segment of the URI is used, as a file name in the app's private files
     * directory. For example, ".../fotos/soja.png" loads filesDir/soja.png, and nothing is loaded
     * if that file does not exist.
     */
    override fun addImage(image: String) {
        val uri = Uri.parse(image)
        val imageName = uri?.lastPathSegment
        val context = context
        
        if(imageName == null || context == null){
            return
        }
        
        val fileImage = File(context.filesDir, imageName)
        if (fileImage.exists()) {
            Glide.with(context)
                    .load(fileImage)
                    .into(img)
        }
    }


    /**
     * Nothing is held that needs releasing here.
     */
    override fun onDetach() {
    }

    /**
     * Returns RESULT_OK with whatever record is current, which may still be null.
     */
    override fun onBackPressed() {
        val i = Intent()
        i.putExtra("resistencia_key", resist)

        setResult(Activity.RESULT_OK, i)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home arrow goes through onBackPressed, so both exits return the same result.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
