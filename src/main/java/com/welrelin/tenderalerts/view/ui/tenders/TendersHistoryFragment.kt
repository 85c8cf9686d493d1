/*
 * Shows the signed-in user's own tenders in a searchable list, with buttons to post a new tender
 * and open notifications. onViewCreated asks HomeViewModel for the tenders, and initObservers
 * reacts to each status: it toggles the shimmer placeholder and the swipe spinner, and on a
 * non-empty success it builds the list and then requests the notification count for the badge. The
 * search box switches the RecyclerView between the full adapter and a filtered adapter. Both
 * adapters are backed by the lists held in tenderRequests and subcategories. A one-time intro
 * highlights the two floating buttons.
 */
package com.welrelin.tenderalerts.view.ui.tenders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.alviscodes.badge.BadgeView
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.adapters.TenderItemsAdapter
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.MaterialIntro
import com.welrelin.tenderalerts.view.TenderDetailsActivity
import com.welrelin.tenderalerts.view.ui.addtender.CreateTenderFragment
import com.welrelin.tenderalerts.view.ui.home.HomeViewModel
import com.welrelin.tenderalerts.view.ui.notifications.Notifications
import com.getkeepsafe.taptargetview.TapTarget
import kotlinx.android.synthetic.main.fragment_tenders_history.view.*

class TendersHistoryFragment : Fragment() {
    companion object {
        fun newInstance() = TendersHistoryFragment()
    }

    // Scoped to this fragment, so a swipe refresh reuses the same model and its observed streams.
    private lateinit var viewModel: HomeViewModel
    private lateinit var qBadgeView: BadgeView
    // Holds the last successful result and is the source the search filter scans.
    private var tenderRequests: List<TenderRequest>? = arrayListOf()
    private var tenderProdAdapter: TenderItemsAdapter? = null
    // Buffer the filter clears and refills in place; filteredAdapter is built around this same
    // list object, so it must not be reassigned.
    var subcategories: List<TenderRequest> = arrayListOf()
    lateinit var filteredAdapter: TenderItemsAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tenders_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model must exist before loadData and initObservers, which both call into it.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        qBadgeView = BadgeView(context)

        loadData()
        requireView().fabAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showCreateTenderRequestDialog()
            }
        })

        requireView().fabNotify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                notifications()
            }
        })


        requireView().title.text = "My Tenders"
        // The intro runs only while the stored flag is false; showIntro sets it, so it appears
        // once per install.
        if (!PrefrenceManager(requireContext()).isTenderAlertsFragmentIntroStatus()) showIntro()
        // loadData runs before the observers are attached, so its result is received through the
        // stream that initObservers observes.
        initObservers()
    }

    private fun showCreateTenderRequestDialog() {
        val fragment = CreateTenderFragment.newInstance()
        val fragmentManager = activity?.supportFragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction()
        // Swaps the shared container with the create form and adds it to the back stack, so Back
        // returns here. If the fragment is detached, activity is null and nothing happens.
        fragmentTransaction?.replace(R.id.container, fragment)?.addToBackStack("")?.commit()
    }

    private fun notifications() {
        startActivity(Intent(activity, Notifications::class.java))
    }

    fun loadData() {
        // Only starts the request; the result reaches the observer in initObservers, which is also
        // what the swipe refresh relies on.
        viewModel.getTenderRequests(0, 1)
    }

    private fun initObservers() {
        viewModel.observeTenderRequests().observe(viewLifecycleOwner, Observer {
            if (it.status == Status.SUCCESS) {
                tenderRequests = it.data?.tenderRequest?.requests
                // A null list and an empty list are treated the same: the user gets a toast and no
                // adapter is built.
                if (tenderRequests != null && tenderRequests!!.size > 0) {
                    initializeView(tenderRequests!!)
                    requireView().shimmer_view_container.stopShimmer()
                    requireView().shimmer_view_container.visibility = View.GONE
                    CommonUtils.setSwipeRefreshing(
                        requireView().swipe_view, false
                    )

                    // The badge count is requested only after tenders load successfully, so an
                    // empty or failed load leaves the badge unchanged.
                    viewModel.notificationCount()
                } else {
                    CommonUtils.toast(context, "You have not uploaded a tender yet")
                    requireView().shimmer_view_container.stopShimmer()
                    requireView().shimmer_view_container.visibility = View.GONE
                    CommonUtils.setSwipeRefreshing(
                        requireView().swipe_view, false
                    )
                }

            } else if (it.status == Status.LOADING) {
                // While loading, both the spinner and the shimmer are shown; each later branch
                // hides them again.
                CommonUtils.setSwipeRefreshing(
                    requireView().swipe_view, true
                )
                requireView().shimmer_view_container.startShimmer()
                requireView().shimmer_view_container.visibility = View.VISIBLE
            } else if (it.status == Status.ERROR) {
                requireView().shimmer_view_container.stopShimmer()
                requireView().shimmer_view_container.visibility = View.GONE
                CommonUtils.setSwipeRefreshing(
                    requireView().swipe_view, false
                )
            }
        })

        viewModel.observeNotificationCount().observe(viewLifecycleOwner, Observer {
            if (it?.data != null) {
                // String concatenation turns the count into badge text, so a count of 3 shows "3".
                qBadgeView.bindTarget(requireView().fabNotify).setBadgeText(
                    "" + it.data.data
                )
            }
        })
        requireView().swipe_view.setOnRefreshListener {
            loadData()
        }
    }

    // Runs on every successful load, so a refresh rebuilds both adapters and reattaches the search
    // listener.
    private fun initializeView(data: List<TenderRequest>) {
        // Bails out if the fragment has been detached by the time the data arrives.
        if (context == null) {
            return
        }
        if (tenderRequests == null) {
            tenderRequests = arrayListOf()
        }
        tenderProdAdapter = (if (context == null || activity == null) null else TenderItemsAdapter(
            activity!!,
            1,
            context!!,
            data,
            object : OnRecyclerViewItemClick {
                override fun onLongClickListener(position: Int) {
                }

                override fun onClickListener(position: Int) {
                    // Uses the list the adapter was built from, so the position maps onto that
                    // list.
                    startTenderDetailFragment(data[position])
                }
            }))!!
        val gridLayoutManager = GridLayoutManager(context, 1)
        requireView().recycler_view.layoutManager = gridLayoutManager
        requireView().recycler_view.itemAnimator = DefaultItemAnimator()
        requireView().recycler_view.adapter = tenderProdAdapter
        tenderProdAdapter!!.notifyDataSetChanged()

        // Built once per load around subcategories; the filter only changes that list's contents
        // and then sets this adapter on the RecyclerView.
        filteredAdapter = (if (context == null || activity == null) null else TenderItemsAdapter(
            activity!!, 1,
            context!!, subcategories, object : OnRecyclerViewItemClick {
                override fun onLongClickListener(position: Int) {
                }

                override fun onClickListener(position: Int) {
                }

            }
        ))!!


        requireView().searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the query brings back the full adapter without rescanning.
                if (newText.length == 0) {
                    requireView().recycler_view.adapter = tenderProdAdapter
                } else {
                    // Keep the tenders whose title, type or procurer name contains the query
                    (subcategories as ArrayList).clear()
                    // Matching is case-insensitive and checks title, then type, then procurer
                    // name. The else-if chain adds each tender at most once, even if several
                    // fields match. For example, the query "road" matches the title "Road Works"
                    // through the title check alone.
                    for (request in tenderRequests.orEmpty()) {
                        if (request.tenderTitle?.toLowerCase()
                                ?.contains(newText.toLowerCase()) == true
                        ) {
                            (subcategories as ArrayList).add(request)
                        } else if (request.type?.type?.toLowerCase()
                                ?.contains(newText.toLowerCase()) == true
                        ) {
                            (subcategories as ArrayList).add(request)
                        } else if (request.procurerName?.toLowerCase()
                                ?.contains(newText.toLowerCase()) == true
                        ) {
                            (subcategories as ArrayList).add(request)
                        }
                    }
                    // The adapter is set again on every keystroke so the RecyclerView rebinds to
                    // the refilled list.
                    requireView().recycler_view.adapter = filteredAdapter
                }
                // Returning false leaves the default SearchView handling in place.
                return false
            }
        })
    }

    internal fun startTenderDetailFragment(tenderRequest: TenderRequest) {
        // Opens the details screen with the tender carried in the intent that
        // TenderDetailsActivity.getIntent builds.
        activity?.startActivity(
            context?.let {
                TenderDetailsActivity.getIntent(
                    it,
                    tenderRequest
                )
            }
        )
    }
    private fun showIntro() {
        val list = ArrayList<TapTarget>()
        // The targets are shown in list order: first the add button, then the notifications
        // button. Setting cancelable to false means a tap outside a target does not dismiss the
        // step.
        list.add(
            TapTarget.forView(
                requireView().fabAdd,
                "Click here to post a tender.",
                context?.resources?.getString(R.string.dismiss_intro)
            )
                .cancelable(false)
                .id(1)
                .transparentTarget(true)
        )
        list.add(
            TapTarget.forView(
                requireView().fabNotify,
                "Click here to see your notifications.",
                context?.resources?.getString(R.string.dismiss_intro)
            )
                .cancelable(false)
                .id(2)
                .transparentTarget(true)
        )

        activity?.let {
            MaterialIntro.showIntroSequence(it, list)
        }
        // The flag is stored right after the sequence starts, so the intro is not shown again even
        // if the user leaves it midway.
        PrefrenceManager(requireContext()).setTenderAlertsFragmentIntroStatus(true)
    }
}
