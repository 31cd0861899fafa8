/*
 * Collects feedback text and submits it through the view model, then reacts to the request state.
 * update maps Loading to a spinner, Error to dismissing the spinner and showing a toast, and
 * Success to handleFeedbackResult. Only a Submitted result dismisses the spinner, confirms with a
 * toast and closes the screen. The submit button is throttled by ClickUtils.clickWithInterval and
 * rejects blank input before it calls submitFeedback.
 */
package yc.com.securitiesIndustry.ui.activity

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_suggest_feedback.*
import yc.com.base.utils.ClickUtils
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivitySuggestFeedbackBinding
import yc.com.securitiesIndustry.state.FeedbackResult
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ToastUtils
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SuggestFeedViewModel

/**
 * 意见反馈 SuggestFeedbackActivity
 */
class SuggestFeedbackActivity :
    BaseActivity<SuggestFeedViewModel, ActivitySuggestFeedbackBinding>() {

    override fun getLayoutId(): Int = R.layout.activity_suggest_feedback

    override fun createViewModel(): SuggestFeedViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(SuggestFeedViewModel::class.java)
        ).get(SuggestFeedViewModel::class.java)
    }

    override fun initViews() {
        setPageTitle("意见反馈")

        // The observer is registered before the submit listener, so it is in place before any
        // submission.
        viewModel?.feedbackState?.observe(this, Observer(this::update))

        hideDivider()

        initSubmitListener()
    }


    fun update(state: RequestState<FeedbackResult?>) {
        when (state) {
            is RequestState.Loading -> {
                showLoading()
            }
            is RequestState.Success -> {
                handleFeedbackResult(state.data)
            }
            is RequestState.Error ->{
                dismissLoading()
                ToastUtils.show(state.message)
            }
        }
    }

    /**
     * Results other than Submitted produce no change.
     */
    private fun handleFeedbackResult(result: FeedbackResult?) {
        when(result) {
            is FeedbackResult.Submitted -> {
                dismissLoading()

                ToastUtils.show("意见反馈成功！")
                finish()
            }
        }

    }

    private fun initSubmitListener() {

        ClickUtils.clickWithInterval(tv_submit_feed) {
            val feedContent = et_feed.text.toString()
            // Trimming makes whitespace-only input count as empty, and the trimmed text is what
            // gets sent.
            val trimStr = feedContent.trim()
            if (TextUtils.isEmpty(trimStr)) {
                ToastUtils.show("请输入要反馈的内容")
                return@clickWithInterval
            }

            viewModel?.submitFeedback(trimStr)
        }
    }

}
