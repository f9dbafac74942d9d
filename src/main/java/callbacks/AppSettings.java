package callbacks;

/**
 * Told when a voucher row is tapped in VoucherHistoryAdapter.
 */
public interface AppSettings {
    void onVoucherClick(boolean clicked);
}
