/*
 * Loads alarms on a background thread and exposes them read-only through data, which holds nothing
 * until loadData posts the DAO's getAll result; each call builds its own database instance and
 * closes it afterwards.
 */
package com.elsatix.matimaticalarm.list

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.room.Room
import com.elsatix.matimaticalarm.DB.Alarm
import com.elsatix.matimaticalarm.DB.AppDatabase
import kotlin.concurrent.thread

class ListViewModel : ViewModel() {
    val data: LiveData<List<Alarm>>;
    private val dataMutable: MutableLiveData<List<Alarm>> = MutableLiveData();

    init {
        data = dataMutable;
    }

    fun loadData(context: Context) {
        thread {
            val newDB =
                Room.databaseBuilder(context, AppDatabase::class.java, "database").build();
            // postValue is needed because this runs off the main thread.
            dataMutable.postValue(newDB.alarmDao().getAll());
            newDB.close();
        }
    }
}
