/*
 * Tests the favourites grid: the empty view and newest-first order. It also checks that a
 * favourite opens picture or breed details depending on whether it has breeds, that a swipe
 * deletes with undo, and that a drag from a cell's handle reorders. Favourites are written
 * straight to the database, with breeds copied from the service's abys cats, before the screen
 * opens. The grid is checked both through the adapter's data and through the stored rows. Touches
 * are sent as raw MotionEvents with the main looper advanced after each, so the gesture handling
 * sees a whole gesture.
 */
package software.rennotia.worldcats

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomappbar.BottomAppBar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import software.rennotia.worldcats.AppTestSupport.offMain
import software.rennotia.worldcats.AppTestSupport.waitFor
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.data.getDatabase
import software.rennotia.worldcats.network.RetrofitFactory
import software.rennotia.worldcats.ui.details.DetailsBreedFragment
import software.rennotia.worldcats.ui.details.DetailsFragment
import software.rennotia.worldcats.ui.favorites.FavoritesAdapter
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FavoritesTest : LaunchedAppTest() {
    private val grid get() = activity.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * What the adapter holds now, which can differ from the table while a delete or a move is
     * still pending.
     */
    private val shown get() = (grid.adapter as FavoritesAdapter).dataSet.map { it.catId }
    /**
     * Read off the main thread, as Room requires for a query that does not return LiveData.
     */
    private val stored get() = offMain { getDatabase(activity).catsDao.getFavoritesNoLiveData() }.map { it.catId }

    /** Stores the service's cats [ids] as favourites, a minute apart in that order. */
    private fun addFavorites(vararg ids: String) = offMain {
        // Breeds come from the service's abys cats; an id not among them, such as anon1, gets an
        // empty breed list.
        val breedCats = runBlocking { RetrofitFactory.makeRetrofitService().getCatsByBreedId("abys").body()!! }
        ids.forEachIndexed { i, id ->
            val time = Calendar.getInstance().apply { add(Calendar.MINUTE, i) }
            val url = "${AppTestSupport.service.baseUrl}images/$id.png"
            val breeds = breedCats.firstOrNull { it.id == id }?.breeds ?: emptyList()
            runBlocking { getDatabase(activity).catsDao.insertIntoFavorites(FavoriteCat(id, time, breeds, url, 64, 48, i + 1)) }
        }
    }

    private fun openFavorites() {
        openScreen(R.id.favorites_fragment)
        waitFor("the favourites screen") { grid != null }
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // One event at a time, with 20 ms of looper time after it, so touch handling and animation
        // run before the next event.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun emptyFavouritesShowTheEmptyView() {
        openFavorites()
        // The empty view turns visible once the empty list has been seen.
        waitFor("the empty view") { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(0, grid.childCount)
    }

    @Test
    fun favouritesAreListedNewestFirstAndOpenTheirDetails() {
        addFavorites("abys1", "anon1")
        openFavorites()
        waitFor("two cells") { grid.childCount == 2 }
        // With favourites present the empty view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(listOf("anon1", "abys1"), shown)

        // anon1 has no breeds, so it opens the picture details.
        grid.getChildAt(0).performClick()
        waitFor("the picture details") { current is DetailsFragment }
        activity.onBackPressed()
        waitFor("the favourites") { grid?.childCount == 2 }
        grid.getChildAt(1).performClick()
        // abys1 has breeds, so it opens the breed details.
        waitFor("the breed details") { current is DetailsBreedFragment && activity.findViewById<View>(R.id.breedName) != null }
        val menu = activity.findViewById<BottomAppBar>(R.id.bottom_app_bar).menu
        // Opened from the favourites, the breed details hide the add-to-favourites item.
        assertFalse(menu.findItem(R.id.menu_add_favorites_breed_cat).isVisible)
    }

    @Test
    fun aSwipeDeletesAndUndoPutsItBack() {
        addFavorites("abys1", "abys2")
        openFavorites()
        waitFor("two cells") { grid.childCount == 2 }
        val cell = grid.getChildAt(0)
        // The swipe runs along the first cell's vertical middle, 300 px to the right in ten moves
        // of 30 px.
        val y = cell.top + cell.height / 2f
        touch(grid, MotionEvent.ACTION_DOWN, cell.left + 10f, y)
        for (step in 1..10) touch(grid, MotionEvent.ACTION_MOVE, cell.left + 10f + step * 30f, y)
        touch(grid, MotionEvent.ACTION_UP, cell.left + 310f, y)
        // The first cell is abys2, the newer one, so only abys1 is left stored.
        waitFor("the delete") { stored == listOf("abys1") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("abys1"), shown)

        val snackbar = activity.findViewById<View>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Removed from favourites", (snackbar as android.widget.TextView).text)
        activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        // Undo puts abys2 back at the front, in both the table and the grid.
        waitFor("the undo") { stored == listOf("abys2", "abys1") && shown == listOf("abys2", "abys1") }
    }

    @Test
    fun aDragFromTheHandleReordersTheGrid() {
        addFavorites("abys1", "abys2")
        openFavorites()
        waitFor("two cells") { grid.childCount == 2 }
        val first = grid.getChildAt(0)
        val second = grid.getChildAt(1)
        val handle = first.findViewById<View>(R.id.drag_icon)
        // The handle's centre in grid coordinates: the cell's offset plus the handle's offset
        // inside the cell.
        val x = first.left + handle.left + handle.width / 2f
        val y = first.top + handle.top + handle.height / 2f
        touch(grid, MotionEvent.ACTION_DOWN, x, y)
        // The dragged cell has to pass the other cell's far edge.
        val distance = (second.right - first.left) * 1.1f
        for (step in 1..10) touch(grid, MotionEvent.ACTION_MOVE, x + step * distance / 10, y)
        touch(grid, MotionEvent.ACTION_UP, x + distance, y)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the drag abys1 comes first and abys2 second, the reverse of the starting
        // newest-first order.
        assertEquals(listOf("abys1", "abys2"), shown)
    }
}
