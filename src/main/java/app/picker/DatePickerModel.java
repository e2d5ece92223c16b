package app.picker;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds the chosen date. Callback onDateSet() overwrites only year, month and day, so the time of day
 * already in the calendar is kept. Both constructors register exactly one observer.
 */
public class DatePickerModel extends Observable implements DatePickerDialog.OnDateSetListener {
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
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(year, monthOfYear, dayOfMonth);
		// Without setChanged(), Observable.notifyObservers() does nothing and observers never see
		// the new date.
		setChanged();
		notifyObservers();
	}

	public DatePickerDialog createPicker() {
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		return DatePickerDialog.newInstance(this, year, monthOfYear, dayOfMonth);
	}
}
