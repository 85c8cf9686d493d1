/*
 * Shows the user's tender requests in a list fed by HomeViewModel's LiveData, with a shimmer
 * placeholder, swipe-to-refresh and an empty-state layout, each driven by the load status.
 * onViewCreated gets the view model, starts a load, wires the two floating buttons, then
 * subscribes to the results; every swipe refresh goes through loadData again. A non-empty result
 * builds the main adapter plus a second adapter over the subcategories list, and the search box
 * swaps the RecyclerView between the two. Tapping a row opens TenderDetailsActivity for that
 * request.
 */
package com.welrelin.tenderalerts.view.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alviscodes.badge.BadgeView
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.adapters.TenderItemsAdapter
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.view.TenderDetailsActivity
import com.welrelin.tenderalerts.view.ui.addtender.CreateTenderFragment
import com.welrelin.tenderalerts.view.ui.notifications.Notifications
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class HomeFragment : Fragment() {
    private lateinit var viewModel: HomeViewModel
    private var tenderProdAdapter: TenderItemsAdapter? = null
    /**
     * Latest requests from the view model, read by the search filter; it becomes null when a
     * successful result carries no request list.
     */
    private var tenderRequests: MutableList<TenderRequest>? = ArrayList()
    /**
     * Backing list of filteredAdapter, cleared and refilled in place on each query so the adapter
     * keeps pointing at the same list object.
     */
    var subcategories: MutableList<TenderRequest> =ArrayList()
    /**
     * Assigned only in initializeView, so it exists only after the first non-empty result has
     * arrived.
     */
    lateinit var filteredAdapter: TenderItemsAdapter;
    private var qBadgeView: BadgeView? = null


    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model and its LiveData outlive configuration
        // changes of the view.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        qBadgeView = BadgeView(context)

        // The load starts before initObservers subscribes; LiveData hands its current value to a
        // new observer, so a status set in between is still shown if it is the latest one.
        loadData()

        requireView().findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            showCreateTenderRequestDialog()
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabNotify).setOnClickListener {
            notifications()

        }
        requireView().findViewById<TextView>(R.id.title).text = "TenderAlerts"

        initObservers()

    }


    private fun createTender() {
        startActivity(Intent(activity, TenderDetailsActivity::class.java))

    }

    private fun showCreateTenderRequestDialog() {
        val tenderFragment = CreateTenderFragment.newInstance()
        // Adding the transaction to the back stack lets Back return to this list; with no host
        // activity the safe calls make this do nothing.
        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container,
            tenderFragment)?.addToBackStack("")?.commit()


    }
    private fun notifications() {
        startActivity(Intent(activity, Notifications::class.java))




    }

    fun loadData() {
        // Called on first view creation and on each swipe refresh; results come back only through
        // observeTenderRequests.
        viewModel.getTenderRequests(0, 0)
    }



    private fun initObservers() {

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and the
        // requireView calls below run only while a view exists.
        viewModel.observeTenderRequests().observe(viewLifecycleOwner, Observer {
            when {
                it.status === Status.SUCCESS -> {
                    tenderRequests = it.data?.tenderRequest?.requests
                    // A null or empty result shows a toast and the empty layout, and empties any list
                    // already on the RecyclerView.
                    if (tenderRequests != null && tenderRequests!!.size > 0) {
                        initializeView(tenderRequests!!)
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)
                        requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.GONE

                    } else {
                        CommonUtils.toast(context, "You have not posted tenders yet.")
                        tenderProdAdapter?.refresh(ArrayList())
                        requireView().findViewById<LinearLayout>(R.id.empty_layout).visibility = View.VISIBLE
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)
                    }
                }
                // Loading shows both the refresh spinner and the shimmer placeholder until SUCCESS
                // or ERROR hides them.
                it.status === Status.LOADING -> {
                    CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), true)
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
                }
                // An error only hides the loading indicators; the list and empty layout keep
                // whatever the previous result left.
                it.status === Status.ERROR -> {
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                    CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)
                }


            }
        })


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener {
            loadData()
        }


    }

    /**
     * Runs on every non-empty success, building new adapters that replace the previous ones and
     * setting the search listener again; returns early when the fragment has no context.
     */
    private fun initializeView(data: List<TenderRequest>) {

        if(context==null) return;
        if (tenderRequests == null) tenderRequests = ArrayList<TenderRequest>()

        tenderProdAdapter = context?.let { activity?.let { hostActivity ->
            TenderItemsAdapter(hostActivity, 0, it, data, object : OnRecyclerViewItemClick {
                override fun onClickListener(position: Int) {
                    // Indexes the same list the adapter was built with, so the clicked position
                    // maps to the row shown.
                    startTenderDetailFragment(data[position])

                }

                override fun onLongClickListener(position: Int) {

                }
            })
        } }!!

        // A grid with a span count of 1 lays the items out as a single-column list.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(
            context,
            1
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = tenderProdAdapter
        tenderProdAdapter!!.notifyDataSetChanged()
        // Holds the subcategories list itself, so later search refills change what this adapter
        // reads without building it again.
        filteredAdapter = context?.let { activity?.let { hostActivity ->
            TenderItemsAdapter(hostActivity, 0, it, subcategories, object : OnRecyclerViewItemClick {
                override fun onClickListener(position: Int) {
                    startTenderDetailFragment(subcategories[position])
                }

                override fun onLongClickListener(position: Int) {


                }
            })
        } }!!

        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the query puts the full adapter back; subcategories keep the last
                // matches until the next non-empty query.
                if(newText.length==0) {
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter=tenderProdAdapter
                    return false
                }


                // Example: with three requests and query "Road", only a request titled "Road
                // repair" matches after both sides are lowercased, so subcategories holds one item
                // and tapping position 0 opens that request.
                subcategories.clear()
                // Keep requests whose title, type or procurer name contains the query, ignoring case
                for (request in tenderRequests.orEmpty()) {
                    // Title, type and procurer name are dereferenced with !!, so each request in
                    // the list must have them non-null or this throws.
                    if (request.tenderTitle!!.toLowerCase().contains(newText.toLowerCase()) || request.type!!.type!!.toLowerCase().contains(newText.toLowerCase())|| request.procurerName!!.toLowerCase().contains(newText.toLowerCase())) {
                        subcategories.add(request)
                    }

                }

                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter=filteredAdapter

                // Returning false leaves SearchView free to run its default handling of text
                // changes.
                return false;

            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Filtering already happens as the user types, so submit adds nothing and
                // SearchView performs its default action.
                return false
            }

        })



    }
    /**
     * Builds the intent through TenderDetailsActivity.getIntent with the chosen request; when the
     * fragment is detached, activity is null and nothing starts.
     */
    internal fun startTenderDetailFragment(tenderRequest:TenderRequest) {
        activity?.startActivity(context?.let {
            TenderDetailsActivity.getIntent(it, tenderRequest)
        })

    }

}
