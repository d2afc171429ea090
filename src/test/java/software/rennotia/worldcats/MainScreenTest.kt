/*
 * Drives the main screen of a launched app through its floating button and its share and
 * favourites menu items, then reads what was stored through the cats dao. The @Before step holds
 * every test until the main image shows a drawable, so a cat is already stored and displayed
 * before any assertion. The fetch tests follow the button from its reload icon and running
 * animation back to its next icon. The failure case stops the service first, then expects the
 * stored cat untouched and the error toast not shown again after the screen is recreated.
 */
package software.rennotia.worldcats

import android.content.Intent
import android.widget.ImageView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import software.rennotia.worldcats.AppTestSupport.offMain
import software.rennotia.worldcats.AppTestSupport.waitFor
import software.rennotia.worldcats.data.getDatabase
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : LaunchedAppTest() {
    /**
     * A getter, so each use calls getDatabase(activity) again instead of keeping one instance.
     */
    private val dao get() = getDatabase(activity).catsDao

    @Before
    fun waitForTheFirstCat() {
        val image = activity.findViewById<ImageView>(R.id.main_fragment_imageView)
        waitFor("the first cat") { image.drawable != null }
    }

    @Test
    fun fabFetchesTheNextCatAndSpinsMeanwhile() {
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        // Clears earlier toasts, such as the one from the first cat, so the last assertion reads
        // the toast that this click produced.
        ShadowToast.reset()
        fab.performClick()
        // Checked straight after the click, before any waiting: the icon is already swapped to
        // reload and an animation is running while the fetch goes on.
        assertEquals(R.drawable.ic_reload, shadowOf(fab.drawable).createdFromResId)
        assertNotNull(fab.animation)
        waitFor("the FAB to settle") { fab.animation == null }
        assertEquals(R.drawable.ic_next, shadowOf(fab.drawable).createdFromResId)
        val stored = offMain { dao.loadOneCatNoLiveData() }
        // Still one row after a second fetch, so the new cat takes the place of the first rather
        // than being added beside it.
        assertEquals(1, stored.size)
        // The toast names the cat's first breed; a cat without breeds gets none.
        assertEquals(stored[0].breeds.firstOrNull()?.name, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedFetchKeepsTheCatSettlesTheFabAndToastsOnce() {
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        val before = offMain { dao.loadOneCatNoLiveData() }
        // With the service stopped, the click's fetch fails and should end in the connection toast
        // awaited below.
        AppTestSupport.stopService()
        ShadowToast.reset()
        fab.performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Connection problem, try again later" }
        waitFor("the FAB to settle") { fab.animation == null }
        // The button returns to the next icon even though the fetch failed.
        assertEquals(R.drawable.ic_next, shadowOf(fab.drawable).createdFromResId)
        // Comparing with the list read before the click shows that the failure left the stored cat
        // as it was.
        assertEquals(before, offMain { dao.loadOneCatNoLiveData() })
        // The error was cleared once shown, so the recreated screen does not show it again.
        ShadowToast.reset()
        controller.recreate()
        // Runs the main looper's pending work so the recreated screen has had its chance to toast
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(ShadowToast.showedToast("Connection problem, try again later"))
    }

    @Test
    fun shareSendsTheImageUrl() {
        shadowOf(activity).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // A chooser intent carries the actual send intent in EXTRA_INTENT, so it is unwrapped
        // before its action and text are checked.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(offMain { dao.loadOneCatNoLiveData() }[0].url, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun favouritesMenuStoresTheCatAfterTheHighestOrder() {
        val shown = offMain { dao.loadOneCatNoLiveData() }[0]
        // A favourite already stored with order 5, so the new one must come right after it, at 6.
        val older = software.rennotia.worldcats.data.FavoriteCat(
            "older", Calendar.getInstance(), emptyList(), "u", 1, 1, 5)
        offMain { kotlinx.coroutines.runBlocking { dao.insertIntoFavorites(older) } }
        // Taken before the click, so createdOn must be stamped when the cat is added, not earlier.
        val before = System.currentTimeMillis()
        shadowOf(activity).clickMenuItem(R.id.menu_favorites)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Added to favourites" }
        // single fails unless exactly one favourite carries the shown cat's realId.
        val added = offMain { dao.getFavoritesNoLiveData() }.single { it.catId == shown.realId }
        assertEquals(6, added.order)
        assertEquals(shown.url, added.url)
        assertTrue(added.createdOn.timeInMillis >= before)
        // No favourite may carry the catId "-", so the added favourite takes realId rather than
        // that id.
        assertNull(offMain { dao.getFavoritesNoLiveData() }.firstOrNull { it.catId == "-" })
    }
}
