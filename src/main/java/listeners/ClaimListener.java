package listeners;

/**
 * Receives the loyalty account after a BraveTia login or claim: points, amount, account number,
 * and a flag the sender sets (an automatic login, or a claim the user confirmed).
 */
public interface ClaimListener {
    void onClaimResult(long points, long amount, String accountNumber, boolean flag);
}
