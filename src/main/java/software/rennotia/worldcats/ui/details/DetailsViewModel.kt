/*
 * Writes a bitmap into the shared external image collection as a JPEG and reports the new entry's
 * Uri to the screen. addImage starts the work in viewModelScope, and performAddImage moves the
 * blocking MediaStore and compression calls onto the IO dispatcher. On success, it posts the Uri
 * wrapped in an Event to doneSavingImage. If an IOException occurs, it deletes the record it
 * created, logs the error and rethrows, and addImage then drops the exception.
 */
package software.rennotia.worldcats.ui.details

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import software.rennotia.worldcats.loge
import software.rennotia.worldcats.util.Event
import java.io.File

/**
 * Represents the ViewModel for the [DetailsFragment] screen.
 */
class DetailsViewModel(application: Application) : AndroidViewModel (application)  {
    // region UI

    // region savedImageMessage
    // Save to media file
    private val _doneSavingImage = MutableLiveData<Event<Uri>>()

    /** Announce that the image has been saved to the gallery */
    val doneSavingImage:LiveData<Event<Uri>>
        get() = _doneSavingImage

    /** Post savedImageMessage */
    fun savedImageMessage (uri: Uri) = _doneSavingImage.postValue(Event(uri))
    // endregion


    // endregion UI

    // region add Image
    /**
     * Add Image to Library
     */
    fun addImage( bitmap: Bitmap) {
        // Work started here is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // A failed save is logged, and its record removed, in performAddImage; no snackbar follows.
            try {
                performAddImage (bitmap)
            } catch (e : IOException) {
            } catch (e : SecurityException) {
            }
        }
    }

    /** Add image into ExternalContentUri as JPEG */
    internal suspend fun performAddImage(bitmap: Bitmap) {
        withContext(Dispatchers.IO) {
            var myDir = Environment.DIRECTORY_PICTURES + File.separator + "AppName"

            val values: ContentValues = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The RELATIVE_PATH column exists only from Android 10 (API 29); earlier versions
            // store the image without it.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                values.put(
                    MediaStore.Images.Media.RELATIVE_PATH,myDir
                )
            }

            val resolver : ContentResolver = getApplication<Application>().contentResolver

            val images : Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            // Both are declared outside the try so the catch blocks and the finally can reach
            // them.
            var outputStream : OutputStream?= null
            var uri : Uri? = null
            try {
                // insert creates the gallery record first and returns its Uri, or null if none
                // could be made; the bytes are written into it afterwards.
                uri = resolver.insert(images, values)
                if (uri == null) {
                    throw IOException("Failed to create new MediaStore record.");
                }

                outputStream = resolver.openOutputStream(uri);
                if (outputStream == null) {
                    throw IOException("Failed to get output stream.");
                }
                // Quality 100 is the highest JPEG setting; compress returns false instead of
                // throwing when it cannot encode.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    throw IOException("Failed to save bitmap.");
                }
                // postValue is needed because this runs on an IO thread, where setValue would
                // throw.
                savedImageMessage (uri)
            } catch (e : SecurityException) {
                loge ("DHR securityException $e")
                throw e
            } catch (e : IOException) {
                loge ("DHR IOException $e")
                if (uri != null) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(uri, null, null);
                }
                // The original exception is kept as the cause.
                throw IOException(e)
            } finally {
                // Runs on success and failure alike, closing the stream so the written JPEG bytes
                // are finished.
                outputStream?.close()

            }
        }
    }
    // endregion add Image
}
