package `in`.torritix.callforwarding.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics

import `in`.torritix.callforwarding.R
import `in`.torritix.callforwarding.application.CallForwardApplication
import `in`.torritix.callforwarding.ui.fragment.AllCall
import `in`.torritix.callforwarding.ui.fragment.AllConditional
import `in`.torritix.callforwarding.ui.fragment.CallWaiting
import `in`.torritix.callforwarding.ui.fragment.NotAnswered
import `in`.torritix.callforwarding.ui.fragment.NotReachable
import `in`.torritix.callforwarding.utils.GetData

class ScrollingActivity : AppCompatActivity() {
    lateinit var sql: SQLiteDatabase
    var gd = GetData(this)
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    lateinit var mInterstitialAd: InterstitialAd


    //===================================================================================
//    Method to start second activity
//===================================================================================
    private fun beginSecondActivity() {
        startActivity(Intent(this@ScrollingActivity, Help::class.java))
        val params = Bundle()
        params.putString("onClick", "Help Click")
        // The Help visit is logged after the activity starts, whether it was reached through the
        // ad or directly.
        mFirebaseAnalytics?.logEvent("onClick", params)
    }

    //===================================================================================
//    Method to get CurrentItemId
//===================================================================================
    private fun getCurrentTabId(): Int {
        return findViewById<ViewPager>(R.id.viewpager).currentItem
    }

    //===================================================================================
//    Method to get ItemTitle
//===================================================================================
    private fun getCurrentTabTitle(): String {
        val pager = findViewById<ViewPager>(R.id.viewpager)
        val currentItem = pager.currentItem
        // TAB_TITLES is indexed by pager position, so it must list the tabs in the same order and
        // number as setupViewPager adds them. A sixth tab without a sixth title would throw here.
        return TAB_TITLES[currentItem]
    }

    //===================================================================================
//    Method to log event to firebase analytics(for screen views and tracking)
//===================================================================================
    private fun recordTabView() {
        val currentId = getCurrentTabId()
        val currentTabTitle = getCurrentTabTitle()

        val params = Bundle()
        // The position is sent as text. For example, the third tab gives ITEM_ID "2" and ITEM_NAME
        // "Not Reachable".
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "" + currentId)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentTabTitle)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Fragment") // Content type selected.

        // This relies on onCreate setting mFirebaseAnalytics before setViewPagerTab runs, since
        // the first call comes from setViewPagerTab itself.
        mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params) // Log an event that an item has been selected.
    }

    //===================================================================================
//    Load and Request for an interstitial ad
//===================================================================================
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }

    //===================================================================================
//    Method to set up View Pager Tab
//===================================================================================
    private fun setViewPagerTab() {
        setupViewPager(findViewById(R.id.viewpager))
        // This runs after setupViewPager so the tabs are built from the adapter's page titles.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.viewpager))
        val font = Typeface.createFromAsset(assets, "Exo.ttf")

        // The TabLayout's first child holds one ViewGroup per tab. It is only populated after
        // setupWithViewPager, so this loop must follow it. Each tab's TextView gets the bold Exo
        // font.
        val vg = findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0 until tabChildsCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.setTypeface(font, Typeface.BOLD)
                }
            }
        }
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                recordTabView() // Log activity of sliding fragments for analytics.
            }
        })
        // This logs the page shown at start, before any swipe has triggered the listener above.
        recordTabView()
    }

    companion object {
        private val TAG = ScrollingActivity::class.java.simpleName // Tag for tracking logs.
        /**
         * This order is the order of the fragments added in setupViewPager.
         */
        private val TAB_TITLES = arrayOf<String>("All Call", "Not Answered", "Not Reachable", "All Cond", "Call Waiting") // Define the general fragment sequence.
        const val PERMISSION_REQUEST_CONTACT = 101 // To store permission request codes.
    }


    //===================================================================================
//    Method to manage fragments
//===================================================================================
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFrag(AllCall(), resources.getString(R.string.title_allcall))
        adapter.addFrag(NotAnswered(), resources.getString(R.string.title_notanswer))
        adapter.addFrag(NotReachable(), resources.getString(R.string.title_notreachable))
        adapter.addFrag(AllConditional(), resources.getString(R.string.title_allcond))
        adapter.addFrag(CallWaiting(), resources.getString(R.string.title_waiting))
        viewPager.adapter = adapter
    }

    //===================================================================================
//    ViewPagerAdapter through Fragment Page Adapter
//===================================================================================
    private inner class ViewPagerAdapter
    internal constructor(manager: FragmentManager) : FragmentPagerAdapter(manager) {

        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            // This returns the instance stored by addFrag, so positions follow the order of the
            // addFrag calls.
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        // Both lists grow together, so a fragment and its title always share the same index.
        public fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

    }

    //===================================================================================
//    Method to check for runtime permission
//===================================================================================
    fun askForContactPermission() {
        // Runtime permission requests apply only from API 23. Below that, nothing is asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_CONTACTS)) {

                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.

                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Contacts access needed")
                    builder.setPositiveButton(android.R.string.ok, null)
                    builder.setMessage("please confirm Contacts access")

                    // The dismiss listener fires however the dialog closes, whether by OK, back or
                    // a touch outside, so the permission request always follows the explanation.
                    builder.setOnDismissListener {
                        requestPermissions(
                                arrayOf(Manifest.permission.READ_CONTACTS),
                                PERMISSION_REQUEST_CONTACT)
                    }
                    builder.show()

                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            PERMISSION_REQUEST_CONTACT)

                    // PERMISSION_REQUEST_CONTACT is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scrolling)
        askForContactPermission()
        // This must stay above setViewPagerTab(), because recordTabView() dereferences
        // mFirebaseAnalytics with !!.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        MobileAds.initialize(this, this.resources.getString(R.string.addAppId))

        //===================================================================================
//        Adding the Banner Ad
//===================================================================================

        val addRequest = AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build()
        findViewById<AdView>(R.id.ad_view).loadAd(addRequest)

        val mAddview = findViewById<AdView>(R.id.ad_view)
        mAddview.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.e("Add Loaded", "Add has been Loaded")
                // The banner is made visible only after an ad has actually loaded.
                findViewById<AdView>(R.id.ad_view).visibility = View.VISIBLE
            }
        })

        //===================================================================================
//        Loading Interstitial Add
//===================================================================================

        mInterstitialAd = InterstitialAd(this)
        // set the ad unit ID
        mInterstitialAd.adUnitId = getString(R.string.interstitial_ad_unit_id)

        // An interstitial is shown once, so the next one is requested when this one closes. Help
        // then opens, just as it does when no ad was ready.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
                beginSecondActivity()
            }
        }
        sql = gd.readableDatabase

        setSupportActionBar(findViewById(R.id.toolbar))

        setViewPagerTab()

            // FirstRunActivity opens on its own only when checkCountry() is false and
            // CallForwardApplication.region is null. It opens on top of this activity, which stays
            // underneath.
            if (!gd.checkCountry() && CallForwardApplication.region == null) {
                val intent = Intent(this@ScrollingActivity, FirstRunActivity::class.java)
                startActivity(intent)
            }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Show the interstitial ad when we want to go to another page.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()

                } else {
                    beginSecondActivity()
                }
            }
        })

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_scrolling, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // findViewById returns null if the layout has no ad_view, so the banner's lifecycle call
        // is made only when it exists.
        if (findViewById<AdView>(R.id.ad_view) != null)
            // The banner is released before the activity is torn down.
            findViewById<AdView>(R.id.ad_view).destroy()
        gd.close()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            val intent = Intent(this@ScrollingActivity, FirstRunActivity::class.java)
            // The "option" extra lets FirstRunActivity tell a settings launch apart from the
            // automatic launch in onCreate, which sends no extra.
            intent.putExtra("option", "yes")
            startActivity(intent)
            val params = Bundle()
            params.putString("onClick", "Action Bar")
            // This logs a settings click as "optionItemClick", separately from the Help "onClick"
            // event.
            mFirebaseAnalytics!!.logEvent("optionItemClick", params)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (findViewById<AdView>(R.id.ad_view) != null)
            // Pausing the banner before super.onPause stops its activity while the screen is not
            // in front.
            findViewById<AdView>(R.id.ad_view).pause()
        super.onPause()
    }

    //===================================================================================
//    Callback for runtime permission requests
//===================================================================================
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The fragments' own requests come back through here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only the contacts request code is handled. Both outcomes leave the screen unchanged,
            // and an empty grantResults counts as a denial.
            PERMISSION_REQUEST_CONTACT -> {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay! Do the
                    // contacts-related task you need to do.

                    // do nothing.

                } else {

                    // permission denied, boo! Disable the
                    // functionality that depends on this permission.

                    // do nothing.
                }
                return
            }

            // other 'case' lines to check for other
            // permissions this app might request
        }
    }

    override fun onResume() {
        super.onResume()
        if (findViewById<AdView>(R.id.ad_view) != null)
            // The banner resumes after super.onResume, matching the pause in onPause.
            findViewById<AdView>(R.id.ad_view).resume()

        // This requests a new ad only when none is loaded, so returning to the activity does not
        // reload an ad that is ready. mInterstitialAd is already set because onCreate runs first.
        if (!mInterstitialAd.isLoaded)
            requestNewInterstitial()

    }


}
