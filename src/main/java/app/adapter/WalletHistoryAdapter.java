/*
 * Binds wallet history maps to RecyclerView rows. onCreateViewHolder inflates
 * item_fc_redeemed_item and keeps its three text views in a HistoryViewHolder. onBindViewHolder
 * then writes each map's action, amount and transaction_at into those views.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The wallet's transactions (Ced_Wallet and its full history screen): maps keyed history_id,
 * customer_id, customer_name, amount, action and transaction_at. Each row shows the action, the
 * amount in QAR and the time.
 */
public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.HistoryViewHolder> {
    ArrayList<HashMap<String, String>> items;

    public WalletHistoryAdapter(AppCompatActivity activity, ArrayList<HashMap<String, String>> items) {
        this.items = items;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fc_redeemed_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        holder.titleText.setText(item.get("action"));
        String amount = item.get("amount");
        // An amount of "12.5" shows as "QAR 12.50". A non-numeric or null amount makes parseDouble
        // throw, and the catch shows the raw text instead, for example "QAR null".
        try {
            holder.descText.setText("QAR " + String.format("%.2f", Double.parseDouble(amount)));
        } catch (Exception e) {
            holder.descText.setText("QAR " + amount);
        }
        holder.dateText.setText(item.get("transaction_at"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the three TextViews once per inflated row, so later binds do not search the view tree
     * again.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, descText, titleText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.txtDate);
            descText = itemView.findViewById(R.id.txtDesc);
            titleText = itemView.findViewById(R.id.txtTitle);
        }
    }
}
