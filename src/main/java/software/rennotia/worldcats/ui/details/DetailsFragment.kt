/*
 * Shows one favorite cat's image full screen in a zoomable PhotoView, and lets the user share its
 * URL or save the image to the device gallery. newInstance puts the cat into the arguments as a
 * Parcelable, and onViewCreated reads it back, so shareTheCat and addImageToGallery work only
 * after that step has run. To save, Glide decodes the image to a bitmap and DetailsViewModel
 * writes it out. The resulting Uri comes back through doneSavingImage, which onActivityCreated
 * forwards to mainCommonViewModel.
 */
package software.rennotia.worldcats.ui.details

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import kotlin.jvm.JvmStatic
import software.rennotia.worldcats.BaseFragment
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.logd

/**
 * This fragment shows the Details screen.
 */
class DetailsFragment : BaseFragment()  {
    companion object {
        const val PARCELABLE_CAT = "PARCELABLE_CAT"

        @JvmStatic
        fun newInstance(cat: FavoriteCat) = DetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARCELABLE_CAT, cat)
            }
        }
    }

    /**
     * Set only in onViewCreated; reading it before then, or when no arguments were given, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var favoriteCat : FavoriteCat
    private lateinit var viewModel: DetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.details_fragment,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val photoView = view.findViewById<PhotoView>(R.id.details_photoview)
        arguments?.let { bundle ->
            favoriteCat = bundle.getParcelable(PARCELABLE_CAT)!!
            Glide.with(this).load(favoriteCat.url)
                .transition(DrawableTransitionOptions.withCrossFade(1000))
                .into(photoView)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(DetailsViewModel::class.java)

        // Observing with viewLifecycleOwner stops delivery once the fragment's view is destroyed.
        viewModel.doneSavingImage.observe(viewLifecycleOwner, Observer {
                uri -> uri.contentIfNotHandled?.let { savedImageUri ->
                    mainCommonViewModel.propagateImageSaved(savedImageUri)
                }
        })
    }

    fun shareTheCat() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, favoriteCat.url)
            type = "text/plain"
        }


        // A null title lets the system chooser use its default heading.
        val shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)

    }

    fun addImageToGallery() {
        Glide.with(this)
            .asBitmap()
            .load(favoriteCat.url)           // Here the image url
            .into(object: CustomTarget<Bitmap?>() {
                override fun onResourceReady(bitmap: Bitmap,
                                             transition: Transition<in Bitmap?>?) {
                    logd ("DHR onResourceReady ${bitmap.width} / ${bitmap.height}")
                    // Glide may recycle its bitmap once the load is cleared, while the save still
                    // compresses it; the ViewModel gets a copy of its own.
                    viewModel.addImage (bitmap.copy(bitmap.config, false))
                }

                // Only the copy is handed to the ViewModel and nothing is kept here, so there is
                // nothing to release.
                override fun onLoadCleared(placeholder: Drawable?) {
                    logd ("onLoadCleared")
                }
            })
    }
}
