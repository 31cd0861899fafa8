/*
 * Declares three variable-less bindings over PlainBinding. Each one only passes its component and
 * root view up.
 */
package app.core.common.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

/** Bindings of the layouts that DataBinderMapperImpl maps and no screen inflates. */
class FragmentCopyWxBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentIndexBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentIndexSubjectBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
