/*
 * Shows a dialog where the user types a six-character SMS login code into six one-character boxes.
 * As soon as the view is set up it asks the view model to send a code, and it reacts to each state
 * from `loginResult`. Each box writes its text into `codeMap` under its index. When all six
 * indexes are filled, a delayed task joins them and calls `loginWithCode`. While the dialog is
 * resumed, a clipboard listener fills the boxes from copied text. A successful login is posted on
 * `LiveDataBus` and the dialog closes.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.fragment_auth_code.*
import yc.com.common.utils.HandlerUtils
import yc.com.base.utils.onSingleClick
import yc.com.core.log.Logger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import app.core.common.databinding.FragmentAuthCodeBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.state.LoginResult
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ToastUtils
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.LoginViewModel

class AuthCodeFragment : BaseDialogFragment<FragmentAuthCodeBinding>() {

    /**
     * Set in `initSmsInputs`, so that method must run before `bindInputs` or `clipListener`
     * touches this list; `initViews` calls them in that order.
     */
    private lateinit var etViewList: MutableList<EditText>
    /**
     * Keys are box indexes 0 to 5 and values are trimmed box text. Its size reaching the number of
     * boxes is what triggers submission, and the delete key removes entries.
     */
    private var codeMap: MutableMap<Int, String>? = null
    private var clipboardManager: ClipboardManager? = null
    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(this, BaseViewModel.Factory(LoginViewModel::class.java))
            .get(LoginViewModel::class.java)
    }
    /**
     * Carries state from the delete key's ACTION_DOWN to its ACTION_UP: whether the box was
     * already empty before the key took effect.
     */
    private var isCodeEmpty = false
    /**
     * Kept as one instance so `removeCallbacks` can cancel a submission already posted with
     * `postDelayed`.
     */
    private val submitTask = Runnable { submitCode() }
    private var phone: String? = ""

    override fun getLayoutId(): Int = R.layout.fragment_auth_code

    override fun initViews() {
        // Read from the "phone" key that `newInstance` writes; it is null if that key is missing.
        phone = arguments?.getString("phone")
        tv_code_tint.text = "短信已发送至+$phone"
        initViewModel()
        initSmsInputs()
        bindInputs()
    }

    private fun initViewModel() {
        // Asks for a code as soon as the view is initialised, so opening the dialog sends an SMS
        // without any tap.
        viewModel.requestCode(phone,"login",false)
        viewModel.loginResult.observe(this) { requestState ->
            when (requestState) {
                is RequestState.Loading -> showLoading()
                is RequestState.Success -> handleLoginResult(requestState.data)
                is RequestState.Error -> {
                    hideLoading()
                    showError(requestState.msg)
                }
            }
        }
    }

    /**
     * `CodeSent` shows a toast and starts the resend countdown; only `Success` closes the dialog.
     */
    private fun handleLoginResult(data: LoginResult) {
        when (data) {
            is LoginResult.Success -> {
                hideLoading()
                onLoginSuccess()
            }
            is LoginResult.CodeSent -> showCodeSent(data.message)
        }
    }

    private fun initSmsInputs() {
        codeMap = mutableMapOf()
        etViewList = mutableListOf(
            et_first,
            et_second,
            et_three,
            et_four,
            et_five,
            et_six
        )
        clipboardManager =
            activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // Posting delays the focus and keyboard request until the box has been attached and laid
        // out.
        et_first.post {
            showKeyboard(et_first)
        }
    }

    private fun showKeyboard(editText: EditText) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        editText.requestFocus()
        imm.showSoftInput(editText, 0)
    }

    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener {
        val smsCode = readClipText()
        Logger.log("剪贴板内容发生了变化: $smsCode")
        // Length is the only check, so any six-character text is spread across the boxes, for
        // example "123456" puts "1" in `et_first` and so on. Each `setText` fires that box's
        // watcher, so the sixth one schedules submission.
        if (!TextUtils.isEmpty(smsCode) && smsCode != null && smsCode.length == 6) {
            // 将验证码拆分为字符并填充到 EditText 中
            val codeArray = smsCode.toCharArray()
            etViewList.forEachIndexed { index, _ ->
                etViewList[index].setText(codeArray[index].toString())
            }
        }
    }

    private fun registerClipListener() {
        clipboardManager?.addPrimaryClipChangedListener(clipListener)
    }

    private fun unregisterClipListener() {
        clipboardManager?.removePrimaryClipChangedListener(clipListener)
    }

    private fun bindInputs() {
        etViewList.forEachIndexed { index, editText ->
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    val inputText = s.toString().trim()
                    // Empty or whitespace-only text leaves `codeMap` unchanged and does not move
                    // focus.
                    if (!TextUtils.isEmpty(inputText)) {
                        codeMap?.put(index, inputText) // 保存当前输入的验证码
                        // The last box, index 5, has no next box, so focus stays there.
                        if (index + 1 < etViewList.size) {
                            focusField(index + 1) // 自动跳转到下一个输入框
                        }
                        if (codeMap?.size == etViewList.size) {
                            // Fires once the map holds one entry per field, for example all six
                            // after a paste. The login request goes out 1000 ms after the last
                            // change, so a paste or an edit sends one.
                            HandlerUtils.removeCallbacks(submitTask)
                            HandlerUtils.postDelayed(submitTask, 1000)
                        }
                    }
                }
            })

            editText.setOnClickListener {
                focusField(index) // 点击输入框时获取焦点
            }

            editText.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        when (event?.action) {
                            KeyEvent.ACTION_DOWN -> {
                                // Runs before the deletion is applied, so the key-up branch can
                                // tell whether this press removed a character or the box was
                                // already empty.
                                isCodeEmpty = TextUtils.isEmpty(editText.text.toString().trim())
                            }

                            KeyEvent.ACTION_UP -> {
                                // Dropping the entry keeps the map below six until this box is
                                // filled again.
                                codeMap?.remove(index)
                                if (index != 0) {
                                    // Example: the box at index 3 is already empty and delete is
                                    // pressed. The box at index 2 is cleared and focus moves to
                                    // index 2, so one press deletes the previous character.
                                    if (isCodeEmpty) {
                                        if (index != 0) {
                                            etViewList[index - 1].setText("") // 清空上一个输入框
                                            isCodeEmpty = false
                                        } else return false
                                    }
                                    focusField(index - 1) // 返回上一个输入框
                                    // Consumes the event for every box except the first. Index 0
                                    // falls through and returns false, so default handling
                                    // continues.
                                    return true
                                }
                            }
                        }
                    }
                    return false
                }
            })
        }
        tv_send_code.onSingleClick {
            viewModel.requestCode(phone,"login",false)
        }
        iv_close.onSingleClick {
            dismiss()
        }
    }

    /**
     * Only the target box is left focusable, so focus moves only where this code sends it.
     */
    private fun focusField(index: Int) {
        // 移除焦点并设置下一个输入框获取焦点
        etViewList.forEach { it.isFocusable = false }
        etViewList[index].apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    private fun submitCode() {
        // If `codeMap` is null nothing is sent.
        codeMap?.let { map ->
            val codeBuilder = StringBuilder()
            // Joined by field index, whatever order the boxes were filled in.
            map.toSortedMap().forEach {
                codeBuilder.append(it.value)
            }
            viewModel.loginWithCode(phone,codeBuilder.toString())
        }
    }

    /**
     * Returns null at each missing step: no manager, no clip, no items, or a first item with no
     * text. Only the first item is read.
     */
    private fun readClipText(): String? {
        val clip = clipboardManager ?: return null
        if (!clip.hasPrimaryClip()) {
            return null
        }
        val clipData = clip.primaryClip ?: return null
        if (clipData.itemCount <= 0) {
            return null
        }
        val item = clipData.getItemAt(0) ?: return null
        val text = item.text ?: return null
        return text.toString()
    }

    fun showLoading() {
        (activity as BaseActivity<*, *>).showLoading()
    }

    fun hideLoading() {
        (activity as BaseActivity<*, *>).dismissLoading()
    }

    private fun showCodeSent(message: String) {
        // 显示验证码已发送的提示
        hideLoading()
        ToastUtils.showToast(message)
        (activity as BaseActivity<*, *>).startCountDown(tv_send_code)
    }

    private fun showError(errorMessage: String?) {
        ToastUtils.showToast(errorMessage)
    }

    private fun onLoginSuccess() {
        // Publishes on the "code_login_success" channel before dismissing, so whoever subscribes
        // to that channel learns of the login.
        LiveDataBus.get()
            .with("code_login_success", String::class.java)
            .setValue("code_login_success")
        dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Listening only while resumed keeps register and unregister paired, so the listener is
        // never added twice.
        unregisterClipListener()
    }

    override fun onResume() {
        super.onResume()
        // Added again on each resume, so a code copied while the app was in the background is only
        // picked up by a change made after returning.
        registerClipListener()
    }

    override fun getDimAmount(): Float {
        // Dims the content behind the dialog to 80 percent.
        return 0.8f
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as BaseActivity<*, *>).cancelCountDown()
    }

    companion object {
        /**
         * Puts the phone under the "phone" key that `initViews` reads.
         */
        fun newInstance(phone: String): AuthCodeFragment {
            val fragment = AuthCodeFragment()
            fragment.arguments = Bundle().apply {
                putString("phone", phone)
            }
            return fragment
        }
    }
}
