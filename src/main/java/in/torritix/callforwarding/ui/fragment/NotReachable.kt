/*
 * Sets up call forwarding for when the phone cannot be reached, using the same flow as a screen
 * with a number field, a country picker and activate, deactivate, status and details buttons.
 * There is no delay setting here, so activation passes null in the delay position along with fixed
 * code strings. The contact icon runs launchContactPicker, which asks for READ_CONTACTS when
 * needed, and onRequestPermissionsResult relaunches it after a grant. The picked phone row is read
 * in onActivityResult and its national number is written into the number field.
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
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CountryCodePicker

import `in`.torritix.callforwarding.R
import `in`.torritix.callforwarding.utils.BaseFragment

/**
 * Every button and the contact icon route to onClick through this fragment, registered in
 * onViewCreated.
 */
class NotReachable : BaseFragment(), View.OnClickListener {

    /**
     * Permission request code, compared in onRequestPermissionsResult to decide whether to reopen
     * the picker.
     */
    val READ_PHONE_NUMBER = 3008
    /**
     * Activity request code for the contact picker, compared in onActivityResult.
     */
    private val SELECT_PHONE_NUMBER = 3007


    private fun launchContactPicker(activity: Activity) {
        // Without READ_CONTACTS this only requests the permission, and the picker opens later from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // A true result means the user declined before, so the explanation dialog is shown
            // first and the request follows when it closes.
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
                // Tying the request to dismiss means it runs whether the dialog is closed with OK
                // or by going back.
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
            // The phone content type makes the picker return a phone-row URI that has the NUMBER
            // and DISPLAY_NAME columns read below.
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(intent, SELECT_PHONE_NUMBER)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only successful picks for this request code are handled; anything else leaves the
            // field untouched.
            SELECT_PHONE_NUMBER -> if (resultCode == Activity.RESULT_OK) {

                var cursor: Cursor? = null
                val uri: Uri? = data?.data
                cursor = activity?.contentResolver?.query(uri!!, null, null, null, null)

                cursor?.let {
                    // The cursor has a single phone row, so moving to the first row is enough
                    // before reading columns.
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
                    // The cursor is closed once the number and name have been read; parsing below
                    // uses only the stored string.
                    it.close()

                    try {
                        val phoneUtil = PhoneNumberUtil.getInstance()

                        // A successful parse yields a country code, which is only logged, and a
                        // national number, which is the only part shown.
                        val numberProto = phoneUtil.parse(number, "")

                        val code = numberProto.countryCode
                        val nationalNumber = numberProto.nationalNumber
                        Log.i("code", "code $code")
                        Log.i("code", "national number $nationalNumber")
                        // For a parsed country code of 91 with national number 9876543210, the
                        // field shows 9876543210.
                        requireView().findViewById<AppCompatEditText>(R.id.number).setText(nationalNumber.toString())
                    } catch (e: NumberParseException) {
                        System.err.println("NumberParseException was thrown: " + e.toString())
                        // When the library cannot parse the number, the contact's original text
                        // goes into the field unchanged.
                        requireView().findViewById<AppCompatEditText>(R.id.number).setText(number.toString())
                    }
                }

            }

        }


    }

    override fun onClick(v: View?) {

        val id = v?.id

        // The view id selects the action; an unknown id falls through with no effect.
        if (id == R.id.activate) {

            val view1 = requireView()
            val no = view1.findViewById<AppCompatEditText>(R.id.number).text.toString()
            val ccp = view1.findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber)
            val countryCode = ccp.selectedCountryCode
            // Null takes the place of a delay value, and the same code string is passed in both
            // code positions; the rest of the handling is in BaseFragment.
            activateClick("*62*", "*62*", no, countryCode, null)

        } else if (id == R.id.deactivate) {
            // Deactivation passes the same code string twice and reads nothing from the screen.
            deactivateClick("#62#", "#62#")
        } else if (id == R.id.status) {
            statusClick("*#62#")
        } else if (id == R.id.details) {
            // The details text comes from the outofreach string resource.
            showViewMoreDialog(v!!.context, resources.getString(R.string.outofreach))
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
        // The layout must contain every id looked up in onViewCreated and onClick.
        return inflater.inflate(R.layout.allcall, container, false)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The base class sees every permission result first; this fragment then acts only on
        // READ_PHONE_NUMBER.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults) // CALL_PHONE grants
        when (requestCode) {
            // A grant reopens the picker; an empty or denied result shows the toast.
            READ_PHONE_NUMBER -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                activity?.let {
                    launchContactPicker(it)
                }
            }else Toast.makeText(activity, "Please check permission", Toast.LENGTH_SHORT).show()


        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The five views share one listener, so each new clickable view also needs a branch in
        // onClick.
        requireView().findViewById<MaterialButton>(R.id.activate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.deactivate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.status).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.details).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.contactPicker).setOnClickListener(this)

    }

    companion object {

        /**
         * Returns a fresh fragment with no arguments.
         */
        fun newInstance(): NotReachable {
            return NotReachable()
        }
    }

}
