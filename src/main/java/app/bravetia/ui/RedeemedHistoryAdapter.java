/*
 * Binds redemption history rows, each a map of string fields, to RecyclerView items.
 * onCreateViewHolder inflates item_fc_redeemed_item and the holder caches its four views.
 * onBindViewHolder reads the row at the position and fills the date, description, title and status
 * icon.
 */
package app.bravetia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RedeemedHistoryAdapter extends RecyclerView.Adapter<RedeemedHistoryAdapter.RedeemedViewHolder> {
    AppCompatActivity activity;
    /**
     * Each map is read with the keys bill_dt, bill_point, bill_amt, transfer_desc, txn_desc and
     * drcr; the list passed in is stored as given, and getItemCount follows its size.
     */
    ArrayList<HashMap<String, String>> items;

    public RedeemedHistoryAdapter(AppCompatActivity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override public void onBindViewHolder(RedeemedViewHolder holder, int position) {
        try {
            String date = items.get(position).get("bill_dt");
            holder.dateText.setText(date);
            String points = items.get(position).get("bill_point");
            String amount = items.get(position).get("bill_amt");
            String desc = items.get(position).get("transfer_desc");

            try {
                // A real description wins; a missing value or the literal text null falls back to
                // a sentence built from points and amount.
                if (desc != null && !desc.equals("null")) {
                    holder.descText.setText(desc + "");
                } else {
                    try {
                        // For example, points 500 and amount 12.5 give "500 points successfully
                        // converted to QR 12.50"; an amount that does not parse is inserted as its
                        // raw text.
                        double amount1 = Double.parseDouble(amount);
                        holder.descText.setText(points + " " + "points successfully converted to QR " + String.format("%.2f", amount1));
                    } catch (Exception e) {
                        holder.descText.setText(points + " points successfully converted to QR " + amount);
                    }
                }
            } catch (Exception e) {}

            holder.titleText.setText(items.get(position).get("txn_desc"));
            // drcr is matched case-insensitively against credit, so Credit and CREDIT both get the
            // arrow icon and every other value gets the tick. A missing drcr throws into the outer
            // catch and leaves the icon unchanged.
            if (items.get(position).get("drcr").toLowerCase(Locale.ROOT).equals("credit")) {
                holder.statusImage.setImageResource(R.drawable.ic_right_arrow_gr);
            } else holder.statusImage.setImageResource(R.drawable.ic_tick_icon);

        } catch (Exception e) {}
    }

    @Override public RedeemedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fc_redeemed_item, parent, false);
        return new RedeemedViewHolder(view);
    }

    @Override public int getItemCount() {
        return items.size();
    }

    class RedeemedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dateText, descText, titleText;
        ImageView statusImage;

        private RedeemedViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            descText = (TextView) itemView.findViewById(R.id.txtDesc);
            titleText = (TextView) itemView.findViewById(R.id.txtTitle);
            statusImage = (ImageView) itemView.findViewById(R.id.imgStatus);
        }

        @Override public void onClick(View view) {
        }
    }
}
