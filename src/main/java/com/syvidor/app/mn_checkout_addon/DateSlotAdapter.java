package com.syvidor.app.mn_checkout_addon;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery dates of the time-slot sheet, shown by TimeSlotAdapter (which lists "yyyy-MM-dd"
 * dates and keeps the selected position) for callers that pass no listener: picking a date only
 * moves the highlight, and the sheet's confirm button reads getSelectedPosition.
 */
public class DateSlotAdapter extends TimeSlotAdapter {

    public DateSlotAdapter(Context context, List<String> dates, int selectedPosition) {
        super(context, new ArrayList<>(dates), selectedPosition, new OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
            }
        });
    }
}
