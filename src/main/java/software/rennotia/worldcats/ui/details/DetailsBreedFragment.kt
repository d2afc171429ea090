/*
 * Shows one cat picture and its breed details, using a parcelled cat and a favorite flag that
 * newInstance stores in the arguments. onCreate reads both values and turns on the options menu.
 * onViewCreated loads the image and fills each detail row, or hides it. onActivityCreated builds
 * the view model and shows a toast on each unhandled save event. The menu actions shareTheTextCat
 * and addCatToFavorites use the cat read earlier, and addCatToFavorites also needs the view model
 * from onActivityCreated.
 */
package software.rennotia.worldcats.ui.details

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlinx.android.synthetic.main.details_text_fragment.*

import org.jetbrains.anko.sdk27.coroutines.onClick

import software.rennotia.worldcats.BaseFragment
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.data.network.Breed
import software.rennotia.worldcats.data.network.Cat

/**
 * newInstance writes these bundle keys and the lifecycle methods read them back, so both sides
 * must use the same constants.
 */
private const val ARG_CAT = "param1"
private const val ARG_IS_REAL_FAVORITE = "ARG_IS_REAL_FAVORITE"

class DetailsBreedFragment : BaseFragment() {

    private lateinit var favoriteCat : FavoriteCat
    private lateinit var viewModel: DetailsBreedViewModel
    /**
     * Defaults to true, so with no arguments the add-to-favorites item stays hidden.
     */
    private var isRealFavorite: Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this, DetailsBreedViewModel.FACTORY(catRepository)).get(DetailsBreedViewModel::class.java)

        // A toast appears only when getContentIfNotHandled returns non-null content for the
        // emitted value.
        viewModel.doneSavingToFavorites.observe(viewLifecycleOwner, {
            it.getContentIfNotHandled()?.let{ Toast.makeText(context, getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show() }
        })
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // For a cat that is already a real favorite, the add item is hidden. Otherwise it keeps
        // the visibility the menu resource gives it.
        if (isRealFavorite) {
            val item = menu.findItem(R.id.menu_add_favorites_breed_cat)
            item.isVisible = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the bundle has no cat. If the arguments are null, the lateinit
            // field stays unset and any later use throws.
            favoriteCat = it.getParcelable<FavoriteCat>(ARG_CAT)!!
            isRealFavorite = it.getBoolean(ARG_IS_REAL_FAVORITE)
        }
        // Without this call, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.details_text_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val imageView = view.findViewById<ImageView>(R.id.detail_image).apply{
            // A tap passes the whole cat to mainCommonViewModel, which comes from BaseFragment.
            onClick { mainCommonViewModel.doClickOnPic(favoriteCat) }
        }
        arguments?.let {
            favoriteCat = it.getParcelable<FavoriteCat>(ARG_CAT)!!
            Glide.with(this)
                .load(favoriteCat.url)
                .transition(DrawableTransitionOptions.withCrossFade(1000))
                .into(imageView)
        }
        // Only the first breed is shown, and an empty breeds list throws here.
        val breed: Breed = favoriteCat.breeds[0]
        // Text rows follow one rule: a null or empty value hides its whole group instead of
        // showing a blank label.
        if(!breed.name.isNullOrEmpty()) breedName.text = breed.name else groupBreed.visibility = View.GONE
        if(!breed.origin.isNullOrEmpty()) origin.text = breed.origin.toString() else groupOrigin.visibility = View.GONE
        if(!breed.description.isNullOrEmpty()) description.text = breed.description.toString() else description.visibility = View.GONE
        // With no weight object, both weight groups are hidden. With one, each unit is checked and
        // hidden separately.
        breed.weight?.let {
            if(!it.imperial.isNullOrEmpty()) weightImperial.text = it.imperial.toString() else groupWeightImperial.visibility = View.GONE
            if(!it.metric.isNullOrEmpty()) weightMetric.text = it.metric.toString() else groupWeightMetric.visibility = View.GONE
        } ?: run{
            groupWeightImperial.visibility = View.GONE
            groupWeightMetric.visibility = View.GONE
        }
        if(!breed.life_span.isNullOrEmpty()) lifeSpan.text = breed.life_span else groupLifeSpan.visibility = View.GONE
        // The numeric ratings are always shown as their string form and have no hide rule.
        adaptability.text = breed.adaptability.toString()
        catFriendly.text = breed.cat_friendly.toString()
        dogFriendly.text = breed.dog_friendly.toString()
        strangerFriendly.text = breed.stranger_friendly.toString()
        childFriendly.text = breed.child_friendly.toString()
        affectionLevel.text = breed.affection_level.toString()
        energyLevel.text = breed.energy_level.toString()
        healthIssues.text = breed.health_issues.toString()
        intelligence.text = breed.intelligence.toString()
        if(!breed.temperament.isNullOrEmpty()) temperament.text = breed.temperament else groupTemperament.visibility = View.GONE
        // A flag counts as yes when it is above zero. For example, 1 gives yes and 0 gives no.
        if(breed.hairless > 0) hairless.text = getString(R.string.generic_yes) else hairless.text = getString(
            R.string.generic_no)
        if(breed.suppressed_tail > 0) suppressedTail.text = getString(R.string.generic_yes) else  suppressedTail.text = getString(
            R.string.generic_no)
        if(breed.short_legs > 0) shortLegs.text = getString(R.string.generic_yes) else  shortLegs.text = getString(
            R.string.generic_no)
        if(breed.hypoallergenic > 0) hypoallergenic.text = getString(R.string.generic_yes) else  hypoallergenic.text = getString(
            R.string.generic_no)
        // Each link row hides only its own text view, not a surrounding group.
        if(!breed.cfa_url.isNullOrEmpty()) cfaUrl.text = breed.cfa_url.toString() else cfaUrl.visibility = View.GONE
        if(!breed.vetstreet_url.isNullOrEmpty()) vetstreetUrl.text = breed.vetstreet_url.toString() else vetstreetUrl.visibility = View.GONE
        if(!breed.vcahospitals_url.isNullOrEmpty()) vcahospitalsUrl.text = breed.vcahospitals_url.toString() else vcahospitalsUrl.visibility = View.GONE

    }

    /**
     * Share detail cat picture to other user by text
     */
    fun shareTheTextCat(){
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        // Only the image URL is shared, as plain text, through a chooser that has no title.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, favoriteCat.url)
        sharingIntent.type = "text/plain"
        startActivity(Intent.createChooser(sharingIntent, null))
    }

    /**
     * Add current image to favorites db
     */
    fun addCatToFavorites() {
        // The favorite is rebuilt as a Cat with the same breeds, id, url and size for the view
        // model. A later save event then drives the toast observed in onActivityCreated.
        viewModel.addCatToFavorites(Cat(
            favoriteCat.breeds,
            favoriteCat.catId,
            favoriteCat.url,
            favoriteCat.width,
            favoriteCat.height
        ))
    }

    companion object {

        @JvmStatic
        fun newInstance(cat: FavoriteCat, isRealFavorite : Boolean) =
            DetailsBreedFragment().apply {
                // The cat and flag are kept in the arguments bundle, which the lifecycle methods
                // read back instead of constructor parameters.
                arguments = Bundle().apply {
                    putParcelable(ARG_CAT, cat)
                    putBoolean(ARG_IS_REAL_FAVORITE, isRealFavorite)
                }
            }
    }
}
