/*
 * Builds the navigation action from the help-centre list to its answer page, and reads the
 * argument back on that page. getArguments writes the key "serviceId" and fromBundle reads it, so
 * both must change together.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import yc.com.securitiesIndustry.R

/** Navigation from the help-centre list (hand-written in the Safe Args form). */
class ServiceListFragmentDirections private constructor() {
    class ActionServiceListToServiceDetail : NavDirections {
        /**
         * Empty until setServiceId is called, so an action built without it sends an empty id.
         */
        private var serviceId = ""
        /**
         * Returns the same action object, so calls can be chained.
         */
        fun setServiceId(id: String) = apply { serviceId = id }
        override fun getActionId() = R.id.action_serviceList_to_serviceDetail
        override fun getArguments() = Bundle().apply { putString("serviceId", serviceId) }
    }

    companion object {
        @JvmStatic
        fun actionServiceListToServiceDetail() = ActionServiceListToServiceDetail()
    }
}

/** Arguments of the help-centre answer page. */
class ServiceDetailFragmentArgs(val serviceId: String) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ServiceDetailFragmentArgs(bundle.getString("serviceId") ?: "")
    }
}
