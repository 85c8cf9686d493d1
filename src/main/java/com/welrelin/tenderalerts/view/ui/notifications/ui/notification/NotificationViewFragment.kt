/*
 * Shows one notification passed in through the fragment arguments and acts on it. newInstance
 * stores the notification in a Bundle under the key "notification", and onActivityCreated reads it
 * back once the view exists and fills the title, date and message views. If the status is
 * "un-read", it asks the view model to mark the notification read. If the intent is
 * "OnTenderAlerts", it shows a button that opens TenderDetailsActivity for the notification's
 * tenderId.
 */
package com.welrelin.tenderalerts.view.ui.notifications.ui.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.notification.Notification
import com.welrelin.tenderalerts.view.TenderDetailsActivity

class NotificationViewFragment(): Fragment() {
    private lateinit var viewModel: NotificationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_view, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it is a separate
        // instance from the one NotificationsFragment obtains with the same call.
        viewModel = ViewModelProvider(this)[NotificationViewModel::class.java]
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener { activity?.onBackPressed() }
        try {
            // If there are no arguments or the key is absent, notification is null. The text views
            // are then set to null text, and neither the read call nor the button setup runs.
            val notification:Notification? = arguments?.getSerializable("notification") as Notification?
            requireView().findViewById<TextView>(R.id.title).text=notification?.title
            requireView().findViewById<TextView>(R.id.date).text=notification?.createdAt
            requireView().findViewById<TextView>(R.id.message).text=notification?.message
            // Only a status of exactly "un-read" triggers the repository call, so reopening an
            // already-read notification sends nothing.
            if (notification!=null&&notification.status=="un-read"){
                viewModel.readNotification(notification)
            }
            val btnAction = requireView().findViewById<Button>(R.id.btn_action)
            // The button starts hidden, so notifications with any other intent, or none, show no
            // action.
            btnAction.visibility=View.GONE
            if (notification!=null&&notification.intent=="OnTenderAlerts") {
                btnAction.visibility=View.VISIBLE
                btnAction.text=getString(R.string.show_tender_request)
                // tenderId may be null, and openTenderAlerts then returns without starting an
                // activity.
                btnAction.setOnClickListener { openTenderAlerts(notification.tenderId) }
            }
        }catch (e:Exception){ e.printStackTrace() }

    }

    private fun openTenderAlerts(resourceId: Int?) {
        // Without a tender id, or once detached, there is nothing to open.
        if (context == null || resourceId == null) return
        startActivity(
            TenderDetailsActivity.getIntent(
                context!!,
                resourceId
            )
        )
    }

    companion object {
        /**
         * The key used here must match the one read in onActivityCreated, or the detail screen
         * receives null.
         */
        fun newInstance(notification:Notification): NotificationViewFragment {
            val fragment = NotificationViewFragment()
            val bundle = Bundle()
            bundle.putSerializable("notification",notification)
            fragment.arguments = bundle
            return fragment
        }
    }
}
