/*
 * Drives FirstRunActivity under Robolectric by clicking a region by its label. It then clears the
 * in-memory region, so GetData.checkCountry must bring the choice back from the database.
 */
package `in`.torritix.callforwarding

import android.content.Intent
import android.widget.ListView
import `in`.torritix.callforwarding.application.CallForwardApplication
import `in`.torritix.callforwarding.ui.FirstRunActivity
import `in`.torritix.callforwarding.utils.GetData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstRunActivityTest {
    private fun choose(region: String, intent: Intent? = null): FirstRunActivity {
        val activity = Robolectric.buildActivity(FirstRunActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.regions)
        // Finds the row by label rather than by a fixed index; first throws if no row has that
        // label.
        val position = (0 until list.count).first { list.getItemAtPosition(it) == region }
        list.performItemClick(null, position, position.toLong())
        return activity
    }

    @Test
    fun chosenRegionIsStoredAndTheLastChoiceIsReadBack() {
        val first = choose("EUROPE")
        assertTrue(first.isFinishing)
        // Clearing the field makes the next assertions see only what checkCountry reads back, not
        // what the click set.
        CallForwardApplication.region = null
        assertTrue(GetData(first).checkCountry())
        assertEquals("EUROPE", CallForwardApplication.region)

        // The second choice comes in with "option" = "yes" and must replace EUROPE when read back.
        choose("NORTH AMERICA", Intent().putExtra("option", "yes"))
        CallForwardApplication.region = null
        assertTrue(GetData(first).checkCountry())
        assertEquals("NORTH AMERICA", CallForwardApplication.region)
    }
}
