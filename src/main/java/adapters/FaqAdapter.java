/*
 * Binds a list of question/answer maps to an expandable list. getGroupView inflates a group row,
 * or reuses one, shows the map's "question" and picks the arrow from selectedGroup and isExpanded.
 * getChildView shows the same map's "answer" as the group's single child. selectedGroup is set
 * only in the constructor here.
 */
package adapters;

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

/**
 * The FAQ list: each group is one "question" with its "answer" as the only child. The group at
 * selectedGroup shows the down arrow while it is expanded; the others show the right arrow.
 */
public class FaqAdapter extends BaseExpandableListAdapter {
    Context context;
    Activity activity;
    ArrayList<HashMap<String, String>> faqItems;
    /**
     * The position whose arrow may point down; a value matching no position, such as -1, leaves
     * every arrow pointing right.
     */
    int selectedGroup;

    public FaqAdapter(Context context, Activity activity, ArrayList<HashMap<String, String>> faqItems, int selectedGroup) {
        this.context = context;
        this.activity = activity;
        this.faqItems = faqItems;
        this.selectedGroup = selectedGroup;
    }

    @Override
    public int getGroupCount() {
        return faqItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, its answer, so getChild ignores childPosition.
        return 1;
    }

    @Override
    public HashMap<String, String> getGroup(int groupPosition) {
        return faqItems.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // A map without an "answer" key yields null here.
        return faqItems.get(groupPosition).get("answer");
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0, so child ids repeat across groups; hasStableIds returns false, so
        // the list does not treat them as stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows use the order_item_active_deal layout, which must contain txtTitle and
            // imgArrow, or the lookups below return null and setText fails.
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item_active_deal, parent, false);
        }
        TextView title = convertView.findViewById(R.id.txtTitle);
        ImageView arrow = convertView.findViewById(R.id.imgArrow);
        title.setText(getGroup(groupPosition).get("question"));
        // Both conditions must hold. With selectedGroup 2, a collapsed group 2 shows the right
        // arrow, and so does an expanded group 3.
        if (selectedGroup == groupPosition && isExpanded) {
            arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_down_arrow_filter));
        } else {
            arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_right_arrow_filter));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_filter, parent, false);
        }
        TextView answer = convertView.findViewById(R.id.expandedListItem);
        answer.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows are not selectable, so a tap on an answer is not handled as a child click.
        return false;
    }
}
