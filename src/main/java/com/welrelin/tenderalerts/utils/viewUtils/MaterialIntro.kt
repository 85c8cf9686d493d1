/*
 * Starts a TapTargetView tutorial over an activity.
 */
package com.welrelin.tenderalerts.utils.viewUtils

import android.app.Activity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence

object MaterialIntro {
    /**
     * Shows the targets one after another over the activity.
     */
    fun showIntroSequence(activity: Activity, targets: List<TapTarget>) {
        // continueOnCancel moves a cancelled target on to the next one instead of ending the run.
        TapTargetSequence(activity).targets(targets).continueOnCancel(true).start()
    }
}
