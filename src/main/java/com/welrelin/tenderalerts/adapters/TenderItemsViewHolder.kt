/*
 * Looks up the views of one tender row once and forwards row taps to a listener by adapter
 * position, holding the listener weakly. Views shared by both layouts are always found, while the
 * picture and the alert are found only for the type that has them.
 */
package com.welrelin.tenderalerts.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.utils.CircleImageView
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class TenderItemsViewHolder(
    type: Int,
    itemView: View,
    listener: OnRecyclerViewItemClick)
    :  RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private val listenerWeakReference = WeakReference<OnRecyclerViewItemClick>(listener)
    var type = type

    var itemVew: View
    var tenderName: TextView
    var tenderType: TextView
    var postTime: TextView
    var endOn: TextView
    var createdAt: TextView
    var closingDate: TextView
    var openingVenue: TextView
    /**
     * Profile is set only when type is 0 and Alert only when type is 1; reading the other one
     * throws UninitializedPropertyAccessException, and for any other type neither is set.
     */
    lateinit var Profile: CircleImageView
    lateinit var Alert: TextView

    init {
        this.itemVew= itemView
        this.tenderName=itemView.findViewById(R.id.txt_tenderTitle)
        this.tenderType=itemView.findViewById(R.id.txt_tenderType)
        this.postTime = itemView.findViewById(R.id.postTime)
        this.endOn = itemView.findViewById(R.id.endOn)
        this.createdAt=itemView.findViewById(R.id.txt_open_date)
        this.closingDate=itemView.findViewById(R.id.txt_closingDate)
        this.openingVenue=itemView.findViewById(R.id.txt_openingVenue)

        if (type == 0){
            this.Profile = itemView.findViewById(R.id.imgProfile)
        }else if( type == 1){
            this.Alert = itemView.findViewById(R.id.alert)
        }
        itemView.setOnClickListener(this)
    }

    /**
     * Taps that come after the listener is collected are dropped.
     */
    override fun onClick(v: View?) {
        val listener = listenerWeakReference.get()
        if (listener != null) {
            listener.onClickListener(adapterPosition)
        }
    }
}
