/*
 * Binds a possibly null list of tender requests to a RecyclerView in one of two layouts chosen by
 * type: 0 inflates tender_item with a procurer picture, and any other value inflates
 * tender_item_two. The same type is handed to each TenderItemsViewHolder, which finds only the
 * views of its layout, and onBindViewHolder touches Profile and Alert only under matching type
 * checks. Dates go through CommonUtils for display, and refresh swaps the list and redraws every
 * row.
 */
package com.welrelin.tenderalerts.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick

class TenderItemsAdapter(
    internal var act: Activity,
    private var type: Int,
    private var context: Context,
    private var modelList: List<TenderRequest>?,
    private val listener: OnRecyclerViewItemClick
)
    : RecyclerView.Adapter<TenderItemsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TenderItemsViewHolder {
        val view: View
        if (this.type==0){
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.tender_item, parent, false)
        }else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.tender_item_two, parent, false)
        }
        // The holder needs type to decide which of its lateinit views exist.
        return TenderItemsViewHolder(this.type, view, this.listener)
    }
    override fun onBindViewHolder(holder: TenderItemsViewHolder, position: Int) {
        val request:TenderRequest = modelList!![position]
        holder.tenderName.text = request.tenderTitle
        holder.tenderType.text = request.type?.type
        // closingDate is shown as stored, not reformatted, while the end-time text below is
        // derived from it.
        holder.closingDate.text = "Closing on:  " + request.closingDate
        holder.openingVenue.text = request.openingVenue
        holder.createdAt.text=CommonUtils().getDisplayDateTime(request.createdAt)
        holder.postTime.text =CommonUtils().getPostTime(request.createdAt)
        // If closingDate cannot be turned into an end time, endOn is hidden instead of failing the
        // whole bind; a recycled row shows it again for a date that can.
        try {
            holder.endOn.text =CommonUtils().getPostEndTime(request.closingDate)
            holder.endOn.visibility = View.VISIBLE
        }catch (e: Exception){
            e.printStackTrace()
            holder.endOn.visibility = View.GONE
        }

        // Alert is initialised only in type 1 holders. A recycled row hides it again for a tender
        // without applications.
        if (type == 1) {
            // Any non-null applications value shows the alert.
            if (request.applications != null) {
                holder.Alert.visibility = View.VISIBLE
            } else {
                holder.Alert.visibility = View.GONE
            }
        }

        if (type == 0) {
            if (request.procurerProfile?.imagePath != null) {
                // The picture URL is built here from a fixed prefix plus imagePath, so an
                // imagePath of a.png gives a URL ending in profiles/a.png.
                val file =
                    "https://api.example/TenderAlerts/api/v1/aouth/profiles/${request.procurerProfile?.imagePath}"
                CommonUtils().loadImage(context, file, holder.Profile)
            } else {
                // No picture: a recycled row drops the previous procurer's and shows the default.
                CommonUtils().loadImageDrawable(context, null, holder.Profile)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never called with it.
        return when {
            modelList != null -> modelList!!.size
            else -> 0
        }
    }
    /**
     * Replaces the list and redraws every row, since no per-item change is computed.
     */
    fun refresh(modelList: List<TenderRequest>){
        this.modelList = modelList
        notifyDataSetChanged()
    }
}
