/*
 * Turns 12-digit timestamp strings, read as Singapore time, into epoch milliseconds, and checks
 * date strings and discount percentages. All instances share one formatter, and each instance's
 * init reassigns that formatter's zone.
 */
package com.obbemex.libraries.promo

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SeasonalPromoUtils {
    companion object {
        /**
         * Strings are 12 digits of year, month, day, hour (00-23) and minute. The format is shared
         * by all instances.
         */
        private val sdf = SimpleDateFormat("yyyyMMddHHmm", Locale.US)
        private val SG_TIMEZONE = TimeZone.getTimeZone("Asia/Singapore")
    }
    /**
     * Runs for every instance but always sets the same zone, so repeated construction leaves
     * parsing unchanged.
     */
    init {
        sdf.timeZone = SG_TIMEZONE
    }

    @Throws(ParseException::class)
    private fun _parseDate(value: String): Date {
        val date = sdf.parse(value)
        return date
    }

    /**
     * Returns 0 when the string does not parse. Otherwise the instant parsed in Singapore time is
     * moved into the device's default zone and reduced to its local wall-clock time. That time is
     * then turned back into a Date, read in the same default zone.
     */
    fun parseDate(value: String): Long {
        var date = 0L
        try {
            val sgDate = _parseDate(value)
            val initial = DateTime(sgDate)
            date = initial.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
                    .toLocalDateTime().toDate().time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * Valid means only that the shared formatter parses the string; the parsed value is discarded.
     */
    fun isValidDate(dateValue: String): Boolean {
        try {
            _parseDate(dateValue)
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }
        return true
    }
    /**
     * Both bounds are inclusive: 1 and 99 pass, 0 and 100 fail.
     */
    fun isValidPercentage(percent: Long): Boolean {
        return percent in 1..99
    }
}
