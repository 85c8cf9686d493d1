/*
 * Shows a list in a RecyclerView with one row layout for the whole list: if every item is a
 * TenderApplication it builds TenderApplicationViewHolder rows from tender_application_item,
 * otherwise BaseViewHolder rows from the skeleton layout. Each holder gets the same click
 * listener. Binding casts the holder to the nested Binder interface and passes it the item at that
 * position, so every holder created here must implement Binder for the item type.
 */
package com.welrelin.tenderalerts.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.adapters.viewHolders.BaseViewHolder
import com.welrelin.tenderalerts.adapters.viewHolders.TenderApplicationViewHolder
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick

class baseRecyclerAdapter<T>(private val context: Context, private val items: List<T>, private val listener: OnRecyclerViewItemClick ):
    RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder : RecyclerView.ViewHolder

        // The whole list is scanned on every view creation, and a single non-TenderApplication
        // item switches all rows to the skeleton layout.
        if (items.all { it is TenderApplication }) {
            viewHolder = TenderApplicationViewHolder(
                LayoutInflater.from(context).inflate(R.layout.tender_application_item, parent, false),
                listener
            )
        } else {
            viewHolder = BaseViewHolder(
                LayoutInflater.from(context).inflate(R.layout.skeleton_tender_alerts, parent, false),
                listener
            )
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as Binder<T>) {
            bind(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface Binder<T>{
        fun bind(data: T)
    }
}
