/*
 * Shows the user's rewards as a paged list with pull-to-refresh and load-more. `loadData` asks
 * `RewardViewModel` for page `pageIndex`, and results come back through the observed state to
 * `update`. From there they go to either `showRewardList` or `showError`, both of which look at
 * `pageIndex` to choose between replacing the list and appending or failing load-more. A refresh
 * or a `reward_success` event resets to page 1. Opening the screen stores `check_reward` as true,
 * and rewards with status 0 open `RewardSubjectSelectActivity`.
 */
package yc.com.securitiesIndustry.ui.activity

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_common_view.*
import yc.com.base.utils.DimensionUtils
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.RewardInfo
import app.subject.adapter.RewardAdapter
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.RewardResult
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.RewardViewModel

/**
 * 我的奖励
 */
class MyRewardActivity : BaseActivity<RewardViewModel, FragmentCommonViewBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_common_view
    }

    /**
     * Assigned in `initRecyclerView`, which must run before `initListeners` uses it.
     */
    private lateinit var myRewardAdapter: RewardAdapter
    /**
     * Next 1-based page to request. It advances only after a full page arrives.
     */
    private var pageIndex = 1
    /**
     * Also used as the threshold for deciding that the last page has been reached.
     */
    private var pageSize = 10

    /**
     * The property's setter would compile to `setCheckReward`, clashing with the private method of
     * that name, so the setter is renamed for the JVM.
     */
    @set:JvmName("putCheckReward") private var isCheckReward by Preference("check_reward", false)

    override fun createViewModel(): RewardViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(RewardViewModel::class.java)).get(RewardViewModel::class.java)
    }

    override fun initData() {
        setCheckReward(true)

        val padding = DimensionUtils.dp2px(this, 15f)
        val paddingTop = DimensionUtils.dp2px(this, 10f)
        swipeRefreshLayout.setPadding(padding, paddingTop, padding, 0)

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.blue_1885fe))
        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_f5f5f5))
        setTitle("我的奖励")
        // Results for every page arrive here and are passed to `update`.
        viewModel?.rewardState()?.observe(this, Observer(this::update))
        // Another screen reporting a successful reward reloads from page 1, replacing the current
        // list.
        LiveDataBus.getInstance().getChannel("reward_success", String::class.java).observeEvent(this, Observer {
            pageIndex = 1
            loadData()
        })
        initRecyclerView()
        initListeners()
    }

    private fun setCheckReward(check: Boolean) {
        isCheckReward = check
    }

    private fun initListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            pageIndex = 1
            loadData()
        }

        // The button and the whole item act the same way: only status 0 rewards open the subject
        // selection, and other statuses do nothing.
        myRewardAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_btn) {
                val reward = myRewardAdapter.getItem(position)
                if (reward.status == 0) {
                    RewardSubjectSelectActivity.start(this, reward.id)
                }
            }
        }

        myRewardAdapter.setOnItemClickListener { _, _, position ->
            val reward = myRewardAdapter.getItem(position)
            if (reward.status == 0) {
                RewardSubjectSelectActivity.start(this, reward.id)
            }
        }

        // Requests `pageIndex`, which `showRewardList` already advanced after the previous full
        // page.
        myRewardAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData()
        }
    }

    private fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(this)
        myRewardAdapter = RewardAdapter(null)
        recyclerView_common.adapter = myRewardAdapter
    }

    override fun loadData() {
        super.loadData()
        viewModel?.loadRewardList(pageIndex, pageSize)
    }

    /**
     * On page 1 the list is replaced by an error view: code -110 gets a network-error view with a
     * retry, and any other code gets an empty view with the message. On later pages, loaded items
     * stay and load-more is marked failed.
     */
    private fun showError(errorCode: Int, errorMsg: String?) {
        if (pageIndex == 1) {
            myRewardAdapter.setList(null)
            myRewardAdapter.setEmptyView(if (errorCode == -110) loadNetErrorView { loadData() } else loadEmptyView(errorMsg))
        } else {
            myRewardAdapter.loadMoreModule.loadMoreFail()
        }
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * States other than `Success` and `Error` are ignored.
     */
    fun update(state: RequestState<RewardResult>) {
        when (state) {
            is RequestState.Success -> handleResult(state.data)
            is RequestState.Error -> showError(state.code, state.message)
        }
    }

    private fun handleResult(data: RewardResult) {
        // Only the `Wrapped` result is shown; any other result leaves the list as it is.
        when (data) {
            is RewardResult.Wrapped -> showRewardList(data.wrapper?.list)
            else -> {
            }
        }
    }

    private fun showRewardList(data: List<RewardInfo>?) {
        if (pageIndex == 1) {
            if (data.isNullOrEmpty()) {
                myRewardAdapter.setList(null)
                myRewardAdapter.setEmptyView(loadEmptyView("暂无奖励"))
            } else {
                myRewardAdapter.setList(data)
            }
        } else {
            // Later pages append; a null page appends nothing.
            data?.let { myRewardAdapter.addData(it) }
        }

        // With a `pageSize` of 10, a page of 10 items completes load-more and moves `pageIndex`
        // from 1 to 2. A page of 7 items or null ends load-more and leaves `pageIndex` unchanged.
        if (data != null && data.size == pageSize) {
            myRewardAdapter.loadMoreModule.loadMoreComplete()
            pageIndex++
        } else {
            myRewardAdapter.loadMoreModule.loadMoreEnd()
        }
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
