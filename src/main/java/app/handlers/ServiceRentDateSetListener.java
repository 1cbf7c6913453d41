/*
 * Checks a date picked for a ServiceRent booking and, if it lies ahead, opens a 24-hour time
 * picker handled by ServiceRentTimeListener. The picked year, month and day are kept in
 * pendingIndex, rentTimeIndex and pageCount. The current hour and minute, which seed the time
 * picker, are kept in selectedPosition and categoryIndex.
 */
package app.handlers;

import com.lordedor.indojek.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ServiceRentDateSetListener implements android.app.DatePickerDialog.OnDateSetListener {
    public final com.lordedor.indojek.ServiceRent serviceRent;

    public ServiceRentDateSetListener(com.lordedor.indojek.ServiceRent rcvr) {
        serviceRent = rcvr;
    }

    @Override
    public final void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
        com.lordedor.indojek.ServiceRent rcvr = this.serviceRent;
        // The date fields are written before the check, so they hold the picked date even when it
        // is rejected.
        rcvr.pendingIndex = year;
        rcvr.rentTimeIndex = month;
        rcvr.pageCount = day;
        final Calendar now = new GregorianCalendar();
        now.set(Calendar.DAY_OF_MONTH, rcvr.pageCount);
        now.set(Calendar.MONTH, rcvr.rentTimeIndex);
        now.set(Calendar.YEAR, rcvr.pendingIndex);
        // The comparison uses 23:59 of the picked day, so today still passes until its last
        // minute: picking today at 10:00 gives 23:59 today, which is later than now. The month
        // stays zero-based, as both DatePicker and Calendar use it.
        now.set(Calendar.HOUR_OF_DAY, 23);
        now.set(Calendar.MINUTE, 59);
        final long rentmillis = now.getTimeInMillis();
        final long curmillis = System.currentTimeMillis();
        if (rentmillis > curmillis) {
            try {
                final Calendar time = Calendar.getInstance();
                rcvr.selectedPosition = time.get(Calendar.HOUR_OF_DAY);
                rcvr.categoryIndex = time.get(Calendar.MINUTE);
                final android.app.TimePickerDialog mTimePicker;
                mTimePicker = new android.app.TimePickerDialog(rcvr,
                        new ServiceRentTimeListener(rcvr),
                        rcvr.selectedPosition,
                        rcvr.categoryIndex, true);
                mTimePicker.show();
            } catch (Exception ex) {
            }
        } else
            android.widget.Toast.makeText(rcvr, rcvr.getResources().getString(R.string.ServiceRentTimeInvalid), android.widget.Toast.LENGTH_LONG).show();
    }
}
