/*
 * Replaces the image records of the given targets and downloads the referenced files into
 * app-private storage, reporting progress through the main screen callback. saveImageTarget
 * deletes each target's old records, inserts all new ones in one batch, and starts downloading
 * only when a callback is given. A file already on disk is reused if it decodes to a positive
 * size; otherwise it is fetched again. The first failed fetch ends the whole download with a
 * SyncException.
 */
package br.com.lanvevo.adamainternational.database.service

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import br.com.lanvevo.adamainternational.BuildConfig
import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.application.AdamaApplication
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.domain.database.Target
import br.com.lanvevo.adamainternational.common.model.domain.exception.SyncException
import br.com.lanvevo.adamainternational.common.presenter.MainPresenter
import br.com.lanvevo.adamainternational.database.getDatabase
import com.bumptech.glide.Glide
import java.io.File

class ImageTargetDBService {
  companion object {
    fun saveImageTarget(context: Context, targets: List<Target>, callback: MainPresenter.MainActivityViewCallback?) {
      val images = mutableListOf<ImageTarget>()
      targets.forEach { target ->
        images.addAll(target.imagesTargets)
        // A null target id is passed as 0 to the per-target delete.
        getDatabase().imageTargetDao().deleteByTargetIds(arrayOf(target.id ?: 0).toMutableList())
      }
      getDatabase().imageTargetDao().insertAll(images)

      callback?.let { downloadImages(context, images, callback) }
    }

    private fun downloadImages(
      context: Context,
      images: List<ImageTarget>,
      callback: MainPresenter.MainActivityViewCallback
    ) {
      callback.showProgressDownloadImage()

      var count = 0

      images.forEach { image ->
        val urlImage = image.urlImage
        val uri = Uri.parse(urlImage)
        val imageName = uri.lastPathSegment
        val f = File(context.filesDir, imageName)

        // A file counts as present only if it exists and is non-empty. inJustDecodeBounds then
        // reads only its header, and a width or height of zero or less forces a new download.
        var donwloadImg = !(f.exists() && f.length() != 0L)
        if (!donwloadImg) {

          val options = BitmapFactory.Options()
          options.inJustDecodeBounds = true
          BitmapFactory.decodeFile(f.absolutePath, options)

          if (options.outHeight <= 0 || options.outWidth <= 0) {
            donwloadImg = true
          }
        }

        if (donwloadImg) {
          val sucess = try {
            val file = Glide.with(context).downloadOnly().load(urlImage).submit().get()
            context.openFileOutput(imageName, Context.MODE_PRIVATE).use { stream -> stream.write(file.readBytes()) }
            true
          } catch (e: Exception) {
            false
            // Erro de download
          }

          // count grows only on a successful fetch. With 10 images of which 2 already exist, the
          // last report is 8 of 10, because skipped files never advance it.
          if (sucess) {
            count++
            callback.updatePercentDownloadImage(images.size, count)
          } else {
            // Release builds show the localized sync error text; other build types get a fixed
            // message. The throw stops the loop, so later images are not tried.
            throw SyncException(if (BuildConfig.BUILD_TYPE == "release") AdamaApplication.instance.applicationContext.getString(R.string.sync_error_msg) else "Error on images")
          }
        } else {
          // Imagem ja existe e esta correta
        }
      }
    }

    /**
     * Finds each file by the last path segment of its stored URL, the same name the download used.
     * Database records are left untouched.
     */
    fun deleteImageFromDevice(context: Context, targetIds: List<Int>) {
      val images: List<ImageTarget> = getDatabase().imageTargetDao().loadAllByTargetIds(targetIds)
      images.forEach { image ->
        val urlImage = image.urlImage
        val uri = Uri.parse(urlImage)
        val imageName = uri.lastPathSegment
        val f = File(context.filesDir, imageName)

        if (f.exists()) {
          f.delete()
        }
      }
    }

    fun getImagesFromTarget(idtarget: Int?, culture: String): List<ImageTarget> {
      return getDatabase().imageTargetDao().findByIdTarget(idtarget.toString(), culture)
    }

  }
}
