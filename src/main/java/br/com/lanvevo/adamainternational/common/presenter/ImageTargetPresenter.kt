/*
 * Resolves the image file for an ImageTarget through the interactor and passes it straight to the
 * view callback.
 */
package br.com.lanvevo.adamainternational.common.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.interactor.ImageTargetInteractor
import java.io.File

class ImageTargetPresenter(val callback: ImageTargetFragmentViewCallback,
                           var interactor: ImageTargetInteractor,
                           val lifecycleOwner: LifecycleOwner = callback as LifecycleOwner
) :  BasePresenter(){

    /**
     * Runs synchronously on the caller's thread with no Rx subscription; a null imgTarget is
     * passed through, and the interactor must still return a non-null File.
     */
    fun getImageFilesFromTarget(context: Context, imgTarget: ImageTarget?){
        val file =interactor.getFilefromTarget(context, imgTarget)
        callback.loadFileInImageView(file)

    }

    interface ImageTargetFragmentViewCallback {
        fun loadFileInImageView(file: File)
    }
}
