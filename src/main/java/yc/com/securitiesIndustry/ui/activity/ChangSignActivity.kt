/*
 * Edits the user's personal signature. initViews pre-fills the field from the cached user info,
 * and the right-hand save button sends only the signature to the view model, passing avatar, sex,
 * nickname and qq as null. The outcome comes back through update. On UserResult.Updated with
 * non-null info, the trimmed text is added to the intent as "sign" and returned with RESULT_OK to
 * the activity that launched this screen through start. Errors are only shown as a toast, and the
 * screen stays open.
 */
package yc.com.securitiesIndustry.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_chang_sign.*
import yc.com.base.utils.singleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityChangSignBinding as ChangSignBinding
import app.installer.ToastUtils
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.UserResult
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.ChangeUserInfoViewModel

/**
 * @description 修改个性签名
 */
class ChangSignActivity : BaseActivity<ChangeUserInfoViewModel, ChangSignBinding>() {

    companion object {
        /**
         * Launches only when context is a BaseActivity, using startActivityForResult with request
         * code 10001. Any other Context does nothing and gets no result.
         */
        fun start(context: Context) {
            val intent = Intent(context, ChangSignActivity::class.java)
            if (context is BaseActivity<*, *>) {
                context.startActivityForResult(intent, 10001)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_chang_sign

    override fun createViewModel(): ChangeUserInfoViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(ChangeUserInfoViewModel::class.java)
        )[ChangeUserInfoViewModel::class.java]
    }

    override fun initViews() {
        setTitle("个性签名")
        setRightText("保存")

        viewModel?.state?.observe(
            this,
            Observer(::update))
        val userInfo = UserInfoManager.instance.getUserInfo()
        et_personal_sign.setText(userInfo?.signature)
        // Puts the cursor after the pre-filled text; for example, a 5-character signature places
        // it at index 5. This is skipped when there is no signature.
        userInfo?.signature?.length?.let {
            et_personal_sign.setSelection(it)
        }

        tv_right_name.singleClick {
            val signature = et_personal_sign.text.toString().trim()
            // Empty or whitespace-only input is rejected with a toast before any request is sent.
            if (TextUtils.isEmpty(signature)) {
                ToastUtils.show("个性签名不能为空...")
                return@singleClick
            }
            viewModel?.updateUserInfo(
                avatar = null,
                sex = null,
                nickname = null,
                qq = null,
                signature = signature
            )
        }
    }

    private fun update(state: RequestState<UserResult>) {
        when (state) {
            is RequestState.Success -> handleUserInfo(state.data)
            is RequestState.Error -> showError(state.message)
            else -> Unit
        }
    }

    private fun handleUserInfo(result: UserResult) {
        when (result) {
            is UserResult.Updated -> saveSignature(result.info)
            else -> Unit
        }
    }


    private fun saveSignature(info: UserInfo?) {
        // When the returned info is null, nothing happens and the screen stays open.
        info?.let {
            // The returned value is read again from the field, not taken from info, so it is
            // whatever the field holds when the success arrives.
            val signature = et_personal_sign.text.toString().trim()
            // The extra is put on this activity's own launch intent, which is then passed back as
            // the result data.
            intent.putExtra("sign", signature)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun showError(message: String) {
        ToastUtils.show(message)
    }
}
