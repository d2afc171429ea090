/*
 * Sets up the process when it starts: it reads the saved theme choice from the default shared
 * preferences and applies it, then installs the Logger adapter that logd and loge write through,
 * under one shared tag.
 */
package software.rennotia.worldcats

import android.app.Application
import androidx.preference.PreferenceManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import software.rennotia.worldcats.ui.settings.ThemeHelper

/**
 * Same tag as the Logger format strategy below.
 */
private const val LOG_TAG = "log_tag"

fun logd(value: String) {
    Logger.t(LOG_TAG).d(value)
}

fun loge(value: String) {
    Logger.t(LOG_TAG).e(value)
}

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        //theme
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // If the key was never saved this falls back to "default", but the result type is still
        // nullable.
        val theme = prefs.getString(
            getString(R.string.themePref),
            "default"
        )
        // A stored null skips applying any theme.
        theme?.let {
            ThemeHelper.applyTheme(it)
        }
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .tag(LOG_TAG)
            .build()
        // Added once per process.
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }
}
