// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction of the Places
// SDK (com.google.android.libraries.places:places, not served to this machine): one place that
// matched, its name as primary text and "name, area" as full text. The match style that the real
// one applies to the matched part is left out: the app passes none.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText + ", " + secondaryText);
    }
}
