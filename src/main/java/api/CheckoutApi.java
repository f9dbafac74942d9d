package api;

/**
 * The Retrofit service that EwalletShippingAndPaymentMethodListActivity creates. The code makes no call
 * on it, so it declares none.
 */
public interface CheckoutApi {
}
