/*
 * Checks a first start: the main screen is current at once, a picture appears, exactly one cat is
 * stored, and the log holds an entry under a tag starting with log_tag whose message mentions
 * isFirstRun.
 */
package software.rennotia.worldcats

import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import software.rennotia.worldcats.data.getDatabase
import software.rennotia.worldcats.ui.main.MainFragment

@RunWith(RobolectricTestRunner::class)
class StartTest : LaunchedAppTest() {
    @Test
    fun firstStartShowsARandomCat() {
        assertTrue(current is MainFragment)
        val image = activity.findViewById<ImageView>(R.id.main_fragment_imageView)
        // Waits for the picture before reading the database, so the fetched cat has been stored by
        // then.
        AppTestSupport.waitFor("the cat picture") { image.drawable != null }
        val stored = AppTestSupport.offMain { getDatabase(activity).catsDao.loadOneCatNoLiveData() }
        assertEquals(1, stored.size)
        // The logger set up at start writes the first run's note under the app's tag.
        assertTrue(ShadowLog.getLogs().any { it.tag.startsWith("log_tag") && it.msg.contains("isFirstRun") })
    }
}
