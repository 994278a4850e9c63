/*
 * Lets fragments activate, deactivate or query call forwarding by firing an ACTION_CALL intent
 * with a built dial string. Each public click method stores its arguments in the fragment's fields
 * and calls askForCallPermission with a request code. Once CALL_PHONE is held, either at once or
 * after onRequestPermissionsResult, the matching code method runs with those stored fields. The
 * deactivate and activate paths choose the North America or the other-region prefix from
 * CallForwardApplication's region, and open FirstRunActivity instead when no region is set.
 */
package in.torritix.callforwarding.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import in.torritix.callforwarding.application.CallForwardApplication;
import in.torritix.callforwarding.ui.FirstRunActivity;
import in.torritix.callforwarding.ui.dialogs.ViewMoreDialog;

public class BaseFragment extends Fragment {

    /**
     * These request codes also select the action in askForCallPermission and
     * onRequestPermissionsResult, so they must stay distinct.
     */
    public static final int PERMISSION_REQUEST_ACTIVATE = 1;
    public static final int PERMISSION_REQUEST_DEACTIVATE = 2;
    public static final int PERMISSION_REQUEST_STATUS = 3;
    /**
     * These fields carry state from each click method to the later code method, because the
     * permission result arrives in a separate callback that only has the request code. They must
     * be set before askForCallPermission runs. phoneNumber is shared by all three actions, and
     * deactivateCode and activateCode overwrite it too.
     */
    String northAmericaPrefix;
    String phoneNumber;
    String dialCode;
    String otherRegionPrefix;
    String countryCode;
    String forwardTimeout;

    /**
     * Keeps the status code in phoneNumber, since askForCallPermission may defer the call until
     * the permission result returns.
     */
    public void statusClick(String code) {
        phoneNumber=code;
        askForCallPermission(PERMISSION_REQUEST_STATUS);

    }

    /**
     * Places the call at once, with the code as the tel scheme-specific part and "#" as the URI
     * fragment. It is reached only from the permission paths, so CALL_PHONE is already held or the
     * device is below API 23.
     */
    public void statusCode(String code){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.fromParts("tel", code, "#"));
        startActivity(intent);
    }

    /**
     * Stores both prefixes for deactivateCode, which picks the one to dial from the region.
     */
    public void deactivateClick(String NorthAmerica, String OtherRegion) {
        northAmericaPrefix=NorthAmerica;
        otherRegionPrefix=OtherRegion;
        askForCallPermission(PERMISSION_REQUEST_DEACTIVATE);


    }

    /**
     * With no stored region the user is sent to FirstRunActivity instead of dialing. Otherwise
     * NORTH AMERICA picks the first prefix, and every other region, unknown names included, picks
     * the second. The choice is written to phoneNumber and dialed with "#" as the URI fragment.
     */
    public void deactivateCode(String NorthAmerica, String OtherRegion) {
        Intent intent = null;
        if (CallForwardApplication.Companion.getRegion() == null) {
            intent = new Intent(getContext(), FirstRunActivity.class);
        } else {
            String choosenRegion = CallForwardApplication.Companion.getRegion();
            switch (choosenRegion) {
                case "NORTH AMERICA":
                    phoneNumber = NorthAmerica;
                    break;
                case "EUROPE":
                    phoneNumber = OtherRegion;
                    break;
                case "ASIA":
                    phoneNumber = OtherRegion;
                    break;
                case "AFRICA":
                    phoneNumber = OtherRegion;
                    break;
                default:
                    phoneNumber = OtherRegion;
                    break;
            }
            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.fromParts("tel", phoneNumber, "#"));
        }
        startActivity(intent);

    }


    /**
     * Stores all five inputs, since activateCode reruns from these fields once permission is
     * granted.
     */
    public void activateClick(String NorthAmerica, String OtherRegion, String number,String country, String timeInterval) {
        northAmericaPrefix = NorthAmerica;
        otherRegionPrefix = OtherRegion;
        phoneNumber = number;
        countryCode=country;
        forwardTimeout=timeInterval;

        askForCallPermission(PERMISSION_REQUEST_ACTIVATE);

    }

    /**
     * With no region this opens FirstRunActivity. A missing or placeholder country either stops,
     * or dials the bare prefix when the number is null too. Otherwise the number is cleaned, given
     * the country code and length-checked, then joined to the region prefix, with "**" and
     * timeInterval added when a timeout is given.
     */
    public void activateCode(String NorthAmerica, String OtherRegion, String number, String country, String timeInterval) {
        Intent intent=null;
        phoneNumber = number;

        if (CallForwardApplication.Companion.getRegion() != null) {
            // The literal "Country*" is treated the same as no country being selected.
            if (country == null || country.equals("Country*")) {

                // The bare-prefix branch is reached only when both number and country are null. A
                // placeholder country shows a toast, and a null country with a number returns
                // without dialing.
                if (phoneNumber != null || country != null) {
                    if (country != null && country.equals("Country*")) {
                        Toast.makeText(getActivity(), "Please select country code.", Toast.LENGTH_SHORT).show();
                        return;

                    } else {
                        return;
                    }

                } else {
                    String choosenRegion = CallForwardApplication.Companion.getRegion();
                    switch (choosenRegion) {
                        case "NORTH AMERICA":
                            dialCode = NorthAmerica;
                            break;
                        case "EUROPE":
                            // Outside North America the '#' is appended in encoded form (%23),
                            // because a raw '#' in a string given to Uri.parse would start the URI
                            // fragment.
                            dialCode = OtherRegion + Uri.encode("#");
                            break;
                        case "ASIA":
                            dialCode = OtherRegion + Uri.encode("#");
                            break;
                        case "AFRICA":
                            dialCode = OtherRegion + Uri.encode("#");
                            break;
                        default:
                            dialCode = OtherRegion + Uri.encode("#");
                            break;
                    }

                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + dialCode));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }


            } else {
                // country is read as "name,code", and the code is the text after the first
                // comma, e.g. "India,91" gives "91". With no comma, indexOf is -1 and the whole
                // string is taken, as for the picker's country code "91" that the tabs hand on.
                String code = country.substring(country.indexOf(",") + 1);
                Log.i("Code", code);

                // The number is normalized locally; the stored phoneNumber keeps the raw input
                if (number.contains(",")) {
                    number = number.replaceAll(",", "");
                    Log.i("number NO", number);

                }

                if (number.contains("-")) {
                    number = number.replaceAll("-", "");
                    Log.i("number NO", number);

                }


                if (number.contains(" ")) {
                    number = number.replaceAll(" ", "");
                    Log.i("number NO", number);

                }


                // Drops one leading zero: the string starts with "0", so replaceFirst hits that
                // first character. For example, "098765 43210" becomes "09876543210" after the
                // space step and "9876543210" here.
                if (number.startsWith("0")) {
                    number = number.replaceFirst("0", "");
                    Log.i("number NO", number);

                }

                // Strips a typed international prefix so it is not doubled below. With code "91",
                // "+919876543210" becomes "9876543210"; replace removes every "+91", not just the
                // leading one.
                if (number.startsWith("+"+code)) {
                    number = number.replace("+"+code, "");
                    Log.i("number NO", number);

                }

                // Length is checked after cleanup and before the country code is added, so
                // "9876543210" (10 digits) passes and "12345" is rejected with a toast.
                if (number.length() < 7) {
                    Toast.makeText(getActivity(), "Please Enter Valid no", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A number that still holds a '+', such as one typed with another country's
                // prefix, is kept as typed. Otherwise "+" and the code go in front, giving
                // "+919876543210".
                if (!number.contains("+")) {
                    number = "+" + code + number;
                }

                // A null timeInterval gives prefix + number, for example P+919876543210%23 for a
                // non-North-American prefix P. A given value instead gives prefix + number + "**"
                // + timeInterval, so "20" yields P+919876543210**20%23.
                if (timeInterval == null) {
                    String choosenRegion = CallForwardApplication.Companion.getRegion();
                    switch (choosenRegion) {
                        case "NORTH AMERICA":
                            dialCode = NorthAmerica + number;
                            break;
                        case "EUROPE":
                            dialCode = OtherRegion + number;
                            break;
                        case "ASIA":
                            dialCode = OtherRegion + number;
                            break;
                        case "AFRICA":
                            dialCode = OtherRegion + number;
                            break;
                        default:
                            dialCode = OtherRegion + number;
                            break;
                    }

                    // North American codes are dialed without the trailing '#'
                    if (!choosenRegion.equals("NORTH AMERICA")) {
                        dialCode = dialCode + Uri.encode("#");
                    }

                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialCode));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                } else {
                    String choosenRegion = CallForwardApplication.Companion.getRegion();
                    switch (choosenRegion) {
                        case "NORTH AMERICA":
                            dialCode = NorthAmerica + number + "**" + timeInterval ;
                            break;
                        case "EUROPE":
                            dialCode = OtherRegion + number + "**" + timeInterval ;
                            break;
                        case "ASIA":
                            dialCode = OtherRegion + number + "**" + timeInterval ;
                            break;
                        case "AFRICA":
                            dialCode = OtherRegion + number + "**" + timeInterval ;
                            break;
                        default:
                            dialCode = OtherRegion + number + "**" + timeInterval ;
                            break;
                    }

                    // North American codes are dialed without the trailing '#'
                    if (!choosenRegion.equals("NORTH AMERICA")) {
                        dialCode = dialCode + Uri.encode("#");
                    }

                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialCode));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                }
            }
        }

        else {
            intent = new Intent(getContext(), FirstRunActivity.class);
        }

    // Every path reaching here has set intent, because paths without a usable number return
    // earlier.
    startActivity(intent);
    }

    /**
     * Runs the action chosen by requestCode at once when CALL_PHONE is granted or the device is
     * below API 23, where runtime permissions do not exist. Otherwise it requests the permission,
     * first showing a rationale dialog when the system asks for one. The action then runs from
     * onRequestPermissionsResult with the same code. The fragment's own requestPermissions is
     * used, so the result returns to this fragment.
     */
    public void askForCallPermission(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CALL_PHONE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle("Call access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm Call access");

                    // The request is made on dismiss, so OK, Back or a tap outside the dialog all
                    // lead on to the permission prompt.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.CALL_PHONE}
                                    , requestCode);
                        }
                    });
                    builder.show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            requestCode);
                }
            } else {
                // Request codes other than the three constants do nothing.
                switch (requestCode) {
                    case PERMISSION_REQUEST_ACTIVATE:
                        activateCode(northAmericaPrefix, otherRegionPrefix, phoneNumber, countryCode, forwardTimeout);
                        break;
                    case PERMISSION_REQUEST_DEACTIVATE:
                        deactivateCode(northAmericaPrefix, otherRegionPrefix);
                        break;
                    case PERMISSION_REQUEST_STATUS:
                        statusCode(phoneNumber);
                        break;

                }
            }
        } else {
            switch (requestCode) {
                case PERMISSION_REQUEST_ACTIVATE:
                    activateCode(northAmericaPrefix, otherRegionPrefix, phoneNumber, countryCode, forwardTimeout);
                    break;
                case PERMISSION_REQUEST_DEACTIVATE:
                    deactivateCode(northAmericaPrefix, otherRegionPrefix);
                    break;
                case PERMISSION_REQUEST_STATUS:
                    statusCode(phoneNumber);
                    break;

            }
        }
    }

    /**
     * Only the first grant result is checked, since one permission is requested. An empty array,
     * as when the request is cancelled, or a denial leaves the action unrun with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,

                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ACTIVATE: {

                if (grantResults.length > 0

                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activateCode(northAmericaPrefix, otherRegionPrefix, phoneNumber,countryCode,forwardTimeout);

                }

                return;

            }
            case PERMISSION_REQUEST_DEACTIVATE:
                if (grantResults.length > 0

                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    deactivateCode(northAmericaPrefix, otherRegionPrefix);

                }

                return;

            case PERMISSION_REQUEST_STATUS:
                if (grantResults.length > 0

                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    statusCode(phoneNumber);

                }

                return;
        }
    }

    /**
     * Creates a new ViewMoreDialog for the given number on each call and shows it.
     */
    public void showViewMoreDialog(Context context, String no) {
        ViewMoreDialog viewMoreDialog = new ViewMoreDialog(context,no);
        viewMoreDialog.show() ;
    }

}
