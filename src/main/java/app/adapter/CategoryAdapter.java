/*
 * Fills a one-line list with each category's display_text. Each row's click listener starts
 * Ced_Searchview with the adapter's query as "keyword" and the tapped category's "id" as
 * "category_id".
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.mn_activity.Ced_Searchview;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The categories that match a search query (maps keyed id, name and display_text; the first is
 * "All" with id "0"). A tap searches the query within that category, the same way the search
 * screen's own search does.
 */
public class CategoryAdapter extends BaseAdapter {
    AppCompatActivity activity;
    ArrayList<HashMap<String, String>> categories;
    String query;

    public CategoryAdapter(AppCompatActivity activity, ArrayList<HashMap<String, String>> categories, String query) {
        this.activity = activity;
        this.categories = categories;
        this.query = query;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This is the platform's simple_list_item_1 row, whose only text view is
            // android.R.id.text1.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(categories.get(position).get("display_text"));
        // A new listener is set on every bind and replaces the one from the row's previous
        // position, so a recycled row opens the category it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Ced_Searchview.class);
                intent.putExtra("keyword", query);
                // The id is looked up when the row is tapped; for the leading "All" entry this
                // sends "0".
                intent.putExtra("category_id", categories.get(position).get("id"));
                // If a Ced_Searchview is already in the task, CLEAR_TOP finishes the activities
                // above it, so searches do not stack up copies of the screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
