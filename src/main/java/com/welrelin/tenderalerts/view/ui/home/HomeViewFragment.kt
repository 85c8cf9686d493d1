/*
 * Builds the main tabbed screen. It wires a ViewPager and a TabLayout to three child pages, greets
 * the user, and loads the profile image from the profile cached in AuthViewModel. It also runs two
 * separate update checks. One asks the in-app update API for an immediate update and starts that
 * flow when allowed. The other asks the ViewModel for the server's app version and shows a toast
 * and a dialog when it differs from the installed version name. onViewCreated must fetch the
 * ViewModel before anything else, because every later step there, and onResume, reads from it.
 */
package com.welrelin.tenderalerts.view.ui.home

import android.animation.Animator
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.adapters.ViewPagerAdapter
import com.welrelin.tenderalerts.models.versionCheck.AppVersionResponse
import com.welrelin.tenderalerts.utils.CircleImageView
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnViewItemClick
import com.welrelin.tenderalerts.utils.custom.Resource
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.SimpleDialogModel
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel
import com.welrelin.tenderalerts.view.ui.profile.ProfileFragment
import com.welrelin.tenderalerts.view.ui.tenders.TendersHistoryFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

/**
 * Hosts the three tab pages. The page fragments are created once per instance and kept for its
 * whole life, so the ViewPager always gets the same objects back. After recreation the child
 * manager restores the pages, and the ViewPager shows those instead.
 */
class HomeViewFragment : Fragment() {
    private var shortAnimationDuration: Int = 0
    private var currentAnimator: Animator? = null

    /**
     * Mutable, unlike the other two pages, because setupViewPager may swap in a restored instance.
     */
    private var homeFragment = HomeFragment()
    private val tendersHistoryFragment = TendersHistoryFragment()
    private val profileFragment = ProfileFragment()
    /**
     * Assigned in onViewCreated; the lifecycle runs onResume after that, so onResume can read it.
     */
    private lateinit var viewModel: AuthViewModel

    /**
     * Gives outside callers the Home page. Before onViewCreated runs, this is the freshly built
     * instance, not a restored one.
     */
    fun getFragment(): HomeFragment {
        return homeFragment
    }

    /**
     * Rebuilt from the profile's image path each time onResume or onViewCreated finds one.
     */
    private var profileImageUrl: String = "  "
    /**
     * Refreshes the greeting and image each time the screen returns to the foreground, but only
     * when the cached profile has an image path. With no profile or no path, the text set in
     * onViewCreated stays as it was.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getProfile().profile?.let { profile ->
            if (profile.imagePath != null) {
                requireView().findViewById<TextView>(R.id.welcome_txt).text =
                    "${CommonUtils.getCurrentTimeGreetings()}, ${viewModel.getProfile().profile?.user_name}" +
                            "\n Welcome"
                profileImageUrl =
                    "https://tenders.example/TenderAlerts/api/v1/aouth/profiles/${profile.imagePath}"
                // The safe call means no image load is attempted if the layout lacks this view.
                requireView().findViewById<CircleImageView>(R.id.imgProfile)?.let { profileImageView ->
                    CommonUtils().loadImage(requireContext(), profileImageUrl, profileImageView)
                }
            }
        }

    }

    companion object {
        /**
         * Only immediate updates are requested; handleImmediateUpdate checks that the store allows
         * this type before starting one.
         */
        private const val APP_UPDATE_TYPE_SUPPORTED = AppUpdateType.IMMEDIATE
        /**
         * Request code handed to startUpdateFlowForResult, so the flow's result can be told apart
         * from other requests.
         */
        private const val REQUEST_UPDATE = 100

        fun newInstance(): HomeViewFragment {
            return HomeViewFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_view, container, false)
    }

    /**
     * Order matters here. setupViewPager must set the adapter before setupWithViewPager builds
     * tabs from it. setupTabIcons needs those tabs to exist, or getTabAt returns null and the !!
     * throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        setupViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        requireView().findViewById<TabLayout>(R.id.tabs)
            .setTabGravity(TabLayout.GRAVITY_FILL);
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        setupTabIcons()


        checkForUpdates()
        requireView().findViewById<CircleImageView>(R.id.imgProfile).setOnClickListener {
            myProfile()
        }
        // The greeting is set even with no cached profile; a null profile or user_name is
        // interpolated as the text null.
        requireView().findViewById<TextView>(R.id.welcome_txt).text =
            "${CommonUtils.getCurrentTimeGreetings()}, ${viewModel.getProfile().profile?.user_name}" +
                    "\n Welcome"
        // The super calls keep tab taps moving the ViewPager. The overrides tint the selected icon
        // with the accent color and the deselected one black. The tab already selected when this
        // listener is added gets no onTabSelected call, so it keeps its untinted icon until it is
        // selected again.
        requireView().findViewById<TabLayout>(R.id.tabs).setOnTabSelectedListener(object :
            TabLayout
            .ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.viewpager)) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                val color = ContextCompat.getColor(context!!, R.color.colorAccent)
                tab.icon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                super.onTabUnselected(tab)
                val color = ContextCompat.getColor(context!!, R.color.black)
                tab!!.icon!!.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                super.onTabReselected(tab)

            }

        })
        // updateFirebaseToken runs in both branches; only the image loading depends on the image
        // path.
        val profile = viewModel.getProfile().profile
        if (profile?.imagePath != null) {
            profileImageUrl =
                "https://tenders.example/TenderAlerts/api/v1/aouth/profiles/${profile.imagePath}"
            requireView().findViewById<CircleImageView>(R.id.imgProfile)?.let { profileImageView ->
                CommonUtils().loadImage(requireContext(), profileImageUrl, profileImageView)
            }
            viewModel.updateFirebaseToken()
        } else {
            viewModel.updateFirebaseToken()
        }
        // The request goes out before observables subscribes. LiveData hands its latest value to
        // an observer once that observer becomes active.
        viewModel.getAppStatus()
        observables()

    }

    /**
     * Observing with viewLifecycleOwner ties the observer to the view, so a recreated view does
     * not keep an observer from the destroyed one. LOADING and ERROR are ignored.
     */
    fun observables() {
        viewModel.observeAppStatus()
            .observe(viewLifecycleOwner, Observer<Resource<AppVersionResponse>> { resource ->
                if (resource.status == Status.SUCCESS) {
                    try {
                        // A NameNotFoundException from looking up this app's own package is only
                        // printed, and no dialog appears.
                        val pInfo = context?.packageManager?.getPackageInfo(context?.packageName, 0)
                        val currentVersion: String? = pInfo?.versionName
                        val playstoreVersion = resource.data?.version?.versionCode
                        // This is plain string inequality, not an ordering. Installed 1.2 against
                        // server 1.10 opens the dialog, and so does a missing server value against
                        // a set version name.
                        if (playstoreVersion != currentVersion) {
                            CommonUtils.toast(context, "New Update Available")
                            // The dialog model gets the yes label and two nulls. Pressing the
                            // positive button only shows a toast, and the other handlers do
                            // nothing.
                            ViewUtils.simpleYesNoDialog(
                                requireContext(),
                                getString(R.string.update_dialog_title),
                                getString(R.string.update_dialog_message),
                                SimpleDialogModel(
                                    getString(R.string.update_dialog_yes),
                                    null,
                                    null
                                ),
                                object : OnViewItemClick {
                                    override fun onNegativeClick() {}

                                    override fun onPositiveClick() {
                                        CommonUtils.toast(
                                            context,
                                            "We will be sending you an update soon."
                                        )
                                    }

                                    override fun onNeutral() {}
                                }
                            )
                        }
                    } catch (e1: PackageManager.NameNotFoundException) {
                        e1.printStackTrace()
                    }
                } else if (resource.status == Status.LOADING) {

                } else if (resource.status == Status.ERROR) {

                }
            })
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // A restored Home page is the one the ViewPager shows, so getFragment returns it.
        homeFragment = childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull() ?: homeFragment
        // Uses the child manager because the pages are nested in this fragment; that is also where
        // setupViewPager looks for a restored Home page.
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(homeFragment, "Home")
        adapter.addFragment(tendersHistoryFragment, "Bids History")
        adapter.addFragment(profileFragment, "Profile")
        // Keeps one page alive on each side of the current one. With three pages, standing on the
        // middle one keeps all three created.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = adapter
    }

    /**
     * The indexes follow the addFragment order in setupViewPager: 0 is Home, 1 is Bids History, 2
     * is Profile.
     */
    private fun setupTabIcons() {
        requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.setIcon(R.drawable.ic_home)
        requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.setIcon(R.drawable.ic_history)
        requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.setIcon(R.drawable.account)
    }

    private fun myProfile() {

    }

    private fun checkForUpdates() {
        // A new manager is created on each call, and handleImmediateUpdate reuses this same
        // manager to start the flow.
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(requireContext())
        val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()
        // Runs only on success, so getResult() in handleImmediateUpdate never sees an unfinished
        // or failed task. Failures are silently dropped, and so is an answer that comes after this
        // fragment has left its activity.
        appUpdateInfoTask.addOnSuccessListener {
            if (isAdded) handleUpdate(appUpdateManager, appUpdateInfoTask)
        }
    }

    private fun handleUpdate(
        appUpdateManager: AppUpdateManager,
        appUpdateInfoTask: Task<AppUpdateInfo>
    ) {
        handleImmediateUpdate(appUpdateManager, appUpdateInfoTask)
    }

    private fun handleImmediateUpdate(
        appUpdateManager: AppUpdateManager,
        appUpdateInfoTask: Task<AppUpdateInfo>
    ) {
        // Goes on only when an update is available or one started earlier is still in progress;
        // any other availability does nothing.
        if ((appUpdateInfoTask.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateInfoTask.getResult().updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
        ) {
            // If an in-app update is already running, resume the update.
            if (appUpdateInfoTask.getResult().isUpdateTypeAllowed(APP_UPDATE_TYPE_SUPPORTED)) {
                // The activity is passed in, so the flow's result is delivered to the hosting
                // activity rather than to this fragment.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfoTask.getResult(),
                    APP_UPDATE_TYPE_SUPPORTED,
                    requireActivity(),
                    REQUEST_UPDATE
                )
            }
        }
    }


}
