// Stands in for the maker's activity-stack helper (also called AppManager): the open activities, to finish them all on exit.
package lib.base.common.utils

import android.app.Activity

object ActivityStackManager {
    private val activities = ArrayList<Activity>()

    @JvmStatic fun addActivity(activity: Activity) { activities.add(activity) }
    @JvmStatic fun removeActivity(activity: Activity) { activities.remove(activity) }

    /** Finishes every open activity. */
    @JvmStatic fun exitApp() = activities.toList().forEach { it.finish() }
}
