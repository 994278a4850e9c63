/*
 * Collects a phone number and a country code and passes them, with fixed service codes, to the
 * activateClick, deactivateClick and statusClick helpers inherited from BaseFragment.
 * onViewCreated sends taps on five views to onClick, which dispatches by view id. The contact
 * button starts a round-trip: launchContactPicker asks for READ_CONTACTS,
 * onRequestPermissionsResult calls it again once granted, the picker then opens, and
 * onActivityResult writes the chosen number into the number field.
 */
package `in`.torritix.callforwarding.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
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
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CountryCodePicker
import `in`.torritix.callforwarding.R
import `in`.torritix.callforwarding.utils.BaseFragment

class AllCall : BaseFragment(), View.OnClickListener {
    /**
     * Request code for the phone picker; it only has to match the check in onActivityResult.
     */
    private val SELECT_PHONE_NUMBER = 3007
    /**
     * Request code for the READ_CONTACTS request, matched in onRequestPermissionsResult.
     */
    internal val READ_PHONE_NUMBER = 3008


    /**
     * Either asks for READ_CONTACTS or, once it is held, opens the picker; it is the single entry
     * point for both the first tap and the retry after a grant.
     */
    private fun launchContactPicker(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial an explanation is shown first, and the request is only made
            // when that dialog is dismissed, whether through OK or by cancelling it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Read Contact Needed to use app")
                builder.setPositiveButton(android.R.string.ok, null)
                builder.setMessage("please confirm Read access")
                builder.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface) {
                        requestPermissions(arrayOf<String>(Manifest.permission.READ_CONTACTS), READ_PHONE_NUMBER)
                    }
                })
                builder.show()
            } else {
                requestPermissions(arrayOf<String>(Manifest.permission.READ_CONTACTS),
                        READ_PHONE_NUMBER)
            }
        } else {
            // Restricting the pick to phone entries makes the returned Uri point at one phone row,
            // which carries both the number and the display name read below.
            val phonePickerIntent = Intent(Intent.ACTION_PICK)
            phonePickerIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(phonePickerIntent, SELECT_PHONE_NUMBER)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_PHONE_NUMBER && resultCode == Activity.RESULT_OK) {
            var cursor: Cursor? = null

            // getData() method will have the Content Uri of the selected contact
            val uri = data?.data
            // With no activity attached the cursor stays null and the number field is left as it
            // was.
            cursor = activity?.contentResolver?.query(uri!!, null, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()

                //Get the phone number
                val phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)
                val nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                val number = cursor.getString(phoneIdx)
                val name = cursor.getString(nameIdx)
                Log.e("Number", "$number $name")
                // Only the two strings are needed, so the cursor is closed before parsing starts.
                cursor.close()
                try {
                    val phoneUtil = PhoneNumberUtil.getInstance()
                    // For example "+91 98765 43210" yields country code 91 and national number
                    // 9876543210; text the parser cannot read throws and lands in the catch.
                    val phoneNumber = phoneUtil.parse(number, "")
                    val code = phoneNumber.countryCode
                    val no_national = phoneNumber.nationalNumber
                    Log.i("code", "code $code")
                    Log.i("code", "national number $no_national")

                    // Only the national part goes into the field, because the country code comes
                    // from the picker that the activate branch reads separately.
                    requireView().findViewById<AppCompatEditText>(R.id.number).setText(no_national.toString())

                } catch (e1: com.google.i18n.phonenumbers.NumberParseException) {
                    System.err.println("NumberParseException was thrown: $e1")
                    // On a parse failure the contact's number text is used unchanged.
                    requireView().findViewById<AppCompatEditText>(R.id.number).setText(number.toString())

                }

            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activate -> {
                val no = requireView().findViewById<AppCompatEditText>(R.id.number).text.toString()
                val ccp = requireView().findViewById<CountryCodePicker>(R.id.ccp_loadFullNumber)
                val countryCode = ccp.selectedCountryCode
                // activateClick gets the typed number and the picker's selected country code,
                // e.g. "91", along with the two service codes.
                activateClick("*72", "*21*", no, countryCode, null)
            }
            R.id.details -> showViewMoreDialog(context, resources.getString(R.string.allcall))
            R.id.deactivate -> deactivateClick("*73", "#21#")
            R.id.contactPicker -> {
                // Skipped when the fragment is not attached to an activity.
                activity?.let { launchContactPicker(it) }

            }

            R.id.status -> statusClick("*#21#")

        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.allcall, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults) // CALL_PHONE grants
        when (requestCode) {

           READ_PHONE_NUMBER -> {
                // An empty result array, as from an interrupted request, is treated like a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    activity?.let { launchContactPicker(it) }

                } else {
                    Toast.makeText(activity, "Please check permission", Toast.LENGTH_SHORT).show()

                }
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Each of these views must exist in the inflated layout, since the findViewById results
        // are used without a null check.
        requireView().findViewById<MaterialButton>(R.id.activate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.deactivate).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.status).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.details).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.contactPicker).setOnClickListener(this)

    }
}
