/*
 * Room database holding the single Alarm table at schema version 1.
 */
package com.elsatix.matimaticalarm.DB

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ Alarm::class ], version = 1)
abstract class AppDatabase:RoomDatabase() {
    abstract fun alarmDao(): AlarmDao

}
