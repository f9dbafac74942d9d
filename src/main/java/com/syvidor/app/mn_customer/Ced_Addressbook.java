/*
 * Shows the signed-in customer's saved addresses and links to the screen for adding one. onCreate
 * sends users who are not logged in to Ced_Login. For logged-in users it wires the buttons and
 * POSTs a "my-address" request built from the stored credentials. The reply callback stores the
 * raw body in responseBody, and loadAddresses then parses it. Each address becomes a string map in
 * the addresses list, which backs an AddressAdapter on the ListView. A "no_address" reply switches
 * to the add-address layout instead. onResume checks connectivity each time the screen returns.
 */
package com.syvidor.app.mn_customer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;
import app.address.AddressAdapter;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import storage.LocalStore;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Addressbook extends AppCompatActivity{

    String infoType = "info";
    ListView addressList;
    JSONArray addressArray = null;
    JSONObject responseJson = null;
    JSONObject requestParams;
    LocalStore localStore;
    /**
     * One map per address, each holding the 15 string fields copied in loadAddresses. It is
     * created once in onCreate and only appended to, and the adapter built after the parsing loop
     * reads it.
     */
    ArrayList<HashMap<String,String>> addresses;
    AddressAdapter adapter;

    TextView addAddressText;

    String url = "";
    /**
     * Raw reply text set by the request callback. loadAddresses parses this field rather than
     * taking a parameter, so it must be assigned before that call.
     */
    String responseBody = "";
    FrameLayout backButton,homeButton;
    String customerId,password,email;
    LinearLayout addAddressLayout;
    RelativeLayout addAddressContainer;
    LoginPreferences session;





    /**
     * Parses responseBody and updates the screen. Three outcomes are handled: a "false" header
     * redirects to the unauthorized-request screen, data.status "success" fills the list, and
     * "no_address" shows the add-address prompt. Any other status leaves the screen unchanged.
     */
    private void loadAddresses(){
        try {
            responseJson = new JSONObject(responseBody);

            // The header check comes before any data lookup. An unauthorized reply therefore
            // redirects even if it has no data object, and the new task replaces this screen.
            if (responseJson.has("header") && responseJson.getString("header").equals("false")){
                Intent intent = new Intent(getApplicationContext(),Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
               if( responseJson.getJSONObject("data").getString("status").equals("success")){

                   Ced_Addressbook.this.runOnUiThread(new Runnable() {

                       @Override
                       public void run() {
                           // The container is shown as soon as the status is "success", before any
                           // address is parsed. If a later entry fails, the container stays
                           // visible while the list has no adapter.
                           addAddressContainer.setVisibility(View.VISIBLE);
                       }
                   });

                   addressArray = responseJson.getJSONObject("data").getJSONArray("address");


                   // Every field below is read with getString, so an entry missing any key throws
                   // JSONException. Entries parsed before it stay in addresses, but the adapter is
                   // never set. With three entries and the second lacking "landmark", one map is
                   // added and the catch block shows url_not_found.
                   for (int i = 0; i < addressArray.length(); i++) {

                       JSONObject c = addressArray.getJSONObject(i);

                       String addressId = c.getString("address_id");
                       String firstname = c.getString("firstname");
                       String lastname = c.getString("lastname");
                       String region = c.getString("region");
                       String country = c.getString("country");
                       String phone = c.getString("phone");

                       String street_no = c.getString("street_no");
                       String zone_no = c.getString("zone_no");
                       String building_no = c.getString("building_no");

                       String refine_latitude = c.getString("refine_latitude");
                       String refine_longitude = c.getString("refine_longitude");
                       String landmark = c.getString("landmark");
                       String refine_status = c.getString("refine_status");
                       String region_id = c.getString("region_id");
                       String flat_no = c.getString("flat_no");




                       // tmp hashmap for single address
                       HashMap<String, String> address = new HashMap<String, String>();


                       // The map keys repeat the JSON key names exactly, so AddressAdapter and
                       // later screens can look up values by the server's field names.
                       address.put("address_id", addressId);
                       address.put("firstname", firstname);
                       address.put("lastname", lastname);
                       address.put("region", region);
                       address.put("country", country);
                       address.put("phone", phone);
                       address.put("street_no", street_no);
                       address.put("zone_no", zone_no);
                       address.put("building_no", building_no);
                       address.put("refine_status", refine_status);
                       address.put("refine_latitude", refine_latitude);
                       address.put("refine_longitude", refine_longitude);
                       address.put("landmark", landmark);
                       address.put("region_id", region_id);
                       address.put("flat_no", flat_no);


                       // adding address to address list
                       addresses.add(address);

                   }

                   // The adapter receives the previous adapter field, which is null on the first
                   // load, together with the ListView it will back.
                   adapter = new AddressAdapter(this, addresses, adapter ,addressList);
                   // A transparent divider with height 0 removes the visible separators between
                   // address rows.
                   addressList.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
                   addressList.setDividerHeight(0);
                   addressList.setAdapter(adapter);

                   addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                       @Override
                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                       }
                   });





               } else if( responseJson.getJSONObject("data").getString("status").equals("no_address")){
                   // For "no_address", the add-address layout replaces the list, and the text link
                   // is hidden but keeps its space (INVISIBLE, not GONE). A long toast prompts the
                   // user to add an address.
                   addAddressLayout.setVisibility(View.VISIBLE);
                   addressList.setVisibility(View.GONE);
                   addAddressText.setVisibility(View.INVISIBLE);
                   Toast.makeText(getApplicationContext(), R.string.AddAddressOutput, Toast.LENGTH_LONG).show();

               }


            }


        } catch (JSONException e) {
            // Malformed or incomplete JSON ends loading, shows an error and leaves the screen as it was.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        // Created before the request starts, so the list exists when the callback's loadAddresses
        // appends to it.
        addresses = new ArrayList<HashMap<String, String>>();

        requestParams = new JSONObject();
        session = new LoginPreferences(this);
        // Endpoint built from the session's base URL. Both fetching and the "my-address" type go
        // to this one address path.
        url = session.getBaseUrl() + "rest/V1/mobiconnect/customer/address";

        HashMap<String, String> loginCredentials = session.getCredentials();
        // The stored login password is sent below as "hashkey", and the session's customer id goes
        // with it.
        password = loginCredentials.get("Password");
        customerId = session.getCustomerId();
        localStore  = new LocalStore(getApplicationContext());

        // Only logged-in users get the layout and the request. Everyone else is redirected to
        // login in the else branch.
        if (session.isLoggedIn()) {
            setContentView(R.layout.magenative_customer_address_page);

            try
            {
                addressList = (ListView)findViewById(R.id.MageNative_Addresslist);

                addAddressLayout = (LinearLayout)findViewById(R.id.add_address);
                addAddressContainer = (RelativeLayout)findViewById(R.id.relativeAddaddress);

                backButton = (FrameLayout) findViewById(R.id.butBack);
                // The back button behaves like the system back key.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();

                    }
                });
                homeButton = (FrameLayout) findViewById(R.id.butHome);

                //Click Listner for Home button
                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the back stack, so back from the
                        // navigation screen does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                });

                email = loginCredentials.get("Email");

                try {
                    // A put failure is only printed. The request is still sent with whatever keys
                    // were added.
                    requestParams.put("hashkey", password);
                    requestParams.put("customer_id", customerId);
                    requestParams.put("type", "my-address");

                      // store_id is added only when the session has one. Otherwise the server
                      // receives no store key at all.
                      if (session.getStoreId() != null) {
                       requestParams.put("store_id", session.getStoreId());
                       }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The request runs asynchronously. onCreate continues to wire the add-address
                    // views below while the reply is pending.
                    new JsonResponseTask(new ResponseCallback() {
                        @Override
                        public void onResponse(Object result) {

                            // The reply is stored before the last-request flag check so loadAddresses
                            // can read it. When the flag is off, the user sees url_not_found and
                            // Ced_NoModule replaces the task.
                            responseBody = result.toString();


                            if(localStore.isConnected()) {
                                loadAddresses();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }

                        }

                    },Ced_Addressbook.this, "POST", requestParams.toString()).execute(url);
                } catch (Exception e) {

                }
                // This lookup runs after the request has started. The no_address branch of
                // loadAddresses hides this view, so the two steps share this field.
                addAddressText = (TextView)findViewById(R.id.MageNative_addAddress);

                addAddressText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       //call add address

                        Intent addnewAddress = new Intent(Ced_Addressbook.this,MapsRefineActivity.class);
                        addnewAddress.putExtra("frompayment",false);
                        addnewAddress.putExtra("from_addnewaddress",true);

                        startActivity(addnewAddress);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                });

                addAddressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent addnewAddress = new Intent(Ced_Addressbook.this,MapsRefineActivity.class);
                        addnewAddress.putExtra("frompayment",false);
                        addnewAddress.putExtra("from_addnewaddress",true);


                        startActivity(addnewAddress);

                    }
                });



            }
            catch(Exception e)
            {

            }


        } else {
            // Checkout "false" is passed to the login screen. NO_HISTORY keeps the login screen
            // itself out of the back stack once the user leaves it.
            Intent intent = new Intent(Ced_Addressbook.this, Ced_Login.class);
            intent.putExtra("Checkout", "false");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // finish runs before startActivity, so this screen is removed while the login screen
            // opens.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Checked on every resume, including the first one after onCreate. When offline, the
        // no-connection screen opens on top without finishing this one.
        NetworkUtils utils = new NetworkUtils(getApplicationContext());
        if (!utils.isOnline(Ced_Addressbook.this)) {
            Intent intent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } else {
            invalidateOptionsMenu();
        }
        // super.onResume is called only after the connectivity check and menu refresh.
        super.onResume();
    }



}
