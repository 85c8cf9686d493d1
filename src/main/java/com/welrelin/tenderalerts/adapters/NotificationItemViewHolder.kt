/*
 * Caches the views of one notification row and forwards taps on the whole row to a listener,
 * together with the row's adapter position.
 */
package com.welrelin.tenderalerts.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class NotificationItemViewHolder(itemView: View, lst: OnRecyclerViewItemClick):  RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * A weak reference, so the holder does not keep the listener alive; once the listener is
     * collected, taps are ignored.
     */
    private val listenerWeakReference = WeakReference<OnRecyclerViewItemClick>(lst)

    var itemVew: View
    var title: TextView
    var message: TextView
    var date: TextView
    var imgReceived: ImageView
    var imgRead: ImageView
    var day: TextView
    var month: TextView
    var year: TextView

    init {
        this.itemVew= itemView
        this.title=itemView.findViewById(R.id.title)
        this.message=itemView.findViewById(R.id.message)
        this.date=itemView.findViewById(R.id.date)
        this.imgReceived= itemView.findViewById(R.id.done)
        this.imgRead= itemView.findViewById(R.id.done_all)
        itemView.setOnClickListener(this)
        day = itemView.findViewById(R.id.day)
        month = itemView.findViewById(R.id.month)
        year = itemView.findViewById(R.id.year)
    }
    /**
     * adapterPosition is read at tap time, so it follows later inserts and removals; it can be
     * RecyclerView.NO_POSITION, which is passed on as is.
     */
    override fun onClick(v: View?) {
        val listener = listenerWeakReference.get()
        if (listener != null) {
            listener.onClickListener(adapterPosition)
        }
    }
}
