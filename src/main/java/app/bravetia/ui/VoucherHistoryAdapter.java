/*
 * Binds voucher history rows, each a map of string fields, to RecyclerView items, and opens a
 * RedeemBottomDialogFragment for a tapped voucher. onBindViewHolder fills the description and
 * amount, colours the row green for a used_status of new and grey otherwise, attaches the tap
 * handler, then rewrites the voucher date. The tap handler notifies AppSettings and then drops
 * repeat taps by time and when a redeem fragment is already open. It then pauses
 * BraveTiaHistoryActivity before showing the fragment with the row's map.
 */
package app.bravetia.ui;

import callbacks.AppSettings;
import callbacks.AppState;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;
import com.syvidor.app.mn_bravetia.BraveTiaHistoryActivity;
import com.syvidor.app.mn_bravetia.RedeemBottomDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VoucherHistoryAdapter extends RecyclerView.Adapter<VoucherHistoryAdapter.VoucherViewHolder> {
    AppCompatActivity activity;
    RedeemBottomDialogFragment redeemFragment;
    AppState listener;
    AppSettings callback;
    ArrayList<HashMap<String, String>> vouchers;
    /**
     * Shared by every row, so a tap on any voucher within one second of the last accepted tap on
     * any voucher is ignored; it is updated only when a tap gets through.
     */
    private long lastClickTime = 0;

    public VoucherHistoryAdapter(AppCompatActivity activity, ArrayList<HashMap<String, String>> vouchers, AppState listener, AppSettings callback) {
        this.activity = activity;
        this.vouchers = vouchers;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Turns a timestamp shaped yyyy-MM-dd'T'HH:mm:ss into the same fields separated by a space;
     * text whose start does not match throws ParseException, and trailing extra text is ignored by
     * parse.
     */
    public static String formatVoucherDate(String voucherDate) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = inputFormat.parse(voucherDate);
        String formattedDate = outputFormat.format(date);
        return formattedDate;
    }

    @Override public void onBindViewHolder(final VoucherViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A date that cannot be parsed is shown as its raw text; the rest of the row is bound first.
        try {
            holder.descText.setText(vouchers.get(position).get("voucher_desc"));
            holder.amountText.setText(vouchers.get(position).get("voucher_amt"));
            // A missing used_status throws here and jumps to the catch, so the row gets neither
            // colours nor a tap handler, only the raw date.
            final String usedStatus = vouchers.get(position).get("used_status").toLowerCase();
            // runOnUiThread runs the block at once, because binding already happens on the main
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (usedStatus.equals("new")) {
                        holder.dottedImage.setImageResource(R.drawable.dotted);
                        holder.detailBgLayout.setBackground(activity.getResources().getDrawable(R.drawable.light_green_bg_right_round));
                        holder.voucherBgLayout.setBackground(activity.getResources().getDrawable(R.drawable.light_green_bg_left_round));
                    } else {
                        holder.dottedImage.setImageResource(R.drawable.dotted_grey);
                        holder.detailBgLayout.setBackground(activity.getResources().getDrawable(R.drawable.light_grey_bg_right_round));
                        holder.voucherBgLayout.setBackground(activity.getResources().getDrawable(R.drawable.light_grey_bg_left_round));
                    }
                }
            });

            holder.voucherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The callback fires on every tap, before the time and duplicate checks,
                        // so it is told even when no fragment opens; its errors are ignored.
                        callback.onVoucherClick(true);
                    } catch (Exception e) {}
                    long currentClickTime = SystemClock.elapsedRealtime();
                    // For example, a tap at 5000 ms after one accepted at 4400 ms is dropped,
                    // since 600 is under 1000.
                    if (currentClickTime - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
                    boolean isExist = false;
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof RedeemBottomDialogFragment) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        return;
                    }
                    BraveTiaHistoryActivity.paused = true;
                    // removeCallbacksAndMessages(null) clears every pending message and runnable
                    // on that shared handler before the fragment opens.
                    BraveTiaHistoryActivity.uiHandler.removeCallbacksAndMessages(null);
                    // position is the final value captured at bind time, so the fragment gets the
                    // map that was at that index when the row was bound.
                    redeemFragment = new RedeemBottomDialogFragment(activity, vouchers.get(position), listener);
                    redeemFragment.show(activity.getSupportFragmentManager(), "redeem");
                }
            });

            // The date is parsed twice: once to reformat it, and once to get a Date for the
            // android DateFormat calls, which use the default locale for day and month names.
            String formattedDate = formatVoucherDate(vouchers.get(position).get("voucher_dt"));
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formattedDate);
            String dayname = (String) android.text.format.DateFormat.format("EEEE", date);
            String day = (String) android.text.format.DateFormat.format("dd", date);
            String month = (String) android.text.format.DateFormat.format("MMM", date);
            String year = (String) android.text.format.DateFormat.format("yyyy", date);

            // This is the first three letters of the weekday. The date text has
            // the shape EEE,dd MMM,yyyy.
            String shortDayName = dayname.substring(0, 3);
            holder.dateText.setText(shortDayName + "," + day + " " + month + "," + year);
        } catch (Exception er) {
            holder.dateText.setText(vouchers.get(position).get("voucher_dt"));
        }
    }

    @Override public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fc_earned_item, parent, false);
        return new VoucherViewHolder(view);
    }

    @Override public int getItemCount() {
        return vouchers.size();
    }

    class VoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dateText, descText, amountText;
        LinearLayout voucherLayout, detailBgLayout, voucherBgLayout;
        ImageView dottedImage;

        private VoucherViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            descText = (TextView) itemView.findViewById(R.id.txtTitle);
            amountText = (TextView) itemView.findViewById(R.id.txtAmount);
            voucherLayout = (LinearLayout) itemView.findViewById(R.id.linearVoucher);
            detailBgLayout = (LinearLayout) itemView.findViewById(R.id.linearBgDetail);
            voucherBgLayout = (LinearLayout) itemView.findViewById(R.id.linearBgVoucher);
            dottedImage = (ImageView) itemView.findViewById(R.id.imgDotted);
        }

        @Override public void onClick(View view) {
        }
    }
}
