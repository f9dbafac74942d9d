package com.syvidor.app.mn_bravetia.garveto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import callbacks.AppState;

import app.account.LoginPreferences;
import app.network.ClientFactory;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Bottom sheet asking for the Garveto membership ID before points are converted (no ID linked
 * yet, or "Change" in ConvertDialog). Continue asks the partner to send a code for that ID
 * (/lms/generateqrtoken); when it is sent, GarvetoVerificationDialogFragment takes over with the
 * same points and callback. Also holds the date, time and IP helpers of the partner requests.
 */
public class GarvetoIDDialogFragment extends BottomSheetDialogFragment {

    /**
     * Garveto points to convert; handed on to the verification sheet and ConvertDialog.
     */
    long amount;
    String membershipId;
    AppState callback;
    LoginPreferences session;
    LoadingDialog progressDialog;
    EditText idInput;
    Button continueButton;

    public GarvetoIDDialogFragment() {
    }

    public GarvetoIDDialogFragment(long amount, AppState callback) {
        this.amount = amount;
        this.callback = callback;
    }

    public GarvetoIDDialogFragment(long amount, String membershipId, AppState callback) {
        this.amount = amount;
        this.membershipId = membershipId;
        this.callback = callback;
    }

    /**
     * The Family Club form of the date ("dd-MMM-yy", English month), as ConvertDialog sends it.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd-MMM-yy", Locale.US).format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The first IPv4 address of the device that is not the loopback, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            callback.onClosed(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses amount, membershipId and callback, so the sheet closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_garveto_id, container, false);
        session = new LoginPreferences(getActivity());
        idInput = view.findViewById(R.id.txtMembershipId);
        if (membershipId != null) {
            idInput.setText(membershipId);
        }
        continueButton = view.findViewById(R.id.butContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = idInput.getText().toString().trim();
                if (id.length() == 0) {
                    idInput.setError(getResources().getString(R.string.empty));
                } else {
                    generateQrToken(id);
                }
            }
        });
        return view;
    }

    /**
     * The same request as the verification sheet's resend. StatusCode "0" means the code is on
     * its way; any other status shows the partner's message.
     */
    void generateQrToken(final String selectedMembershipId) {
        if (getActivity() == null) return;
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();

        String url = session.getClientConfig().get("baseurl") + "/lms/generateqrtoken";
        JSONObject data = new JSONObject();
        JSONObject generateRequest = new JSONObject();
        try {
            data.put("ShopId", session.getClientConfig().get("shop_id"));
            data.put("TransactionId", generateTransactionId());
            data.put("MembershipId", selectedMembershipId);
            data.put("LoginId", session.getClientConfig().get("login_id"));
            data.put("Channel", session.getClientConfig().get("channel"));
            generateRequest.put("GenerateQRTokenRequest", data);
        } catch (JSONException ignored) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(generateRequest));
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + session.getGarvetoAccessToken())
                .addHeader("User-Agent", String.valueOf(session.getClientConfig().get("user_agent")))
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                showResult(null, "Communication Error!!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String statusCode = null;
                String message = "Communication Error!!";
                try {
                    JSONObject reply = new JSONObject(response.body().string()).getJSONObject("GenerateQRTokenResponse");
                    statusCode = reply.getString("StatusCode");
                    message = reply.getString("StatusMsg");
                } catch (JSONException ignored) {
                }
                if ("0".equals(statusCode)) {
                    showResult(selectedMembershipId, null);
                } else {
                    showResult(null, message);
                }
            }
        });
    }

    /**
     * On the UI thread: closes the loading dialog, then either hands the sent ID to the
     * verification sheet or shows the message.
     */
    private void showResult(final String sentMembershipId, final String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException ignored) {
                }
                if (getActivity() == null) return;
                if (sentMembershipId == null) {
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getActivity(), "Please check OTP", Toast.LENGTH_LONG).show();
                new GarvetoVerificationDialogFragment(amount, callback, sentMembershipId)
                        .show(getActivity().getSupportFragmentManager(), "TAG");
                dismiss();
            }
        });
    }

    /**
     * As in the verification sheet: the last five digits of the Family Club account, then ddMMyy
     * and HHmmss.
     */
    private String generateTransactionId() {
        String fcCardNo = session.getFcAccountNumber();
        String shortAccount = (fcCardNo != null && fcCardNo.length() > 7) ? fcCardNo.substring(fcCardNo.length() - 5) : "";
        return shortAccount + new SimpleDateFormat("ddMMyyHHmmss", Locale.US).format(new Date());
    }
}
