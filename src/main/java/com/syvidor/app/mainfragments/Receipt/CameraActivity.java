/*
 * Runs a full-screen camera scanner for the receipt screen and sends the decoded text back to
 * ReceiptActivity. onCreate copies the caller's extras into fields. It then replaces the layout
 * with a ScannerView whose listener is the inner ScanResultHandler. Both ways out, a scan or a
 * back press, start a new ReceiptActivity that carries the stored fields back, then finish this
 * activity. The receipt screen is therefore rebuilt from extras rather than resumed, and the from
 * field decides whether the scanned text becomes the QID or the receipt.
 */
package com.syvidor.app.mainfragments.Receipt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import barcode.ScanResult;
import barcodescanner.ScannerView;
import com.syvidor.app.R;

public class CameraActivity extends AppCompatActivity  {
    ScannerView scanner;
    String scannedValue;
    /**
     * These empty-string defaults are overwritten in onCreate by whatever getStringExtra returns,
     * which is null for any extra the caller left out.
     */
    String lastName="",firstName="",phone="",qid="",customerId="",
            nationality="",countryCode="",from="",receipt="";
    boolean registerStatus=false;

    /**
     * Back does not simply pop the stack. It starts ReceiptActivity with from_camera true and
     * from_camera_status false, so the receipt screen can tell a cancelled scan from a successful
     * one. It also returns the qid and receipt it was given, unchanged.
     */
    @Override
    public void onBackPressed() {
            Intent intent = new Intent(getApplicationContext(), ReceiptActivity.class);
            intent.putExtra("nationality",nationality);
            intent.putExtra("country_code",countryCode);
            intent.putExtra("from_camera", true);
            intent.putExtra("from_camera_status",false);
            intent.putExtra("qid", qid);
            intent.putExtra("receipt", receipt);
            intent.putExtra("from",from);
            intent.putExtra("register_status",registerStatus);
            // scanner is still null if onCreate failed before creating it, so the camera is
            // stopped only when it exists.
            if (scanner != null) {
                scanner.stopCamera();
            }
            startActivity(intent);
            finish();
    }
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_camera);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            customerId=getIntent().getStringExtra("customer_id");
            phone =getIntent().getStringExtra("phone");
            firstName =getIntent().getStringExtra("firstName");
            lastName =getIntent().getStringExtra("lastName");
            qid = getIntent().getStringExtra("qid");
            nationality= getIntent().getStringExtra("nationality");
            countryCode=getIntent().getStringExtra("country_code");
            receipt=getIntent().getStringExtra("receipt");
            from=getIntent().getStringExtra("from");
            registerStatus=getIntent().getBooleanExtra("register_status",false);
            Log.i("outputString1","  receipt1 "+receipt);

            // Programmatically initialize the scanner view
            scanner = new ScannerView(this);
            // The listener is set before startCamera, so the first decoded result already reaches
            // ScanResultHandler.
            scanner.setResultHandler(new ScanResultHandler());

            // This replaces the layout set at the top of onCreate with the scanner view itself.
            setContentView(scanner);   // Set the scanner view as the content view

            scanner.startCamera();
        } catch (Exception e){
            // Scanner setup failures are logged and reported to the user
            Log.e("CameraActivity", "Scanner setup failed", e);
            Toast.makeText(this, "Unable to start the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives a decoded result from the scanner and turns it into the reply sent to
     * ReceiptActivity.
     */
    class ScanResultHandler implements ScannerView.ScanResultListener {

        @Override
        public void onScanResult(ScanResult result) {
            scannedValue = result.getText();
            // The camera is stopped first so it delivers no further results while this activity is
            // being finished.
            scanner.stopCamera();

            String newReceipt=result.getText();

            Intent intent = new Intent(getApplicationContext(), ReceiptActivity.class);
            intent.putExtra("customer_id", customerId);
            intent.putExtra("nationality",nationality);
            intent.putExtra("country_code",countryCode);
            intent.putExtra("from_camera", true);
            intent.putExtra("from_camera_status",true);
            // A scanned QID is passed as the QID and the current receipt is kept
            if(from.equals("qid")) {
                intent.putExtra("qid", newReceipt);
                newReceipt=receipt;
            }  else{
                intent.putExtra("qid", qid);
            }
            // In the else branch newReceipt still holds the scanned text. For example, a scan of
            // "R-42" with from equal to "receipt" sends receipt "R-42" and the original qid. The
            // same scan with from equal to "qid" sends qid "R-42" and the receipt received in
            // onCreate.
            intent.putExtra("receipt", newReceipt);
            intent.putExtra("from",from);
            intent.putExtra("register_status",registerStatus);
            startActivity(intent);
            finish();
        }
    }

}
