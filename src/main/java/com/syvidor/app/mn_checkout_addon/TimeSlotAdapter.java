/*
 * Backs a RecyclerView of strings with one highlighted row, tracked by selectedPosition. A
 * yyyy-MM-dd string is shown as day, month and weekday, and any other label as it is. A tap on a
 * row's container passes that string to the OnDateSelectedListener, then moves the highlight and
 * rebinds every row; setSelectedPosition moves it from code without calling the listener. The map
 * constructor feeds slot labels in with a listener that does nothing, so its callers read the
 * choice back through getSelectedPosition.
 */
package com.syvidor.app.mn_checkout_addon;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {
    private Context context;
    /**
     * Holds the caller's own list, not a copy, so changes to it show after a notify call.
     */
    private ArrayList<String> dates;
    private OnDateSelectedListener listener;
    /**
     * Index of the highlighted row; a value outside 0 to size-1, such as -1, highlights no row.
     */
    private int selectedPosition;

    class TimeSlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private AppCompatTextView dateText;
        private AppCompatTextView weekText;

        private TimeSlotViewHolder(View view) {
            super(view);
            this.container = (LinearLayout) view.findViewById(R.id.container);
            this.container.setOnClickListener(this);
            this.dateText = (AppCompatTextView) view.findViewById(R.id.txtDate);
            this.weekText = (AppCompatTextView) view.findViewById(R.id.txtWeek);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            if (view.getId() == R.id.container) {
                // The listener runs before selectedPosition changes, so getSelectedPosition still
                // returns the old row while the listener runs.
                TimeSlotAdapter.this.listener.onDateSelected(TimeSlotAdapter.this.dates.get(getAdapterPosition()));
                TimeSlotAdapter.this.selectedPosition = getAdapterPosition();
                // The previous highlight is cleared only by this full rebind, because row colours
                // are set only in onBindViewHolder.
                TimeSlotAdapter.this.notifyDataSetChanged();
            }
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public TimeSlotAdapter(Context context, ArrayList<String> dates, int selectedPosition, OnDateSelectedListener onDateSelectedListener) {
        this.context = context;
        this.dates = dates;
        this.selectedPosition = selectedPosition;
        this.listener = onDateSelectedListener;
    }

    /**
     * Lists the labels of a slot map (id to label, e.g. delivery times) in its key order. A tap
     * only moves the highlight; the caller reads getSelectedPosition.
     */
    public TimeSlotAdapter(Context context, Map<String, String> slots, int selectedPosition) {
        this(context, new ArrayList<>(slots.values()), selectedPosition, date -> { });
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder timeSlotViewHolder, int position) {
        // Any failure while binding is caught and dropped, so a recycled holder can keep the text
        // and colours of the row it showed before.
        try {
            String dateString = this.dates.get(position);
            String pattern = "yyyy-MM-dd";
            // parse reads from the start of the string and may ignore trailing text, so a date
            // followed by other text still counts as a date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            try {
                // A string that is not a date, such as a time-slot label, is shown as it is.
                // The colours below are still applied.
                Date date = simpleDateFormat.parse(dateString);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Month and weekday names come from the default locale.
                String monthName = new DateFormatSymbols().getMonths()[month];
                String weekday = new SimpleDateFormat("EEEE").format(calendar.getTime());
                timeSlotViewHolder.dateText.setText(day + " " + monthName);
                timeSlotViewHolder.weekText.setText(weekday);
            } catch (ParseException e) {
                timeSlotViewHolder.dateText.setText(dateString);
                timeSlotViewHolder.weekText.setText("");
            }
            // Both branches set every colour, which also clears styling left on a recycled holder.
            if (this.selectedPosition == position) {
                timeSlotViewHolder.container.setBackground(ContextCompat.getDrawable(this.context, R.drawable.timeslot_background_selected));
                timeSlotViewHolder.dateText.setTextColor(Color.parseColor("#ffffff"));
                timeSlotViewHolder.weekText.setTextColor(Color.parseColor("#ffffff"));
            } else {
                timeSlotViewHolder.container.setBackground(ContextCompat.getDrawable(this.context, R.drawable.timeslot_background));
                timeSlotViewHolder.dateText.setTextColor(ContextCompat.getColor(this.context, R.color.AppthemeGreen));
                timeSlotViewHolder.weekText.setTextColor(ContextCompat.getColor(this.context, R.color.AppTheme));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed so the layout's params take effect.
        return new TimeSlotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_slot, parent, false));
    }

    @Override 
    public int getItemCount() {
        return this.dates.size();
    }

    /**
     * Moves the highlight from code and rebinds all rows, without calling the listener.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
