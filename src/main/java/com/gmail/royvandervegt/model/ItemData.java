/*
 * One time-tracking entry: a start and end moment, a break length in minutes, a description and a
 * reference to a FilterValue row, persisted by ORMLite and passed between Android components as a
 * Parcel. The moments live in two GregorianCalendar fields, while the startdate and enddate
 * columns hold strings in the yyyyMMdd'T'HHmmss form. Because those columns use getters and
 * setters, ORMLite reads them through getStartTime/getEndTime, which first re-format the
 * calendars, and writes loaded strings through setStartTime/setEndTime, which parse them back into
 * the calendars. Totals and display strings are all computed from the calendars.
 */
package com.gmail.royvandervegt.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.j256.ormlite.field.DatabaseField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ItemData implements Parcelable {

    public static final String PATTERN_IMPORT_DATETIME_CSV = "yyyy-MM-dd HH:mm ZZZZZ";
    public static final String PATTERN_DATETIME_FORMAT_ISO8601 = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_TZ_FORMAT_ISO8601 = "ZZZZZ";
    public static final String DATE_TIME_FORMAT_2445 = "yyyyMMdd'T'HHmmss";
    /**
     * These formatters carry no zone in their pattern, so they write and parse in the default time
     * zone captured when the class is loaded.
     */
    public static final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat(
            DATE_TIME_FORMAT_2445, Locale.US);
    public static final SimpleDateFormat DATETIME_FORMATTER_ISO8601 = new SimpleDateFormat(
            PATTERN_DATETIME_FORMAT_ISO8601, Locale.US);
    public static final SimpleDateFormat TZ_FORMATTER_ISO8601 = new SimpleDateFormat(
            PATTERN_TZ_FORMAT_ISO8601, Locale.US);
    public static final SimpleDateFormat IMPORT_DATETIME_CSV = new SimpleDateFormat(
            PATTERN_IMPORT_DATETIME_CSV, Locale.US);
    /**
     * Milliseconds per minute; turns calendar differences into minutes.
     */
    public static final int MILLIS_TO_MIN = 60 * 1000;
    public static final String PATTERN_DAY_FORMAT = "EEE";
    public static final String PATTERN_DATE_FORMAT_DEFAULT = "%F";
    public static final String PATTERN_TIME_FORMAT_DEFAULT = "%R";


    /**
     * This string is only current after getStartTime or setStartTime has run.
     */
    @DatabaseField(columnName = "startdate", canBeNull = false, useGetSet = true)
    public String startTime;
    @DatabaseField(columnName = "enddate", canBeNull = false, useGetSet = true)
    public String endTime;
    @DatabaseField(columnName = "breakduration", canBeNull = false)
    public int breakDuration;
    @DatabaseField(columnName = "description")
    public String description;
    /**
     * foreignAutoRefresh makes ORMLite load the referenced FilterValue row when this item is read;
     * the default instance keeps id 0 until it is replaced.
     */
    @DatabaseField(columnName = "filtervalueid", foreign = true, foreignAutoRefresh = true)
    public FilterValue filterValue = new FilterValue();
    @DatabaseField(columnName = "id", canBeNull = false, generatedId = true)
    public long id = 0;
    /**
     * The start and end calendars are the authoritative moments; the string fields are derived
     * from them.
     */
    public GregorianCalendar startTimeObject = new GregorianCalendar();
    public GregorianCalendar endTimeObject = new GregorianCalendar();



    /**
     * Sets only the calendars; startTime and endTime stay null until a getter formats them.
     */
    @Deprecated
    public ItemData(long startTimeMillis, long endTimeMillis, int breakDuration, String description){
        this.startTimeObject.setTimeInMillis(startTimeMillis);
        this.endTimeObject.setTimeInMillis(endTimeMillis);
        this.breakDuration = breakDuration;
        this.description = description;
    }

    public ItemData(){
        //no-arg constructor needed for ORMLite.
    }

    /**
     * Reads in the order writeToParcel writes: start string, end string, break, description, id,
     * filter value. If a date string fails to parse, the stack trace is printed and that calendar
     * keeps the creation-time moment; a failed start also skips parsing the end.
     */
    public ItemData(Parcel parcel){
        startTime = parcel.readString();
        endTime = parcel.readString();
        breakDuration = parcel.readInt();
        description = parcel.readString();
        id = parcel.readLong();
        filterValue = parcel.readParcelable(FilterValue.class.getClassLoader());

        try {
            startTimeObject.setTime(DATE_TIME_FORMATTER.parse(startTime));
            endTimeObject.setTime(DATE_TIME_FORMATTER.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Android for the user's medium date format and returns its localized pattern, falling
     * back to "%F" when that pattern is empty.
     */
    private String getDateFormatPattern(Context context){
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getMediumDateFormat(context);
        String dateFormatPattern = simpleDateFormat.toLocalizedPattern();
        if(TextUtils.isEmpty(dateFormatPattern)){
            dateFormatPattern = PATTERN_DATE_FORMAT_DEFAULT;
        }

        return dateFormatPattern;
    }

    private long getMillisDiff(GregorianCalendar calendarEnd, GregorianCalendar calendarStart) {
        return calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis();
    }

    /**
     * Same approach for the user's time format, falling back to "%R".
     */
    private String getTimeFormatPattern(Context context){
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getTimeFormat(context);
        String timeFormatPattern = simpleDateFormat.toLocalizedPattern();
        if(TextUtils.isEmpty(timeFormatPattern)){
            timeFormatPattern = PATTERN_TIME_FORMAT_DEFAULT;
        }

        return timeFormatPattern;
    }

    /**
     * True only when the break, in milliseconds, is strictly shorter than the span between the two
     * moments; 09:00 to 10:00 allows a 59-minute break but not 60.
     */
    public static boolean isValidBreakLength(GregorianCalendar startTime, GregorianCalendar endTime, int breakDuration){
        if(breakDuration * MILLIS_TO_MIN < (endTime.getTimeInMillis() - startTime.getTimeInMillis())){
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBreakDuration() {
        return breakDuration;
    }

    public String getDescription() {
        return description;
    }

    public long getEndMillis() {
        return endTimeObject.getTimeInMillis();
    }

    public String getEndTime() {
        this.endTime = DATE_TIME_FORMATTER.format(endTimeObject.getTime());
        return endTime;
    }

    public GregorianCalendar getEndTimeObject() {
        return endTimeObject;
    }

    public FilterValue getFilterValue() {
        return filterValue;
    }

    /**
     * Splits the break minutes into hours and minutes, so 90 gives "01:30".
     */
    public String getFormattedBreakDurationString() {
        return String.format(Locale.getDefault(), "%02d:%02d",
                getBreakDuration() / 60, getBreakDuration() % 60);
    }

    /**
     * Short date in the default locale and zone, taken from the start moment only.
     */
    public String getFormattedDate() {
        java.text.DateFormat dateFormat = SimpleDateFormat.getDateInstance(java.text.DateFormat.SHORT);
        return dateFormat.format(startTimeObject.getTime());
    }

    public String getFormattedDay() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_DAY_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(startTimeObject.getTime());
    }

    public String getFormattedEndDatetimeIso8601() {
        return DATETIME_FORMATTER_ISO8601.format(endTimeObject.getTime());
    }

    public String getFormattedEndTime() {
        java.text.DateFormat timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        return timeFormat.format(endTimeObject.getTime());
    }

    public String getFormattedStartDatetimeIso8601() {
        return DATETIME_FORMATTER_ISO8601.format(startTimeObject.getTime());
    }

    public String getFormattedStartTime() {
        java.text.DateFormat timeFormat = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        return timeFormat.format(startTimeObject.getTime());
    }

    public String getFormattedTotalString() {
        long totalInMinutes = getTotalMinutes();
        return String.format(Locale.getDefault(), "%02d:%02d", totalInMinutes / 60, totalInMinutes % 60);
    }

    public String getFormattedTzEndTimeIso8601() {
        return TZ_FORMATTER_ISO8601.format(endTimeObject.getTime());
    }

    public String getFormattedTzStartTimeIso8601() {
        return TZ_FORMATTER_ISO8601.format(startTimeObject.getTime());
    }

    public long getStartMillis() {
        return startTimeObject.getTimeInMillis();
    }

    public String getStartTime() {
        this.startTime = DATE_TIME_FORMATTER.format(startTimeObject.getTime());
        return startTime;
    }

    public GregorianCalendar getStartTimeObject() {
        return startTimeObject;
    }

    /**
     * Returns the full TimeZone.toString() of the start calendar, not just its ID.
     */
    public String getTimezone() {
        return startTimeObject.getTimeZone().toString();
    }

    /**
     * Worked hours as a fraction: 09:00 to 17:30 with a 30-minute break gives (510 - 30) / 60 =
     * 8.0.
     */
    public float getTotal() {
        return (getMillisDiff(endTimeObject, startTimeObject) / (float) MILLIS_TO_MIN
                - breakDuration) / 60;
    }

    /**
     * Integer division truncates the span to whole minutes before the break is subtracted, so
     * 09:00:00 to 09:10:59 with no break gives 10; the result is negative when the break exceeds
     * the span.
     */
    public long getTotalMinutes(){
        return getMillisDiff(endTimeObject, startTimeObject) / MILLIS_TO_MIN
                - breakDuration;
    }

    /**
     * Calendar.DAY_OF_WEEK of the start, 1 for Sunday through 7 for Saturday.
     */
    public int getWeekday() {
        return startTimeObject.get(GregorianCalendar.DAY_OF_WEEK);
    }

    public void setBreakDuration(int breakDuration) {
        this.breakDuration = breakDuration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * On a parse error the string is kept but the calendar is left unchanged, so the next
     * getEndTime overwrites the string with the old moment.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
        try {
            endTimeObject.setTime(DATE_TIME_FORMATTER.parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller's calendar itself, so later changes to that object change this item;
     * endTime is refreshed only at the next getEndTime.
     */
    public void setEndTimeObject(GregorianCalendar endTimeObject) {
        this.endTimeObject = endTimeObject;
    }

    public void setFilterValue(FilterValue filterValue) {
        this.filterValue = filterValue;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        try {
            startTimeObject.setTime(DATE_TIME_FORMATTER.parse(startTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setStartTimeObject(GregorianCalendar startTimeObject) {
        this.startTimeObject = startTimeObject;
    }

    /**
     * The string fields are regenerated from the calendars here, so edits to them are kept.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStartTime());
        dest.writeString(getEndTime());
        dest.writeInt(breakDuration);
        dest.writeString(description);
        dest.writeLong(id);

        dest.writeParcelable(filterValue, flags);
    }

    /**
     * Typed Creator that rebuilds items through the Parcel constructor.
     */
    public static final Creator<ItemData> CREATOR = new Creator<ItemData>() {

        @Override
        public ItemData createFromParcel(Parcel source) {
            return new ItemData(source);
        }

        @Override
        public ItemData[] newArray(int size) {
            return new ItemData[size];
        }
    };
}
