package app.picker;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import d.g.a.i;
import d.g.a.k.r;
import d.g.a.k.s;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds the chosen time. Callback a() overwrites only hour and minute and then notifies observers.
 */
public class TimePickerModel  extends Observable implements r.d_2 {

	public final GregorianCalendar calendar;

	/**
	 * Copies year, month and day from date into this model's own calendar, keeping its hour and
	 * minute. It returns that same shared instance, not a copy.
	 */
	public GregorianCalendar copyDate(GregorianCalendar date) {
		calendar.set(date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DAY_OF_MONTH));
		return calendar;
	}

	public TimePickerModel(GregorianCalendar calendar, Observer observer) {
		this.calendar = calendar;
		addObserver(observer);
	}

	@Override
	public void a(r dialog, int hourOfDay, int minute, int second) {
		// The second argument is ignored, so seconds and milliseconds of the calendar stay as they
		// were.
		calendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(GregorianCalendar.MINUTE, minute);
		// Required before notifyObservers(), or observers are not called.
		setChanged();
		notifyObservers();
	}

	public r createPicker(Context context) {
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Follows the device's 12/24-hour setting, not the calendar's.
		boolean is24HourMode = DateFormat.is24HourFormat(context);
		r picker = new r();
		picker.i0 = this;
		// Seconds always start at 0 because the model never stores them.
		picker.B0 = new s(hourOfDay, minute, 0);
		picker.C0 = is24HourMode;
		picker.Y0 = false;
		picker.D0 = "";
		// Default picker values
		picker.E0 = false;
		picker.F0 = false;
		picker.H0 = -1;
		picker.G0 = true;
		picker.I0 = false;
		picker.J0 = false;
		picker.K0 = true;
		picker.L0 = i.mdtp_ok;
		picker.N0 = -1;
		picker.O0 = i.mdtp_cancel;
		picker.Q0 = -1;
		picker.R0 = Build.VERSION.SDK_INT < 23 ? r.e.VERSION_1 : r.e.VERSION_2;
		picker.v0 = null;
		return picker;
	}
}
