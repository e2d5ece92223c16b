/*
 * A single named value stored by ORMLite as a row with a generated id and a unique text column,
 * which can also travel through an Android Parcel. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order: the int id first, then the string.
 */
package com.gmail.royvandervegt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class FilterValue implements Parcelable {

    @DatabaseField(columnName = "filtervalueid", generatedId = true, canBeNull = false)
    public int id;
    @DatabaseField(columnName = "filtervalue", unique = true)
    public String filterValue;

    public FilterValue(Parcel parcel) {
        id = parcel.readInt();
        filterValue = parcel.readString();
    }

    public FilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    /**
     * ORMLite needs a no-arg constructor to build rows; id stays 0 and the value null until they
     * are set.
     */
    public FilterValue(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(filterValue);
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns just the stored value, so anything that renders this object as text shows it; null
     * when no value was set.
     */
    @Override
    public String toString() {
        return this.filterValue;
    }

    /**
     * Raw Creator that Parcel uses to rebuild instances through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new FilterValue(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new FilterValue[size];
        }
    };
}
