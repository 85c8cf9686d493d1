package com.welrelin.tenderalerts.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick
import com.hbb20.R

import java.lang.ref.WeakReference

class NotificationItemViewHolder(itemView: View, lst: OnRecyclerViewItemClick):  RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * The listener is held weakly; once it is collected, clicks are silently ignored.
     */
    private val listenerWeakReference = WeakReference<OnRecyclerViewItemClick>(lst)

    var itemVew: View
    var tv1: TextView
    var tv2: TextView
    var date: TextView
    var imgReceived: ImageView
    var imgRead: ImageView
    var day: TextView
    var month: TextView
    var year: TextView

    init {
        this.itemVew= itemView
        // title and message resolve through the imported com.hbb20.R, while the other ids use the
        // app's own R.
        this.tv1=itemView.findViewById(R.id.title)
        this.tv2=itemView.findViewById(R.id.message)
        this.date=itemView.findViewById(com.welrelin.tenderalerts.R.id.date)
        this.imgReceived= itemView.findViewById(com.welrelin.tenderalerts.R.id.done)
        this.imgRead= itemView.findViewById(com.welrelin.tenderalerts.R.id.done_all)
        itemView.setOnClickListener(this)
        day = itemView.findViewById(com.welrelin.tenderalerts.R.id.day)
        month = itemView.findViewById(com.welrelin.tenderalerts.R.id.month)
        year = itemView.findViewById(com.welrelin.tenderalerts.R.id.year)
    }
    override fun onClick(v: View?) {
        val listener = listenerWeakReference.get()
        if (listener != null) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed before
            // the click is handled.
            listener.onClickListener(adapterPosition)
        }
    }
}
