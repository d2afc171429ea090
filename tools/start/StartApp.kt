package software.rennotia.worldcats

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ImageView
import com.google.android.material.bottomappbar.BottomAppBar
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The start command (see README): the app started as Android starts it, Robolectric standing in
 * for the device and the cat service stand-in for the web service. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppTestSupport.startService()
        try {
            val activity = AppTestSupport.launch().get()
            val image = activity.findViewById<ImageView>(R.id.main_fragment_imageView)
            AppTestSupport.waitFor("the first random cat", 30_000) { image.drawable != null }
            val menu = activity.findViewById<BottomAppBar>(R.id.bottom_app_bar).menu
            println("World Cats is running against the cat service stand-in at ${AppTestSupport.service.baseUrl}")
            println("toast: ${ShadowToast.getTextOfLatestToast() ?: "(none: this cat has no breed)"}")
            println("bottom bar menu: ${(0 until menu.size()).joinToString { menu.getItem(it).title }}")
            println("cat picture loaded: ${image.drawable != null}")
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            // Glide's one-second cross-fade starts at the first draw: the second one shows its end.
            root.draw(Canvas(bitmap))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            root.draw(Canvas(bitmap))
            val file = File("target/start-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen written to ${file.absolutePath}")
        } finally {
            AppTestSupport.stopService()
        }
    }
}
