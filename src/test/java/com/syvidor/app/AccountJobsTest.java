/*
 * Runs the app's account flows end to end under Robolectric against the server that
 * StoreServerRunner starts once for the class. Each test runs the splash screen, clicks through
 * real activities and dialog fragments, then checks toasts, view errors, the LoginPreferences
 * session and the customer record the server returns. Helpers at the end seed customers through
 * the REST endpoints and make the device report an enrolled fingerprint, so a test only drives the
 * screens it checks. Where a reply arrives in the background, the tests poll with
 * StoreServerRunner.waitFor or idle the main looper before they read a view or fragment.
 */
package com.syvidor.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mainDilalogFragments.BiometricBottomDialogFragment;
import com.syvidor.app.mainDilalogFragments.ForgotPasswordDialogFragment;
import com.syvidor.app.mn_bravetia.PhoneNumberVerificationDialogFragment;
import com.syvidor.app.mn_customer.AddPhoneNumberActivity;
import com.syvidor.app.mn_customer.Ced_AccountDashboard;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_customer.Ced_Register;
import com.syvidor.app.mn_customer.Ced_User_Profile;
import com.syvidor.app.mn_customer.ForgotPasswordCodeVerificationActivity;
import com.syvidor.app.mn_customer.VerifyPhoneNumberActivity;
import com.syvidor.app.mn_fingerprint.FingerPrintIntroActivity;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import app.account.LoginPreferences;

import static com.syvidor.app.StoreServerRunner.EMAIL;
import static com.syvidor.app.StoreServerRunner.OTP;
import static com.syvidor.app.StoreServerRunner.PASSWORD;
import static com.syvidor.app.StoreServerRunner.loginStatus;
import static com.syvidor.app.StoreServerRunner.pickFromList;
import static com.syvidor.app.StoreServerRunner.post;
import static com.syvidor.app.StoreServerRunner.started;
import static com.syvidor.app.StoreServerRunner.toast;
import static com.syvidor.app.StoreServerRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: log in, register, add and verify a mobile number, forgot password,
 * set up biometric login, edit the profile; each through the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once before any test here; every test then talks to the same server, so accounts seeded
     * by one test use an email and number that no other test reuses.
     */
    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    /** Types a one-time code into the four boxes, one digit each. */
    static void enterCode(View screen, String code) {
        // The box ids are in display order, and each gets the character at its own index. The code
        // must be at least four characters long, or substring throws
        // StringIndexOutOfBoundsException; characters after the fourth are ignored. For example,
        // "9999" puts a 9 in each box.
        int[] boxes = {R.id.txtCode1, R.id.txtCode2, R.id.txtCode3, R.id.txtCode4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /**
     * Reads the current text of a TextView in the activity; if the id is not in its layout,
     * findViewById gives null and this throws NullPointerException.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns an absent error into the text "null", so comparing it with an expected
     * message fails as a plain mismatch rather than throwing.
     */
    static String error(Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getError());
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // Email and password on the login screen, to the navigation screen.
        StoreServerRunner.logIn(app);
        // The success toast is how the screen reports that the sign-in went through.
        assertEquals(app.getString(R.string.succesfullLogin), ShadowToast.getTextOfLatestToast());
        LoginPreferences session = new LoginPreferences(app);
        assertTrue(session.isLoggedIn());
        // The default account that logIn uses comes back from the server as customer "1"; the
        // Google test expects the same id because it signs in with that same EMAIL.
        assertEquals("1", session.getCustomerId());
    }

    @Test
    public void logInWithGoogle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-1001", EMAIL, "Sara", "Ahmed"));
        Ced_Login login = StoreServerRunner.loginScreen(app);
        login.findViewById(R.id.MageNative_social_login_google).performClick();
        // Google's account picker answers.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // The click starts the account picker for a result. The test takes that pending intent and
        // answers RESULT_OK, which runs the login screen's result handling as if a user had chosen
        // the account.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent());

        started(app, Ced_NavigationActivity.class);
        assertEquals(app.getString(R.string.succesfullLogin), ShadowToast.getTextOfLatestToast());
        assertEquals("1", new LoginPreferences(app).getCustomerId());
    }

    @Test
    public void logInWithFacebookMakesTheAccountAndAsksForItsPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // The token's JSON stands for the Facebook profile the app reads. The gender "male" given
        // here is stored by the server as "1", which is what the assertion at 195 expects.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", new JSONObject()
                .put("id", "fb-2002").put("email", "omar.fb@example.com").put("first_name", "Omar")
                .put("last_name", "Khalid").put("gender", "male")));
        Ced_Login login = StoreServerRunner.loginScreen(app);
        login.findViewById(R.id.MageNative_social_login_linear).performClick();

        // A social account with no phone number ends on AddPhoneNumberActivity. The customer_id
        // extra it carries is then used to read the new record back from the server.
        Intent addPhone = started(app, AddPhoneNumberActivity.class);
        JSONObject customer = profile(app, addPhone.getStringExtra("customer_id"));
        assertEquals("Omar Khalid omar.fb@example.com 1", customer.getString("firstname") + " " + customer.getString("lastname")
                + " " + customer.getString("email") + " " + customer.getString("gender"));
    }

    @Test
    public void logInWithFingerprint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // This customer already has a verified number, so a later fingerprint sign-in can land
        // straight on the navigation screen.
        String id = newCustomer(app, "finger.login@example.com", "55000022");
        fingerprintReader(app, "a1b2c3d4e5f60722");
        // The navigation screen reads this device's id, that the customer's fingerprint login is registered under.
        Robolectric.buildActivity(Ced_NavigationActivity.class).setup();
        // The test registers the fingerprint login for this customer directly on the server, under
        // the deviceId that the navigation screen just set; the set-up screens for this are
        // covered by the two setUp tests.
        post(app, "rest/V1/mobiconnect/customer/biometric-register", new JSONObject()
                .put("customer_id", id).put("biometric_id", Ced_NavigationActivity.deviceId));

        StoreServerRunner.loginScreen(app);
        // The server knows this device, so the fingerprint prompt opens by itself.
        StoreServerRunner.waitFor("the fingerprint prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Succeeding the current prompt session plays the user's touch; the app then signs in with
        // the registered id.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        started(app, Ced_NavigationActivity.class);
        assertEquals(app.getString(R.string.succesfullLogin), ShadowToast.getTextOfLatestToast());
        assertEquals(id, new LoginPreferences(app).getCustomerId());
    }

    @Test
    public void registerAnAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // The sign-up link on the login screen opens the registration form.
        StoreServerRunner.loginScreen(app).findViewById(R.id.MageNative_signupwithustext).performClick();
        // The activity is built from the intent the login screen started, so any extras it passed
        // reach the form.
        Ced_Register form = Robolectric.buildActivity(Ced_Register.class, started(app, Ced_Register.class)).setup().get();
        type(form, R.id.MageNative_FirstName, "Layla");
        type(form, R.id.MageNative_LastName, "Hassan");
        type(form, R.id.txtPhone, "55000023");
        type(form, R.id.MageNative_Email, "layla@example.com");
        type(form, R.id.MageNative_register_password, "layla-pass1");
        type(form, R.id.MageNative_cnf_password, "layla-pass1");
        form.findViewById(R.id.txtDob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so Calendar.MARCH is 2; the profile later shows this
        // date as "03/14/95".
        date.updateDate(1995, Calendar.MARCH, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the date-set callback fills the dob field before the next
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.txtNationality).performClick();
        pickFromList(ShadowDialog.getLatestDialog(), "Qatar");
        // The gender option with the view id MageNative_mis; the profile at 246 reports gender "2"
        // for it.
        form.findViewById(R.id.MageNative_mis).performClick();
        form.findViewById(R.id.MageNative_register).performClick();

        // The server sent a code to the new number, and the code screen asks for it.
        Intent verify = started(app, VerifyPhoneNumberActivity.class);
        assertEquals("55000023", verify.getStringExtra("phoneno"));
        JSONObject customer = profile(app, verify.getStringExtra("customer_id"));
        // The account exists, but is_phone_verified is still false, because the code sent to the
        // new number has not been entered yet.
        assertEquals("Layla Hassan layla@example.com 03/14/95 Qatar 2 55000023 false", customer.getString("firstname") + " "
                + customer.getString("lastname") + " " + customer.getString("email") + " " + customer.getString("dob") + " "
                + customer.getString("nationality") + " " + customer.getString("gender") + " " + customer.getString("telephone")
                + " " + customer.getBoolean("is_phone_verified"));
    }

    @Test
    public void addAndVerifyMobileNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // An account that has no mobile number yet signs in.
        post(app, "rest/V1/mobiconnect/customer/register", new JSONObject().put("firstname", "Nour").put("lastname", "Ali")
                .put("email", "nour@example.com").put("password", PASSWORD));
        signInWith(app, "nour@example.com");

        Intent add = started(app, AddPhoneNumberActivity.class);
        AddPhoneNumberActivity phone = Robolectric.buildActivity(AddPhoneNumberActivity.class, add).setup().get();
        type(phone, R.id.txtPhone, "55000024");
        phone.findViewById(R.id.butLinkAccount).performClick();
        VerifyPhoneNumberActivity code = Robolectric.buildActivity(VerifyPhoneNumberActivity.class,
                started(app, VerifyPhoneNumberActivity.class)).setup().get();
        // The code screen must show the number the code went to.
        assertTrue(StoreServerRunner.texts(code.getWindow().getDecorView()).contains("55000024"));
        enterCode(code.getWindow().getDecorView(), OTP);
        code.findViewById(R.id.butVerify).performClick();

        started(app, Ced_NavigationActivity.class);
        assertEquals(app.getString(R.string.succesfullLogin), ShadowToast.getTextOfLatestToast());
        LoginPreferences session = new LoginPreferences(app);
        // Both flags are needed: a signed-in session whose phone is not marked verified would not
        // pass.
        assertTrue(session.isLoggedIn() && session.isPhoneVerified());
        JSONObject customer = profile(app, add.getStringExtra("customer_id"));
        assertEquals("55000024", customer.getString("telephone"));
        assertTrue(customer.getBoolean("is_phone_verified"));
    }

    /** Verifying the mobile number from the home tab: after the code, the loyalty button's login goes on to the club, the coupon button's to the shop. */
    @Test
    public void verifiedNumberGoesOnWhereTheLoginWasOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // Each half of this test uses its own unverified account, because verifying the first
        // account's number would keep it from reaching the code screen again.
        unverified(app, "club.code@example.com", "55000040");
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The home tab's loyalty button opens the login screen. The intent it passes carries
        // fromfclogin "fclogin", and that value reappears on the navigation intent after the code
        // is entered.
        nav.findViewById(R.id.butFC).performClick();
        Intent login = started(app, Ced_Login.class);
        assertEquals("fclogin", codeThenNavigation(app, login, "club.code@example.com").getStringExtra("fromfclogin"));

        // The coupon button's login (shown with the lucky draw) passes "false" under the same name.
        unverified(app, "coupon.code@example.com", "55000041");
        // Built the way the coupon button builds it. With "false" under fromfclogin, the
        // navigation intent at 295 carries no such extra at all.
        login = new Intent(app, Ced_Login.class).putExtra("fromfclogin", "false").putExtra("Checkout", "false");
        assertNull(codeThenNavigation(app, login, "coupon.code@example.com").getStringExtra("fromfclogin"));
    }

    /** Signs in on this login screen with an account whose number is not verified, enters the code, and returns where that leads. */
    static Intent codeThenNavigation(Application app, Intent login, String email) throws Exception {
        // Built from the caller's intent so its fromfclogin and Checkout extras decide where the
        // app goes after the code is verified.
        Ced_Login screen = Robolectric.buildActivity(Ced_Login.class, login).setup().get();
        type(screen, R.id.MageNative_user_name, email);
        type(screen, R.id.MageNative_usr_password, PASSWORD);
        screen.findViewById(R.id.MageNative_Login).performClick();
        VerifyPhoneNumberActivity code = Robolectric.buildActivity(VerifyPhoneNumberActivity.class,
                started(app, VerifyPhoneNumberActivity.class)).setup().get();
        enterCode(code.getWindow().getDecorView(), OTP);
        code.findViewById(R.id.butVerify).performClick();
        // Returns the navigation intent so the caller can check which extras were passed on.
        return started(app, Ced_NavigationActivity.class);
    }

    @Test
    public void forgotPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        newCustomer(app, "forgetful@example.com", "55000025");
        // The controller is kept because recreate() is needed below; the Checkout extra is set to
        // "false" as the other entry points pass it.
        ActivityController<Ced_Login> screen = Robolectric.buildActivity(Ced_Login.class, new Intent(app, Ced_Login.class).putExtra("Checkout", "false")).setup();
        screen.get().findViewById(R.id.MageNative_forgotPassword).performClick();
        // Idling lets the fragment transaction run, so the sheet tagged "ActionBottomDialog" has a
        // view to measure.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's height is taken before the re-creation and compared after it.
        int height = screen.get().getSupportFragmentManager().findFragmentByTag("ActionBottomDialog").getView().findViewById(R.id.linearMain).getLayoutParams().height;
        // Turned, the phone re-creates the screen and the sheet, which keeps its height.
        Ced_Login login = screen.recreate().get();
        // The re-created activity restores its fragments; idling gives the restored sheet its view
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((ForgotPasswordDialogFragment) login.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog")).getView();
        assertEquals(height, sheet.findViewById(R.id.linearMain).getLayoutParams().height);
        ((EditText) sheet.findViewById(R.id.txtEmail)).setText("forgetful@example.com");
        sheet.findViewById(R.id.butSend).performClick();

        // The code from the mail and a new password.
        Intent next = started(app, ForgotPasswordCodeVerificationActivity.class);
        assertEquals("forgetful@example.com", next.getStringExtra("email"));
        Activity reset = Robolectric.buildActivity(ForgotPasswordCodeVerificationActivity.class, next).setup().get();
        // The reset screen takes the code in a single txtCode field, unlike the four boxes of the
        // phone-code screens.
        type(reset, R.id.txtCode, OTP);
        type(reset, R.id.MageNative_new_password, "brand-new-pass");
        type(reset, R.id.MageNative_cnf_password, "brand-new-pass");
        reset.findViewById(R.id.butVerify).performClick();

        started(app, Ced_Login.class);
        // Proves on the server that the new password now works for this account.
        assertEquals("success", loginStatus(app, "forgetful@example.com", "brand-new-pass"));
    }

    @Test
    public void setUpFingerprintLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        String id = newCustomer(app, "finger.setup@example.com", "55000026");
        // The customer must be signed in, because the navigation screen offers fingerprint login
        // only then.
        StoreServerRunner.logIn(app, "finger.setup@example.com", PASSWORD);
        fingerprintReader(app, "a1b2c3d4e5f60726");
        // For a signed-in customer the navigation screen offers fingerprint login.
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        // Idling lets the navigation screen show its bottom sheet, which is tagged "REpo".
        shadowOf(Looper.getMainLooper()).idle();
        BiometricBottomDialogFragment sheet = (BiometricBottomDialogFragment) nav.getSupportFragmentManager().findFragmentByTag("REpo");
        sheet.getView().findViewById(R.id.butSetUp).performClick();
        // After the set-up click, idling lets the BiometricPrompt open, so that there is a current
        // session to authenticate.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        // The app stores the id after the server answers, so the test polls LoginPreferences until
        // it holds the navigation screen's deviceId.
        StoreServerRunner.waitFor("the fingerprint login stored", () -> Ced_NavigationActivity.deviceId.equals(new LoginPreferences(app).getBiometricId()));
        // Signing in with only the biometric_id returns this customer, which shows the server
        // registered the fingerprint login under that id.
        assertEquals(id, post(app, "rest/V1/mobiconnect/customer/login", new JSONObject().put("biometric_id", Ced_NavigationActivity.deviceId))
                .getJSONObject("data").getJSONArray("customer").getJSONObject(0).getString("customer_id"));
    }

    @Test
    public void setUpFingerprintLoginFromTheAccountPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        String id = newCustomer(app, "finger.row@example.com", "55000028");
        StoreServerRunner.logIn(app, "finger.row@example.com", PASSWORD);
        fingerprintReader(app, "a1b2c3d4e5f60728");
        // The navigation screen is set up first so that Ced_NavigationActivity.deviceId is filled
        // before the account page and the intro screen use it.
        Robolectric.buildActivity(Ced_NavigationActivity.class).setup();
        Ced_AccountDashboard account = Robolectric.buildActivity(Ced_AccountDashboard.class).setup().get();
        // The account page's biometric row leads to FingerPrintIntroActivity; the test builds it
        // from the intent that was started.
        account.findViewById(R.id.MageNative_Biometric).performClick();
        FingerPrintIntroActivity intro = Robolectric.buildActivity(FingerPrintIntroActivity.class,
                started(app, FingerPrintIntroActivity.class)).setup().get();
        intro.findViewById(R.id.butSetUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        // The intro screen finishes once the server has answered the set-up, and only then are the
        // toast and the stored id checked.
        StoreServerRunner.waitFor("the set-up answered", intro::isFinishing);
        assertEquals("Fingerprint sign-in is set up.", ShadowToast.getTextOfLatestToast());
        assertEquals(Ced_NavigationActivity.deviceId, new LoginPreferences(app).getBiometricId());
        assertEquals(id, post(app, "rest/V1/mobiconnect/customer/login", new JSONObject().put("biometric_id", Ced_NavigationActivity.deviceId))
                .getJSONObject("data").getJSONArray("customer").getJSONObject(0).getString("customer_id"));
    }

    @Test
    public void editProfileAndVerifyTheNewPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        String id = newCustomer(app, "editor@example.com", "55000027");
        StoreServerRunner.logIn(app, "editor@example.com", PASSWORD);
        // As the account dashboard's edit button opens it.
        Ced_User_Profile screen = Robolectric.buildActivity(Ced_User_Profile.class,
                new Intent(app, Ced_User_Profile.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
        // This label shows "Verified" for a confirmed number; clicking it after the number is
        // changed opens the code sheet.
        TextView label = screen.findViewById(R.id.txtVerify);
        // The profile loads in the background, so the test polls until the phone field and the
        // label are filled. "Test" at 395 is the first name that newCustomer registers.
        StoreServerRunner.waitFor("the profile", () -> "55000027".equals(text(screen, R.id.edtPhone)) && "Verified".equals(label.getText().toString()));
        assertEquals("Test", text(screen, R.id.edtFirstname));

        type(screen, R.id.edtFirstname, "Tamer");
        // Changing the number makes it unverified, so the profile cannot be saved until the code
        // is entered, as the test at 527 shows.
        type(screen, R.id.edtPhone, "55000127");
        label.performClick();
        StoreServerRunner.waitFor("the code sheet", () -> screen.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        // The sheet tagged "TAG" is attached once it is found; idling gives it a view before the
        // boxes are filled.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = screen.getSupportFragmentManager().findFragmentByTag("TAG").getView();
        enterCode(sheet, OTP);
        sheet.findViewById(R.id.butVerify).performClick();
        // The label returns to "Verified" only after the server accepts the code for the new
        // number.
        StoreServerRunner.waitFor("the number verified", () -> "Verified".equals(label.getText().toString()));
        screen.findViewById(R.id.MageNative_save).performClick();

        // A successful save finishes the screen, and only then is the server's record read.
        StoreServerRunner.waitFor("the profile saved", screen::isFinishing);
        JSONObject customer = profile(app, id);
        assertEquals("Tamer 55000127 true", customer.getString("firstname") + " " + customer.getString("telephone")
                + " " + customer.getBoolean("is_phone_verified"));
    }

    @Test
    public void thePhoneCodeSheetRecreatedWithTheProfileClosesItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        newCustomer(app, "turner@example.com", "55000029");
        StoreServerRunner.logIn(app, "turner@example.com", PASSWORD);
        // The controller is kept so the screen can be re-created while the code sheet is open.
        ActivityController<Ced_User_Profile> screen = Robolectric.buildActivity(Ced_User_Profile.class,
                new Intent(app, Ced_User_Profile.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup();
        StoreServerRunner.waitFor("the profile", () -> "55000029".equals(text(screen.get(), R.id.edtPhone)));
        type(screen.get(), R.id.edtPhone, "55000129");
        screen.get().findViewById(R.id.txtVerify).performClick();
        // The sheet must be showing before the re-creation, so the check after it shows the sheet
        // was closed and not that it never opened.
        StoreServerRunner.fragment(screen.get(), PhoneNumberVerificationDialogFragment.class);
        // Re-created by the system, as on a rotation, the sheet has lost the number, so it closes rather than verify without it.
        screen.recreate();
        // No PhoneNumberVerificationDialogFragment may remain among the re-created screen's
        // fragments.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(PhoneNumberVerificationDialogFragment.class::isInstance));
    }

    @Test
    public void loginRegistrationAndForgotPasswordRefuseWrongInput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        Ced_Login login = StoreServerRunner.loginScreen(app);
        // An address with no dot after the @ is refused on the phone itself, with the field error
        // at 439 and no server call.
        type(login, R.id.MageNative_user_name, "sara@example");
        type(login, R.id.MageNative_usr_password, PASSWORD);
        login.findViewById(R.id.MageNative_Login).performClick();
        assertEquals(app.getString(R.string.invalidemail), error(login, R.id.MageNative_user_name));
        type(login, R.id.MageNative_user_name, EMAIL);
        type(login, R.id.MageNative_usr_password, "not-the-password");
        login.findViewById(R.id.MageNative_Login).performClick();
        // The second attempt reaches the server, and its message appears as the expected toast
        // text.
        toast("Invalid login or password.");
        // Google and Facebook sign-ins that the user leaves.
        GoogleSignIn.setAccount(null);
        // With no account and no token, the Google picker below is answered RESULT_CANCELED and
        // the Facebook click has nothing to sign in with, so each shows its own failure toast.
        AccessToken.setCurrentAccessToken(null);
        login.findViewById(R.id.MageNative_social_login_google).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        toast(app.getString(R.string.loginfailed));
        login.findViewById(R.id.MageNative_social_login_linear).performClick();
        toast(app.getString(R.string.loginattemptcancled));
        // None of these failures may leave a customer id in the session.
        assertNull(new LoginPreferences(app).getCustomerId());

        login.findViewById(R.id.MageNative_forgotPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = login.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog").getView();
        EditText forgotEmail = sheet.findViewById(R.id.txtEmail);
        forgotEmail.setText("nobody@example");
        sheet.findViewById(R.id.butSend).performClick();
        assertEquals(app.getString(R.string.invalidemail), forgotEmail.getError().toString());
        // A well-formed address passes the local check; the server's refusal comes back in the
        // background and is shown as the field's error, so the test polls for it.
        forgotEmail.setText("nobody@example.com");
        sheet.findViewById(R.id.butSend).performClick();
        StoreServerRunner.waitFor("the server's answer", () -> "There is no account with this email address.".equals(String.valueOf(forgotEmail.getError())));

        login.findViewById(R.id.MageNative_signupwithustext).performClick();
        Ced_Register form = Robolectric.buildActivity(Ced_Register.class, started(app, Ced_Register.class)).setup().get();
        type(form, R.id.MageNative_FirstName, "Sara");
        type(form, R.id.MageNative_LastName, "Ahmed");
        // Seven digits are refused, while eight digits such as "55123457" pass. The checks run one
        // per click in the order phone, password length and confirmation, so each fix reveals the
        // next error.
        type(form, R.id.txtPhone, "5512345");
        type(form, R.id.MageNative_Email, EMAIL);
        // "short" has five characters, below the eight that minimum_8_character asks for.
        type(form, R.id.MageNative_register_password, "short");
        type(form, R.id.MageNative_cnf_password, "other-pass");
        form.findViewById(R.id.MageNative_register).performClick();
        assertEquals("Please enter a valid phone number", error(form, R.id.txtPhone));
        type(form, R.id.txtPhone, "55123457");
        form.findViewById(R.id.MageNative_register).performClick();
        assertEquals(app.getString(R.string.minimum_8_character), error(form, R.id.MageNative_register_password));
        type(form, R.id.MageNative_register_password, "long-enough");
        form.findViewById(R.id.MageNative_register).performClick();
        assertEquals(app.getString(R.string.confirmnotmatch), error(form, R.id.MageNative_cnf_password));
        type(form, R.id.MageNative_cnf_password, "long-enough");
        // Under 18.
        form.findViewById(R.id.txtDob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 seventeen years before the current year makes the user 17, so the form clears
        // the date and marks the field with an error.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 17, Calendar.JANUARY, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(form, R.id.txtDob));
        assertEquals("Please enter a valid date of birth", error(form, R.id.txtDob));
        // The date and nationality are typed directly, without the pickers, once the age check is
        // done.
        type(form, R.id.txtDob, "01/01/90");
        type(form, R.id.txtNationality, "Qatar");
        form.findViewById(R.id.MageNative_register).performClick();
        // Without a gender the form stops with a toast. Once the option is chosen at 494, the
        // server refuses EMAIL because an account with that email already exists.
        toast("Please select your gender");
        form.findViewById(R.id.MageNative_mis).performClick();
        form.findViewById(R.id.MageNative_register).performClick();
        toast("There is already an account with this email address.");
    }

    @Test
    public void wrongCodesUnverifiedPhonesAndSkippedFingerprintOfferAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // An account whose number was never verified is sent to the code screen at sign-in.
        unverified(app, "unverified@example.com", "55000030");
        signInWith(app, "unverified@example.com");
        VerifyPhoneNumberActivity code = Robolectric.buildActivity(VerifyPhoneNumberActivity.class,
                started(app, VerifyPhoneNumberActivity.class)).setup().get();
        // "9999" is not the server's OTP, so the session stays signed out.
        enterCode(code.getWindow().getDecorView(), "9999");
        code.findViewById(R.id.butVerify).performClick();
        toast("The code is not valid.");
        assertFalse(new LoginPreferences(app).isLoggedIn());
        // The change-number link leads to AddPhoneNumberActivity, where seven digits are refused
        // just as on the registration form.
        code.findViewById(R.id.txtPhoneChange).performClick();
        AddPhoneNumberActivity add = Robolectric.buildActivity(AddPhoneNumberActivity.class,
                started(app, AddPhoneNumberActivity.class)).setup().get();
        type(add, R.id.txtPhone, "5500003");
        add.findViewById(R.id.butLinkAccount).performClick();
        assertEquals("Please enter a valid phone number", error(add, R.id.txtPhone));

        // A changed number must be verified before the profile saves; the code sheet wants all four digits.
        String id = newCustomer(app, "careful@example.com", "55000031");
        StoreServerRunner.logIn(app, "careful@example.com", PASSWORD);
        Ced_User_Profile screen = Robolectric.buildActivity(Ced_User_Profile.class,
                new Intent(app, Ced_User_Profile.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
        TextView label = screen.findViewById(R.id.txtVerify);
        StoreServerRunner.waitFor("the profile", () -> "Verified".equals(label.getText().toString()));
        type(screen, R.id.edtPhone, "55000131");
        // Saving with a changed but unverified number is refused with a toast and is not sent to
        // the server.
        screen.findViewById(R.id.MageNative_save).performClick();
        toast("Please verify your phone number");
        label.performClick();
        StoreServerRunner.waitFor("the code sheet", () -> screen.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        shadowOf(Looper.getMainLooper()).idle();
        screen.getSupportFragmentManager().findFragmentByTag("TAG").getView().findViewById(R.id.butVerify).performClick();
        toast("Enter a valid OTP");
        assertEquals("55000031", profile(app, id).getString("telephone"));

        // Skipping the fingerprint offer is remembered.
        fingerprintReader(app, "a1b2c3d4e5f60731");
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the skip, a freshly built navigation screen shows no "REpo" sheet, so the choice
        // has been stored.
        nav.getSupportFragmentManager().findFragmentByTag("REpo").getView().findViewById(R.id.txtSkip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get().getSupportFragmentManager().findFragmentByTag("REpo"));
    }

    /** Signs in through the login screen with the test password, where the app leads elsewhere than the navigation screen. */
    static void signInWith(Application app, String email) {
        // Only submits the form; the caller reads whichever screen the app started next, such as
        // the code screen or AddPhoneNumberActivity.
        Ced_Login login = StoreServerRunner.loginScreen(app);
        type(login, R.id.MageNative_user_name, email);
        type(login, R.id.MageNative_usr_password, PASSWORD);
        login.findViewById(R.id.MageNative_Login).performClick();
    }

    /** Registers an account whose number is not verified yet. */
    static void unverified(Application app, String email, String phone) throws Exception {
        // Unlike newCustomer, this gives no gender, date of birth or nationality, and the number
        // stays unverified, so a sign-in goes to the code screen.
        post(app, "rest/V1/mobiconnect/customer/register", new JSONObject().put("firstname", "Rami").put("lastname", "Saad")
                .put("email", email).put("password", PASSWORD).put("customer_telephone", phone));
    }

    /** The customer's profile as the server holds it. */
    static JSONObject profile(Application app, String customerId) throws Exception {
        // The server's reply holds the record as the first element of data.customer.
        return post(app, "rest/V1/mobiconnect/customer/get-profile", new JSONObject().put("customer_id", customerId))
                .getJSONObject("data").getJSONArray("customer").getJSONObject(0);
    }

    /** A device (with the given id) with an enrolled fingerprint, the app holding the permission it declares. */
    static void fingerprintReader(Application app, String androidId) {
        // Each test passes its own id here, so fingerprint registrations made by different tests
        // do not share a device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Granting USE_BIOMETRIC and making BiometricManager report that it can authenticate are
        // both needed before the app offers fingerprint login or opens a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ShadowBiometricManager reader = Shadow.extract(app.getSystemService(BiometricManager.class));
        reader.setCanAuthenticate(true);
    }

    /** A customer of the server with a verified number; returns its id. */
    static String newCustomer(Application app, String email, String phone) throws Exception {
        return StoreServerRunner.newCustomer(app, new JSONObject().put("firstname", "Test").put("lastname", "Customer").put("email", email)
                .put("password", PASSWORD).put("customer_telephone", phone).put("gender", "1").put("dob", "05/01/90").put("nationality", "Qatar"));
    }
}
