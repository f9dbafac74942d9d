package com.syvidor.app.Countrypicker;

/**
 * A country of the picker: its ISO 3166 two-letter code (e.g. "QA") and its name in the device's
 * language.
 */
public class Country {
    private final String countryCode;
    private final String name;

    public Country(String countryCode, String name) {
        this.countryCode = countryCode;
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }

    /** The list and its search show and match the name. */
    @Override
    public String toString() {
        return name;
    }
}
