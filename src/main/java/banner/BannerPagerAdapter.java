/*
 * Supplies banner pages to a FragmentStatePagerAdapter. Both constructors end with a list of maps
 * keyed id, link_to and banner_image, and getItem copies one map into the arguments of a new
 * Ced_HomeFragment. Only the current page's fragment is resumed. Pages off screen may be destroyed
 * with their state saved, then rebuilt through getItem.
 */
package banner;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.syvidor.app.mainHomeBanner.Ced_HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The banner carousel: one Ced_HomeFragment per banner, given the banner's "id", "link_to" and
 * "banner_image" as arguments. The banners come either as the home page's "banner" array (each
 * object with product_id, link_to and banner_image) or as maps already holding those three keys.
 */
public class BannerPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<HashMap<String, String>> banners;

    public BannerPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<HashMap<String, String>> banners) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.banners = banners;
    }

    public BannerPagerAdapter(FragmentManager fragmentManager, Context context, JSONArray bannerArray) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.banners = new ArrayList<>();
        for (int i = 0; i < bannerArray.length(); i++) {
            JSONObject banner = bannerArray.optJSONObject(i);
            // optJSONObject gives null for an entry that is not an object. Such entries are
            // skipped, so the page count can be smaller than bannerArray.length().
            if (banner == null) {
                continue;
            }
            HashMap<String, String> map = new HashMap<>();
            // The JSON's product_id is stored under "id", the key getItem reads. optString gives
            // "" for a missing key.
            map.put("id", banner.optString("product_id"));
            map.put("link_to", banner.optString("link_to"));
            map.put("banner_image", banner.optString("banner_image"));
            this.banners.add(map);
        }
    }

    @Override
    public Fragment getItem(int position) {
        HashMap<String, String> banner = banners.get(position);
        Bundle arguments = new Bundle();
        arguments.putString("id", banner.get("id"));
        arguments.putString("link_to", banner.get("link_to"));
        arguments.putString("banner_image", banner.get("banner_image"));
        // A new fragment is made on every call, and its arguments are set before the pager
        // attaches it.
        Ced_HomeFragment fragment = new Ced_HomeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return banners.size();
    }
}
