/*
 * Declares the news, search, help-centre and web bindings as empty subclasses of PlainBinding.
 * Each constructor only forwards the component and root view. A screen inflating one of these
 * layouts must search the root for its own views, and it cannot set variables through the binding.
 */
package app.core.common.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

// Bindings of the news, search, help-centre and web layouts (no variables; PlainBinding is in PayBindings.kt).
class ActivityAfficheDetailBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityInformationDetailBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityOfficialMessageBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivitySearchBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityServiceCenterBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityWebBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentCommonViewBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentHeadlineMainBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentSearchHistoryRecBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentSearchResultBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentServiceDetailBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentServiceListBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
