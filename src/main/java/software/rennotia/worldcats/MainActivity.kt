/*
 * Hosts one fragment container and moves between screens. Top-level screens are picked from the
 * bottom-sheet navigation drawer through navigate. Detail and search screens are pushed on the
 * back stack when one-shot events arrive from the shared MainCommonViewModel. The bottom app bar
 * serves as the action bar, and its menu and the floating button's visibility follow whichever
 * fragment sits in R.id.container; the back-stack listener, onCreateOptionsMenu and navigate all
 * keep them in step. Menu actions are passed to the current fragment after a type check, and
 * saving an image may first go through a storage-permission request that finishes in
 * onRequestPermissionsResult.
 */
package software.rennotia.worldcats

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.Slide
import androidx.transition.Visibility
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import software.rennotia.worldcats.data.BreedFromDb
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.ui.breeds.BreedsListFragment
import software.rennotia.worldcats.ui.details.DetailsBreedFragment
import software.rennotia.worldcats.ui.details.DetailsFragment
import software.rennotia.worldcats.ui.favorites.FavoritesFragment
import software.rennotia.worldcats.ui.main.MainCommonViewModel
import software.rennotia.worldcats.ui.main.MainFragment
import software.rennotia.worldcats.ui.search.SearchResultsFragment
import software.rennotia.worldcats.ui.settings.SettingsFragment

/**
 * Tags let navigate look up an existing top-level fragment with findFragmentByTag; the detail and
 * search tags also name their back-stack entries.
 */
private const val TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT"
private const val TAG_DETAILS_FRAGMENT = "TAG_DETAILS_FRAGMENT"
private const val TAG_DETAILS_BREED_FRAGMENT = "TAG_DETAILS_WITHTEXT_FRAGMENT"
private const val TAG_BREED_FRAGMENT = "TAG_BREED_FRAGMENT"
private const val TAG_SEARCH_RESULTS_BREEDS_FRAGMENT = "TAG_SEARCH_RESULTS_BREEDS_FRAGMENT"
private const val TAG_FAVORITES_FRAGMENT = "TAG_FAVORITES_FRAGMENT"
private const val TAG_SETTINGS_FRAGMENT = "TAG_SETTINGS_FRAGMENT"

/**
 * Sent with requestPermissions from the menu_save branch and matched in
 * onRequestPermissionsResult; any other request code is only logged.
 */
const val WRITE_EXTERNAL_STORAGE_REQUEST = 0x1045 // Write to External Storage code.

class MainActivity : AppCompatActivity() {

    /**
     * These belong to this activity instance, so they go with it; each onCreate assigns them.
     * Reading one before onCreate has run throws UninitializedPropertyAccessException.
     */
    private lateinit var fabMain: FloatingActionButton
    private lateinit var bottomAppBar: BottomAppBar
    private lateinit var bsBehavior: BottomSheetBehavior<View>
    private lateinit var navigationView: NavigationView
    private lateinit var customEnterTransition: Visibility
    private lateinit var customExitTransition: Visibility
    private lateinit var mainCommonViewModel: MainCommonViewModel

    /**
     * Set to true only by the clickedOnPicEvent observer.
     */
    private var enteredPic: Boolean = false


    /**
     * Finishes the save begun from menu_save. The gallery write runs only when the first result is
     * granted and the container still holds a DetailsFragment. If the user left that screen while
     * the dialog was open, the grant changes nothing.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            WRITE_EXTERNAL_STORAGE_REQUEST -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    val fr = getCurrentFragment()
                    if (fr is DetailsFragment) fr.addImageToGallery()
                } else {
                    logd("DHR permission denied;")
                }
            }
            else -> {
                logd("some other request")
            }
        }


    }

    /**
     * Views are bound and the bottom app bar is installed as the support action bar before the
     * first navigate, because navigate calls bottomAppBar.replaceMenu and fabMain.show.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        fabMain = findViewById(R.id.fab)
        // The button acts only on the main screen. It switches to the reload icon and spins until
        // doneImageDownloading restores the next icon and clears the animation.
        fabMain.setOnClickListener {
            val curFrag = getCurrentFragment()
            if (curFrag is MainFragment) {
                fabMain.setImageDrawable(getDrawable(R.drawable.ic_reload))
                fabMain.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_animation))
                curFrag.refreshCat()
            }


        }
        bottomAppBar = findViewById(R.id.bottom_app_bar)

        setSupportActionBar(bottomAppBar)
        bsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_drawer))
        // The drawer starts hidden. The home item in onOptionsItemSelected expands it, and back
        // hides it again.
        bsBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        navigationView = findViewById(R.id.navigation_view)
        // The sheet is hidden before navigating. Returning true tells NavigationView to mark the
        // tapped item as selected.
        val listener = NavigationView.OnNavigationItemSelectedListener { item ->
            bsBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            navigate(item.itemId)
            true
        }
        navigationView.setNavigationItemSelectedListener(listener)

        // Item 0 is checked at start, and onBackPressed checks the same item again when it pops a
        // top-level screen.
        val item = navigationView.menu.getItem(0)
        item.isChecked = true


        // setup custom animations
        customEnterTransition = Slide(Gravity.BOTTOM)
        customExitTransition = Slide(Gravity.TOP)

        // Runs only on a fresh start; after recreation the fragment manager restores the container
        // by itself, so navigating here would wipe the restored stack.
        if (savedInstanceState == null)
            navigate(R.id.main_fragment)

        // Runs after every push or pop. For example, popping from DetailsFragment back to
        // MainFragment brings back main_fragment_menu and shows the button. It is registered after
        // the first navigate, so that first main screen gets its menu from navigate itself.
        supportFragmentManager.addOnBackStackChangedListener {
            val curFrag = getCurrentFragment()
            when (curFrag) {
                is MainFragment -> {
                    bottomAppBar.replaceMenu(R.menu.main_fragment_menu)
                    fabMain.show()
                }
                is DetailsFragment -> {
                    bottomAppBar.replaceMenu(R.menu.details)
                    fabMain.hide()
                }
                is DetailsBreedFragment -> {
                    bottomAppBar.replaceMenu(R.menu.details_breed)
                    fabMain.hide()
                }
                else -> {
                    bottomAppBar.replaceMenu(R.menu.menu_empty)
                    fabMain.hide()
                }
            }
        }

        // The view model is scoped to this activity, so it outlives configuration changes and is
        // shared by anything that requests it with this activity as owner.
        mainCommonViewModel = ViewModelProvider(this).get(MainCommonViewModel::class.java)

        // Each observer below acts only when contentIfNotHandled is non-null. Here that puts the
        // button back to its idle icon once a download finishes.
        mainCommonViewModel.doneImageDownloading.observe(this, Observer {
            if (it.contentIfNotHandled != null) {
                fabMain.setImageDrawable(getDrawable(R.drawable.ic_next))
                fabMain.clearAnimation()
            }
        })

        mainCommonViewModel.clickedOnFavEvent.observe(this, Observer {
            val favCat = it.contentIfNotHandled
            if (favCat != null) {
                // A favorite with no breeds opens the plain picture details screen. One with
                // breeds opens the breed details screen, treated as a real favorite.
                if (favCat.breeds.isEmpty())
                    navigateToDetails(favCat)
                else
                    navigateToDetailsBreed(favCat)
            }
        })

        mainCommonViewModel.clickedOnBreedCatEvent.observe(this, Observer {
            val oldCat = it.contentIfNotHandled
            if (oldCat != null) {

                // The breed-list cat is rebuilt as a FavoriteCat stamped with the current time,
                // then opened with isRealFavorite false so the details screen can tell it is not a
                // saved favorite.
                val newCat = FavoriteCat(oldCat.id,
                        Calendar.getInstance(),
                        oldCat.breeds,
                        oldCat.url,
                        oldCat.width, oldCat.height, 0)
                navigateToDetailsBreed(newCat, false)
            }
        })

        mainCommonViewModel.clickedOnPicEvent.observe(this, Observer {
            val fcat = it.contentIfNotHandled
            if (fcat != null) {
                enteredPic = true
                navigateToDetails(fcat)
            }
        })

        mainCommonViewModel.savedImageEvent.observe(this, Observer { uriEvent ->
            val savedUri = uriEvent.contentIfNotHandled ?: return@Observer
            // The snackbar is anchored to the coordinator layout. Its action offers a chooser of
            // apps that can view the saved image.
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                    getString(R.string.image_saved), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Open") {
                        val intent = Intent()
                        intent.type = "image/*"
                        intent.action = Intent.ACTION_VIEW
                        // The URI is taken when the snackbar is shown, so a redelivered event shows
                        // no second one. The snackbar stays until dismissed or acted on.
                        intent.data = savedUri
                        startActivity(
                                Intent.createChooser(
                                        intent, "Select Gallery App"
                                )
                        )
                    }
                    .show()
        })

        // Tapping a breed opens its search results as a new back-stack entry.
        mainCommonViewModel.clickedOnBreedFromEvent.observe(this, Observer { breedFromEvent ->
            breedFromEvent.contentIfNotHandled?.let { breed ->
                navigateToBreedSearchResult(breed)
            }
        })

    }

    /**
     * Returns whatever sits in R.id.container, or null before the first transaction; every
     * is-check in this class treats null as no match.
     */
    private fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    /**
     * Uses the same fragment-to-menu mapping as the back-stack listener, for when the menu is
     * first built or invalidated. Returning true makes the menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        when (getCurrentFragment()) {
            is MainFragment -> {
                menuInflater.inflate(R.menu.main_fragment_menu, menu)
                fabMain.show()
            }
            is DetailsFragment -> {
                menuInflater.inflate(R.menu.details, menu)
                fabMain.hide()
            }
            is DetailsBreedFragment -> {
                menuInflater.inflate(R.menu.details_breed, menu)
                fabMain.hide()
            }
            else -> {
                menuInflater.inflate(R.menu.menu_empty, menu)
                fabMain.hide()
            }
        }
        return true
    }

    /**
     * android.R.id.home is the bar's navigation button, which opens the drawer. The method returns
     * true for every item, including ones it does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                bsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            R.id.menu_share -> {
                val fr = getCurrentFragment()
                if (fr is MainFragment) fr.shareImageUrl()
            }
            R.id.menu_share_details_screen -> {
                val fr = getCurrentFragment()
                if (fr is DetailsFragment)
                    fr.shareTheCat()
                else if (fr is DetailsBreedFragment)
                    fr.shareTheTextCat()
            }
            R.id.menu_favorites -> {
                val fr = getCurrentFragment()
                if (fr is MainFragment) fr.addToFavorites()
            }
            R.id.menu_add_favorites_breed_cat -> {
                (getCurrentFragment() as DetailsBreedFragment).addCatToFavorites()
            }
            R.id.menu_save -> {
                val fr = getCurrentFragment()
                if (fr is DetailsFragment) {
                    // If the permission is already granted the image is saved at once; otherwise
                    // the save resumes in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(WRITE_EXTERNAL_STORAGE),
                                WRITE_EXTERNAL_STORAGE_REQUEST)

                    } else fr.addImageToGallery()

                }

            }
        }
        return true
    }

    /**
     * Back first closes the drawer when it is in any state other than hidden. Otherwise a detail
     * screen pops one entry. A top-level screen pops back and checks item 0 again, and when
     * nothing is left on the stack the default behaviour ends the activity.
     */
    override fun onBackPressed() {
        if (bsBehavior.state != BottomSheetBehavior.STATE_HIDDEN) bsBehavior.state =
                BottomSheetBehavior.STATE_HIDDEN
        else {
            val currentFragment = getCurrentFragment()
            if (currentFragment is DetailsFragment) {
                supportFragmentManager.popBackStack()
                return
            } else if (currentFragment is DetailsBreedFragment) {
                supportFragmentManager.popBackStack()
                return
            } else {

                // Top-level screens other than main are added with addToBackStack on top of a main
                // screen that has no entry, so popping them returns to main.
                if (supportFragmentManager.backStackEntryCount != 0) {
                    val item = navigationView.menu.getItem(0)
                    item.isChecked = true
                    supportFragmentManager.popBackStack()
                } else
                    super.onBackPressed()
            }
        }
    }

    /**
     * Each push replaces the container and adds a tagged entry, so back returns to the screen that
     * was there before.
     */
    private fun navigateToBreedSearchResult(breed: BreedFromDb) {
        val newFragment = SearchResultsFragment.newInstance(breed)
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, newFragment, TAG_SEARCH_RESULTS_BREEDS_FRAGMENT)
                .addToBackStack(TAG_SEARCH_RESULTS_BREEDS_FRAGMENT)
                .commit()
    }

    private fun navigateToDetails(favCat: FavoriteCat) {
        val newFragment = DetailsFragment.newInstance(favCat)

        supportFragmentManager.beginTransaction()
                .replace(R.id.container, newFragment, TAG_DETAILS_FRAGMENT)
                .addToBackStack(TAG_DETAILS_FRAGMENT)
                .commit()
    }

    /**
     * isRealFavorite defaults to true; only the clickedOnBreedCatEvent path passes false.
     */
    private fun navigateToDetailsBreed(favCat: FavoriteCat, isRealFavorite: Boolean = true) {
        val newFragment = DetailsBreedFragment.newInstance(favCat, isRealFavorite)
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, newFragment, TAG_DETAILS_BREED_FRAGMENT)
                .addToBackStack(TAG_DETAILS_BREED_FRAGMENT)
                .commit()
    }

    /**
     * Returns at once when the requested top-level screen is already showing. Otherwise it clears
     * the whole back stack synchronously before showing the destination. Main is the root and is
     * committed without a back-stack entry; the other destinations replace it with an entry, so
     * back returns to main.
     */
    private fun navigate(id: Int) {

        val curFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (curFragment != null) {
            if (curFragment is MainFragment && id == R.id.main_fragment) {
                return
            }

            if (curFragment is SettingsFragment && id == R.id.settings_fragment) {
                return
            }
            if (curFragment is FavoritesFragment && id == R.id.favorites_fragment) {
                return
            }
            if (curFragment is BreedsListFragment && id == R.id.breeds_fragment) {
                return
            }
        }

        // Kill all fragments on the back stack
        for (i in supportFragmentManager.backStackEntryCount downTo 0) {
            // Runs backStackEntryCount + 1 times. popBackStackImmediate returns false on an empty
            // stack, so the extra pass does nothing. With a count of 2 there are three calls and
            // two pops.
            supportFragmentManager.popBackStackImmediate()
        }

        when (id) {
            R.id.breeds_fragment -> {
                // If a fragment with this tag is still in the manager it is only shown; otherwise
                // a new one replaces the container.
                val fragment = supportFragmentManager.findFragmentByTag(TAG_BREED_FRAGMENT)
                if (fragment == null) {
                    val newFragment = BreedsListFragment()
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, newFragment, TAG_BREED_FRAGMENT)
                            .addToBackStack(null)
                            .commit()
                } else {
                    supportFragmentManager.beginTransaction().show(fragment).commitNow()
                }
            }

            R.id.main_fragment -> {
                val fragment = supportFragmentManager.findFragmentByTag(TAG_MAIN_FRAGMENT)
                if (fragment == null) {
                    val newFragment = MainFragment()

                    // commitNow makes the container hold MainFragment before the menu and button
                    // are set below. It also means no back-stack entry, because commitNow cannot
                    // be combined with addToBackStack.
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, newFragment, TAG_MAIN_FRAGMENT)
                            .commitNow()

                } else {
                    supportFragmentManager.beginTransaction().show(fragment).commitNow()
                }
                // This commit does not change the back stack, so the listener never sees it and
                // the menu and button are set here directly.
                bottomAppBar.replaceMenu(R.menu.main_fragment_menu)
                fabMain.show()

            }

            R.id.favorites_fragment -> {
                val fragment = supportFragmentManager.findFragmentByTag(TAG_FAVORITES_FRAGMENT)
                if (fragment == null) {
                    val newFragment = FavoritesFragment()
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, newFragment, TAG_FAVORITES_FRAGMENT)
                            .addToBackStack(null)
                            .commit()
                } else {
                    supportFragmentManager.beginTransaction().show(fragment).commitNow()
                }
                // The favorites transaction uses commit, which runs later. The menu and button are
                // set here so they change at once instead of waiting for the back-stack listener.
                bottomAppBar.replaceMenu(R.menu.menu_empty)
                fabMain.hide()

            }

            R.id.settings_fragment -> {

                val fragment = supportFragmentManager.findFragmentByTag(TAG_SETTINGS_FRAGMENT)
                if (fragment == null) {

                    val newFragment = SettingsFragment()
                    // Only the settings screen gets these transitions: it slides in from the
                    // bottom and leaves toward the top.
                    newFragment.setEnterTransition(customEnterTransition)
                    newFragment.setExitTransition(customExitTransition)
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, newFragment, TAG_SETTINGS_FRAGMENT)
                            .addToBackStack(null)
                            .commit()
                } else {
                    fragment.setEnterTransition(customEnterTransition)
                    fragment.setExitTransition(customExitTransition)
                    supportFragmentManager.beginTransaction().show(fragment).commitNow()
                }

                bottomAppBar.replaceMenu(R.menu.menu_empty)
                fabMain.hide()

            }
        }
    }
}
