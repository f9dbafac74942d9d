package common;

/**
 * Receives the outcome of the map refine sheets: the point, the delivery area, whether the
 * refine succeeded, and the region id.
 */
public interface LocationSelectionListener {
    void onLocationSelected(String latitude, String longitude, String address, boolean refineSuccess, String regionId);
}
