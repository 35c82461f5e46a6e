/*
 * Room access to alarm rows: insert returns the new row id, and update matches by primary key.
 */
package com.elsatix.matimaticalarm.DB

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface AlarmDao {
    @Insert
    fun insert(alarm: Alarm): Long
    @Query("SELECT * FROM alarm")
    fun getAll(): List<Alarm>
    @Update
    fun update(alarm:Alarm)
}
