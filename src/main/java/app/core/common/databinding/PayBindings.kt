/*
 * Defines PlainBinding, the base of the hand-written bindings, and the payment and invitation
 * bindings built on it. PlainBinding satisfies ViewDataBinding with zero observed fields and empty
 * binding steps, so subclasses only add views or setters of their own.
 */
package app.core.common.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** A binding with no variables: the code reads no views from it (the screens find their views themselves).
 *  (The component goes as Any?: kotlinc cannot see the hand-written DataBindingComponent through the other constructor.) */
abstract class PlainBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent as Any?, root, 0) {
    /**
     * Tags the root with this binding, so DataBindingUtil.getBinding(root) can return it later.
     */
    init { setRootTag(root) }
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    /**
     * Returning false tells callers that no variable was taken. Variables must therefore be set
     * through subclass properties such as FragmentMineBinding.viewModel.
     */
    override fun setVariable(variableId: Int, value: Any?) = false
    /**
     * There is nothing to bind, so executePendingBindings has no effect on these bindings.
     */
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}

class ActivityPayBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityPaySelectBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityPaySuccessBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityInviteBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityRewardSubjectSelectBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentInviteNewBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentScanCodeBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentExperienceBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
