/*
 * Hosts the alarm list screen. It attaches ListAdapter to a local ArrayList, then in onStart asks
 * ListViewModel to load alarms and observes its LiveData. Each emission clears and refills that
 * same list and calls notifyDataSetChanged. The floating button navigates to alarm creation, and
 * back press finishes the activity.
 */
package com.elsatix.matimaticalarm.createAlarmPart.list

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elsatix.matimaticalarm.DB.Alarm
import com.elsatix.matimaticalarm.R
import com.elsatix.matimaticalarm.list.ListViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ListFragment : Fragment() {

    private lateinit var fab: FloatingActionButton
    private lateinit var list: RecyclerView
    /**
     * This list is shared by reference with ListAdapter, so it must be changed in place rather
     * than reassigned.
     */
    private var data: ArrayList<Alarm> = ArrayList()
    private lateinit var listViewModel: ListViewModel

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        listViewModel = ViewModelProviders.of(this).get(ListViewModel::class.java)
        return inflater.inflate(R.layout.fragment_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fab = view.findViewById(R.id.fab)
        fab.setOnClickListener {
            findNavController().navigate(R.id.action_listFragment_to_createAlarm)
        }

        list = view.findViewById(R.id.list)
        list.adapter = ListAdapter(this.context!!, data)
        list.layoutManager = LinearLayoutManager(this.context)
    }

    override fun onStart() {
        super.onStart()
        // loadData receives the application context, not the fragment's. The observer is bound to
        // this fragment's lifecycle, so it gets updates only while the fragment is started.
        listViewModel.loadData(this.context!!.applicationContext)
        listViewModel.data.observe(
            this,
            Observer { list ->
                data.clear()
                data.addAll(list)
                this.list.adapter!!.notifyDataSetChanged()
            }
        )
        // This callback is tied to this fragment's lifecycle, and while enabled it finishes the
        // whole activity instead of the default back handling.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            Log.d("debug", "finish")
            activity!!.finish()
        }
    }
}
