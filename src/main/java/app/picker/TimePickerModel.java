/*
 * Keeps a calendar shared with the time picker dialog. createPicker() opens the dialog at the
 * calendar's current hour and minute, in 12- or 24-hour mode as the device setting says. The
 * dialog's callback writes the chosen hour and minute back into that calendar and notifies the
 * registered observer. copyDate() copies the date part of another calendar into it and leaves the
 * time of day as it is.
 */
package app.picker;

import android.content.Context;
import android.text.format.DateFormat;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds the chosen time. Callback onTimeSet() overwrites only hour and minute and then notifies observers.
 */
public class TimePickerModel  extends Observable implements TimePickerDialog.OnTimeSetListener {

	/**
	 * The constructor stores the calendar it is given, so callers holding it see every change made
	 * here.
	 */
	public final GregorianCalendar calendar;

	public GregorianCalendar copyDate(GregorianCalendar date) {
		calendar.set(date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DAY_OF_MONTH));
		return calendar;
	}

	public TimePickerModel(GregorianCalendar calendar, Observer observer) {
		this.calendar = calendar;
		addObserver(observer);
	}

	@Override
	public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
		// The seconds passed by the dialog are ignored, and any seconds and milliseconds already
		// in the calendar stay.
		calendar.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(GregorianCalendar.MINUTE, minute);
		setChanged();
		notifyObservers();
	}

	public TimePickerDialog createPicker(Context context) {
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		boolean is24HourMode = DateFormat.is24HourFormat(context);
		return TimePickerDialog.newInstance(this, hourOfDay, minute, is24HourMode);
	}
}
