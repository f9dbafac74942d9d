/*
 * Backs an ExpandableListView of filter groups, each a title with a list of option strings. A
 * group is found by index in groupTitles, and its children by using that title as the key into
 * childItems, so every title needs a list there. Rows reuse convertView when one is given and are
 * otherwise inflated from list_group_filter or list_item_filter.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterExpandableAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private ArrayList<String> groupTitles;
    /**
     * Option lists keyed by the exact group title string held in groupTitles.
     */
    private HashMap<String, List<String>> childItems;

    HashMap<String, List<String>> extraMap;

    public FilterExpandableAdapter(Activity activity1, ArrayList<String> groupTitles1, HashMap<String, List<String>> childItems1, HashMap<String, List<String>> extra){

        this.activity = activity1;
        this.groupTitles = groupTitles1;
        this.childItems = childItems1;
        this.extraMap = extra;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A title missing from childItems makes get return null, so this call throws.
        return childItems.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within one group, since they are just the child index.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String child = (String) getChild(groupPosition, childPosition);

        // A null convertView means no row is free to reuse, so a new one is inflated.
        if (convertView == null){
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_item_filter, null);
        }

        TextView tv_item = (TextView) convertView.findViewById(R.id.expandedListItem);
        tv_item.setText(child);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same title lookup as getChild, so the same missing-key rule holds.
        return childItems.get(groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final String groupTitle = (String) getGroup(groupPosition);

        if (convertView == null){
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_group_filter, null);
        }


        TextView tv_title = (TextView) convertView.findViewById(R.id.listTitle);

        // first letter upper case, the rest lower case
        String  name1 = groupTitle.substring(0, 1).toUpperCase() + groupTitle.substring(1).toLowerCase();

        // Example: "COLOR" becomes "Color" and "brand name" becomes "Brand name"; an empty title
        // makes substring(0, 1) throw.
        tv_title.setText(name1);



        ImageView view = (ImageView) convertView.findViewById(R.id.nextarrow);
        // The arrow is set on every call because a reused row may still show another group's
        // state: down when expanded, right when collapsed.
        if (isExpanded)
            view.setImageDrawable(activity.getResources().
                    getDrawable(R.drawable.ic_down_arrow_filter));
        else
            view.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_right_arrow_filter));


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever groups or children move.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be selected, so the list reports taps on them to its
        // child click listener.
        return true;
    }
}
