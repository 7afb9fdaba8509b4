/*
 * Stand-in for the Persian calendar library (ir.mirrajabi.persiancalendar), which no registry
 * serves here: converts a Gregorian date to the Persian calendar through ICU4J's PersianCalendar.
 */
package ir.mirrajabi.persiancalendar.helpers;

import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.PersianCalendar;

import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;

public class DateConverter {

    public static PersianDate civilToPersian(CivilDate civil) {
        GregorianCalendar gregorian = new GregorianCalendar(civil.getYear(), civil.getMonth() - 1,
                civil.getDayOfMonth());
        PersianCalendar persian = new PersianCalendar();
        persian.setTime(gregorian.getTime());
        return new PersianDate(persian.get(PersianCalendar.YEAR), persian.get(PersianCalendar.MONTH) + 1,
                persian.get(PersianCalendar.DAY_OF_MONTH));
    }
}
