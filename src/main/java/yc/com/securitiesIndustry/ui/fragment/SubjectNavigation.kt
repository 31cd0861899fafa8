/*
 * Builds the action from the subject main page to the more-subjects page, and rebuilds its
 * catalogId argument on arrival. Both ends use the key "catalogId", so renaming it means changing
 * both.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import yc.com.securitiesIndustry.R

// The directions and arguments of subject_navigation (what safe-args would generate).
class SubjectMainFragmentDirections {
    class ActionSubjectMainFragmentToMoreSubjectFragment : NavDirections {
        /**
         * Stays empty unless setCatalogId runs before navigating.
         */
        private var catalogId = ""
        /**
         * apply returns this action, so the call can be chained.
         */
        fun setCatalogId(catalogId: String) = apply { this.catalogId = catalogId }
        override fun getActionId() = R.id.action_subjectMainFragment_to_moreSubjectFragment
        override fun getArguments() = bundleOf("catalogId" to catalogId)
    }

    companion object {
        @JvmStatic
        fun actionSubjectMainFragmentToMoreSubjectFragment() = ActionSubjectMainFragmentToMoreSubjectFragment()
    }
}

class MoreSubjectFragmentArgs(val catalogId: String) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = MoreSubjectFragmentArgs(bundle.getString("catalogId") ?: "")
    }
}
