/*
 * Shows a modal dialog summing up the delivery slot and the amount to pay, built from the
 * activity's deliveryDate, deliveryTime and amountToPay. The stored confirmed flag and amount are
 * not shown. DismissAndConfirmClickListener passes them unchanged to placeOrder when the save view
 * is tapped, while the close icon only dismisses.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvidor.app.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class DeliverySlotDialog implements Runnable {
    final Double amount;
    final boolean confirmed;
    final ShippingAndPaymentMethodListActivity activity;

    DeliverySlotDialog(ShippingAndPaymentMethodListActivity shippingAndPaymentMethodListActivity, boolean confirmed, Double amount) {
        this.activity = shippingAndPaymentMethodListActivity;
        this.confirmed = confirmed;
        this.amount = amount;
    }

    @Override // java.lang.Runnable
    public void run() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateLabel = this.activity.deliveryDate;
        String timeLabel = this.activity.deliveryTime;
        // If deliveryDate is not yyyy-MM-dd, both labels keep the raw activity values, the time
        // too, because the time formatting comes after the parse.
        try {
            Date date = simpleDateFormat.parse(this.activity.deliveryDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // MONTH is 0-based, so 0 indexes the first month name.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            dateLabel = new DateFormatSymbols().getMonths()[month];
            // The date label reads weekday, comma, day number, then month name, with names from
            // the default locale.
            dateLabel = new SimpleDateFormat("EEEE").format(calendar.getTime()) + ", " + day + " " + dateLabel;
            // deliveryTime must contain a "-": without one, timeRange[1] throws
            // ArrayIndexOutOfBoundsException, which the ParseException catch does not stop.
            // "09:00-11:00" gives formatTime("09:00") + " to " + formatTime("11:00").
            String[] timeRange = this.activity.deliveryTime.split("-");
            timeLabel = this.activity.formatTime(timeRange[0]) + " to " + this.activity.formatTime(timeRange[1]);
        } catch (ParseException e) {
        }
        // Uses amountToPay rather than the amount field, with two decimals, e.g. 50.5 becomes
        // "50.50".
        String message = "Your delivery slot is\n" + timeLabel + "\non " + dateLabel + "\nand the total order\namount is \nQR " + String.format("%.2f", this.activity.amountToPay);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_timeslot, null);
        alertDialogBuilder.setView(view);
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel paths off, back presses and outside taps do nothing; only the two click
        // listeners set below close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        ((TextView) view.findViewById(R.id.txt_content)).setText(message);
        TextView textView = (TextView) view.findViewById(R.id.but_save);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgClose);
        textView.setOnClickListener(new DismissAndConfirmClickListener(this, dialog));
        imageView.setOnClickListener(new DismissClickListener(this, dialog));
    }
}
