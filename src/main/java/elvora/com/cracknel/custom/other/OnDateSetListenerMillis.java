/*
 * Turns the picker's year, month and day into epoch milliseconds, keeps that value, and hands it
 * to the subclass.
 */
package elvora.com.cracknel.custom.other;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public abstract class OnDateSetListenerMillis implements DatePickerDialog.OnDateSetListener {
    private long lastSelection;

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Months are zero-based as in Calendar; hour, minute, second and millisecond keep the
        // current time of day rather than midnight.
        calendar.set(year, monthOfYear, dayOfMonth);
        lastSelection = calendar.getTimeInMillis();
        onDateSet(view, lastSelection);
    }

    protected abstract void onDateSet(DatePickerDialog view, long timeInMillis);

    /**
     * Zero until a date is first set.
     */
    public long getLastSelection() {
        return lastSelection;
    }
}
