/*
 * Picks the dark theme in the settings screen and checks that it takes effect at once, is stored
 * as "dark" under themePref, and is applied again when the application starts over.
 */
package software.rennotia.worldcats

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import software.rennotia.worldcats.AppTestSupport.waitFor
import software.rennotia.worldcats.ui.settings.SettingsFragment

@RunWith(RobolectricTestRunner::class)
class SettingsTest : LaunchedAppTest() {
    @Test
    fun theChosenThemeAppliesAtOnceAndAtTheNextStart() {
        openScreen(R.id.settings_fragment)
        waitFor("the settings") { current is SettingsFragment }
        val settings = current as SettingsFragment
        val theme = settings.findPreference<ListPreference>("themePref")!!
        // Entry order fixes the dialog positions: Light 0, Dark 1, System default 2.
        assertEquals(listOf("Light", "Dark", "System default"), theme.entries.map { it.toString() })
        theme.performClick()
        waitFor("the choices") { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        waitFor("the dark theme") { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        // The stored value is "dark", not the shown label "Dark".
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(activity).getString("themePref", null))

        // Night mode is reset before onCreate runs again, so MODE_NIGHT_YES afterwards can only
        // come from the saved preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (activity.application as MyApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
