package software.rennotia.worldcats

import android.view.View
import androidx.transition.Visibility
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import software.rennotia.worldcats.ui.main.MainCommonViewModel

/**
 * Fragments are found again by the string value, not the constant name, so changing a value loses
 * fragments already in the back stack.
 */
private const val TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT"
private const val TAG_DETAILS_FRAGMENT = "TAG_DETAILS_FRAGMENT"
private const val TAG_DETAILS_BREED_FRAGMENT = "TAG_DETAILS_WITHTEXT_FRAGMENT"
private const val TAG_BREED_FRAGMENT = "TAG_BREED_FRAGMENT"
private const val TAG_SEARCH_RESULTS_BREEDS_FRAGMENT = "TAG_SEARCH_RESULTS_BREEDS_FRAGMENT"
private const val TAG_FAVORITES_FRAGMENT = "TAG_FAVORITES_FRAGMENT"
private const val TAG_SETTINGS_FRAGMENT = "TAG_SETTINGS_FRAGMENT"

/**
 * Kept within the lower 16 bits, as permission request codes must be.
 */
const val WRITE_EXTERNAL_STORAGE_REQUEST = 0x1045 // Write to External Storage code.

/**
 * Top-level lateinit values: reading one before it is assigned throws
 * UninitializedPropertyAccessException.
 */
private lateinit var mainCommonViewModel: MainCommonViewModel
private lateinit var customEnterTransition: Visibility
private lateinit var customExitTransition: Visibility

private lateinit var navigationView: NavigationView
private lateinit var bottomAppBar: BottomAppBar
private lateinit var fabMain: FloatingActionButton
private lateinit var bsBehavior: BottomSheetBehavior<View>
