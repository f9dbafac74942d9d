package callbacks;

/**
 * Receives the answer of RedeemConfirmDialog: whether to redeem, and the value it was opened
 * with.
 */
public interface RedeemConfirmListener {
    void onRedeemConfirmed(Boolean redeem, int value);
}
