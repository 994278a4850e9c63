/*
 * Turns a tap on the region list into a stored database row and an in-memory value, then closes.
 * The screen that opened it sees the new region on return.
 */
package `in`.torritix.callforwarding.ui

import android.content.ContentValues
import android.os.Bundle
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import `in`.torritix.callforwarding.R
import `in`.torritix.callforwarding.application.CallForwardApplication
import `in`.torritix.callforwarding.utils.GetData

/**
 * Lists the regions; the one chosen is stored as row id 1 of country_name and becomes
 * CallForwardApplication.region. Opened on first run and from Settings ("option" = "yes"), which
 * store the choice the same way.
 */
class FirstRunActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_run)
        findViewById<ListView>(R.id.regions).setOnItemClickListener { parent, _, position, _ ->
            val region = parent.getItemAtPosition(position).toString()
            // The id is always 1, so each choice targets the same single row; FirstRunActivityTest
            // expects the latest choice to be the one read back.
            val values = ContentValues()
            values.put("id", 1)
            values.put("country", region)
            // use closes the GetData helper right after the insert, so no database handle outlives
            // the click.
            GetData(this).use { it.writableDatabase.insert("country_name", null, values) }
            CallForwardApplication.region = region
            // Returns to whichever screen started this one.
            finish()
        }
    }
}
