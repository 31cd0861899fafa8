/*
 * Wraps the navigation argument bundle and reads subjectId from it; a missing key gives null.
 */
package app.core.exam.ui.fragment

import android.os.Bundle

/** The arguments of SubjectMainFragment in subject_navigation (what safe-args would generate). */
class SubjectMainFragmentArgs(private val subjectId: String?) {
    fun subjectId() = subjectId

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SubjectMainFragmentArgs(bundle.getString("subjectId"))
    }
}
