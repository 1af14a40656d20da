/*
 * Turns an EditText into a date field: tapping it opens a themed DatePickerDialog preset to three
 * days after today. A confirmed date that passes AppHelper.CheckDates is written back as
 * zero-padded year-month-day text. onClick must run before onDateSet, because it fills
 * str_calc_date and the start fields that onDateSet compares against and logs. When a subscription
 * end date is given, the dialog's minimum is also set from the new starting date.
 */
package net.brivaria.babydobox;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MyEditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    EditText _editText;

    private int _day;

    private int _month;

    private int _Year;
    private String _monthText;

    private String _dayText;



    Activity ctx;


    private Context _context;
    private String _subscription_end_date;

    private String _new_starting_date;

    int start_year,start_month,start_day;

    String str_calc_date;

    DatePickerDialog dialog;

    public MyEditTextDatePicker(Context context, EditText et_date, String subscription_end_date, String new_starting_date){
        // The context must be an Activity, or this cast throws. The same object is kept as both
        // ctx and _context.
        ctx = (Activity)context;
        _editText = et_date;
        _subscription_end_date = subscription_end_date;
        _editText.setOnClickListener(this);
        _context = context;
        _new_starting_date = new_starting_date;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("DEBUGAPI","year  >>>>"+year);
        Log.d("DEBUGAPI","monthOfYear  >>>>"+monthOfYear);
        Log.d("DEBUGAPI","dayOfMonth  >>>>"+dayOfMonth);

        Log.d("DEBUGAPI","start_year  >>>>"+start_year);
        Log.d("DEBUGAPI","start_month  >>>>"+start_month);
        Log.d("DEBUGAPI","start_day  >>>>"+start_day);

        // The month is turned back to 1-based and nothing is padded, e.g. monthOfYear 2 and
        // dayOfMonth 5 give year-3-5.
        String selected_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
        Log.d("DEBUGAPI","selected_date >>>"+selected_date);
        Log.d("DEBUGAPI","str_calc_date >>>"+str_calc_date);

        AppHelper.CheckDates(selected_date,str_calc_date);

        // When CheckDates returns false for the earliest date followed by the choice, a toast
        // names the earliest date and the field keeps its old text.
        if(!AppHelper.CheckDates(str_calc_date,selected_date)){
            Toast.makeText(ctx, _context.getResources().getString(R.string.min_start_date2)+str_calc_date, Toast.LENGTH_SHORT).show();
        }else{
            this._Year = year;
            this._month = monthOfYear;
            this._day = dayOfMonth;
            updateDisplay();
        }

    }

    @Override
    public void onClick(View v) {


        final Calendar c = Calendar.getInstance(TimeZone.getDefault());

        str_calc_date = getDefaultStartingDate();
        // str_calc_date has an unpadded month, so splitting on '-' yields three parts. The month
        // is made 0-based for the dialog, e.g. a part of 7 gives start_month 6.
        start_year = Integer.parseInt(str_calc_date.split("-")[0]);
        start_month = Integer.parseInt(str_calc_date.split("-")[1])-1;
        start_day = Integer.parseInt(str_calc_date.split("-")[2]);

        Log.d("DEBUGAPI","_subscription_end_date  >>> "+_subscription_end_date);

        dialog = new DatePickerDialog(_context, R.style.datepicker, this, start_year, start_month, start_day);

        if(!AppHelper.isEmptyString(_subscription_end_date)){
            // don't allow picking a date before the new starting date
            Calendar mydate = AppHelper.getCalendarfromString(_new_starting_date);

            dialog.getDatePicker().setMinDate(mydate.getTimeInMillis());

        }

        dialog.show();
    }


    /**
     * Month and day are padded to two digits, e.g. Calendar.MONTH 2 and day 7 give year-03-07.
     */
    private String getTodayDate() {
        String todays_date ="";
        Calendar c = Calendar.getInstance();

        String year = String.valueOf(c.get(Calendar.YEAR));

        String month = String.valueOf(c.get(Calendar.MONTH)+1);
        if(c.get(Calendar.MONTH)+1<10){
            month = "0"+(c.get(Calendar.MONTH)+1);
        }

        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        if(c.get(Calendar.DAY_OF_MONTH)<10){
            day = "0"+c.get(Calendar.DAY_OF_MONTH);
        }

        todays_date = year+"-"+month+"-"+day;

        return todays_date;

    }

    /**
     * Also stores its result in str_calc_date. If parsing fails, the calendar keeps the current
     * instant, so the sum is still three days from today. The result pads the day but not the
     * month.
     */
    private String getDefaultStartingDate() {

        String todays_date = getTodayDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(todays_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-M-dd");
        // move three days ahead of today
        for (int x = 0; x <= 2; x++) {
            calendar.add(Calendar.DATE, 1);
            str_calc_date = format2.format(calendar.getTime());

        }

        return str_calc_date;
    }

    private void updateDisplay() {
        // _month is 0-based, so 0 becomes 01; likewise day 9 becomes 09, and the year is written
        // unchanged.
        if ((_month + 1)<10) {
            _monthText = "0" + String.valueOf(_month + 1);
        }else{
            _monthText = String.valueOf(_month+1);
        }

        if(_day < 10){
            _dayText = "0"+ String.valueOf(_day);
        }else{
            _dayText = String.valueOf(_day);
        }

        _editText.setText(new StringBuilder()
                .append(_Year).append("-")
                .append(_monthText).append("-")
                .append(_dayText));

    }
}
