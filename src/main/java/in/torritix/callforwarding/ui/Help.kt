/*
 * Only loads the help layout. It reads nothing from its intent and keeps no state of its own.
 */
package `in`.torritix.callforwarding.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import `in`.torritix.callforwarding.R

/**
 * Shows how to use the app. The floating button on ScrollingActivity opens it.
 */
class Help : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
    }
}
