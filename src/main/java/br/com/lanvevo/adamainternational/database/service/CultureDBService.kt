/*
 * Keeps the local culture table in step with a freshly fetched list and answers culture lookups.
 * saveCultures first deletes stored cultures that are missing from the incoming list, but only
 * when the sync_culturas flag is on. It then inserts each culture that is new or whose dateUpdate
 * changed, and gathers that culture's normal and selected image URLs. Those URLs are downloaded to
 * app-private storage only under the Mexico configuration.
 */
package br.com.lanvevo.adamainternational.database.service

import android.content.Context
import android.net.Uri
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Culture
import br.com.lanvevo.adamainternational.config.AppConfig
import br.com.lanvevo.adamainternational.database.getDatabase
import com.bumptech.glide.Glide
import java.io.File

class CultureDBService {
  companion object {
    fun saveCultures(context: Context, cultures: List<Culture>) {
      val images = mutableListOf<String>()
      val listDB = getDatabase().cultureDao().getAll()

      // The match is by id only. With sync_culturas off, stored cultures absent from the incoming
      // list are kept.
      listDB.forEach { cDB ->
        val find = cultures.firstOrNull { c -> c.id == cDB.id }
        if (find == null && AppConfig.bool(R.bool.sync_culturas)) {
          getDatabase().cultureDao().delete(cDB)
        }
      }

      cultures.forEach { culture ->
        val id = culture.id ?: culture.idUSA

        // Falls back to idUSA when id is null, and to 0 when both are null. If the stored row has
        // the same dateUpdate, the culture is skipped, so neither the insert nor its images
        // happen.
        val cultureDB = findById(id ?: 0)
        if (cultureDB.isNotEmpty() && cultureDB[0].dateUpdate == culture.dateUpdate) {
          return@forEach
        }
        getDatabase().cultureDao().insertCulture(culture)
        culture.imgNormal?.let { images.add(it) }
        culture.imgSelected?.let { images.add(it) }
      }

      if (AppConfig.isMex()) {
        downloadImages(context, images)
      }
    }

    fun findAll(): List<Culture> {
      return getDatabase().cultureDao().findAll()
    }

    fun findById(id: Int): List<Culture> {
      return getDatabase().cultureDao().findById(id)
    }

    fun removeCulturesNotInterest(cultures: List<Culture>) {
      cultures.filter { it.id != 1 && it.id != 3 }.forEach { culture ->
        getDatabase().cultureTargetDao().findAllByCulture(culture.id)

      }
    }

    /**
     * Each file is named after the URL's last path segment, so an existing file of that name is
     * never fetched again. A failed fetch leaves that image missing and moves on to the next URL.
     */
    private fun downloadImages(context: Context, urls: List<String>) {
      urls.forEach { urlImage ->
        val uri = Uri.parse(urlImage)
        val imageName = uri.lastPathSegment
        val f = File(context.filesDir, imageName)
        if (!f.exists()) {
          try {
            val file = Glide.with(context).downloadOnly().load(urlImage).submit().get()
            context.openFileOutput(imageName, Context.MODE_PRIVATE).use { stream -> stream.write(file.readBytes()) }
          } catch (e: Exception) {
            // Erro de download ignorado
          }
        }
      }
    }
  }
}
