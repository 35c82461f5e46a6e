/*
 * Stores the weekday flags as comma-separated "true"/"false" text and parses them back into seven
 * slots.
 */
package com.elsatix.matimaticalarm.DB

import androidx.room.TypeConverter

class DaysConverter {


    @TypeConverter
    fun fromDays(days: Array<Boolean>): String {
        var day: String = ""
        for (i in days) {
            day += (i.toString() + ",")
        }
        // Removes the trailing comma, so [true, false] becomes "true,false".
        return day.substring(0, day.length - 1)
    }

    @TypeConverter
    fun toDays(days: String): Array<Boolean> {
        val day: List<String> = days.split(",").dropLastWhile { it.isEmpty() }
        var ret: Array<Boolean> = arrayOf(false, false, false, false, false, false, false)

        // Each stored entry maps to the day at the same position
        for (i in day.indices) {
            // Any text other than "true", ignoring case, reads as false, and slots without stored
            // entries stay false.
            ret[i] = day[i].toBoolean()
        }
        return ret
    }
}
