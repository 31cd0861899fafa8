/*
 * Lets the user edit a nickname passed in through the launching intent and save it through
 * ChangeUserInfoViewModel, whose state LiveData is observed in initViews. On a successful update
 * with non-null user info, the trimmed text is written back into the same intent as the result. It
 * is also stored into the cached user info through UserInfoManager, and the screen finishes with
 * RESULT_OK. Request errors are shown as toasts.
 */
package yc.com.securitiesIndustry.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_chang_name.*
import yc.com.base.utils.clickWithTrigger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityChangNameBinding as ActivityChangeNameBinding
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.state.ChangeUserInfoState
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ToastUtils
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.ChangeUserInfoViewModel

/**
 * 修改昵称
 */
class ChangeNameActivity :
    BaseActivity<ChangeUserInfoViewModel, ActivityChangeNameBinding>() {

    companion object Launcher {
        /**
         * Request code the caller can match in onActivityResult to read the saved name from the
         * nick_name extra.
         */
        private const val REQUEST_CODE = 10000

        fun start(context: Context, nickname: String?) {
            val intent = Intent(context, ChangeNameActivity::class.java)
            intent.putExtra("nick_name", nickname)
            (context as? BaseActivity<*, *>)?.apply {
                startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    override fun createViewModel(): ChangeUserInfoViewModel =
        ViewModelProvider(this, BaseViewModel.ViewModelFactory(ChangeUserInfoViewModel::class.java))
            .get(ChangeUserInfoViewModel::class.java)

    override fun getLayoutId(): Int {
        return R.layout.activity_chang_name
    }

    override fun initViews() {
        setTitle("修改昵称")
        setRightTitle("保存")
        viewModel?.stateLiveData?.observe(this, Observer(::update))

        // Kept as var so the save click can reuse it; the cursor goes after the last character,
        // e.g. a four-character name puts it at index 4.
        var nickname = intent.getStringExtra("nick_name")
        et_nick_name.setText(nickname)
        nickname?.let { et_nick_name.setSelection(it.length) }

        //保存
        tv_right_name.clickWithTrigger {
            // Trimmed before the check, so a name of only spaces counts as empty and no request is
            // sent.
            nickname = et_nick_name.text.toString().trim()
            if (TextUtils.isEmpty(nickname)) {
                showToast("昵称不能为空...")
                return@clickWithTrigger
            }
            // Only the nickname argument is filled; the other four are passed as null.
            viewModel?.changeUserInfo(
                null, nickname, null, null, null
            )
        }
    }

    private fun update(state: RequestState<ChangeUserInfoState>) {
        // States other than Success and Error are ignored here.
        when (state) {
            is RequestState.Success -> onStateChanged(state.data)
            is RequestState.Error -> showToast(state.msg)
            else -> {
            }
        }
    }

    private fun onStateChanged(state: ChangeUserInfoState) {
        when (state) {
            is ChangeUserInfoState.UpdateSuccess -> {
                //保存用户信息
                saveNickname(state.userInfo)
            }
        }
    }

    /**
     * Rereads the field rather than the validated local. A null userInfo leaves the screen open
     * with no result set.
     */
    private fun saveNickname(userInfo: UserInfo?) {
        userInfo?.let {
            val nickName = et_nick_name.text.toString().trim()
            intent.putExtra("nick_name", nickName)
            setResult(Activity.RESULT_OK, intent)
            updateUserNickname(nickName)
            finish()
        }
    }


    /**
     * 更新用户昵称信息
     */
    private fun updateUserNickname(nickname: String?) {
        // If no user info is cached, the nickname assignment is skipped and saveUserInfo is called
        // with null.
        val userInfo = UserInfoManager.instance.getUserInfo()
        userInfo?.nickname = nickname
        UserInfoManager.instance.saveUserInfo(userInfo)
    }

    private fun showToast(msg: String) {
        ToastUtils.show(msg)
    }

}
