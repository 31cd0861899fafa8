/*
 * Shows the detail of one announcement. The id arrives as an Intent extra, initViews stores it and
 * subscribes update to the view model's state, and loadData asks the view model for that id. Each
 * state then flows through update, which shows or dismisses the loading indicator, swaps in the
 * network error view on one error code, and on success fills the title, view count, formatted time
 * and HTML body through updateContent and showInfo. The id has to be read in initViews before
 * loadData runs, otherwise the request is sent with 0.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_affiche_detail.*
import yc.com.base.utils.DateFormatter
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityAfficheDetailBinding as AfficheDetailBinding
import yc.com.securitiesIndustry.model.bean.MessageInfo
import yc.com.securitiesIndustry.state.MessageResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.MessageViewModel

class AfficheDetailActivity : BaseActivity<MessageViewModel, AfficheDetailBinding>() {

    companion object {
        fun start(context: Context?, afficheId: Int?) {
            // When context is null, the elvis returns from start, so no activity is launched.
            val intent = Intent(context ?: return, AfficheDetailActivity::class.java)
            // When afficheId is null, getIntExtra on the receiving side falls back to 0.
            intent.putExtra("id", afficheId)
            context.startActivity(intent)
        }
    }


    /**
     * Id of the announcement to load. It stays 0 until initViews reads the extra, and also when
     * the extra is missing.
     */
    private var afficheId = 0

    override fun getLayoutId() = R.layout.activity_affiche_detail

    override fun createViewModel(): MessageViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(MessageViewModel::class.java)
        )[MessageViewModel::class.java]
    }

    override fun initViews() {
        setTitle("公告详情")
        afficheId = intent.getIntExtra("id", 0)
        // Observing with this activity as owner ties delivery to its lifecycle, so update is not
        // called after the activity is destroyed.
        viewModel?.state?.observe(this, Observer(::update))
    }


    override fun loadData() {
        super.loadData()
        viewModel?.loadDetail(afficheId)
    }

    /**
     * Success and Error both dismiss the loading indicator before doing anything else. Any other
     * state is ignored.
     */
    fun update(state: RequestState<MessageResult>): Unit {
        when (state) {
            is RequestState.Loading -> {
                showLoading()
            }
            is RequestState.Success -> {
                val data = state.data
                dismissLoading()
                updateContent(data)
            }
            is RequestState.Error -> {
                dismissLoading()
                // Only code -110 replaces the content with the network error view. Any other error
                // just hides the loading indicator and leaves the layout as it was.
                if (state.code == -110) {
                    network_err_view.visibility = View.VISIBLE
                    content_constraintLayout.visibility = View.GONE
                }
            }
            else -> Unit
        }
    }

    private fun updateContent(result: MessageResult) {
        when (result) {
            is MessageResult.Info -> {
                // Hiding the error view here restores the content after an earlier -110 error, for
                // example when the load is retried.
                network_err_view.visibility = View.GONE
                content_constraintLayout.visibility = View.VISIBLE
                showInfo(
                    result.info
                )
            }
            else -> Unit
        }
    }

    private fun showInfo(info: MessageInfo?) {
        info?.let {
            tv_affiche_title.text = it.title
            tv_browse_num.text = "浏览人数：" + it.view
            tv_affiche_time.text =
                DateFormatter.longToString(it.add_time * 1000, "yyyy年MM月dd日HH:mm:ss")
            // This is skipped when the webview is null. The body is passed to loadHtml as an HTML
            // string.
            affiche_webview?.loadHtml(it.content, true)
        }
    }

}
