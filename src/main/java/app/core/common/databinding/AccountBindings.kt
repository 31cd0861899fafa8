/*
 * Binding classes for the account, login and settings layouts. All but one extend PlainBinding and
 * carry no variables. FragmentMineBinding finds three views once at construction. When its
 * viewModel is assigned, it observes the view model's userInfo LiveData to fill them. That
 * observation needs a lifecycle owner, taken from the binding first and from the root view's
 * context second.
 */
package app.core.common.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.viewmodel.MineViewModel

class ActivityAboutBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityBindPhoneBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityChangNameBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityChangSignBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityLoginBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityLoginLucencyBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityLoginNewBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityLogoutAccountBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivityPersonInfoBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivitySetingBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class ActivitySuggestFeedbackBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentAuthCodeBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentLoginMainBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentLoginPhoneBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentLoginTintBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)
class FragmentUpgradeAppBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root)

/** fragment_mine: the variable viewModel shows its user (avatar, nickname, signature), or the guest texts. */
class FragmentMineBinding(c: DataBindingComponent?, root: View) : PlainBinding(c, root) {
    // These are looked up once here, so the layout must contain these ids; a missing one makes
    // construction fail on the non-null property types.
    private val avatar: ImageView = root.findViewById(R.id.iv_mine_avtor)
    private val nickName: TextView = root.findViewById(R.id.tv_nick_name)
    private val desc: TextView = root.findViewById(R.id.tv_desc)

    var viewModel: MineViewModel? = null
        set(value) {
            field = value
            // With no owner from either source, the value is stored but nothing is observed, so
            // the views keep their layout text.
            val owner = lifecycleOwner ?: root.context as? LifecycleOwner ?: return
            // A null viewModel observes nothing. Each user value that arrives rewrites all three
            // views.
            value?.userInfo?.observe(owner) { user ->
                nickName.text = user?.nickname ?: "登录/注册"
                // A null user gets the guest hint. A user whose signature is null gets the fixed
                // default line instead.
                desc.text = user?.signature ?: if (user == null) "登录后可同步做题记录" else "这个人很懒，什么都没留下"
                // The face is round-cropped, with personal_head_default as the placeholder.
                Glide.with(avatar).load(user?.face).placeholder(R.drawable.personal_head_default).circleCrop().into(avatar)
            }
        }
}
