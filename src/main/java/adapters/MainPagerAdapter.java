package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the navigation screen, in the order they are added (home, search, cart, wishlist,
 * more). refreshFragments makes the pager rebuild the views of every page, so each tab loads its
 * data again.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fragmentManager) {
        // The tabs read setUserVisibleHint (CartMainFragment), so the pager keeps telling them.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public void refreshFragments() {
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Every page counts as changed, so a notifyDataSetChanged detaches and attaches each page
     * again, which recreates its view.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
