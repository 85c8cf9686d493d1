/*
 * Extends View rather than Fragment, so the lookups search beneath whatever root they are called
 * on, such as an inflated view before it is attached.
 */
package kotlinx.android.synthetic.main.fragment_tenders_history.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.welrelin.tenderalerts.R

/**
 * The views of fragment_tenders_history that TendersHistoryFragment reaches through its root view.
 */
val View.fabAdd: FloatingActionButton get() = findViewById(R.id.fabAdd)
/**
 * Each read repeats findViewById, and an id absent under the receiver fails when the property is
 * read, since the declared types are non-null.
 */
val View.fabNotify: FloatingActionButton get() = findViewById(R.id.fabNotify)
val View.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val View.searchView: SearchView get() = findViewById(R.id.searchView)
val View.shimmer_view_container: ShimmerFrameLayout get() = findViewById(R.id.shimmer_view_container)
val View.swipe_view: SwipeRefreshLayout get() = findViewById(R.id.swipe_view)
val View.title: TextView get() = findViewById(R.id.title)
