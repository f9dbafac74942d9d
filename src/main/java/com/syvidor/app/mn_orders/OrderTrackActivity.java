/*
 * Shows tracking details for one order in a portrait-only screen with a back button. onCreate
 * reads the "orderid" intent extra and binds the views. If the session is logged in, it posts the
 * id to the track-order endpoint. When the reply's data status is "success", the callback fills
 * the receipt-number and amount views.
 */
package com.syvidor.app.mn_orders;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackActivity extends AppCompatActivity {
    public LoginPreferences session;
    String trackUrl;
    JSONObject requestParams;
    String orderId;
    JSONArray orderData = null;
    String responseText = "";
    FrameLayout backButton;
    TextView firstStepTitleView;
    TextView firstStepTimeView;
    TextView receiptNoView;
    TextView orderAmountView;
    TextView etaView;
    TextView secondStepTitleView;
    TextView secondStepTimeView;
    TextView thirdStepTitleView;
    TextView thirdStepView;
    TextView fourthStepTitleView;
    TextView fourthStepTimeView;
    LinearLayout contactUsLayout;
    Button cancelButton;

    /**
     * Expects requestParams to already hold "order_id" and the views to be bound; onCreate does
     * both before calling it. Any status other than "success" leaves the views unchanged. A
     * JSONException inside the callback propagates out of onResponse.
     */
    public void loadTrackingInfo()
    {
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {
                    responseText = response.toString();
                    JSONObject responseJson = new JSONObject(responseText);
                    if(responseJson.getJSONObject("data").getString("status").equals("success"))
                    {
                        JSONObject tracking = responseJson.getJSONObject("data").getJSONObject("orderdata");
                        // This local shadows the field, so the receipt shows the reply's
                        // increment_id rather than the id taken from the intent.
                        String orderId = tracking.getString("increment_id");
                        String amount = tracking.getString("total_amount");
                        receiptNoView.setText(orderId);
                        // For example, a total_amount of "25.00" is shown as "Amount:25.00" with
                        // no space.
                        orderAmountView.setText("Amount:"+amount);
                    }

                }
            }, this, "POST", requestParams.toString()).execute(new String[] { trackUrl });

        } catch (Exception ex) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_order_track);
        setContentView(R.layout.activity_order_track);
        session = new LoginPreferences(this);
        trackUrl = session.getBaseUrl()+"rest/V1/mobiconnect/customer/trackorder/";
        // Null when the extra is absent. JSONObject.put with a null value removes the key, so the
        // request then carries no order_id.
        orderId = getIntent().getStringExtra("orderid");
         backButton = (FrameLayout) findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        requestParams = new JSONObject();
        receiptNoView = (TextView)findViewById(R.id.txtReceiptNo);
        orderAmountView = (TextView)findViewById(R.id.txtOrder_amount);
        etaView = (TextView)findViewById(R.id.txtEta);
        firstStepTitleView = (TextView)findViewById(R.id.txtFirstStepTitle);
        firstStepTimeView = (TextView)findViewById(R.id.txtFirstStepTimeDate);
        secondStepTitleView = (TextView)findViewById(R.id.txtSecondStepTitle);
        secondStepTimeView = (TextView)findViewById(R.id.txtSecondStepTime);
         thirdStepTitleView = (TextView)findViewById(R.id.txtThirdStepTitle);
         thirdStepView = (TextView)findViewById(R.id.txtThirdStep);
         fourthStepTitleView = (TextView)findViewById(R.id.txtFourthStepTitle);
            fourthStepTimeView =  (TextView)findViewById(R.id.txtFourthStepTimeDate);
        contactUsLayout = (LinearLayout)findViewById(R.id.linearContactUs);
        cancelButton = (Button)findViewById(R.id.butCancel);
        // When logged out, no request is sent and the views keep their layout text.
        if(session.isLoggedIn())
        {
            try {
                requestParams.put("order_id",orderId);
                loadTrackingInfo();
            } catch (JSONException e) {

            }
        }
    }

}
