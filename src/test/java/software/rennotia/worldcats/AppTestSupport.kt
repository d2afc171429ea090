package software.rennotia.worldcats

import android.os.Looper
import catservice.CatService
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import software.rennotia.worldcats.data.CatsDatabase
import software.rennotia.worldcats.data.getDatabase

/**
 * Starts the app as Android does (MyApplication from the manifest, then MainActivity) against the
 * cat service stand-in, with a fresh database.
 */
object AppTestSupport {
    lateinit var service: CatService

    fun startService() {
        service = CatService()
        System.setProperty("worldcats.baseUrl", service.baseUrl)
        // The database is a process-wide singleton; each test gets a new one.
        val field = Class.forName("software.rennotia.worldcats.data.MainDatabaseKt").getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as CatsDatabase?)?.close()
        field.set(null, null)
    }

    fun stopService() = service.close()

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Runs [block] off the main thread, as Room wants for its plain queries. */
    fun <T> offMain(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

    /** The first column of each row that [sql] reads from the app's database. */
    fun query(sql: String): List<String> = offMain {
        val cursor = getDatabase(null).openHelper.readableDatabase.query(sql)
        cursor.use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
    }

    /** Runs the main looper, letting the database, network and Glide threads work, until [done]. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}

/** A test that begins with the app launched against a fresh cat service and database. */
abstract class LaunchedAppTest {
    protected lateinit var controller: ActivityController<MainActivity>
    protected val activity: MainActivity get() = controller.get()
    protected val current get() = activity.supportFragmentManager.findFragmentById(R.id.container)

    @Before
    fun launchApp() {
        AppTestSupport.startService()
        controller = AppTestSupport.launch()
    }

    @After
    fun stopService() = AppTestSupport.stopService()

    /** Opens a screen as its bottom-drawer item does. */
    protected fun openScreen(itemId: Int) =
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(itemId, 0)
}
