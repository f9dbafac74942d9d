package app.api;

/**
 * The Retrofit service that Ced_Wallet creates. The code makes no call on it, so it declares
 * none.
 */
public interface WalletService {
}
