/*
 * A text view that opens a date picker when tapped and writes the chosen date back as its own
 * text, as year-month-day with zero-padded month and day. If the current text parses as three
 * dash-separated numbers, it seeds the dialog; otherwise the dialog opens on today's date. All
 * three constructors call setAttributes, so the click handler is always installed.
 */
package ixvilor.mobile.simpregacterr;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DateDisplayPicker extends TextView implements DatePickerDialog.OnDateSetListener {

    private Context _context;

    public DateDisplayPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        setAttributes();
    }

    public DateDisplayPicker (Context context, AttributeSet attrs){
        super(context, attrs);
        _context = context;
        setAttributes();
    }

    private void setAttributes(){
        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                showDateDialog();
            }
        });
    }


    private void showDateDialog() {
        DatePickerDialog mDialog = null;
        Calendar cal = Calendar.getInstance();

        String str = getText().toString();
        // Empty text, or text that is not year-month-day, opens the dialog on today's date.
        if ( str.compareTo("") == 0 ) {
            mDialog = new DatePickerDialog(_context,
                    this,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
        }else{
            // The month in the text is 1-based, but DatePickerDialog expects a 0-based month,
            // hence the -1. A middle field of 3 opens the dialog on month index 2.
            String[] moments = str.split("-");
            try {
                mDialog = new DatePickerDialog(_context,
                        this,
                        Integer.valueOf(moments[0]),
                        Integer.valueOf(moments[1])-1,
                        Integer.valueOf(moments[2]));
            } catch (Exception e) {
                e.printStackTrace();
                mDialog = new DatePickerDialog(_context, this, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
        }
        mDialog.show();
    }

    public DateDisplayPicker(Context context) {
        super(context);
        _context = context;
        setAttributes();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives 0-based: month 8 becomes "09" and month 9 becomes "10". Days below 10
        // get a leading zero. The resulting text can be parsed again by showDateDialog.
        setText(String.format("%s-%s-%s", year, (month < 9 ? ("0"+ (month+1)) : month+1) , (day < 10 ? ("0"+day) : day) ));
    }
}
