// Stand-in for the camera barcode scanner's view (the scanner library is not served to this
// machine, which has no camera): an empty frame where the camera preview would be. With no camera
// no code is ever scanned, so the result handler is never called.
package barcodescanner;

import android.content.Context;
import android.widget.FrameLayout;

import barcode.ScanResult;

public class ScannerView extends FrameLayout {
    public interface ScanResultListener {
        void onScanResult(ScanResult result);
    }

    public ScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ScanResultListener listener) {
        // no camera, so no result ever comes to the handler
    }

    public void startCamera() {
        // no camera on this machine
    }

    public void stopCamera() {
        // no camera on this machine
    }
}
