/*
 * Checks each forwarding tab end to end through ScrollingActivity. tab() switches the pager and
 * fills the country and number. press() clicks a button and reads the dialed code from the next
 * ACTION_CALL intent. grantLastRequest() and pick() answer the permission and contact-picker
 * activities that the fragments start. Every test begins with a fresh activity, region EUROPE and
 * both permissions granted. Some tests change the region between presses to reach the
 * region-specific codes.
 */
package `in`.torritix.callforwarding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.hbb20.CountryCodePicker
import `in`.torritix.callforwarding.application.CallForwardApplication
import `in`.torritix.callforwarding.ui.FirstRunActivity
import `in`.torritix.callforwarding.ui.ScrollingActivity
import `in`.torritix.callforwarding.ui.dialogs.ViewMoreDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The tabs' jobs, through the fragments as ScrollingActivity hosts them. */
@RunWith(RobolectricTestRunner::class)
class ForwardingTest {
    private lateinit var activity: ScrollingActivity
    /**
     * A getter, so each use reads the shadow of the current test's application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        CallForwardApplication.region = "EUROPE"
        app.grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS)
        activity = Robolectric.setupActivity(ScrollingActivity::class.java)
        // Drops the activities queued during setup, so the first nextStartedActivity in a test
        // comes from that test's own click.
        app.clearNextStartedActivities()
    }

    /** The tab at this position, shown, with India picked and the number typed. */
    private fun tab(position: Int, number: String = "098765 43210"): View {
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = position
        // Idling lets the pager attach the page's fragment before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        // Looks the fragment up by the tag that FragmentPagerAdapter gives the page at this
        // position.
        val view = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:$position")!!.requireView()
        // The ?. calls let a tab that lacks these views pass through unchanged.
        view.findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber)?.setCountryForNameCode("IN")
        view.findViewById<EditText>(R.id.number)?.setText(number)
        return view
    }

    /** Presses the button and gives what is dialed, or null when nothing is. */
    private fun press(tab: View, button: Int): String? {
        tab.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Any started activity that is not a call, such as FirstRunActivity or a permission
        // request, gives null. Otherwise it gives the Uri's scheme-specific part, e.g.
        // "*21*+919876543210#".
        return app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_CALL }?.data?.schemeSpecificPart
    }

    /** Grants the permission that the newest started activity asks for, as the system answers. */
    private fun grantLastRequest(permission: String) {
        val request = app.nextStartedActivity
        // The action and extras checked here are the ones Activity.requestPermissions puts on its
        // request intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.action)
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        assertEquals(permission, request.getStringArrayExtra(names)!![0])
        app.grantPermissions(permission)
        // Sending the granted result back to the activity lets the click that was waiting go on;
        // the next started activity is then the call or the picker.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(names, arrayOf(permission))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_GRANTED)))
    }

    @Test
    fun activateDialsTheRegionsCodeWithTheNumber() {
        // With India picked, the typed "098765 43210" becomes +919876543210, wrapped in *21*…# for
        // EUROPE.
        assertEquals("*21*+919876543210#", press(tab(0), R.id.activate))
        CallForwardApplication.region = "NORTH AMERICA"
        // NORTH AMERICA uses the *72 prefix with no closing #.
        assertEquals("*72+919876543210", press(tab(0), R.id.activate))

        CallForwardApplication.region = "EUROPE"
        val notAnswered = tab(1)
        // Spinner position 5 gives the **20 suffix in the expected code; idling lets the selection
        // listener run before the press.
        notAnswered.findViewById<Spinner>(R.id.timer).setSelection(5)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("*61*+919876543210**20#", press(notAnswered, R.id.activate))
    }

    @Test
    fun activateWithoutRegionShortNumberNoNumberOrPermission() {
        // A five-digit number dials nothing and shows a toast instead.
        assertNull(press(tab(0, "12345"), R.id.activate))
        assertEquals("Please Enter Valid no", ShadowToast.getTextOfLatestToast())

        // Tab 4 dials no number; its code differs by region, *43# for EUROPE and *43 for NORTH
        // AMERICA.
        assertEquals("*43#", press(tab(4), R.id.activate))
        CallForwardApplication.region = "NORTH AMERICA"
        assertEquals("*43", press(tab(4), R.id.activate))

        CallForwardApplication.region = null
        // With no region, activate opens FirstRunActivity instead of dialing.
        tab(4).findViewById<View>(R.id.activate).performClick()
        assertEquals(FirstRunActivity::class.java.name, app.nextStartedActivity.component!!.className)

        CallForwardApplication.region = "EUROPE"
        app.denyPermissions(Manifest.permission.CALL_PHONE)
        // CALL_PHONE is denied, so this click only requests it. The call for tab 2, *62*…#, is
        // placed once the permission is granted.
        tab(2).findViewById<View>(R.id.activate).performClick()
        grantLastRequest(Manifest.permission.CALL_PHONE)
        // grantLastRequest has already taken the request, so the next started activity is the
        // call.
        assertEquals("*62*+919876543210#", app.nextStartedActivity.data!!.schemeSpecificPart)
    }

    @Test
    fun deactivateDialsTheRegionsCode() {
        assertEquals("#21#", press(tab(0), R.id.deactivate))
        // Call Waiting deactivates with #43# in both regions, as the last line here shows too.
        assertEquals("#43#", press(tab(4), R.id.deactivate))
        CallForwardApplication.region = "NORTH AMERICA"
        assertEquals("*73", press(tab(0), R.id.deactivate))
        // In NORTH AMERICA, deactivation on tab 3 dials *81.
        assertEquals("*81", press(tab(3), R.id.deactivate))
        assertEquals("#43#", press(tab(4), R.id.deactivate))
    }

    @Test
    fun statusDialsTheQueryCode() {
        // Status codes follow the *#NN# pattern, 21 for tab 0 and 61 for tab 1.
        assertEquals("*#21#", press(tab(0), R.id.status))
        assertEquals("*#61#", press(tab(1), R.id.status))
    }

    @Test
    fun detailsShowsTheTabsDescriptionUntilClosed() {
        // Tab 3's details dialog must show R.string.allcond, and its close image must dismiss it.
        tab(3).findViewById<View>(R.id.details).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ViewMoreDialog
        assertEquals(activity.getString(R.string.allcond), dialog.findViewById<TextView>(R.id.details).text.toString())
        dialog.findViewById<View>(R.id.img_close).performClick()
        assertFalse(dialog.isShowing)
    }

    /** One contact row, as the phone-number picker hands it back. */
    private class Contact(private val number: String) : BaseCursor() {
        override fun moveToFirst() = true
        /**
         * Only Phone.NUMBER maps to column 0; every other column reads "Ann".
         */
        override fun getColumnIndex(columnName: String) = if (columnName == Phone.NUMBER) 0 else 1
        override fun getString(columnIndex: Int) = if (columnIndex == 0) number else "Ann"
        /**
         * close does nothing, so the cursor stays usable even if the fragment closes it.
         */
        override fun close() {}
    }

    private fun pick(tab: View, number: String): String {
        val picker = app.nextStartedActivity
        assertEquals(Intent.ACTION_PICK, picker.action)
        assertEquals(Phone.CONTENT_TYPE, picker.type)
        val uri = Uri.parse("content://com.android.contacts/data/1")
        // Registers the cursor for the Uri, so the fragment's query on the Uri that comes back
        // returns Contact.
        shadowOf(activity.contentResolver).setCursor(uri, Contact(number))
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        return tab.findViewById<EditText>(R.id.number).text.toString()
    }

    @Test
    fun contactPickerPutsThePickedNumberInTheField() {
        val allCall = tab(0, "")
        allCall.findViewById<View>(R.id.contactPicker).performClick()
        // On tab 0, "+44 20 7946 0000" comes back as "2079460000", with the country code and
        // spaces gone.
        assertEquals("2079460000", pick(allCall, "+44 20 7946 0000"))

        // With READ_CONTACTS denied, each of tabs 0–3 must request it first. Once it is granted,
        // "020 7946 0000" lands in the field unchanged.
        for (position in 0..3) {
            app.denyPermissions(Manifest.permission.READ_CONTACTS)
            val numberTab = tab(position, "")
            numberTab.findViewById<View>(R.id.contactPicker).performClick()
            grantLastRequest(Manifest.permission.READ_CONTACTS)
            assertEquals("020 7946 0000", pick(numberTab, "020 7946 0000"))
        }
    }
}
