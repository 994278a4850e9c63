/*
 * Sets up call forwarding for calls that go unanswered. The user types or picks a number, chooses
 * a country code and a ring delay, and each button passes fixed code strings plus those values to
 * the activateClick, deactivateClick and statusClick helpers inherited from BaseFragment. The
 * contact icon calls launchContactPicker, which either opens the system phone picker or first asks
 * for READ_CONTACTS. A grant comes back through onRequestPermissionsResult and relaunches the
 * picker, and the picked contact arrives in onActivityResult, which writes the parsed number into
 * the number field. The delay spinner stores its leading number in sec, and onClick reads it when
 * activating.
 */
package `in`.torritix.callforwarding.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CountryCodePicker

import `in`.torritix.callforwarding.R
import `in`.torritix.callforwarding.utils.BaseFragment

/**
 * Every clickable view is given this fragment as its listener in onViewCreated, so all taps reach
 * onClick and are told apart by view id.
 */
class NotAnswered : BaseFragment(), View.OnClickListener {

    /**
     * Request code for the contact pick activity; onActivityResult handles only results that carry
     * this value.
     */
    private val SELECT_PHONE_NUMBER = 3007
    /**
     * Request code for the READ_CONTACTS permission request, matched in
     * onRequestPermissionsResult.
     */
    val READ_PHONE_NUMBER = 3008
    internal var no: String? = null
    internal var url: String? = null
    internal var arrayspinner = arrayOf<String>()
    lateinit var adapter: ArrayAdapter<String>
    /**
     * Delay in seconds as text, passed to activateClick as its last argument; it starts at "0" and
     * is replaced each time the spinner reports a selection.
     */
    internal var sec = "0"


    private fun launchContactPicker(activity: Activity) {
        // The picker opens only while READ_CONTACTS is held; otherwise this call just requests the
        // permission, and the picker opens later from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // True when the user has declined before and the system advises showing a reason, so
            // an explanation dialog is shown before asking again.
            val permissionAlreadyDenied = ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.READ_CONTACTS
            )

            if (permissionAlreadyDenied) {
                //Show an explanation to the user asynchronously
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setTitle("Read Contact Needed to use app")
                alertDialog.setPositiveButton(android.R.string.ok, null)
                alertDialog.setMessage("please confirm Read access")
                // The request fires on dismiss, so it runs however the dialog is closed, not only
                // through OK.
                alertDialog.setOnDismissListener {
                    requestPermissions(
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        READ_PHONE_NUMBER
                    )
                }
                alertDialog.show()
            } else {
                //Just go for request permission
                requestPermissions(
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    READ_PHONE_NUMBER
                )
            }
        } else {
            val intent = Intent(Intent.ACTION_PICK)
            // Limiting the type to phone entries makes the returned URI point at one phone row, so
            // onActivityResult can read NUMBER and DISPLAY_NAME from it.
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(intent, SELECT_PHONE_NUMBER)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Cancelled picks and other request codes fall through, leaving the number field
            // unchanged.
            SELECT_PHONE_NUMBER -> if (resultCode == Activity.RESULT_OK) {

                var cursor: Cursor? = null
                val uri: Uri? = data?.data
                cursor = activity?.contentResolver?.query(uri!!, null, null, null, null)

                cursor?.let {
                    // The picked URI names a single phone row, so moving to the first row
                    // positions the cursor on it before any column is read.
                    it.moveToFirst()
                    // Retrieve the phone number from the NUMBER column

                    val numberIndex = it.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                        )
                    val nameIndex = it.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                        )

                    val number: String? = it.getString(numberIndex)
                    Log.e("Number", "$number ${it.getString(nameIndex)}")
                    // The cursor is closed once both values have been read; the steps after this
                    // use only the copied strings.
                    it.close()

                    try {
                        val phoneUtil = PhoneNumberUtil.getInstance()

                        // Parsing splits the contact's number into a country code and a national
                        // number; the country code is only logged, and activation takes the
                        // country from the CountryCodePicker instead.
                        val numberProto = phoneUtil.parse(number, "")

                        val code = numberProto.countryCode
                        val nationalNumber = numberProto.nationalNumber
                        Log.i("code", "code $code")
                        Log.i("code", "national number $nationalNumber")
                        // Only the national part goes into the field; a number parsed as country
                        // code 44 with national number 2071234567 shows as 2071234567.
                        requireView().findViewById<AppCompatEditText>(R.id.number).setText(nationalNumber.toString())
                    } catch (e: NumberParseException) {
                        System.err.println("NumberParseException was thrown: " + e.toString())
                        // When parsing fails, the raw string from the contact is shown as it is,
                        // with any spaces or symbols it contains.
                        requireView().findViewById<AppCompatEditText>(R.id.number).setText(number.toString())
                    }
                }

            }

        }


    }

    override fun onClick(v: View?) {

        val id = v?.id

        // Each branch matches one of the five views wired in onViewCreated; any other id does
        // nothing.
        if (id == R.id.activate) {

            val view1 = requireView()
            val no =
                view1.findViewById<AppCompatEditText>(R.id.number).text.toString()
            val ccp = view1.findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber)
            val countryCode = ccp.selectedCountryCode
            // The typed number, the picker's country code and the current sec go in together with
            // two fixed code strings; what is built from them is decided in BaseFragment.
            activateClick("*92", "*61*", no, countryCode, sec)
        } else if (id == R.id.deactivate) {
            // Deactivate and status use only fixed code strings and never read the number field or
            // the delay.
            deactivateClick("#93#", "#61#")
        } else if (id == R.id.status) {
            statusClick("*#61#")
        } else if (id == R.id.details) {
            // The details dialog shows the text of the notanswer string resource.
            showViewMoreDialog(v!!.context, resources.getString(R.string.notanswer))
        }else if (id == R.id.contactPicker) {
            activity?.let {
                launchContactPicker(it)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout has to hold every id looked up in onViewCreated and onClick, including the
        // timer spinner.
        return inflater.inflate(R.layout.not_answered, container, false)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The base class handles the result first for every request code; after that this fragment
        // reacts only to READ_PHONE_NUMBER.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults) // CALL_PHONE grants
        when (requestCode) {
            // An empty grant array counts as denied and shows the toast; on a grant,
            // launchContactPicker runs again, now finds the permission held and opens the picker.
            READ_PHONE_NUMBER -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                activity?.let {
                    launchContactPicker(it)
                }
            } else Toast.makeText(activity, "Please check permission", Toast.LENGTH_SHORT).show()


        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Each entry has the form "<number> <unit>", and onItemSelected depends on that to pull
        // out the number.
        arrayspinner = arrayOf("10 Seconds", "0 Second", "5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds", "25 Seconds")
        adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, arrayspinner)
        requireView().findViewById<AppCompatSpinner>(R.id.timer).adapter = adapter
        requireView().findViewById<AppCompatSpinner>(R.id.timer).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val s = requireView().findViewById<AppCompatSpinner>(R.id.timer).getItemAtPosition(position).toString()
                // Splitting on spaces and keeping the first token turns "15 Seconds" into ["15",
                // "Seconds"], so sec becomes "15"; "0 Second" gives "0".
                val ss = s.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                sec = ss[0]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // All five views share this one listener, so a new button also needs a branch in onClick.
        requireView().findViewById<MaterialButton>(R.id.activate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.deactivate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.status).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.details).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.contactPicker).setOnClickListener(this)

    }

    companion object {
        private val REQUEST_CODE = 1
    }

}
