// Stand-in for DatePickerPopup (com.ozcanalasalvar.library.view.popup), not served by any
// registry: a date picker over android.app.DatePickerDialog, with only the members this app
// calls. Own code.
package com.ozcanalasalvar.library.view.popup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerPopup {
    public interface DateSelectListener {
        /** month is 1-based; millis is the chosen day at local midnight. */
        void onDateSelected(DatePicker picker, long millis, int day, int month, int year);
    }

    /** offset, pickerMode and textSize shape the original's wheel; the platform dialog has no such settings. */
    public static class Builder {
        private Context context;
        private long startDate;
        private long endDate = Long.MAX_VALUE;
        private DateSelectListener listener;

        public Builder from(Context context) {
            this.context = context;
            return this;
        }

        public Builder offset(int offset) {
            return this;
        }

        public Builder pickerMode(int mode) {
            return this;
        }

        public Builder textSize(int size) {
            return this;
        }

        public Builder startDate(long millis) {
            startDate = millis;
            return this;
        }

        public Builder endDate(long millis) {
            endDate = millis;
            return this;
        }

        public Builder listener(DateSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public DatePickerPopup build() {
            return new DatePickerPopup(this);
        }
    }

    private final Builder b;

    private DatePickerPopup(Builder b) {
        this.b = b;
    }

    /** Opens the dialog on today, kept within the start and end dates. */
    public void show() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(b.startDate, Math.min(b.endDate, System.currentTimeMillis())));
        DatePickerDialog dialog = new DatePickerDialog(b.context, (picker, year, month, day) -> {
            if (b.listener == null) return;
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, day);
            b.listener.onDateSelected(picker, chosen.getTimeInMillis(), day, month + 1, year);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(b.startDate);
        if (b.endDate != Long.MAX_VALUE) dialog.getDatePicker().setMaxDate(b.endDate);
        dialog.show();
    }
}
