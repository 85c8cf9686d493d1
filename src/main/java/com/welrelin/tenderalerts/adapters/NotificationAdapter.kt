/*
 * Feeds a possibly null list of notifications to a RecyclerView, inflating one notification_item
 * row per entry and filling in its text, its date parts and its read ticks. Each row gets a
 * NotificationItemViewHolder, which reports taps to the listener by position. Swapping the list
 * through updateList leaves redrawing to the caller.
 */
package com.welrelin.tenderalerts.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.notification.Notification
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick

class NotificationAdapter(
    private var context: Context,
    private var role: Int,
    private var modelList: List<Notification>?,
    val listener: OnRecyclerViewItemClick
)
    : RecyclerView.Adapter<NotificationItemViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationItemViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.notification_item, parent, false)
        return NotificationItemViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: NotificationItemViewHolder, position: Int) {
        // Only called for positions below getItemCount, which is zero for a null list, so the list
        // is non-null here.
        val notification: Notification = modelList!![position]
        holder.title.text = notification.title
        holder.message.text = notification.message
        // createdAt must be non-null; a null value throws before the row is filled.
        holder.date.text = CommonUtils().getDisplayDateTime(notification.createdAt!!)
        CommonUtils().displayFormattedDate(notification.createdAt!!, holder.day, holder.month, holder.year)

        // A read notification shows both ticks; any other status, including null, shows only the
        // received tick, which also resets a recycled row.
        if (notification.status == "read"){
            holder.imgReceived.visibility=View.VISIBLE
            holder.imgRead.visibility=View.VISIBLE
        } else {
            holder.imgReceived.visibility=View.VISIBLE
            holder.imgRead.visibility=View.GONE
        }
    }
    override fun getItemCount(): Int {
        return when {
            modelList != null -> modelList!!.size
            else -> 0
        }
    }
    /**
     * Does not notify the adapter; call a notify method afterwards for the rows to change.
     */
    fun updateList(modelLists: List<Notification>?){
        this.modelList = modelLists
    }
}
