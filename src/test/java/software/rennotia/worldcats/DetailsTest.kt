/*
 * Exercises the picture details screen opened for a favourite with no breeds. It covers sharing
 * the URL, saving the picture as a JPEG through MediaStore once the storage permission is granted,
 * and a save whose output stream fails. The Before method opens the screen through
 * MainCommonViewModel, the same path a tap in the favourites takes. It then waits until the
 * PhotoView has an image, so every test starts with the picture loaded.
 */
package software.rennotia.worldcats

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import software.rennotia.worldcats.AppTestSupport.waitFor
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.ui.details.DetailsFragment
import software.rennotia.worldcats.ui.main.MainCommonViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import software.rennotia.worldcats.ui.details.DetailsViewModel
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DetailsTest : LaunchedAppTest() {
    private lateinit var url: String

    @Before
    fun openAFavouriteWithoutBreeds() {
        // Points at the service's anon2 image so the share test can compare the exact URL.
        url = "${AppTestSupport.service.baseUrl}images/anon2.png"
        // A favourite without breeds opens the picture details, as a tap in the favourites does.
        ViewModelProvider(activity).get(MainCommonViewModel::class.java)
            .doClickOnFav(FavoriteCat("anon2", Calendar.getInstance(), emptyList(), url, 48, 64, 1))
        waitFor("the picture") {
            current is DetailsFragment &&
                    activity.findViewById<PhotoView>(R.id.details_photoview)?.drawable != null
        }
    }

    @Test
    fun shareSendsThePictureUrl() {
        shadowOf(activity).clickMenuItem(R.id.menu_share_details_screen)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun saveAsksForThePermissionThenWritesAJpegAndOffersToOpenIt() {
        shadowOf(activity).clickMenuItem(R.id.menu_save)
        // The first save tap only asks for WRITE_EXTERNAL_STORAGE; nothing is written until the
        // result arrives.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // Robolectric does not deliver the result on its own, so the test grants the permission
        // and calls the callback with the same request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor("the snackbar") { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Image saved", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
        // Exactly one row goes into external images, typed as JPEG.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/jpeg", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // The inserted row can be read back through its URI.
        assertEquals(1, activity.contentResolver.query(insert.uri, null, null, null, null)!!.use { it.count })

        // The snackbar's action opens the saved image through a chooser wrapping an ACTION_VIEW
        // intent.
        activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        val open = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        val saved = activity.contentResolver.openInputStream(open.data!!)!!.use { it.readBytes() }
        // The stored file starts with the JPEG start-of-image marker FF D8.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), saved.take(2))
    }

    @Test
    fun aSaveThatCannotBeWrittenRemovesItsRecordAndTheAppGoesOn() {
        var crash: Throwable? = null
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // An exception escaping on the main thread is recorded instead of ending the test, so the
        // assertion below reports it.
        main.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            // The failing stream is registered for external image id 1, the URI this save's insert
            // is expected to get.
            shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
            // The storage is full: the new record's stream refuses every byte.
            shadowOf(activity.contentResolver).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                object : OutputStream() { override fun write(b: Int) = throw IOException("No space left on device") })
            // The permission is already granted, so this tap starts the save without a request.
            shadowOf(activity).clickMenuItem(R.id.menu_save)
            // The view model's scope is read so the wait can see when its save coroutine has
            // finished.
            val saving = ViewModelProvider(current as DetailsFragment).get(DetailsViewModel::class.java).viewModelScope
            waitFor("the failed save to end") {
                // Done when the written-to record has been deleted and no child job of the scope
                // is still running.
                shadowOf(activity.contentResolver).deletedUris.isNotEmpty() && saving.coroutineContext[Job]!!.children.none()
            }
        } finally {
            // The earlier handler is restored even if the wait times out.
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(null, crash)
        // No "Image saved" snackbar appears after the failed save.
        assertEquals(null, activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }
}
