/*
 * Handles the only button of the refine-location dialog. When the activity has loaded addresses,
 * it parses the stored address response and copies the first address into the activity's
 * addressFields array in a fixed slot order. It then opens Ced_UpdateAddressbook with that array.
 * The dialog's refineValue goes into slot 12. A JSON error at any step is swallowed, so the click
 * then does nothing.
 */
package com.syvidor.app.mn_checkout_addon;

import android.content.DialogInterface;
import android.content.Intent;

import com.syvidor.app.mn_customer.Ced_UpdateAddressbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddressUpdateClickListener implements DialogInterface.OnClickListener {
    final RefineLocationDialogRunnable dialog;
    AddressUpdateClickListener(RefineLocationDialogRunnable refineLocationDialogRunnable) {
        dialog=refineLocationDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // If the addresses are not loaded yet, the dialog closes and no screen is opened.
        if(dialog.activity.addressesLoaded){
            try {
                // The response is read as an array whose first element carries a data object with
                // status and address.
                JSONArray addresses= new JSONArray(dialog.activity.addressResponse);
                JSONObject addressObj=addresses.getJSONObject(0);
                if(addressObj.getJSONObject("data").getString("status").equals("success")) {
                    addresses = addressObj.getJSONObject("data").getJSONArray("address");
                    // Only the first address in data.address is used, even when several are
                    // returned.
                    JSONObject addressItem = addresses.getJSONObject(0);
                    String id = addressItem.getString("address_id");
                    String first_name = addressItem.getString("firstname");
                    String last_name = addressItem.getString("lastname");
                    String region = addressItem.getString("region");
                    String country = addressItem.getString("country");
                    String phone = addressItem.getString("phone");
                    // The city variable takes street_no and the street variable takes zone_no, so
                    // slots 5 and 6 hold those keys.
                    String city = addressItem.getString("street_no");
                    String street = addressItem.getString("zone_no");
                    String building_name = addressItem.getString("building_no");
                    String regionId = addressItem.getString("region_id");
                    String refineLatitude = addressItem.getString("refine_latitude");
                    String refineLongitude = addressItem.getString("refine_longitude");
                    Boolean refineStatus = addressItem.getBoolean("refine_status");
                    String flat = addressItem.getString("flat_no");
                    // The receiving screen gets positions, not keys, so moving a value to another
                    // index changes what it finds there.
                    dialog.activity.addressFields[0] = first_name;
                    dialog.activity.addressFields[1] = last_name;
                    dialog.activity.addressFields[2] = region;
                    dialog.activity.addressFields[3] = country;
                    dialog.activity.addressFields[4] = phone;
                    dialog.activity.addressFields[5] = city;
                    dialog.activity.addressFields[6] = street;
                    dialog.activity.addressFields[7] = building_name;
                    dialog.activity.addressFields[8] = id;
                    // The boolean is stored as the text "true" or "false".
                    dialog.activity.addressFields[9] = String.valueOf(refineStatus);
                    dialog.activity.addressFields[10] = refineLatitude;
                    dialog.activity.addressFields[11] = refineLongitude;
                    dialog.activity.addressFields[12] = dialog.refineValue;
                    dialog.activity.addressFields[13] = regionId;
                    dialog.activity.addressFields[14] = flat;
                    // The intent carries the whole array under "update", plus a frompayment flag
                    // and a "shipping" marker.
                    Intent nextScreen = new Intent(dialog.activity, Ced_UpdateAddressbook.class);
                    nextScreen.putExtra("frompayment",true);
                    nextScreen.putExtra("update", dialog.activity.addressFields);
                    nextScreen.putExtra("shipping", "shipping");
                    dialog.activity.startActivity(nextScreen);
                }
            } catch (JSONException e) {
            }
        }
    }
}
