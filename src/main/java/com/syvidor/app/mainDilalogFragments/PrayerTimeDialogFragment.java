/*
 * Shows a bottom sheet with today's date, a live clock, the Hijri date, and five prayer times
 * computed by the adhan library for fixed coordinates with the Qatar calculation method.
 * onCreateView binds the views and starts a background ClockTicker thread. Once a second that
 * thread calls refreshClock, which posts the current time to timeText on the UI thread.
 * onDestroyView interrupts the thread and drops it, so the ticker lives only as long as the view.
 * The row for the next prayer is coloured green with a green icon, and the other four rows are
 * reset to black.
 */
package com.syvidor.app.mainDilalogFragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Prayer;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import com.syvidor.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PrayerTimeDialogFragment extends BottomSheetDialogFragment {


    LinearLayout mainLayout ;
    TextView dayMonthText , timeText ,ramadanText, fajrName , dhuhrName , asrName , maghribName , ishaName ;
    TextView fajrTime , dhuhrTime , asrTime , maghribTime , ishaTime ;
    ImageView closeIcon , fajrIcon , dhuhrIcon , asrIcon , maghribIcon , ishaIcon ;
    /**
     * Set in onCreateView and interrupted and cleared in onDestroyView. It is the only reference
     * used to stop the clock loop.
     */
    Thread tickerThread ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_prayer_time, container, false);
        try{
            mainLayout=view.findViewById(R.id.linearMain);
            dayMonthText=view.findViewById(R.id.txtDayMonth);
            timeText=view.findViewById(R.id.txtTime);
            ramadanText=view.findViewById(R.id.txtRamadan);
            closeIcon=view.findViewById(R.id.imgIcon);

            fajrTime=view.findViewById(R.id.txtFajr);
            dhuhrTime=view.findViewById(R.id.txtDhuhr);
            asrTime=view.findViewById(R.id.txtAsr);
            maghribTime=view.findViewById(R.id.txtMaghrib);
            ishaTime=view.findViewById(R.id.txtIsha);

            fajrName=view.findViewById(R.id.txtFajrName);
            dhuhrName=view.findViewById(R.id.txtDhuhrName);
            asrName=view.findViewById(R.id.txtAsrName);
            maghribName=view.findViewById(R.id.txtMaghribName);
            ishaName=view.findViewById(R.id.txtIshaName);

            fajrIcon=view.findViewById(R.id.imgFajr);
            dhuhrIcon=view.findViewById(R.id.imgDhuhr);
            asrIcon=view.findViewById(R.id.imgAsr);
            maghribIcon=view.findViewById(R.id.imgMaghrib);
            ishaIcon=view.findViewById(R.id.imgIsha);


            // The ticker starts before the rest of the setup. If a later step throws into the
            // outer catch, the clock still runs until onDestroyView.
            ClockTicker ticker = new ClockTicker();
            tickerThread = new Thread(ticker);
            tickerThread.start();

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The current time is formatted to text and parsed back, so date holds now truncated
            // to whole seconds.
            String str_date = currentTimestamp();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(str_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // DateFormat.format uses the device locale for names. dayMonthText reads "<full
            // weekday>,<two-digit day> <full month>", with no space after the comma.
            CharSequence dayName=DateFormat.format("EEEE", date);
            CharSequence dayNo=DateFormat.format("dd", date);
            CharSequence monthName=DateFormat.format("MMMM", date);
            CharSequence year=DateFormat.format("yyyy", date);
            CharSequence time=DateFormat.format("HH:mm", date);
            CharSequence time12Hr=DateFormat.format("hh:mm aa", date);
            dayName.subSequence(0, 3);
            dayMonthText.setText(dayName+","+ dayNo +" "+monthName);

            try{
                Date date2 = new Date();

                Calendar gregorianCalendar = Calendar.getInstance();
                gregorianCalendar.setTime(date2);
                // The date is rebuilt from a Calendar in the default time zone, so the Hijri
                // conversion uses the local calendar day.
                int dayOfMonth = gregorianCalendar.get(Calendar.DAY_OF_MONTH);

                int month = gregorianCalendar.get(Calendar.MONTH);
                month = month + 1;

                int year2 = gregorianCalendar.get(Calendar.YEAR);

                HijrahChronology hijrahChronology = HijrahChronology.INSTANCE;
                // HijrahChronology converts only within its supported range. Outside it a
                // DateTimeException is thrown, caught below, and ramadanText keeps its layout
                // text.
                HijrahDate islamyDate = hijrahChronology.date(LocalDate.of(year2, month, dayOfMonth));

                Log.i("prayertimes" ,"islamyDate: "+islamyDate);

                // The month name comes from the formatter's default locale. Locale.ROOT
                // upper-casing keeps the result free of locale-specific case rules. The final text
                // reads "<dd> <MONTH> <yyyy> AH".
                String fullnaerabic= DateTimeFormatter.ofPattern("MMMM").format(islamyDate).toUpperCase(Locale.ROOT);
                String dayArabic= DateTimeFormatter.ofPattern("dd").format(islamyDate);
                String yearArabic= DateTimeFormatter.ofPattern("yyyy").format(islamyDate);

                ramadanText.setText(dayArabic+" "+fullnaerabic+" "+yearArabic+" AH");
            }catch (Exception w){

            }

            // Prayer times are computed for these fixed coordinates, not for the device location.
            Coordinates coordinates = new Coordinates(25.3548, 51.1839);

            // adhan builds the year, month and day for the calculation from the current moment.
            DateComponents date3 = DateComponents.from(new Date());
            CalculationParameters parameters = CalculationMethod.QATAR.getParameters();

            // Times are shown in twelve-hour form with an AM/PM marker, in the device's default
            // time zone, whatever time zone the coordinates lie in.
            SimpleDateFormat formatter2= new SimpleDateFormat("hh:mm a");
            formatter2.setTimeZone(TimeZone.getDefault());

            PrayerTimes prayers = new PrayerTimes(coordinates, date3, parameters);

            Log.i("prayertimes","Fajr: "+ formatter2.format(prayers.fajr));
            Log.i("prayertimes","Sunrise: "+ formatter2.format(prayers.sunrise));
            Log.i("prayertimes","Dhuhr: "+ formatter2.format(prayers.dhuhr));
            Log.i("prayertimes","Asr: "+ formatter2.format(prayers.asr));
            Log.i("prayertimes","Maghrib: "+ formatter2.format(prayers.maghrib));
            Log.i("prayertimes","Isha: "+ formatter2.format(prayers.isha));

            fajrTime.setText(""+formatter2.format(prayers.fajr));
            dhuhrTime.setText(""+formatter2.format(prayers.dhuhr));
            asrTime.setText(""+formatter2.format(prayers.asr));
            maghribTime.setText(""+formatter2.format(prayers.maghrib));
            ishaTime.setText(""+formatter2.format(prayers.isha));


            // nextPrayer() is measured from now. It returns SUNRISE between Fajr and sunrise, and
            // NONE after Isha, when the next prayer falls on the following day.
            Log.i("prayertimes","nextPrayer: "+prayers.nextPrayer());
            Prayer nextPrayer = prayers.nextPrayer();

            // NONE shares the Fajr branch because after Isha the next prayer is the next day's
            // Fajr. Every branch sets all five rows, so no earlier highlight is left behind.
            if(nextPrayer.equals(Prayer.FAJR)||nextPrayer.equals(Prayer.NONE)){

                fajrTime.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                fajrName.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                fajrIcon.setImageResource(R.drawable.ic_fajr_green);

                dhuhrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrIcon.setImageResource(R.drawable.ic_dhuhr);

                asrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrIcon.setImageResource(R.drawable.ic_asr);

                maghribTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribName.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribIcon.setImageResource(R.drawable.ic_magrib);

                ishaTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaName.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaIcon.setImageResource(R.drawable.ic_esha);

            }else if(nextPrayer.equals(Prayer.DHUHR)||nextPrayer.equals(Prayer.SUNRISE)){

                dhuhrTime.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                dhuhrName.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                dhuhrIcon.setImageResource(R.drawable.ic_dhuhr_green);

                fajrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrIcon.setImageResource(R.drawable.ic_fajr);

                asrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrIcon.setImageResource(R.drawable.ic_asr);

                maghribTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribName.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribIcon.setImageResource(R.drawable.ic_magrib);

                ishaTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaName.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaIcon.setImageResource(R.drawable.ic_esha);
            }else if(nextPrayer.equals(Prayer.ASR)){

                asrTime.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                asrName.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                asrIcon.setImageResource(R.drawable.ic_asr_green);

                fajrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrIcon.setImageResource(R.drawable.ic_fajr);

                dhuhrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrIcon.setImageResource(R.drawable.ic_dhuhr);

                maghribTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribName.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribIcon.setImageResource(R.drawable.ic_magrib);

                ishaTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaName.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaIcon.setImageResource(R.drawable.ic_esha);
            }else if(nextPrayer.equals(Prayer.MAGHRIB)){

                maghribTime.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                maghribName.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                maghribIcon.setImageResource(R.drawable.ic_magrib_green);

                fajrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrIcon.setImageResource(R.drawable.ic_fajr);

                dhuhrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrIcon.setImageResource(R.drawable.ic_dhuhr);

                asrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrIcon.setImageResource(R.drawable.ic_asr);

                ishaTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaName.setTextColor(getActivity().getResources().getColor(R.color.black));
                ishaIcon.setImageResource(R.drawable.ic_esha);
            }else if(nextPrayer.equals(Prayer.ISHA)){

                ishaTime.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                ishaName.setTextColor(getActivity().getResources().getColor(R.color.AppthemeGreenDark));
                ishaIcon.setImageResource(R.drawable.ic_esha_green);


                fajrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                fajrIcon.setImageResource(R.drawable.ic_fajr);

                dhuhrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                dhuhrIcon.setImageResource(R.drawable.ic_dhuhr);

                asrTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrName.setTextColor(getActivity().getResources().getColor(R.color.black));
                asrIcon.setImageResource(R.drawable.ic_asr);

                maghribTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribName.setTextColor(getActivity().getResources().getColor(R.color.black));
                maghribIcon.setImageResource(R.drawable.ic_magrib);
            }

        }catch (Exception e){

        }
        return view;
    }


    @Override
    public void onDestroyView() {
        // interrupt() ends the ticker loop. Clearing the field makes a second call skip this
        // block.
        if (tickerThread != null) {
            tickerThread.interrupt();
            tickerThread = null;
        }
        super.onDestroyView();
    }

    /**
     * Loops until its thread is interrupted, asking for a clock refresh about once a second. The
     * UI work itself is done on the UI thread.
     */
    class ClockTicker implements Runnable {
        @Override
        public void run() {
            // The loop ends only through the thread's interrupt flag. onDestroyView sets that
            // flag.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    refreshClock(); // Update the UI with the current time
                    Thread.sleep(1000); // Sleep for 1 second
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag. Setting it again
                    // here is what makes the while condition fail and end the loop.
                    Thread.currentThread().interrupt();
                } catch (Exception er){

                }
            }
        }
    }

    // Update the TextView with the current time
    public void refreshClock() {
        // While detached, nothing is posted, but the ticker keeps looping until it is interrupted.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The time is in twelve-hour form with an am/pm marker. It is upper-cased with
                    // Locale.ROOT and shown after a leading space.
                    String ms = (String) DateFormat.format("hh:mm aa",new Date());
                    timeText.setText(" "+ms.toUpperCase(Locale.ROOT));
                }catch (Exception ww){

                }
            }
        });

    }

    /**
     * Locale.US keeps Western digits and fixed field text whatever the device locale is.
     * onCreateView parses this string back with the same pattern.
     */
    public String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
