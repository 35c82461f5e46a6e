/*
 * Shows stored alarms in a RecyclerView and lets the user switch each one on or off.
 * onBindViewHolder copies the alarm's fields into the holder and renders the time, the day names
 * and a colored difficulty label. The holder's switch handler flips the alarm's active flag. On a
 * worker thread it then re-registers or cancels one reminder per selected weekday and writes the
 * changed Alarm back through Room. mData is read by position, so its owner must refill it in place
 * and then notify the adapter.
 */
package com.elsatix.matimaticalarm.createAlarmPart.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.elsatix.matimaticalarm.DB.Alarm
import com.elsatix.matimaticalarm.DB.AppDatabase
import com.elsatix.matimaticalarm.R
import com.elsatix.matimaticalarm.ServiceForRemind
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.concurrent.thread

class ListAdapter(val context: Context, val mData: List<Alarm>) :
    RecyclerView.Adapter<ListAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val colorLevel1 = ContextCompat.getColor(context, R.color.color_complexity_1)
    private val colorLevel2 = ContextCompat.getColor(context, R.color.color_complexity_2)
    private val colorLevel3 = ContextCompat.getColor(context, R.color.color_complexity_3)
    /**
     * Formats a time in milliseconds as a 24-hour hour and minute, using the default locale and
     * time zone.
     */
    private val simpleDateFormat = SimpleDateFormat("HH : mm")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.item_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    /**
     * onClick later reads only the values cached on the holder, so every field needed to
     * reschedule is copied here. index ties the holder back to its row in mData.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.daysArray = mData.get(position).days
        holder.levelValue = mData.get(position).level
        holder.id = mData.get(position).id
        holder.timeInMillisec = mData.get(position).time
        holder.isChecked = mData.get(position).isActive
        holder.time.text = simpleDateFormat.format(mData.get(position).time)
        setDays(holder.days, mData.get(position).days)
        setLevel(holder.level, mData.get(position).level)
        holder.switchIsActive.isChecked = mData.get(position).isActive
        holder.index = position
    }

    /**
     * days is indexed Monday = 0 through Sunday = 6. Each selected day appends its short name plus
     * ", ", and all seven selected are replaced by a single phrase. The substring then drops the
     * trailing separator, so days 0 and 4 give "ПН, ПТ".
     */
    private fun setDays(daysView: TextView, days: Array<Boolean>) {
        var string = ""
        if (days[0]) {
            string += "ПН, "
        }
        if (days[1]) {
            string += "ВТ, "
        }
        if (days[2]) {
            string += "СР, "
        }
        if (days[3]) {
            string += "ЧТ, "
        }
        if (days[4]) {
            string += "ПТ, "
        }
        if (days[5]) {
            string += "СБ, "
        }
        if (days[6]) {
            string += "ВС, "
        }
        if (days[0] && days[1] && days[2] &&
            days[3] && days[4] && days[5] && days[6]
        ) {
            string = "каждый день, "
        }
        daysView.text = string.substring(0, string.length - 2)
    }

    /**
     * Levels 1 to 3 each get a label and their own color. Any other value leaves the text empty
     * and does not change the current text color.
     */
    private fun setLevel(level: TextView, levelValue: Int) {
        var string = ""
        when (levelValue) {
            1 -> {
                string = "легкий"
                level.setTextColor(colorLevel1)
            }
            2 -> {
                string = "средний"
                level.setTextColor(colorLevel2)
            }
            3 -> {
                string = "сложный"
                level.setTextColor(colorLevel3)
            }
        }
        level.text = string
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val time: TextView
        val days: TextView
        val level: TextView
        val switchIsActive: Switch
        /**
         * These are per-row copies set in onBindViewHolder. index stays -1 until the holder is
         * first bound.
         */
        var index = -1
        var id: Long = 0
        var isChecked = false
        var levelValue = 1
        var timeInMillisec: Long = 0
        var daysArray = arrayOf<Boolean>()

        init {
            time = itemView.findViewById(R.id.item_list_time)
            days = itemView.findViewById(R.id.item_list_days)
            level = itemView.findViewById(R.id.item_list_level)
            switchIsActive = itemView.findViewById(R.id.switch_activate)
            switchIsActive.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Read and flipped on the main thread, where the list is refilled, so taps don't race.
            val alarm: Alarm = mData.get(index)
            isChecked = !isChecked
            alarm.isActive = isChecked
            // The rest runs off the main thread because Room by default rejects database access on
            // it. The weekday mapping and day shift match those used when the alarm was created,
            // so the same "id_index" keys and times reach onAlarm or offAlarm.
            thread {
                val calendar: Calendar = Calendar.getInstance()

                calendar.timeInMillis = timeInMillisec

                var today = 0

                // Calendar's day of week mapped to Monday = 1 .. Sunday = 7
                when (calendar.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> today = 7
                    Calendar.MONDAY -> today = 1
                    Calendar.TUESDAY -> today = 2
                    Calendar.WEDNESDAY -> today = 3
                    Calendar.THURSDAY -> today = 4
                    Calendar.FRIDAY -> today = 5
                    Calendar.SATURDAY -> today = 6
                }

                // Only days marked true are touched, matching the set of reminders registered for
                // this alarm when it was created.
                if (isChecked) {
                    for ((i, day) in daysArray.withIndex()) {
                        if (day) {
                            ServiceForRemind.onAlarm(
                                context,
                                "${id}_${i}",
                                timeInMillisec - (today - i - 1) * 24 * 60 * 60 * 1000,
                                levelValue
                            )
                        }
                    }
                } else {
                    for ((i, day) in daysArray.withIndex()) {
                        if (day) {
                            ServiceForRemind.offAlarm(
                                context,
                                "${id}_${i}",
                                timeInMillisec - (today - i - 1) * 24 * 60 * 60 * 1000,
                                levelValue
                            )
                        }
                    }

                }

                // A new database instance is built and closed for each toggle. update writes the
                // Alarm whose isActive was already set on the main thread.
                val db =
                    Room.databaseBuilder(context, AppDatabase::class.java, "database")
                        .build()
                db.alarmDao().update(alarm)
                db.close()
            }
        }
    }
}
