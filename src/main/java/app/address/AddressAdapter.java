/*
 * Shows a customer's saved addresses in a ListView and handles editing and deleting them. getView
 * fills each row from that address's map of string fields and hides the street, zone, building,
 * flat and landmark lines whose value is the text "null". It also records each drawn row's fields
 * as one "_"-joined string in addressIndex. The edit button copies the row's fifteen displayed
 * values into an array for the update screen. The delete button starts a chain of listeners that
 * confirms, posts the request and then calls handleDeleteResponse, which may choose a new stored
 * default address before reopening the address book.
 */
package app.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvidor.app.R;
import com.syvidor.app.mn_customer.Ced_Addressbook;
import com.syvidor.app.mn_customer.Ced_UpdateAddressbook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.account.DefaultAddressStore;
import app.account.LoginPreferences;
import storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delete listeners read and write this adapter's package-private fields directly instead of
 * passing values as arguments, so those fields hold the shared state of the delete in progress.
 */
public class AddressAdapter extends BaseAdapter {

    /**
     * Per adapter, so no inflater keeps a finished activity.
     */
    private LayoutInflater inflater;
     ListView listView;
     /**
      * ConfirmDeleteListener sets addressId, hashKey and customerId just before the request, and
      * DeleteResponseCallback sets responseBody. status keeps the status of the last customer
      * entry that handleDeleteResponse parsed, and the callback then tests it for "success".
      */
     String customerId, hashKey, status, addressId, responseBody;
     AddressAdapter adapter;
     Activity activity;
     private ArrayList<HashMap<String, String>> addresses;
     /**
      * sessionManager is null until a delete is confirmed; handleDeleteResponse reads the email
      * from it.
      */
     LoginPreferences configHelper, sessionManager;
    /**
     * Every row's edit button shares this array and overwrites it on each click. Index order:
     * first name, last name, delivery area, country, phone, street, zone, building, address id,
     * refine status, latitude, longitude, landmark, region id, flat.
     */
    String[] addressValues = new String[15];

     DefaultAddressStore database;
     JSONArray customers = null;
     /**
      * One requestParams object serves every delete; each confirm overwrites its three keys.
      */
     JSONObject responseJson = null, requestParams;
     String deleteUrl = "";
     LocalStore localStore;
     Boolean isDeleting = false;
     ArrayList<String> addressFields, tempList;
     List pendingList;
     /**
      * Maps a position to a one-element list holding that row's "_"-joined fields. Only positions
      * that getView has drawn are present, so its size counts drawn rows, not all addresses.
      */
     HashMap<Integer, ArrayList<String>> addressIndex;

     /**
      * addressList is stored by reference, so the removal in handleDeleteResponse also changes the
      * caller's list. The delete endpoint is built once from the base URL in LoginPreferences.
      */
     public AddressAdapter(Activity a, ArrayList<HashMap<String, String>> addressList, AddressAdapter adapter,
                          ListView displayListView) {
        this.listView = displayListView;
        this.adapter = adapter;
        activity = a;
        configHelper = new LoginPreferences(activity);
        addresses = addressList;
        deleteUrl = configHelper.getBaseUrl() + "rest/V1/mobiconnect/customer/deleteaddress/";

        requestParams = new JSONObject();
        addressIndex = new HashMap<>();
        this.localStore = new LocalStore(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return addresses.size();
    }

    /**
     * Returns the position itself, boxed; the address map is not returned here.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own views and listeners.
        View vi = inflater.inflate(R.layout.magenative_address_list_item, null);

        // If an exception is thrown while the row is being filled, the row is still returned with
        // whatever was set before the exception.
        try {
            final TextView firstName = vi.findViewById(R.id.MageNative_client_firstname);
            final TextView lastName = vi.findViewById(R.id.MageNative_client_lastname);
            final TextView deliveryArea = vi.findViewById(R.id.MageNative_client_delivery_area);
            final TextView country = vi.findViewById(R.id.MageNative_client_contry);
            final TextView phone = vi.findViewById(R.id.MageNative_client_phone);
            final TextView street = vi.findViewById(R.id.MageNative_client_street_no);
            final TextView zone = vi.findViewById(R.id.MageNative_client_zone_no);
            final TextView building = vi.findViewById(R.id.MageNative_client_building_no);
            final TextView flat = vi.findViewById(R.id.MageNative_client_flat_no);
            LinearLayout edit = vi.findViewById(R.id.linearEdit);
            LinearLayout del = vi.findViewById(R.id.linearDelete);
            final TextView client_id = vi.findViewById(R.id.MageNative_client_id);
            final TextView prefix = vi.findViewById(R.id.MageNative_prefix);
            final TextView middlename = vi.findViewById(R.id.MageNativemiddlename);
            final TextView suffix = vi.findViewById(R.id.MageNative_suffix);
            final TextView taxVat = vi.findViewById(R.id.MageNative_taxvat);
            final LinearLayout linearStreetNo = vi.findViewById(R.id.linearStreetNo);
            final LinearLayout linearZoneNo = vi.findViewById(R.id.linearZoneNo);
            final LinearLayout linearBuildingNo = vi.findViewById(R.id.linearBuildingNo);
            final LinearLayout linearFlat = vi.findViewById(R.id.linearFlatNo);
            final LinearLayout linearLandmark = vi.findViewById(R.id.linearLandmark);
            final TextView landmark = vi.findViewById(R.id.MageNative_client_landmark);
            final TextView regionId = vi.findViewById(R.id.txt_region_id);
            final TextView refine_status = vi.findViewById(R.id.txt_ref_success);
            final TextView refine_lat = vi.findViewById(R.id.txt_ref_lat);
            final TextView refine_lng = vi.findViewById(R.id.txt_ref_lng);



            // The delete listener keeps this row's text views and reads their text only when the
            // server answers; those values are then compared with the stored default.
            del.setOnClickListener(new DeleteClickListener(this, vi, client_id, position, firstName, lastName, deliveryArea, country, phone, street, zone, building));

            pendingList = new ArrayList<>();
            tempList = new ArrayList<>();

            edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Values come from the views at click time, not from the map, so they match
                    // what this row displays.
                    addressValues[0] = firstName.getText().toString();
                    addressValues[1] = lastName.getText().toString();
                    addressValues[2] = deliveryArea.getText().toString();
                    addressValues[3] = country.getText().toString();
                    addressValues[4] = phone.getText().toString();
                    addressValues[5] = street.getText().toString();
                    addressValues[6] = zone.getText().toString();
                    addressValues[7] = building.getText().toString();
                    addressValues[8] = client_id.getText().toString();
                    addressValues[9] = refine_status.getText().toString();
                    addressValues[10] = refine_lat.getText().toString();
                    addressValues[11] = refine_lng.getText().toString();
                    addressValues[12] = landmark.getText().toString();
                    addressValues[13] = regionId.getText().toString();
                    addressValues[14] = flat.getText().toString();

                    Intent medit = new Intent(activity,
                            Ced_UpdateAddressbook.class);
                    medit.putExtra("update", addressValues);
                    activity.startActivity(medit);
                }
            });


            HashMap<String, String> client_data = new HashMap<>();

            // The list's own map replaces the empty map created above; nothing here copies the
            // data.
            client_data = addresses.get(position);


            // fields joined with "_", read back by splitting in handleDeleteResponse
            addressFields = new ArrayList<>();
            // A missing key is concatenated as the text "null". Example: id 12, Ann, Lee, 555,
            // Doha, QA, 3, 4, 5 and no flat key gives "12_Ann_Lee_555_Doha_QA_3_4_5_null", which
            // splits into ten parts.
            addressFields.add(client_data.get("address_id") + "_" + client_data.get("firstname") + "_" + client_data.get("lastname") + "_" + client_data.get("phone") + "_" + client_data.get("region")
                    + "_" + client_data.get("country") + "_" + client_data.get("street_no") + "_" + client_data.get("zone_no")
                    + "_" + client_data.get("building_no") + "_" + client_data.get("flat_no"));

            // Redrawing a position replaces its entry, so one position never has two entries.
            addressIndex.put(position, addressFields);

            firstName.setText(client_data.get("firstname"));
            phone.setText(client_data.get("phone"));
            lastName.setText(client_data.get("lastname"));
            deliveryArea.setText(client_data.get("region"));
            country.setText(client_data.get("country"));
            refine_status.setText(client_data.get("refine_status"));
            refine_lat.setText(client_data.get("refine_latitude"));
            refine_lng.setText(client_data.get("refine_longitude"));
            regionId.setText(client_data.get("region_id"));
            // A value equal to the text "null" hides the whole labelled line instead of showing
            // the word.
            if((client_data.get("street_no")).equals(null) || (client_data.get("street_no")).equals("null"))
                linearStreetNo.setVisibility(View.GONE);
            else
                street.setText(client_data.get("street_no"));
            if((client_data.get("zone_no")).equals(null) || (client_data.get("zone_no")).equals("null"))
                linearZoneNo.setVisibility(View.GONE);
            else
                zone.setText(client_data.get("zone_no"));
            if((client_data.get("building_no")).equals(null) || (client_data.get("building_no")).equals("null"))
                linearBuildingNo.setVisibility(View.GONE);
            else
                building.setText(client_data.get("building_no"));
            if((client_data.get("landmark")).equals(null) || (client_data.get("landmark")).equals("null"))
                linearLandmark.setVisibility(View.GONE);
            else {
                // Only the landmark line is set back to visible in its else branch.
                linearLandmark.setVisibility(View.VISIBLE);
                landmark.setText(client_data.get("landmark"));
            }
            if((client_data.get("flat_no")).equals(null) || (client_data.get("flat_no")).equals("null"))
                linearFlat.setVisibility(View.GONE);
            else
                flat.setText(client_data.get("flat_no"));
            // The id is kept in a TextView so that the edit and delete listeners can read it from
            // the row.
            client_id.setText(client_data.get("address_id"));

        } catch (Exception e) {
        }
        return vi;
    }

    // On success, replaces the stored default address if it was the deleted one, then reopens the address book.
    final void handleDeleteResponse(final int pos, String firstname, String lastname, String region, String country, String phone, String street_no, String zone, String building_no, String deleting_address_id) {
        // Expects responseBody to be JSON whose data.customer is an array. Each entry with status
        // "success" runs the block below, and a JSONException ends the method without any other
        // action.
        try {
            responseJson = new JSONObject(responseBody);
            JSONObject data = responseJson.getJSONObject("data");
            customers = data.getJSONArray("customer");

            for (int i = 0; i < customers.length(); i++) {
                JSONObject jsonObject = customers.getJSONObject(i);
                status = jsonObject.getString("status");
                if (status.equals("success")) {

                    database = new DefaultAddressStore(activity);
                    database = database.open();
                    String[] address = database.readAddress();
                    // The deleted address counts as the stored default only if the id and the
                    // eight compared fields all match; the flat number is not compared.
                    if ((deleting_address_id.equals(address[0])) && (firstname.equals(address[1])) && (lastname.equals(address[2])) && (region.equals(address[3])) && (country.equals(address[4]))
                            && (phone.equals(address[5])) && (street_no.equals(address[6])) && (zone.equals(address[7])) && (building_no.equals(address[8]))
                            ) {
                        // With more than one drawn row, another address can become the default.
                        // With one or none, the stored default stays as it is and the list is only
                        // refreshed.
                        if(addressIndex.size() > 1)
                        {
                            database.deleteAddress();
                            int newPos = pos;
                            // Takes the first key in HashMap iteration order that differs from
                            // pos. For example, with pos 2 and keys 0, 1 and 2 it yields whichever
                            // of 0 or 1 is iterated first. Because the size is above one, such a
                            // key exists.
                            for (Integer key : addressIndex.keySet()) {
                                if (key != pos) {
                                    newPos = key;
                                    break;
                                }
                            }
                            String defaultAddrString[] = addressIndex.get(newPos).toArray(new String[addressIndex.get(newPos).size()]);
                            String newDefaultAddress = defaultAddrString[0];
                            HashMap<String, String> userDetails = sessionManager.getCredentials();
                            String email = userDetails.get("Email");
                            // The limit -1 keeps empty trailing parts, so an empty flat number
                            // still leaves index 9 present.
                            String newAddressId = newDefaultAddress.split("\\_", -1)[0];
                            String newfirstname = newDefaultAddress.split("\\_", -1)[1];
                            String newlastname = newDefaultAddress.split("\\_", -1)[2];
                            String newphone = newDefaultAddress.split("\\_", -1)[3];
                            String newregion = newDefaultAddress.split("\\_", -1)[4];
                            String newcountry = newDefaultAddress.split("\\_", -1)[5];
                            String newstreetno = newDefaultAddress.split("\\_", -1)[6];
                            String newzoneno = newDefaultAddress.split("\\_", -1)[7];
                            String newbuildingno = newDefaultAddress.split("\\_", -1)[8];
                            String newFlatNo = newDefaultAddress.split("\\_", -1)[9];
                            // The new default is saved with the email from the sessionManager that
                            // ConfirmDeleteListener set before the request.
                            database.saveAddress(newAddressId,newfirstname,newlastname,newphone,newregion,newcountry,newstreetno,newzoneno,newbuildingno,newFlatNo,email);
                            if (activity == null) {
                                return;
                            }
                            // The list data behind the ListView is changed on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    // Only this branch removes the entry from addresses; the
                                    // reopened address book below rebuilds the list in every case.
                                    addresses.remove(pos);
                                    AddressAdapter.this.notifyDataSetChanged();
                                    listView.invalidateViews();
                                }
                            });
                        }
                        else
                        {
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    AddressAdapter.this.notifyDataSetChanged();
                                    listView.invalidateViews();
                                }
                            });
                        }

                    }
                    // Runs for each successful entry, whether or not the default matched.
                    // CLEAR_TOP reopens Ced_Addressbook and clears any activities above an
                    // existing instance of it.
                    Intent refresh = new Intent(activity, Ced_Addressbook.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(refresh);
                    activity.overridePendingTransition(
                            R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        }
        catch (JSONException ignored){
        }

    }
}
