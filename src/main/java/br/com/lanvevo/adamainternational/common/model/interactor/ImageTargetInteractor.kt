/*
 * Maps an image target to a file in the app's private files directory, named after the last path
 * segment of its URL.
 */
package br.com.lanvevo.adamainternational.common.model.interactor

import android.content.Context
import android.net.Uri
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import java.io.File

class ImageTargetInteractor {

    fun getFilefromTarget(context: Context, imgTarget: ImageTarget?): File {
        // A null target, URL or last segment gives an empty name.
        val imageFileName = imgTarget?.urlImage?.let { Uri.parse(it).lastPathSegment }.orEmpty()
        return File(context.filesDir, imageFileName)
    }

}
