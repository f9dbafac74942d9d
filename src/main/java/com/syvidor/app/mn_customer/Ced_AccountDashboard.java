/*
 * Shows the signed-in customer's account page: name, email, an avatar chosen by gender, and rows
 * that each open another account screen. onCreate reads the login and cart preferences, attaches a
 * click listener to each row, and decides whether the biometric setup row appears. Logout clears
 * cart, address, Facebook, login and cached profile state, then restarts at the navigation screen
 * in a new task. Delete account opens a single DeleteAccountDialogFragment sized to the screen
 * height. onResume reloads name and avatar only when the static needsRefresh flag is set, and
 * clears the flag first so the reload runs once each time it is set.
 */
package com.syvidor.app.mn_customer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.CartPreferences;
import app.account.DefaultAddressStore;
import app.account.LoginPreferences;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.DeleteAccountDialogFragment;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_activity.Ced_MyDownloadableProducts;
import com.syvidor.app.mn_activity.Ced_WishListing;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_fingerprint.FingerPrintIntroActivity;
import com.syvidor.app.mn_orders.OrderHistoryActivity;
import com.syvidor.app.mn_wallet.Ced_Wallet;
import com.syvidor.app.mnsavedcardhistory.SavedCardHistory;
import storage.CacheRegistry;

import java.util.HashMap;
import java.util.List;

public class Ced_AccountDashboard extends AppCompatActivity {

    TextView balanceText,ordersText,addressBookText,wishlistText,downloadsText,savedCardsText,deleteAccountText;
    TextView userNameText,braveTiaText,emailText,biometricLabel,biometricText;
    FrameLayout homeButton;
    RelativeLayout biometricLayout,changePasswordLayout;
    ImageView profileEditButton,profileImage;
    CartPreferences userSession;
    LoginPreferences sessionManager;
    LoadingDialog loadingDialog;
     /**
      * Loaded from the login preferences in onCreate; the text "null" means no biometric id is
      * stored, and the biometric row is then offered.
      */
     String biometricStatus="null";
    /**
     * Static, so one value is shared by every instance and can be set without a reference to this
     * screen; onResume reads it and resets it.
     */
    public static boolean needsRefresh = false;

    Button logoutButton;

    /**
     * Holds the most recent delete dialog; a new one is created each time the dialog is opened.
     */
    DeleteAccountDialogFragment deleteAccountDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform level is captured once and used only for the biometric check further down.
        final int SDK_INT = Build.VERSION.SDK_INT;
        //lock the activity to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        //define cart user session
        userSession = new CartPreferences(this);
        //Define user login session
        sessionManager = new LoginPreferences(this);

        loadingDialog = new LoadingDialog(this);

        biometricStatus = sessionManager.getBiometricId();

        //set the laout of account activity
        setContentView(R.layout.magenative_account_page);
        // All view lookups and listeners below share this one try, so an exception in any step
        // silently leaves every later row without its listener.
        try {

            //Define All linear, button,textview layout of the page
            biometricLabel = (TextView)findViewById(R.id.txtBiometric);
            homeButton = (FrameLayout) findViewById(R.id.butHome);

            //On clicking the button back to Homepage
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),Ced_NavigationActivity.class);
                    // NEW_TASK together with CLEAR_TASK rebuilds the navigation screen as the only
                    // activity in the task, so this dashboard is dropped as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Ced_AccountDashboard.this.startActivity(intent);
                    Ced_AccountDashboard.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            profileEditButton = (ImageView) findViewById(R.id.MageNative_edit_profile);

            //On clicking the button edit profile open Edit Profile Page
            profileEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Ced_User_Profile.class);
                    // SINGLE_TOP reuses the profile screen if it is already on top of the stack
                    // instead of stacking a second copy.
                    intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Ced_AccountDashboard.this.startActivity(intent);
                    Ced_AccountDashboard.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

           biometricLayout = (RelativeLayout)findViewById(R.id.relativeBiometric);

            userNameText = (TextView) findViewById(R.id.MageNative_user_name);
            emailText = (TextView) findViewById(R.id.MageNative_profile_mail);

            //Get email id of logged In user and set as a email for the user
            HashMap<String, String> user = sessionManager.getCredentials();
            // The email comes from the "Email" key of the stored credentials map; the name comes
            // from the cart preferences.
            emailText.setText(user.get("Email"));
            userNameText.setText(userSession.getName());

            balanceText = (TextView) findViewById(R.id.MageNative_MyBalance);
            ordersText = (TextView) findViewById(R.id.MageNative_MyOrders);
            addressBookText = (TextView) findViewById(R.id.MageNative_MyAddressBook);
           savedCardsText = (TextView) findViewById(R.id.MageNative_MySavedCards);
            wishlistText = (TextView) findViewById(R.id.MageNative_MyWishlist);
            downloadsText = (TextView) findViewById(R.id.MageNative_MyDownloads);
            biometricText = (TextView) findViewById(R.id.MageNative_Biometric);
            logoutButton = (Button) findViewById(R.id.MageNative_logout);
            profileImage = (ImageView)findViewById(R.id.MageNative_profile_image);
            braveTiaText = (TextView)findViewById(R.id.MageNative_BraveTia);
            changePasswordLayout = (RelativeLayout)findViewById(R.id.relativeChangePassword);

            deleteAccountText = (TextView) findViewById(R.id.MageNative_DeleteAccount);


            // Matching ignores case, so "Male" and "MALE" get the same avatar; any other value,
            // including an empty one, gets the generic profile icon.
            if(userSession.getGender().equalsIgnoreCase("male")){

                profileImage.setImageResource(R.drawable.ic_mr_inactive);
            }
            else if(userSession.getGender().equalsIgnoreCase("female")){
                profileImage.setImageResource(R.drawable.ic_ms_inactive);
            }
            else{
                profileImage.setImageResource(R.drawable.ic_profile_icon);
            }
            balanceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the my wallet Page
                    Intent intent = new Intent(getApplicationContext(), Ced_Wallet.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Ced_AccountDashboard.this.startActivity(intent);
                    Ced_AccountDashboard.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });


            changePasswordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the change password Page
                    Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                    Ced_AccountDashboard.this.startActivity(intent);
                    Ced_AccountDashboard.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });


            ordersText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the my orders Page
                    Intent intent = new Intent(getApplication(), OrderHistoryActivity.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Ced_AccountDashboard.this.startActivity(intent);
                    Ced_AccountDashboard.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });


            addressBookText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the my address book Page
                    Intent intent = new Intent(getApplicationContext(), Ced_Addressbook.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Ced_AccountDashboard.this.startActivity(intent);
                    Ced_AccountDashboard.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });


            savedCardsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the my saved cards Page
                    Intent intent = new Intent(getApplicationContext(), SavedCardHistory.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Ced_AccountDashboard.this.startActivity(intent);
                    Ced_AccountDashboard.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            wishlistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        //open the my wishlist items Page
                    Intent intent = new Intent(getApplicationContext(), Ced_WishListing.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Ced_AccountDashboard.this.startActivity(intent);
                }
            });




            // The biometric row shows only on API levels above Android 10 (Q), when
            // canAuthenticate reports BIOMETRIC_SUCCESS, and when no biometric id is stored. For
            // example, on Android 10 itself the row stays hidden, because the test is strictly
            // greater than.
            if(SDK_INT > Build.VERSION_CODES.Q) {
                if(BiometricManager.from(getApplicationContext()).canAuthenticate()!=BiometricManager.BIOMETRIC_SUCCESS){
                    biometricLayout.setVisibility(View.GONE);
                    biometricLabel.setVisibility(View.GONE);
                }
                else{
                    // Any stored value other than "null" counts as already enrolled, so the row
                    // and its label are hidden.
                    if(biometricStatus.equals(null)||biometricStatus.equals("null")){
                        biometricLayout.setVisibility(View.VISIBLE);
                        biometricLabel.setVisibility(View.VISIBLE);
                    }
                    else{
                        biometricLayout.setVisibility(View.GONE);
                        biometricLabel.setVisibility(View.GONE);
                    }

                }

            }
            else{
                biometricLayout.setVisibility(View.GONE);
                biometricLabel.setVisibility(View.GONE);
            }
            // The listener is attached even when the row is hidden; a view that is gone receives
            // no taps.
            biometricText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),FingerPrintIntroActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });





            downloadsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the my downloadable products Page
                    Intent intent = new Intent(getApplicationContext(), Ced_MyDownloadableProducts.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });


            //Revoke login session on clicking of logout button
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        //clear cart session
                        userSession.clearCart();
                        userSession.clearNameAndGender ();
                        //clear all default addresses of that user
                        DefaultAddressStore store = new DefaultAddressStore(getApplicationContext());
                        store.deleteAddress();
                        //reset cart count to zero
                        Ced_NavigationActivity.cartItemsCount = "0";
                        // LoginManager needs an initialised Facebook SDK, so the SDK is
                        // initialised here before logOut is called.
                        FacebookSdk.sdkInitialize(getApplicationContext());
                        //clear facebook session if logged with facebook account
                        LoginManager.getInstance().logOut();
                        sessionManager.clearCustomerId();
                        // The customer group is set to "0" after the customer id is cleared,
                        // before the login session itself is ended.
                        sessionManager.setCustomerGroupId("0");
                        //logout from the app session
                        sessionManager.logout();
                        // The cached email, phone and name are blanked, and the has-cached flags
                        // are set to false, so the cached profile and order data count as absent.
                        CacheRegistry.cachedEmail = "";
                        CacheRegistry.cachedPhone = "";
                        CacheRegistry.cachedName = "";
                        CacheRegistry.hasCachedProfile = false;
                        CacheRegistry.hasCachedOrders  = false;
                        //open the home page
                        Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                    catch(Exception e){

                    }
                }
            });


            deleteAccountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity fragmentActivity = Ced_AccountDashboard.this;
                    if(fragmentActivity!=null){
                        try{
                            boolean isDialogShowing = false;
                            List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
                            // Scanning the fragment manager for an existing
                            // DeleteAccountDialogFragment keeps a second tap from opening a second
                            // dialog.
                            for (Fragment fragment:fragments){
                                if(fragment instanceof DeleteAccountDialogFragment){
                                    isDialogShowing = true;
                                    break;
                                }
                            }
                            if(isDialogShowing)return;

                            final Resources resources = getResources();
                            final DisplayMetrics metrics = resources.getDisplayMetrics();
                            final float height = metrics.heightPixels;

                            // dialog takes 88% of the screen height
                            final double dialogHeight = height*0.88;
                            int dialogHeightPx = (int)dialogHeight;

                            deleteAccountDialog = new DeleteAccountDialogFragment(dialogHeightPx);
                            // showNow commits at once, so the fragment is already in the manager
                            // when the next tap scans for it.
                            deleteAccountDialog.showNow(getSupportFragmentManager(),"TAG");


                        }
                        catch (Exception e){

                        }
                    }
                }
            });

        } catch(Exception e){
        }
    }

    @Override
    protected void onResume() {

        // The flag is cleared before the reload starts, so the reload runs once per setting even
        // if it throws.
        if(needsRefresh) {
            needsRefresh = false;
            try{


                // A fresh CartPreferences and fresh view lookups are used, so this reload does not
                // depend on how far onCreate's setup got.
                userSession = new CartPreferences(this);
                userNameText = (TextView) findViewById(R.id.MageNative_user_name);
                profileImage = (ImageView)findViewById(R.id.MageNative_profile_image);



                userNameText.setText(userSession.getName());

                // The avatar is chosen by the same case-insensitive gender rule as in onCreate, so
                // the two stay consistent.
                if(userSession.getGender().equalsIgnoreCase("male")){

                    profileImage.setImageResource(R.drawable.ic_mr_inactive);
                }
                else if(userSession.getGender().equalsIgnoreCase("female")){
                    profileImage.setImageResource(R.drawable.ic_ms_inactive);
                }
                else{
                    profileImage.setImageResource(R.drawable.ic_profile_icon);
                }
            }
            catch (Exception e){

            }
        }

        // The superclass is called after the optional reload, and it is reached whether or not the
        // reload throws.
        super.onResume();

    }


}
