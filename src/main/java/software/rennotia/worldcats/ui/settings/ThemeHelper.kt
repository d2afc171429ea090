package software.rennotia.worldcats.ui.settings

import androidx.appcompat.app.AppCompatDelegate

object ThemeHelper {
    /**
     * Takes one of the theme preference's values: "light", "dark" or "default" (follow the system).
     */
    fun applyTheme(theme: String) {
        when (theme) {
            "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            "default" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
