/*
 * Checks a time picked for a rental against the stored date and, when it falls within the next
 * seven days, writes it as a label into bookingOptionInput. The picked hour and minute are stored
 * in selectedPosition and categoryIndex. The date comes from pageCount, rentTimeIndex and
 * pendingIndex, used as day, month and year.
 */
package app.handlers;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lordedor.indojek.R;
import com.lordedor.indojek.ServiceRent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class ServiceRentTimeListener implements TimePickerDialog.OnTimeSetListener{
    public final ServiceRent service;
    public ServiceRentTimeListener(ServiceRent sr){service=sr;}

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute){
        service.categoryIndex=minute;
        service.selectedPosition =hour;
        // The calendar starts at now, so seconds and milliseconds keep their current values.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, service.pageCount);
        // Calendar months count from 0, so rentTimeIndex must hold a zero-based month.
        cal.set(Calendar.MONTH, service.rentTimeIndex);
        cal.set(Calendar.YEAR, service.pendingIndex);
        cal.set(Calendar.HOUR_OF_DAY, service.selectedPosition);
        cal.set(Calendar.MINUTE, service.categoryIndex);
        long selectedStamp = cal.getTimeInMillis();
        long currentStamp = System.currentTimeMillis();
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.DAY_OF_YEAR, 7);
        long maxStamp = maxCalendar.getTimeInMillis();
        // The accepted window lies strictly between now and seven days from now; an earlier time
        // shows ServiceRentTimeInvalid and a later one ServiceRentTimeToFar.
        if (selectedStamp < maxStamp) {
            if (selectedStamp > currentStamp) {
                String m = (String) DateFormat.format("MMM", cal);
                // Example: hour 9 and minute 5 give "09:05".
                String time = String.format(Locale.US, "%02d:%02d", service.selectedPosition, service.categoryIndex);
                service.noteLabel = service.pageCount + " " + m + " " + service.pendingIndex;
                service.noteLabel += " " + time;
                service.bookingOptionInput.setText(service.noteLabel);
            } else
                Toast.makeText(service, service.getResources().getString(R.string.ServiceRentTimeInvalid), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(service, service.getResources().getString(R.string.ServiceRentTimeToFar), Toast.LENGTH_LONG).show();
    }
}
