package session;

/**
 * The signed-in user kept in memory. DeleteAccountDialogFragment clears it when the account is
 * deleted.
 */
public class SessionCache {
    public static boolean isLoggedIn;
    public static boolean isSocialLogin;
    public static String savedEmail;
    public static String savedId;
    public static String savedName;
}
