/*
 * Shows one ImageTarget as a pager page. onViewCreated reads it from the "image_target" argument,
 * asks the presenter for its image files, and overlays its text and author on the R.id.imageView
 * layout. The presenter gets this fragment as its view callback, and loadFileInImageView is where
 * image files reach imageViewImagem. Taps on the image go to callbackClick, which the adapter
 * supplies.
 */
package br.com.lanvevo.adamainternational.common.view.fragments

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.ImageTarget
import br.com.lanvevo.adamainternational.common.model.interactor.ImageTargetInteractor
import br.com.lanvevo.adamainternational.common.presenter.ImageTargetPresenter
import br.com.lanvevo.adamainternational.features.listTarget.view.VerticalTextView

import com.bumptech.glide.Glide

import java.io.File
import java.io.IOException

class ImageTargetFragment : BaseFragment(), ImageTargetPresenter.ImageTargetFragmentViewCallback {

    /**
     * Built on first access, which happens in onViewCreated.
     */
    private val presenter: ImageTargetPresenter by lazy {
        ImageTargetPresenter(this, ImageTargetInteractor())
    }

    /**
     * ImageTargetAdapter assigns this when it builds the page. Tapping the image before it is set
     * does nothing.
     */
    lateinit var callbackClick: () -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_image_target, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the argument to be set, and ImageTargetAdapter.getItem sets it for
        // every page it builds.
        val imgTarget = arguments?.getSerializable("image_target") as ImageTarget
        // Without a context no files are requested, so the image stays empty while the labels are
        // still added.
        context?.let {
            presenter.getImageFilesFromTarget(it, imgTarget)
        }
        this.view!!.findViewById<ImageView>(R.id.imageViewImagem).setOnClickListener {
            // isInitialized prevents the exception that a lateinit read throws when the adapter
            // never set the callback.
            if (::callbackClick.isInitialized) callbackClick()
        }
        createDescriptionLabel(imgTarget.text)
        createAuthorLabel(imgTarget.author)
    }

    /**
     * Adds a vertical label on the left edge, centred vertically. ALIGN_PARENT_START is added only
     * from API 17, where start rules exist, so right-to-left layouts also pin it to the start
     * edge.
     */
    private fun createAuthorLabel(author: String?) {
        val imageAuthor = VerticalTextView(activity, false)
        imageAuthor.text = author
        imageAuthor.setTextColor(Color.WHITE)
        val layoutParamsAuth = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            if (Build.VERSION.SDK_INT >= 17) {
                addRule(RelativeLayout.ALIGN_PARENT_START)
            }
            // The top margin of 15 is in pixels, not dp, so its visible size varies with screen
            // density.
            setMargins(0, 15, 0, 0)
        }
        view!!.findViewById<RelativeLayout>(R.id.imageView).addView(imageAuthor, layoutParamsAuth)
    }

    /**
     * Adds the description at the bottom centre of the same layout, as white 15sp text.
     */
    private fun createDescriptionLabel(desc: String?) {
        val imageDesc = TextView(activity)
        imageDesc.text = desc
        imageDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        imageDesc.setTextColor(Color.WHITE)
        val layoutParamsDesc = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        view!!.findViewById<RelativeLayout>(R.id.imageView).addView(imageDesc, layoutParamsDesc)
    }

    /**
     * Each call loads into the same ImageView, so a later load replaces whatever an earlier one
     * showed.
     */
    override fun loadFileInImageView(file: File) {
        context?.let { ctx ->
            Glide.with(ctx)
                .load(file)
                .into(view!!.findViewById<ImageView>(R.id.imageViewImagem))
            // A missing file is looked up by the same name under imgs/ in the assets. Nothing more
            // is loaded if it is not there either.
            if (file.exists()) {
                Glide
                    .with(ctx)
                    .load(file)
                    .into(view!!.findViewById<ImageView>(R.id.imageViewImagem))
            } else {
                // Fall back to the copy bundled in the app's assets
                try {
                    // use closes the asset stream once the drawable is decoded. If the asset is
                    // missing, open throws the IOException that is swallowed below.
                    val d = ctx.assets.open("imgs/" + file.name).use { Drawable.createFromStream(it, null) }
                    Glide
                        .with(ctx)
                        .load(d)
                        .into(view!!.findViewById<ImageView>(R.id.imageViewImagem))
                } catch (e: IOException) {
                }
            }
        }
    }
}
