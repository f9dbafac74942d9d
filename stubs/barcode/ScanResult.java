// Stand-in for the camera barcode scanner's result (the scanner library is not served to this
// machine, which has no camera): the text a scanned code holds.
package barcode;

public interface ScanResult {
    String getText();
}
