/*
 * Asks the customer to confirm deleting their account in a bottom sheet whose height comes from
 * the caller. onCreateView shows the customer's name and wires the cancel and delete actions.
 * Delete posts the customer id to the server. A "success" reply closes the sheet and clears local
 * data: the cart, name, default address, Facebook login, session and the static SessionCache
 * fields. It then restarts the navigation activity as a new task. Whatever status comes back, the
 * server's message is shown as a toast.
 */
package com.syvidor.app.mainDilalogFragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.account.CartPreferences;
import app.account.DefaultAddressStore;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;
import session.SessionCache;

public class DeleteAccountDialogFragment extends BottomSheetDialogFragment {


    LinearLayout mainLayout;
    TextView nameText;
    TextView cancelText;
    TextView deleteText;


    LoginPreferences session;
    CartPreferences accountStore;
    LocalStore appPrefs;
    LoginPreferences urlConfig;

    int sheetHeight;

    String forgotPasswordUrl="";


    JSONObject responseObject = null;
    JSONArray responseArray = null;

    public DeleteAccountDialogFragment() {
    }

    /**
     * sheetHeight is applied directly as a layout height, so it is in pixels.
     */
    public DeleteAccountDialogFragment(int sheetHeight) {
        this.sheetHeight =sheetHeight;
        // Kept in the arguments too, which the system hands back when it re-creates the sheet.
        Bundle arguments = new Bundle();
        arguments.putInt("sheet_height", sheetHeight);
        setArguments(arguments);
    }


    public void deleteAccount(){
        if (getActivity()==null){
            return;
        }

        // Takes the base URL from a string resource, while forgotPasswordUrl uses the URL stored
        // in LoginPreferences.
        String storeUrl=getActivity().getResources().getString(R.string.base_url);
        String deleteUrl=storeUrl+"rest/V1/mobiconnect/customer/delete-customer-account";
        Log.i("deleteAccount", "d: "+deleteUrl);
        String customerId =session.getCustomerId();
        JSONObject params = new JSONObject();
        try {

            // If customerId is null, put removes the key, so the body sent is {}.
            params.put("customer_id", customerId);
            Log.i("deleteAccount", "hashMap: "+params.toString());

        } catch (Exception ignored) {}
        @SuppressLint("StaticFieldLeak") JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
            public void onResponse(Object output) {
                if (getActivity()==null){
                    return;
                }
                final String message;
                String status;
                Log.i("REposnse", "output: " + output);
                try {

                    String jsonStr = output.toString();

                    JSONObject jobj = new JSONObject(jsonStr);

                    // getString returns a nested object as its JSON text, so re-parsing it works
                    // whether the server sends an object or a string holding JSON.
                    JSONObject successResponse = new JSONObject(jobj.getString("successresponse"));

                    status = successResponse.getString("status");
                    message = successResponse.getString("message");

                    // The message toast is posted before the status check, so it appears for both
                    // success and failure.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getActivity()==null){
                                    return;
                                }
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                            }catch (Exception ignored){}
                        }
                    });

                    // On any non-success status the method returns here, and no local data is
                    // cleared.
                    if(!status.equals("success"))
                        return;

                    // dismiss is only posted to the UI thread, so the cleanup below starts without
                    // waiting for the sheet to close.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                dismiss();

                            }catch (Exception ignored){}
                        }
                    });
                } catch (JSONException e) {

                    // A reply that cannot be parsed returns before the cleanup, so local account
                    // data is kept.
                    e.printStackTrace();
                    return;
                }
                // The steps run in order inside one try, so an exception at any step skips every
                // step after it.
                try {
                    accountStore.clearCart();
                    accountStore.clearNameAndGender();
                    new DefaultAddressStore(getActivity()).deleteAddress();

                    Ced_NavigationActivity.cartItemsCount ="0";
                    // The Facebook SDK is initialised here so that LoginManager can be used to log
                    // out right after.
                    FacebookSdk.sdkInitialize(getActivity());
                    LoginManager.getInstance().logOut();
                    session.logout();
                    session.setCustomerGroupId("0");
                    session.clearCustomerId();

                    SessionCache.savedEmail="";
                    SessionCache.savedName="";
                    SessionCache.savedId="";
                    SessionCache.isLoggedIn=false;
                    SessionCache.isSocialLogin=false;

                    Intent intent=new Intent(getActivity(),Ced_NavigationActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every existing activity in the
                    // task, so back navigation cannot return to signed-in screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent. FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                }catch (Exception ignored){}

            }
        },
                getActivity(), "POST",  params.toString(), true);
        task.execute(deleteUrl);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.bottomsheet_delete_account, container, false);

        try {

            appPrefs=new LocalStore(getActivity());
            accountStore=new CartPreferences(getActivity());
            session=new LoginPreferences(getActivity());
            String userName =accountStore.getName();

            nameText=view.findViewById(R.id.txtName);
            cancelText=view.findViewById(R.id.cancel);
            deleteText=view.findViewById(R.id.delete);

            // The stored name gets "!" appended; a null name would display as "null!".
            nameText.setText(userName+"!");

            mainLayout=(LinearLayout)view.findViewById(R.id.linearMain);
            // Needs arguments that hold sheet_height, as set by the sizing constructor. Without
            // them this line throws, and the outer catch skips the rest of the setup, including
            // the click listeners.
            sheetHeight = getArguments().getInt("sheet_height");
            mainLayout.getLayoutParams().height=(sheetHeight);
            mainLayout.requestLayout();

            urlConfig=new LoginPreferences(getActivity());
            forgotPasswordUrl=urlConfig.getBaseUrl()+"rest/V1/mobiconnect/customer/forgotpassword/";

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping delete sends the request at once, with no second confirmation.
                    deleteAccount();
                }
            });

        }catch (Exception ignored){}

        return view;
    }
}
