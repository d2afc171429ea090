/*
 * Moves between screens through the bottom drawer. openDrawer clicks the bottom bar's navigation
 * button and waits for the sheet to expand, and choose then fires a menu item and waits for the
 * sheet to hide. The tests check which fragment is current after each choice. They also check that
 * successive back presses first close the drawer, then return to the main screen, then finish the
 * activity.
 */
package software.rennotia.worldcats

import android.view.View
import android.widget.ImageButton
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import software.rennotia.worldcats.AppTestSupport.waitFor
import software.rennotia.worldcats.ui.breeds.BreedsListFragment
import software.rennotia.worldcats.ui.favorites.FavoritesFragment
import software.rennotia.worldcats.ui.main.MainFragment
import software.rennotia.worldcats.ui.settings.SettingsFragment

@RunWith(RobolectricTestRunner::class)
class NavigationTest : LaunchedAppTest() {
    private val drawer get() = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_drawer))
    private val navigation get() = activity.findViewById<NavigationView>(R.id.navigation_view)

    private fun openDrawer() {
        val bar = activity.findViewById<BottomAppBar>(R.id.bottom_app_bar)
        (0 until bar.childCount).map { bar.getChildAt(it) }
            .single { it is ImageButton && it.drawable === bar.navigationIcon }.performClick()
        waitFor("the drawer") { drawer.state == BottomSheetBehavior.STATE_EXPANDED }
    }

    private fun choose(itemId: Int) {
        openDrawer()
        navigation.menu.performIdentifierAction(itemId, 0)
        // Waiting until the fragment manager has no saved state matters because a fragment
        // transaction committed after state is saved throws, which would break the next choose.
        waitFor("the screen") { drawer.state == BottomSheetBehavior.STATE_HIDDEN && !activity.supportFragmentManager.isStateSaved }
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        // At launch the first drawer item is checked, the same item that is checked again once
        // back on the main screen.
        assertTrue(navigation.menu.getItem(0).isChecked)
        choose(R.id.breeds_fragment)
        assertTrue(current is BreedsListFragment)
        choose(R.id.favorites_fragment)
        assertTrue(current is FavoritesFragment)
        choose(R.id.settings_fragment)
        assertTrue(current is SettingsFragment)
        choose(R.id.main_fragment)
        assertTrue(current is MainFragment)
    }

    @Test
    fun backClosesTheDrawerThenReturnsToMainThenLeaves() {
        choose(R.id.favorites_fragment)
        openDrawer()
        // With the drawer open, the first back press only hides it and leaves the favourites
        // screen in place.
        activity.onBackPressed()
        waitFor("the drawer to close") { drawer.state == BottomSheetBehavior.STATE_HIDDEN }
        assertTrue(current is FavoritesFragment)
        // From another screen, back goes to the main screen instead of leaving, and its drawer
        // item is checked again.
        activity.onBackPressed()
        waitFor("the main screen") { current is MainFragment }
        assertTrue(navigation.menu.getItem(0).isChecked)
        assertTrue(!activity.isFinishing)
        // Back on the main screen is the press that finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
