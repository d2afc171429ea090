/*
 * Lets Room store a Calendar as epoch milliseconds and rebuild it in the default time zone, with
 * null mapped to null both ways.
 */
package software.rennotia.worldcats.data

import androidx.room.TypeConverter
import java.util.Calendar

class CalendarTypeConverter {
      @TypeConverter
      fun fromCalendar(date: Calendar?): Long? {
            return date?.timeInMillis
      }

      @TypeConverter
      fun toCalendar(millisSinceEpoch: Long?): Calendar? = millisSinceEpoch?.let {
            Calendar.getInstance().also { calendar -> calendar.timeInMillis = it }
      }
}
