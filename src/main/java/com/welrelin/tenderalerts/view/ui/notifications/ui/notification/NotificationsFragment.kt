/*
 * Lists notifications and opens one in NotificationViewFragment when it is tapped.
 * onActivityCreated subscribes to the view model's LiveData, then wires swipe-to-refresh and the
 * back row. Loads go through loadNotifications or getNotifications on each onResume, on a swipe,
 * and from the reload action passed to ViewUtils. Every emission updates the status display and
 * stops the refresh spinner. A SUCCESS emission rebuilds the list from the response's data.
 * Tapping a row swaps the detail fragment into the activity's container and adds it to the back
 * stack, so back returns here.
 */
package com.welrelin.tenderalerts.view.ui.notifications.ui.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.adapters.NotificationAdapter
import com.welrelin.tenderalerts.models.notification.Notification
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick
import com.welrelin.tenderalerts.utils.OnReloadClick
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils

class NotificationsFragment : Fragment() {

    private lateinit var viewModel: NotificationViewModel
    private var notificationsAdapter: NotificationAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.notification_fragment, container, false)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this)[NotificationViewModel::class.java]
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // requireView() in the callback only runs while a view exists.
        viewModel.observeNotifications().observe(viewLifecycleOwner) { resource ->
            ViewUtils.setStatus(
                activity, view, resource.status,
                resource.message, true,
                resource.data?.data?.size,
                ViewUtils.ErrorViewTypes.TOAST,
                resource.exception,
                object : OnReloadClick {
                    override fun onClickListener() {
                        loadNotifications()
                    }
                }
            )
            // The spinner is turned off for every status, not only success, so a failed refresh
            // does not leave it spinning.
            CommonUtils.setSwipeRefreshing(
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view),
                false
            )
            // Other statuses leave the current adapter and list in place.
            if (resource.status === Status.SUCCESS) {
                initViewNotifications(resource.data?.data)
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).apply {
            setOnRefreshListener { loadNotifications() }
        }
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener { activity?.onBackPressed() }
    }

    fun loadNotifications() {
        viewModel.getNotifications()
    }




    /**
     * Each successful emission builds a new adapter and layout manager rather than updating the
     * existing ones. A click looks up the notification by position in the same list given to the
     * adapter.
     */
    fun initViewNotifications(notifications: List<Notification>?) {
        notificationsAdapter = NotificationAdapter(
            context!!, 0, notifications,
            object : OnRecyclerViewItemClick {
                override fun onClickListener(position: Int) {
                    openNotification(notifications!![position])
                }

                override fun onLongClickListener(position: Int) {

                }

            })

        // A span count of 1 lays the rows out as a single column.
        val mLayoutManager = GridLayoutManager(context, 1)
        val mRecyclerView =
            requireView()
                .findViewById<RecyclerView>(R.id.recycler_view)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.adapter = notificationsAdapter
        notificationsAdapter!!.notifyDataSetChanged()
    }

    private fun openNotification(notification: Notification) {
        // This uses the activity's fragment manager, not a child manager, so the detail fragment
        // replaces whatever fills R.id.container. If the fragment is detached, activity is null
        // and nothing happens.
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.container, NotificationViewFragment.newInstance(notification))
            ?.addToBackStack("notificationPage")?.commit()
    }

    /**
     * Reloading on every resume refreshes the list after returning from the detail screen, which
     * may have marked a notification read.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getNotifications()
    }

    companion object {
        fun newInstance(): NotificationsFragment {
            return NotificationsFragment()
        }
    }
}
