package software.rennotia.worldcats

import android.app.Application
import androidx.preference.PreferenceManager
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import software.rennotia.worldcats.ui.settings.ThemeHelper

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        //theme
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Falls back to "default" when no theme was ever saved.
        val theme = prefs.getString(
            getString(R.string.themePref),
            "default"
        )
        theme?.let {
            // Applied here, before any activity starts, so the first screen already uses the saved
            // theme.
            ThemeHelper.applyTheme(it)
        }
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .tag("log_tag")
            .build()
        // Added once per process; the tag matches LOG_TAG.
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }
}
