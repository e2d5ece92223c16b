package app.picker;

import android.os.Build;

import app.util.UiUtils;

import d.g.a.j.g;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**
 * Holds the chosen date. Callback a() overwrites only year, month and day, so the time of day
 * already in the calendar is kept. Both constructors register exactly one observer.
 */
public class DatePickerModel extends Observable implements g.b_2 {
	public final GregorianCalendar calendar;

	public DatePickerModel(GregorianCalendar calendar, Observer observer) {
		this.calendar = calendar;
		addObserver(observer);
	}

	public DatePickerModel(Observer observer) {
		this.calendar = new GregorianCalendar();
		addObserver(observer);
	}

	@Override
	public void a(g view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(year, monthOfYear, dayOfMonth);
		// Without setChanged(), Observable.notifyObservers() does nothing and observers never see
		// the new date.
		setChanged();
		notifyObservers();
	}

	public g createPicker() {
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		g picker = new g();
		// Only year, month and day are copied, so the time of day from getInstance() is cleared by
		// the truncation below.
		Calendar selectedDate = Calendar.getInstance(picker.E());
		selectedDate.set(Calendar.YEAR, year);
		selectedDate.set(Calendar.MONTH, monthOfYear);
		selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		picker.j0 = this;
		// Truncate date to days
		Calendar truncatedCalendar = (Calendar) selectedDate.clone();
		UiUtils.truncateToDay(truncatedCalendar);
		picker.i0 = truncatedCalendar;
		picker.L0 = null;
		// The truncated calendar's time zone is copied into the picker and the three calendars
		// below, so they all use the same zone.
		TimeZone tz = truncatedCalendar.getTimeZone();
		picker.M0 = tz;
		picker.i0.setTimeZone(tz);
		g.W0.setTimeZone(tz);
		g.X0.setTimeZone(tz);
		g.Y0.setTimeZone(tz);
		picker.K0 = Build.VERSION.SDK_INT < 23
				? g.d_2.VERSION_1
				: g.d_2.VERSION_2;
		return picker;
	}
}
