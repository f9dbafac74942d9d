// Stand-in for com.google.android.libraries.places.api.net.PlacesClient of the Places SDK
// (com.google.android.libraries.places:places, not served to this machine, nor its server).
// Autocomplete matches the query, without regard to case, within the names of the small list of
// places below, keeping those of the request's country when it names one.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    /** Place id, name, area and country code (ISO 3166-1 alpha-2) of each known place. */
    private static final String[][] PLACES = {
            {"place-qa-01", "Souq Waqif", "Doha", "QA"},
            {"place-qa-02", "Katara Cultural Village", "Doha", "QA"},
            {"place-qa-03", "The Pearl-Qatar", "Doha", "QA"},
            {"place-qa-04", "Museum of Islamic Art", "Corniche, Doha", "QA"},
            {"place-qa-05", "Hamad International Airport", "Doha", "QA"},
            {"place-qa-06", "Aspire Park", "Al Rayyan", "QA"},
            {"place-qa-07", "Education City", "Al Rayyan", "QA"},
            {"place-qa-08", "West Bay", "Doha", "QA"},
            {"place-qa-09", "Msheireb Downtown Doha", "Doha", "QA"},
            {"place-qa-10", "Lusail Marina", "Lusail", "QA"},
            {"place-qa-11", "Al Wakrah Souq", "Al Wakrah", "QA"},
            {"place-qa-12", "Al Khor Corniche", "Al Khor", "QA"},
            {"place-qa-13", "Umm Salal Fort", "Umm Salal", "QA"},
            {"place-qa-14", "Mesaieed Industrial City", "Mesaieed", "QA"},
            {"place-ae-01", "Dubai Marina", "Dubai", "AE"},
            {"place-bh-01", "Bab Al Bahrain", "Manama", "BH"},
    };

    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        String query = request.query == null ? "" : request.query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] place : PLACES) {
            boolean inCountry = request.country == null || request.country.equalsIgnoreCase(place[3]);
            if (inCountry && !query.isEmpty() && place[1].toLowerCase(Locale.ROOT).contains(query)) {
                predictions.add(new AutocompletePrediction(place[0], place[1], place[2]));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }
}
