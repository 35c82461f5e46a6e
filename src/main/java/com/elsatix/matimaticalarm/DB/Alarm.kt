/*
 * Room entity for one alarm: level, trigger time in milliseconds, seven weekday flags stored via
 * DaysConverter, and an active switch.
 */
package com.elsatix.matimaticalarm.DB

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity
@TypeConverters(DaysConverter::class)
class Alarm (level:Int, time:Long, days:Array<Boolean>, isActive:Boolean){
    /**
     * Zero lets Room assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Long = 0
    val level:Int
    val time:Long
    val days:Array<Boolean>
    var isActive:Boolean
    init {
        this.level = level
        this.time = time
        this.days = days
        this.isActive = isActive
    }
}
