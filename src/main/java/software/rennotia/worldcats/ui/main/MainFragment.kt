/*
 * Shows a random cat picture and lets the user share its URL or save it to favorites. A
 * GetJsonForCatViewModel, created in onActivityCreated, supplies the cat, errors and save
 * confirmations. Its observers toast the first breed name and load the image URL into a PhotoView
 * with Glide. They report completion through mainCommonViewModel.onDone whether loading failed or
 * succeeded. On the first run recorded in the activity's preferences the fragment fetches a cat
 * itself; later fetches go through refreshCat.
 */
package software.rennotia.worldcats.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import software.rennotia.worldcats.BaseFragment
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.OneCat
import software.rennotia.worldcats.logd

class MainFragment : BaseFragment() {

    /**
     * Assigned in onActivityCreated; because it is lateinit, calling refreshCat, shareImageUrl or
     * addToFavorites before then would throw.
     */
    private lateinit var getJsonForCatViewModel: GetJsonForCatViewModel

    lateinit var imageView: PhotoView

    private lateinit var rootLayout: ViewGroup

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootLayout = view.findViewById(R.id.rootLayout)
        imageView = view.findViewById(R.id.main_fragment_imageView)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Scoped to this fragment, so a recreated view reuses the same instance and its last cat.
        getJsonForCatViewModel = ViewModelProvider(this, GetJsonForCatViewModel.FACTORY(catRepository)).get(GetJsonForCatViewModel::class.java)


        getJsonForCatViewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            // Null is the cleared state left by onErrorToastShown, so an error is toasted once and
            // not again when the observer reattaches.
            if (it == null) return@Observer
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            getJsonForCatViewModel.onErrorToastShown()
            // Reported as done so anything waiting on the download is released even though no
            // image arrived.
            mainCommonViewModel.onDone("myID")
        })

        getJsonForCatViewModel.oneRandomCatLiveData.observe(viewLifecycleOwner, object: Observer<OneCat> {
            override fun onChanged (cat: OneCat?) {
                logd("oneRandomCatLiveData.observe ${cat}")
                cat ?: return

                // Only the first breed is shown; a cat with no breeds gets no toast.
                if (cat.breeds.isNotEmpty()) {
                    Toast.makeText(
                        context,
                        cat.breeds[0].name.toString(), Toast.LENGTH_SHORT
                    ).show()
                }

                // Cross-fades for 1000 ms. Both listener callbacks return false, which leaves
                // Glide to put the image or its failure state into imageView as usual.
                Glide.with(this@MainFragment).load(cat.url)
                    .transition(DrawableTransitionOptions.withCrossFade(1000))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            mainCommonViewModel.onDone("myID")
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            mainCommonViewModel.onDone("myID")
                            return false
                        }
                    }).into(imageView)
            }
        })

        getJsonForCatViewModel.doneSavingToFavorites.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled ?: return@Observer
            Toast.makeText(
                context,
                getString(R.string.added_to_favorites), Toast.LENGTH_SHORT
            ).show()
        })


        // Called after every observer is attached, so the first fetch's result is observed.
        loadCatIfFirstRun()
    }


    private fun loadCatIfFirstRun() {
        activity?.getPreferences(Context.MODE_PRIVATE)?.run {
            // The flag defaults to true, so only a launch with no stored value fetches. It is
            // cleared synchronously with commit before the fetch, so later launches skip the fetch
            // even if this one fails.
            if (getBoolean("isFirstRun", true)) {
                logd("isFirstRun")
                edit().run {
                    putBoolean("isFirstRun", false)
                    commit()
                }
                refreshCat()
            }
        }
    }

    fun refreshCat() {
        getJsonForCatViewModel.refreshRandomCat()
    }

    fun shareImageUrl() {
        // Null when no cat has loaded yet; the share intent is then sent with null text.
        val imageUrl = getJsonForCatViewModel.oneRandomCatLiveData.value?.url
        val sendIntent = Intent()
        sendIntent.apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, imageUrl)
            type = "text/plain"
        }
        startActivity(
            Intent.createChooser(
                sendIntent, null
            )
        )
    }

    fun addToFavorites() {
        getJsonForCatViewModel.addCatToFavorites()
    }


    companion object {
        fun newInstance(): MainFragment = MainFragment()
    }
}
