/*
 * Searches targets by a text query and keeps only those that occur in at least one of the user's
 * cultures of interest, or in the default culture ids when there is no user or no interest list.
 * It then builds one row of culture icons per kept target. The database work runs on the io
 * scheduler and the map is delivered on the main thread. createViewsOccour reads each target's
 * cultureOccour list, which searchTargets fills first. Because the views are built off the main
 * thread, Glide loads are posted with runOnUiThread.
 */
package br.com.lanvevo.adamainternational.features.search.model

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.domain.vo.ImagesCultureVO
import br.com.lanvevo.adamainternational.common.model.service.UserService
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.service.CultureDBService
import br.com.lanvevo.adamainternational.database.service.CultureTargetDBService
import br.com.lanvevo.adamainternational.database.service.TargetDBService

import com.bumptech.glide.Glide

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.TreeMap

import org.jetbrains.anko.runOnUiThread

class SearchInteractor {

    /**
     * Results are keyed in a TreeMap, so they come out in Target's natural ordering, and targets
     * that compare as equal share one entry.
     */
    fun searchTargets(context: Context, query: String): Single<TreeMap<Target, View>> {
        return Single.fromCallable {

            val targets = TargetDBService.findAllByQuery(query)
            val user = UserService.getUser()
            val interesse = user?.culturasInteresse

            val ret = mutableListOf<Target>()

            for (t in targets) {
                val culturesTarget = CultureTargetDBService.findAllByTarget(t.id)
                // Occurrences are attached to every matched target, including ones filtered out
                // below.
                t.cultureOccour.addAll(culturesTarget)

                // An empty but non-null interest list adds no targets at all. For example, with
                // interests 3 and 7 and a target occurring only in culture 7, the first pass
                // misses, the second matches, and the break keeps the target from being added
                // twice.
                if (interesse != null) {
                    for (m in interesse) {
                        val find = culturesTarget.find {
                            it.idCulture == m.idCultura
                        }
                        if (find != null) {
                            ret.add(t)
                            break
                        }
                    }
                } else {
                    // Same matching, but against the configured default culture ids.
                    for (idCultura in AppConfig.defaultCultureIds()) {
                        val find = culturesTarget.find { it.idCulture == idCultura }
                        if (find != null) {
                            ret.add(t)
                            break
                        }
                    }
                }

            }

            createViewsOccour(context,ret)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * For each target, inflates a row and adds one 75x75 ImageView for every culture in the
     * database, in findAll order. dictImg caches local image files by imgSelected across all
     * targets in this call.
     */
    fun createViewsOccour(context: Context, targets: List<Target>) : TreeMap<Target,View>{
        val views = TreeMap<Target,View>()
        val cultures = CultureDBService.findAll()
        val dictImg = hashMapOf<String,File>()

        for (t in targets) {
            val viewCultures = LayoutInflater.from(context).inflate(R.layout.adapter_occour_culture, null, false)

            //Criar as imagens das culturas do aplicativo
            val images = AppConfig.getImagesVO()
            for (culture in cultures) {
                // The match ignores case. With no match, the value has zero icons, which sends the
                // culture to the downloaded-image branch below.
                val image = images.find { it.code!!.toUpperCase() == culture.name!!.toUpperCase() } ?: ImagesCultureVO("", 0, 0, 0)
                val imgCulture = ImageView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(75, 75)
                }

                //Verificar se o target é ocorrente na cultura
                val find = t.cultureOccour.find { it.idCulture == culture.id }

                // Bundled icons: the selected icon if the target occurs in this culture, the small
                // icon otherwise.
                if (image.selectedIcon != 0 && image.smallIcon != 0) {
                    if (find != null)
                        imgCulture.setImageResource(image.selectedIcon)
                    else
                        imgCulture.setImageResource(image.smallIcon)
                } else {
                    // Without bundled icons, only cultures where the target occurs get an image.
                    // The others are hidden but still added to the row.
                    if (find != null) {
                        //Verifica se já possui a imagem em cache
                        if (dictImg.containsKey(culture.imgSelected)) {
                            // Cache hit: reuses the file found for an earlier target.
                            context.runOnUiThread {
                                Glide.with(imgCulture)
                                    .load(dictImg[culture.imgSelected])
                                    .into(imgCulture)
                            }
                        } else {
                            // The local file name is the last path segment of imgSelected, looked
                            // up in filesDir. If that file is missing, nothing is loaded and the
                            // view stays empty.
                            val uri = culture.imgSelected?.let { Uri.parse(it) }
                            val imageName = uri?.lastPathSegment

                            if (imageName != null && culture.imgSelected != null) {
                                // Caso a imagem exista localmente, guarda em cache e carrega no imgView
                                val file = File(context.filesDir, imageName)

                                if (file.exists()) {
                                    dictImg[culture.imgSelected!!] = file

                                    context.runOnUiThread {
                                        Glide.with(context)
                                            .load(file)
                                            .into(imgCulture)
                                    }
                                }
                            }
                        }
                    } else {
                        imgCulture.visibility = View.GONE
                    }
                }

                (viewCultures.findViewById(R.id.layoutCultures) as LinearLayout).addView(imgCulture)
            }

            views[t] = viewCultures
        }

        return views
    }
}
