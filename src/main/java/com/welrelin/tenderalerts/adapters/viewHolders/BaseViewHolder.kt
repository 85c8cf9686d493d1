/*
 * Row holder the adapter uses when the items are not all TenderApplication. It shows the skeleton
 * layout, keeps the listener only through a weak reference and binds no data.
 */
package com.welrelin.tenderalerts.adapters.viewHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.welrelin.tenderalerts.adapters.baseRecyclerAdapter
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick

import java.lang.ref.WeakReference

class BaseViewHolder(itemView: View, listener: OnRecyclerViewItemClick) :
    RecyclerView.ViewHolder(itemView), baseRecyclerAdapter.Binder<Any> {

    private val listenerWeakReference: WeakReference<OnRecyclerViewItemClick> = WeakReference(listener)

    override fun bind(any: Any) {
        // No data required here
    }
}
