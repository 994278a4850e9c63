/*
 * Checks how ScrollingActivity starts. It shows five titled tabs and asks for READ_CONTACTS. It
 * launches FirstRunActivity only when no country_name row is stored, whatever the in-memory region
 * holds. A second test checks that the floating button opens Help with its text.
 */
package `in`.torritix.callforwarding

import android.Manifest
import android.content.ContentValues
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import `in`.torritix.callforwarding.application.CallForwardApplication
import `in`.torritix.callforwarding.ui.FirstRunActivity
import `in`.torritix.callforwarding.ui.Help
import `in`.torritix.callforwarding.ui.ScrollingActivity
import `in`.torritix.callforwarding.utils.GetData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScrollingActivityTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Drains the queue of started activities into class names; the sequence ends at the first
     * null, and intents with no component are skipped.
     */
    private fun started() = generateSequence { app.nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    @Before
    fun noRegion() {
        // The region is a static field, so it is cleared before each test to keep values from
        // carrying over.
        CallForwardApplication.region = null
    }

    @Test
    fun startShowsFiveTabsAndAsksForARegionOnlyWhenNoneIsStored() {
        val activity = Robolectric.setupActivity(ScrollingActivity::class.java)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("All Call", "Not Answered", "Not Reachable", "All Cond", "Call Waiting"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // started() drains the queue here, so the later check sees only launches from the second
        // start.
        assertTrue(FirstRunActivity::class.java.name in started())

        // A stored row with the field cleared must be enough: the second start reads ASIA back and
        // launches no FirstRunActivity.
        val row = ContentValues()
        row.put("id", 1)
        row.put("country", "ASIA")
        GetData(activity).writableDatabase.insert("country_name", null, row)
        CallForwardApplication.region = null
        Robolectric.setupActivity(ScrollingActivity::class.java)
        assertFalse(FirstRunActivity::class.java.name in started())
        assertEquals("ASIA", CallForwardApplication.region)
    }

    @Test
    fun floatingButtonOpensHelp() {
        val activity = Robolectric.setupActivity(ScrollingActivity::class.java)
        // Clears the launches made during setup, such as FirstRunActivity, so the next intent
        // comes from the button.
        app.clearNextStartedActivities()
        activity.findViewById<android.view.View>(R.id.fab).performClick()
        val intent = app.nextStartedActivity
        assertEquals(Help::class.java.name, intent.component!!.className)
        val help = Robolectric.buildActivity(Help::class.java, intent).setup().get()
        assertEquals(help.getString(R.string.help_text), help.findViewById<TextView>(R.id.help_text).text.toString())
    }
}
