package listeners;

import com.syvidor.app.Countrypicker.Country;

/**
 * Receives the country picked in CountryPicker.
 */
public interface CountryPickedListener {
    void onCountryPicked(Country country);
}
