/*
 * Handles a screen whose buttons send fixed service codes only: onViewCreated routes four buttons
 * to onClick, which passes the codes to BaseFragment's activateClick, deactivateClick and
 * statusClick, or hands the callwaiting text to showViewMoreDialog.
 */
package `in`.torritix.callforwarding.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import `in`.torritix.callforwarding.R
import `in`.torritix.callforwarding.utils.BaseFragment

class CallWaiting : BaseFragment(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {

            // No number is entered on this screen, so the number, country code and last argument
            // are all null, and the same code is given in both code positions.
            R.id.activate ->  activateClick("*43", "*43", null, null, null)


            R.id.details -> showViewMoreDialog(v!!.context, resources.getString(R.string.callwaiting))

            R.id.deactivate ->  deactivateClick("#43#", "#43#")

            R.id.status -> statusClick("*#43#")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.callwaiting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.activate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.deactivate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.status).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.details).setOnClickListener(this)
    }
}
