package api;

/**
 * The Retrofit service that ShippingAndPaymentMethodListActivity creates. The code makes no call
 * on it, so it declares none.
 */
public interface ApiService {
}
