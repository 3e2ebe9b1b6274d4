/*
 * Shows one ImageTarget image full screen with pinch zoom. On view creation, a PhotoViewAttacher
 * is bound to the image view. The target passed in the "imageItem" argument is then handed to the
 * presenter, whose view callback loadFileInImageView receives a File. That method draws the file
 * with Glide when it exists on the device, and otherwise falls back to a same-named image bundled
 * under the assets "imgs/" folder.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.interactor.ImageTargetInteractor
import br.com.lanvevo.adamainternational.common.presenter.ImageTargetPresenter
import br.com.lanvevo.adamainternational.common.view.fragments.BaseFragment

import com.bumptech.glide.Glide

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.fragment_zoom_image.view.*

import uk.co.senab.photoview.PhotoViewAttacher

class ZoomImageFragment : BaseFragment(), ImageTargetPresenter.ImageTargetFragmentViewCallback {

    private val presenter: ImageTargetPresenter by lazy {
        ImageTargetPresenter(
            this,
            ImageTargetInteractor()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_zoom_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val attacher = PhotoViewAttacher(requireView().imgZoom)
        attacher.update()

        // The arguments must hold an ImageTarget under "imageItem"; a missing or different value
        // makes this cast throw.
        val target = arguments?.get("imageItem") as ImageTarget
        // Nothing is requested while the fragment has no context.
        context?.let {
            presenter.getImageFilesFromTarget(it, target)
        }
    }

    override fun loadFileInImageView(file: File) {
        context?.let {
            Glide.with(it)
                .load(file)
                .into(requireView().imgZoom)

            //Verifica se a imagem está no disco do aparelho
            if (file.exists()) {
                Glide.with(it)
                    .load(file)
                    .into(requireView().imgZoom)
            } else {
                //Se não estiver carrega a imagem nos assets
                try {
                    // Only the file name is reused, so a file named abc.jpg maps to imgs/abc.jpg
                    // in the assets. The use block closes the stream once the drawable is decoded.
                    val d = it.assets.open("imgs/" + file.name).use { stream -> Drawable.createFromStream(stream, null) }
                    Glide.with(it)
                        .load(d)
                        .into(requireView().imgZoom)
                } catch (e: IOException) {
                }
            }

        }
    }
}
