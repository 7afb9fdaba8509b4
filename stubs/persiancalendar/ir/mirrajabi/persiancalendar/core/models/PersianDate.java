/*
 * Stand-in for the Persian calendar library (ir.mirrajabi.persiancalendar), which no registry
 * serves here: a date of the Persian calendar, months counted from 1.
 */
package ir.mirrajabi.persiancalendar.core.models;

public class PersianDate {
    private final int year, month, dayOfMonth;

    public PersianDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
