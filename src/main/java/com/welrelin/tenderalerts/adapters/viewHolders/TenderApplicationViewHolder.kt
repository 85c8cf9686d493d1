/*
 * Fills one tender application row with the created date formatted by CommonUtils, the bidder
 * name, and a status label and colour chosen from statusCode. The whole row is clickable and
 * reports adapterPosition to the listener. The listener is held only through a WeakReference, so
 * the holder does not keep it alive, and a click after it is collected does nothing.
 */
package com.welrelin.tenderalerts.adapters.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.adapters.baseRecyclerAdapter
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class TenderApplicationViewHolder(itemView: View, listener: OnRecyclerViewItemClick) :
    RecyclerView.ViewHolder(itemView), baseRecyclerAdapter.Binder<TenderApplication> {

    private val listenerWeakReference: WeakReference<OnRecyclerViewItemClick> = WeakReference(listener)

    override fun bind(data: TenderApplication) {
        with(itemView)
        {
            this.findViewById<TextView>(R.id.txt_created_date).text = CommonUtils().getDisplayDateTime(data.createdAt)
            this.findViewById<TextView>(R.id.tenderer).text = data.biddersName
            data?.let {
                // Label mapping: statusCode 1 gives Pending and 2 gives Approved. Any other value,
                // including 3 or null, gives Rejected.
                when {
                    it.statusCode == 1 -> this.findViewById<TextView>(R.id.status).text = PENDING_STATE
                    it.statusCode == 2 -> this.findViewById<TextView>(R.id.status).text = APPROVED_STATE
                    else -> this.findViewById<TextView>(R.id.status).text = REJECTED_STATE
                }

                // Determine status text color
                if (it.statusCode?.equals(1) == true) {
                    // Codes 1, 2 and 3 set primary, green and red text. Any other code sets no
                    // colour, so a recycled row keeps the colour from its previous item.
                    this.findViewById<TextView>(R.id.status)
                        .setTextColor(context.resources.getColor(R.color.colorPrimary))
                }
                if (it.statusCode?.equals(2) == true) {
                    this.findViewById<TextView>(R.id.status)
                        .setTextColor(context.resources.getColor(R.color.green))
                }
                if (it.statusCode?.equals(3) == true) {
                    this.findViewById<TextView>(R.id.status)
                        .setTextColor(context.resources.getColor(R.color.red))
                }
            }
            // A new listener replaces the old one on each bind. The position is read at click
            // time, so it reflects where the row sits then.
            this.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    listenerWeakReference.get()?.onClickListener(adapterPosition)
                }
            })
        }
    }

    /**
     * Status labels. Only Pending, Approved and Rejected are chosen by bind.
     */
    companion object {
        const val PENDING_STATE = "Pending"
        const val APPROVED_STATE = "Approved"
        const val CANCELLED_STATE = "Cancelled"
        const val CLOSED_STATE = "Closed"
        const val REJECTED_STATE = "Rejected"
    }
}
