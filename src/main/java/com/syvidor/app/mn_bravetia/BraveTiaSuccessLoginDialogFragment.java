/*
 * Shows a bottom sheet with a name and points balance, and posts the account details to the
 * fc-login endpoint to link them to the signed-in customer. Constructors only copy values into
 * fields. onCreateView fills the views, builds loginUrl, and then either reports the claim and
 * logs in silently when autoLogin is set, or waits for the claim button. On a successful login the
 * details are saved through LoginPreferences, the listener is reached through a confirm dialog or
 * directly, and the sheet dismisses, calling the DismissListener when one was supplied. A failing
 * answer or a parse error opens the claim-fail dialog.
 */
package com.syvidor.app.mn_bravetia;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvidor.app.R;
import com.syvidor.app.mainfragments.HomeMainFragmentNew;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.account.CartPreferences;
import app.account.LoginPreferences;

import app.bravetia.ui.CreateClaimConfirmDialog;
import app.bravetia.ui.CreateClaimFailDialog;

import listeners.ClaimListener;
import listeners.DismissListener;

import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

/**
 * The account values live only in fields filled by whichever constructor ran; nothing is written
 * to a Bundle, so they exist for this instance alone.
 */
public class BraveTiaSuccessLoginDialogFragment extends BottomSheetDialogFragment{
    LocalStore localStore;
    LoginPreferences session;
   CartPreferences cartPreferences;
   TextView pointsText;
    TextView nameText;
    ImageView barcodeImage;
    String loginUrl;

    Button claimAccountButton;

    JSONObject responseObject=null;
    JSONArray responseArray=null;
    Boolean alwaysTrue=true;
    DismissListener dismissListener;
    /**
     * Set to true only by the constructor that takes a DismissListener. After a successful login
     * it decides whether dismissListener, which is null otherwise, gets closeDialog().
     */
    boolean dismissFlag;
    ClaimListener listener;
    /**
     * When true, onCreateView calls the listener at once, hides the claim button and starts the
     * login in Noloader mode instead of waiting for a click.
     */
    boolean autoLogin=false;


    String customerName;
    /**
     * points and amount are shown, passed to saveFcLogin and forwarded unchanged to the listener
     * or confirm dialog.
     */
    long points;
    String accountNumber;
    String braveTiaId;
    String mobileNumber;
    long amount;

    String defaultText="";



    /**
     * Plain claim flow: dismissFlag and autoLogin both stay false, so the claim button is shown
     * and no DismissListener exists.
     */
    public BraveTiaSuccessLoginDialogFragment(String id,String phone,String customerName,long points,long amount,String accno,ClaimListener listener){
        dismissFlag=false;
        this.listener=listener;
        this.customerName=customerName;
        this.points=points;
        this.accountNumber=accno;
        braveTiaId=id;
        mobileNumber=phone;
        this.amount=amount;
        autoLogin=false;
    }

    /**
     * Same values as the plain constructor, but dismissFlag becomes true, so a successful login
     * also calls dismissListener.closeDialog() after dismissing.
     */
    public BraveTiaSuccessLoginDialogFragment(String id, String phone, String customerName, long points, long amount, String accno, ClaimListener listener,DismissListener dismissListener){
        dismissFlag=true;

        this.customerName=customerName;
        this.points=points;
        this.accountNumber=accno;
        braveTiaId=id;
        mobileNumber=phone;
        this.amount=amount;
        this.listener=listener;
        autoLogin=false;
        this.dismissListener=dismissListener;
    }

    /**
     * This is the only constructor that can set autoLogin. dismissFlag stays false, so no
     * DismissListener is involved.
     */
    public BraveTiaSuccessLoginDialogFragment(String id, String phone, String customerName, long points, long amount, String accno, Boolean autoLogin, ClaimListener listener){
        this.customerName=customerName;
        this.accountNumber=accno;
        braveTiaId=id;
        mobileNumber=phone;
        this.amount=amount;
        this.points=points;
        this.listener=listener;
        this.autoLogin=autoLogin;
        dismissFlag=false;
    }
    /**
     * The no-argument form is the one the fragment framework uses to re-create the sheet. Every
     * account field stays null or zero, and onCreate then dismisses.
     */
    public BraveTiaSuccessLoginDialogFragment(){
        this.autoLogin=false;
        dismissFlag=false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses the member's details and the listeners, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

@Nullable
@Override
public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.bottomsheet_success_login_bravetia, container, false);
    try {
        LinearLayout mainLayout = root.findViewById(R.id.linearMain);
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The sheet is 70% of the full display height, truncated to an int: for example, a 2000 px
        // display gives 1400 px.
        int screenHeight = (int) (displayMetrics.heightPixels * 0.7F);
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.height = screenHeight;
        mainLayout.requestLayout();
        pointsText=root.findViewById(R.id.txtPoints);
        // Only the points figure and the word Points sit inside the red font tag. Html.fromHtml
        // treats the \n on the next line as ordinary whitespace, so the sentence renders on one
        // line.
        String pointsHtml="<font color='#EE0000'>"+String.valueOf(points)+" Points "+ "</font>";
        pointsText.setText(Html.fromHtml("You have "+pointsHtml + "\nin your Account "));
        nameText=root.findViewById(R.id.txtName);
        nameText.setText("Name: " + customerName);
        localStore = new LocalStore(getActivity());
        cartPreferences=new CartPreferences(getActivity());
        session = new LoginPreferences(getActivity());
        // loginBraveTia reads loginUrl, so it must not run before this assignment. Both the auto
        // path below and the button click come after it.
        loginUrl=session.getBaseUrl()+"rest/V1/mobiconnect/customer/fc-login";
        barcodeImage=root.findViewById(R.id.barcode);
        claimAccountButton=root.findViewById(R.id.butClaimAccount);

        // With autoLogin the listener hears about the claim and HomeMainFragmentNew.startupFlag is
        // set before any request is sent, so that call does not depend on the login result.
        if(autoLogin) {
            HomeMainFragmentNew.startupFlag=true;
            listener.onClaimResult(points, amount, braveTiaId,autoLogin);
            claimAccountButton.setVisibility(View.GONE);
            try {
                // The Noloader mode is also handed to JsonResponseTask. An exception while
                // starting the request is ignored, leaving the sheet open with the button hidden.
                loginBraveTia("Noloader");
            }
            catch (Exception e){

            }
        }
            else{
                claimAccountButton.setVisibility(View.VISIBLE);
            }

        // The listener is attached in both cases, but a GONE button cannot be clicked, so only the
        // non-auto path can trigger it.
        claimAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginBraveTia("");
                }
            });


    }
    catch(Exception e){

    }
    return root;
}


    /**
     * Builds a JSON body from the account id, phone, account number and name plus the signed-in
     * customer id, then POSTs it to loginUrl. mode is passed on to JsonResponseTask and is checked
     * again in the callback.
     */
    private void loginBraveTia(final String mode) {
        JSONObject json = new JSONObject();
        try {
            json.put("bravetia_id",braveTiaId);
            // customer_id comes from a fresh LoginPreferences read rather than the session field
            // set in onCreateView.
            LoginPreferences s=new LoginPreferences(getActivity());
            json.put("customer_id",s.getCustomerId());
            json.put("mobile_no",mobileNumber);
            json.put("bravetia_acnt_no",accountNumber);
            json.put("bravetia_name",customerName);

        }
        catch (Exception e){

        }

        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object responseString) {
                try {
                    String response = responseString.toString();
                    // a silent login ignores the response
                    if(mode.equals("Noloader")){
                        return;
                    }
                    // The data object is read before success is checked. An answer without a data
                    // object throws JSONException and opens the fail dialog even if success is
                    // true.
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonData=json.getJSONObject("data");
                    //save customer infomration if true
                    if(json.getString("success").equals("true")){
                        session=new LoginPreferences(getActivity());
                        // The values saved are the ones passed to the constructor, not values from
                        // the response.
                        session.saveFcLogin(braveTiaId,
                                mobileNumber,
                                customerName,
                                points,
                                amount,
                                accountNumber
                        );
                        // These reads keep nothing, but each one throws if its key is absent. That
                        // sends control to showClaimFail after the save above has already happened
                        // and before the sheet is dismissed.
                        jsonData.getString("total_bravetia_amount");
                        jsonData.getString("remaining_bravetia_amount");
                        jsonData.getString("used_bravetia_amount");

                        HomeMainFragmentNew.startupFlag=true;

                        // Without autoLogin the listener is handed to a non-cancelable confirm
                        // dialog; with autoLogin it is called here directly, with any exception
                        // ignored.
                        if(!autoLogin){
                            Dialog dialog = new CreateClaimConfirmDialog(getActivity(),points, amount, braveTiaId,autoLogin,listener, getActivity().getSupportFragmentManager());
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        else{
                            try {
                                listener.onClaimResult(points, amount, braveTiaId,autoLogin);
                            }
                            catch (Exception e){

                            }
                        }

                        // dismiss() runs first, and closeDialog() follows only when dismissFlag
                        // was set. Exceptions from either are ignored, so the saved login stands.
                        try {
                            dismiss();
                            if(dismissFlag){
                                dismissListener.closeDialog();
                            }
                        }
                        catch (Exception e){

                        }
                    }
                    else{
                        // Once the fragment has detached there is no activity to host the fail
                        // dialog, so the answer is dropped.
                        if(getActivity()==null){
                           return;
                        }
                        // runOnUiThread lets the dialog be shown whatever thread delivers the
                        // response.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Dialog dialog = new CreateClaimFailDialog(getActivity());
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // Malformed JSON, a missing key or any other exception in the handler all end
                    // in the same claim-fail dialog.
                    showClaimFail();
                }
                catch (Exception e){
                    showClaimFail();
                }

            }
        }, getActivity(), "POST", json.toString(), mode).execute(new String[] { loginUrl });

    }

    /**
     * Shows the non-cancelable claim-fail dialog on the UI thread. The activity is checked before
     * posting and again inside the Runnable, because the fragment can detach between the two.
     */
    private void showClaimFail() {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(getActivity()==null){
                    return;
                }
                Dialog dialog = new CreateClaimFailDialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }




}
