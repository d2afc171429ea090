/*
 * Drives the breeds screen end to end in Robolectric against the local cat service that
 * LaunchedAppTest starts. The tests cover fetching and storing breeds, listing them by name, and
 * opening a breed's cats. They also cover the breed details screen with its menu, favourite, share
 * and image tap. Two tests stop the service partway to check the connection-problem toast. The
 * helpers look views up through the activity on each call, since the fragment behind them changes
 * as the test navigates.
 */
package software.rennotia.worldcats

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomappbar.BottomAppBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import software.rennotia.worldcats.AppTestSupport.offMain
import software.rennotia.worldcats.AppTestSupport.waitFor
import software.rennotia.worldcats.data.BreedsTypeConverter
import software.rennotia.worldcats.data.getDatabase
import software.rennotia.worldcats.ui.details.DetailsBreedFragment
import software.rennotia.worldcats.ui.details.DetailsFragment
import software.rennotia.worldcats.ui.search.SearchResultsFragment

@RunWith(RobolectricTestRunner::class)
class BreedsTest : LaunchedAppTest() {
    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)
    private fun text(id: Int) = activity.findViewById<TextView>(id)
    /**
     * Compared for equality with the latest toast, so any change to the shown text has to be made
     * here too.
     */
    private val connectionProblem = "Connection problem, try again later"

    private fun openBreeds() {
        openScreen(R.id.breeds_fragment)
        waitFor("the breeds screen") { list(R.id.rvBreeds) != null }
    }

    private fun openBreed(name: String) {
        // Rows appear only after the breeds come back from the service through the database, so
        // the test polls. Each row's root view is cast to TextView.
        waitFor("the breed $name") { (0 until list(R.id.rvBreeds).childCount).any { (list(R.id.rvBreeds).getChildAt(it) as TextView).text == name } }
        val rv = list(R.id.rvBreeds)
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.single { it.text == name }.performClick()
        // Done only once the results screen shows at least one cat; the null check covers the
        // moment before rvCats exists.
        waitFor("the breed's cats") { current is SearchResultsFragment && list(R.id.rvCats)?.childCount ?: 0 > 0 }
    }

    @Test
    fun breedsAreFetchedStoredAndListedByName() {
        openBreeds()
        // The service sends five breeds, and the screen sorts them by name. The table, queried by
        // id, puts Manx (manx) before Maine Coon (mcoo), while the screen puts Maine Coon first.
        waitFor("the list") { list(R.id.rvBreeds).childCount == 5 }
        val names = (0 until 5).map { (list(R.id.rvBreeds).getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Abyssinian", "Bengal", "Maine Coon", "Manx", "Sphynx"), names)
        assertEquals(listOf("abys", "beng", "manx", "mcoo", "sphy"), AppTestSupport.query("SELECT id FROM breeds ORDER BY id"))
    }

    @Test
    fun aFailedConnectionShowsItsToastOnce() {
        val image = activity.findViewById<ImageView>(R.id.main_fragment_imageView)
        // Waiting for the first cat makes sure the start-up request succeeded before the service
        // stops. The only failure left is then the breed fetch.
        waitFor("the first cat") { image.drawable != null }
        AppTestSupport.stopService()
        ShadowToast.reset()
        openBreeds()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == connectionProblem }
        // Two more seconds of looper time give a second toast the chance to appear if the error
        // stayed set after the first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aBreedWhoseCatsCannotBeFetchedShowsTheToast() {
        openBreeds()
        waitFor("the list") { list(R.id.rvBreeds).childCount == 5 }
        AppTestSupport.stopService()
        // The row comes from the stored breeds, but its cats must come from the stopped service.
        list(R.id.rvBreeds).getChildAt(0).performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == connectionProblem }
        // The app still moves to the results screen; the failure only adds the toast.
        assertTrue(current is SearchResultsFragment)
    }

    @Test
    fun aBreedShowsItsOwnCatsEvenWhenOpenedTwice() {
        openBreeds()
        openBreed("Abyssinian")
        // The spinner is hidden once cats have arrived.
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress_breedcats).visibility)
        waitFor("both cats") { list(R.id.rvCats).childCount == 2 }
        // A breed's cats are also kept as one text column per breed, read back here with the app's
        // own converter.
        val stored = AppTestSupport.query("SELECT cats FROM cats_per_breed WHERE breedId = 'abys'").single()
        assertEquals(listOf("abys1", "abys2"), BreedsTypeConverter().toCatList(stored).map { it.id })
        activity.onBackPressed()
        // A second visit to the same breed must again end with its cats shown and no
        // connection-problem toast.
        openBreed("Abyssinian")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(ShadowToast.getTextOfLatestToast() != connectionProblem)
    }

    @Test
    fun aBreedCatOpensTheBreedDetails() {
        openBreeds()
        openBreed("Manx")
        // Tapping a cat on a breed's results opens the breed details, not the picture details.
        list(R.id.rvCats).getChildAt(0).performClick()
        // The bar's menu as the back stack change leaves it, before the options menu is built again.
        activity.supportFragmentManager.executePendingTransactions()
        val menu = activity.findViewById<BottomAppBar>(R.id.bottom_app_bar).menu
        assertTrue(menu.findItem(R.id.menu_share_details_screen) != null)
        waitFor("the details") { current is DetailsBreedFragment && activity.findViewById<View>(R.id.breedName) != null }
        assertEquals("Manx", text(R.id.breedName).text)
        // Manx has no origin, weight, life span, temperament nor links: their groups are hidden.
        for (id in listOf(R.id.groupOrigin, R.id.groupWeightImperial, R.id.groupLifeSpan, R.id.groupTemperament, R.id.description, R.id.cfaUrl))
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        // Int fields are shown as text, and yes/no fields appear as Yes or No rather than their
        // numbers.
        assertEquals("5", text(R.id.adaptability).text)
        assertEquals("Yes", text(R.id.suppressedTail).text)
        assertEquals("No", text(R.id.hairless).text)

        assertTrue(menu.findItem(R.id.menu_add_favorites_breed_cat).isVisible)
        shadowOf(activity).clickMenuItem(R.id.menu_add_favorites_breed_cat)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Added to favourites" }
        // The shown cat is stored as a favourite under its own image id, manx1.
        assertEquals(listOf("manx1"), offMain { getDatabase(activity).catsDao.getFavoritesNoLiveData() }.map { it.catId })

        shadowOf(activity).clickMenuItem(R.id.menu_share_details_screen)
        // Sharing goes through a chooser, so the text to check sits in the intent wrapped as
        // EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the ending is checked because the base URL is the local service's, chosen at run
        // time.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/images/manx1.png"))

        // Tapping the photo leads on to the plain picture details.
        activity.findViewById<ImageView>(R.id.detail_image).performClick()
        waitFor("the picture details") { current is DetailsFragment }
    }
}
