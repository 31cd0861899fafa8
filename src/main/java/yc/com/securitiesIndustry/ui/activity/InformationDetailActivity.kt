/*
 * Shows one news article loaded through HeadlineViewModel: title, source, date, read count, praise
 * count and an HTML body in a TextWebView. loadDetail and togglePraise send the requests, and
 * every result returns through detailState into update. Successful results go on to
 * handleDetailState. The activity keeps its own copy of the praise flag and count. bindNews seeds
 * this copy, and togglePraise flips it once the server confirms a praise. The next article is
 * opened with the same start helper, and onNewIntent reloads and scrolls to the top when a
 * positive id arrives.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import yc.com.base.utils.ClickUtils
import yc.com.base.utils.DateFormatter as TimeFormatter
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.common.network.NetworkUtils
import app.core.common.databinding.ActivityInformationDetailBinding as InfoDetailBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.NewsInfo
import yc.com.securitiesIndustry.state.DetailResult
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ToastUtils
import yc.com.securitiesIndustry.ui.view.TextWebView
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.HeadlineViewModel

class InformationDetailActivity : BaseActivity<HeadlineViewModel, InfoDetailBinding>() {

    /**
     * Article id read from the "id" extra, defaulting to 0. It is passed as a string to loadDetail
     * and togglePraise.
     */
    private var newsId: Int? = 0
    private var nextNewsId: Int? = null
    /**
     * Praise flag, 1 when praised and 0 otherwise, seeded from is_zan. praiseCount is seeded from
     * zan.
     */
    private var praised = 0
    private var praiseCount = 0

    override fun createViewModel(): HeadlineViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(HeadlineViewModel::class.java))
            .get(HeadlineViewModel::class.java)
    }

    private fun initListeners() {
        // A detail request is issued here only when NetworkUtils reports no connection.
        if (!NetworkUtils.isConnected()) {
            viewModel?.loadDetail(newsId.toString())
        }
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_praise_num)) {
            // The praise request is sent only when needLogin returns false.
            if (!UserInfoManager.getInstance().needLogin(this)) {
                viewModel?.togglePraise(this.newsId.toString())
            }
        }

        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_last_page)) {
            // Nothing happens while nextNewsId is still null, which is the case before the first
            // detail binds.
            nextNewsId?.let {
                start(this, nextNewsId)
            }
        }
    }

    private fun togglePraise() {
        //管理点赞状态
        praised = if (praised == 0) {
            1
        } else {
            0
        }
        findViewById<TextView>(R.id.tv_praise_num).setSelected(praised == 1)
        // The count follows the new flag. For example, praised 0 with 12 becomes praised 1 with
        // 13, and a second confirmed toggle returns it to 12.
        praiseCount = if (praised == 1) {
            praiseCount + 1
        } else {
            praiseCount - 1
        }
        findViewById<TextView>(R.id.tv_praise_num).setText("${praiseCount}")
    }

    private fun handleDetailState(result: DetailResult) {
        when (result) {
            is DetailResult.Success -> {
                // A successful load hides the error view that update may have shown for code -110
                // and shows the content again.
                findViewById<View>(R.id.network_err_view)
                    .visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.content_constraintLayout)
                    .visibility = View.VISIBLE
                bindNews(result.data)
                dismissLoading()
            }
            is DetailResult.Praise -> {
                togglePraise()
            }
            is DetailResult.Error -> {
                dismissLoading()
                ToastUtils.show(result.message)
            }
        }
    }

    private fun bindNews(info: NewsInfo?) {
        info?.run {
            findViewById<TextView>(R.id.tv_affiche_title).setText(title)
            findViewById<TextView>(R.id.tv_pub_from).setText(catalogname)
            // add_time is multiplied by 1000 before it is formatted.
            findViewById<TextView>(R.id.tv_pub_date).setText(TimeFormatter.format(add_time * 1000))
            findViewById<TextView>(R.id.tv_read_num).setText("阅读 ${hits}")
            praiseCount = zan
            findViewById<TextView>(R.id.tv_praise_num).setText("$zan")
            praised = is_zan
            findViewById<TextView>(R.id.tv_praise_num).setSelected(is_zan == 1)
            nextNewsId = next_news
            // A next_news value of 0 greys the link text.
            if (nextNewsId != null && nextNewsId == 0) {
                findViewById<TextView>(R.id.tv_last_page)
                    .setTextColor(
                        ContextCompat.getColor(
                            this@InformationDetailActivity,
                            R.color.gray_999
                        )
                    )
            }
            findViewById<TextWebView>(R.id.affiche_webview)?.run {
                // The body HTML is loaded as UTF-8 text with no base URL and no history URL.
                loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
            }
        }
    }

    fun update(state: RequestState<DetailResult>) {
        when (state) {
            is RequestState.Loading -> {
                showLoading()
            }
            is RequestState.Success -> handleDetailState(state.data)

            is RequestState.Error -> {
                dismissLoading()
                // -110: network error
                if (state.code == -110) {
                    findViewById<View>(R.id.network_err_view)
                        .visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.content_constraintLayout)
                        .visibility = View.GONE
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_information_detail
    }

    override fun initViews() {
        setTitle("头条资讯")

        newsId = intent.getIntExtra("id", 0)
        viewModel?.detailState?.observe(this, { update(it) })
        // Any login-success event on this bus reloads the article, which rebinds zan, is_zan and
        // the other fields.
        LiveDataBus.getInstance().with("code_login_success", String::class.java).observe(this,
            {
                loadData()
            })
        initListeners()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // newsId is replaced even when the new intent has no id, because the default is 0. The
        // reload and the scroll to top happen only for an id above 0.
        newsId = intent?.getIntExtra("id", 0)
        if (newsId != null && (newsId ?: 0) > 0) {
            loadData()
            findViewById<NestedScrollView>(R.id.nestScrollView)
                .scrollTo(0, 0)
        }
    }

    override fun loadData() {
        viewModel?.loadDetail(newsId.toString())
    }

    companion object {
        fun start(context: Context?, infoId: Int?) {
            val intent = Intent(context, InformationDetailActivity::class.java)
            // The id is stored under "id", the key that initViews and onNewIntent read.
            intent.putExtra("id", infoId)
            context?.startActivity(intent)
        }
    }


}
