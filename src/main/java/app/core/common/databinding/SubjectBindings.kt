/*
 * Declares the subject, exam and collection bindings over PlainBinding. FragmentExitExamBinding
 * also exposes the exit dialog's three text views, which it finds once when it is built.
 */
package app.core.common.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import yc.com.securitiesIndustry.R

// Bindings of the subject layouts (no variables; PlainBinding is in PayBindings.kt).
class ActivitySubjectDetailMainBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentSubjectDetailMainBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivitySubjectErrorBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityExamDetailBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentCollectMainBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivitySubWebBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentExitExamBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root) {
    @JvmField val tvTintContent: TextView = root.findViewById(R.id.tv_tint_content)
    @JvmField val tvCancel: TextView = root.findViewById(R.id.tv_cancel)
    @JvmField val tvConfirm: TextView = root.findViewById(R.id.tv_confirm)
}
