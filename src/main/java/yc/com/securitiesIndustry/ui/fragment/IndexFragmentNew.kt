/*
 * Home screen fragment that shows the chosen exam subject's course pages, banner, news list and
 * exam countdown, and decides whether to show the upgrade, invite and reward dialogs.
 * Pull-to-refresh and the first load call the view model, and one observed RequestState stream
 * brings back three result kinds that updateState sends to the matching show method. The last
 * index data is kept in a field, so a subject chosen through LiveDataBus redraws from memory
 * without a new request. Values saved through Preference delegates carry the chosen subject and
 * the dialog state from one launch to the next.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.fragment_index_new.*

import yc.com.base.utils.DateFormatter
import yc.com.base.utils.click
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.data.local.cache.CatalogStore
import app.core.common.databinding.FragmentIndexNewBinding
import yc.com.securitiesIndustry.listener.UpgradeCallback
import yc.com.securitiesIndustry.state.IndexResult
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ApkUtils
import app.installer.IndexCacheLoader
import app.subject.adapter.NewsAdapter
import yc.com.securitiesIndustry.view.adapter.SubjectPagerAdapter

import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.CalendarInfo
import yc.com.securitiesIndustry.model.bean.IndexInfo
import yc.com.securitiesIndustry.model.bean.IndexRewardInfo
import yc.com.securitiesIndustry.model.bean.Scoreline
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.model.bean.VersionInfo
import yc.com.securitiesIndustry.ui.activity.ExamCalendarActivity
import yc.com.securitiesIndustry.ui.activity.InformationDetailActivity
import yc.com.securitiesIndustry.ui.activity.MainActivity
import yc.com.securitiesIndustry.ui.activity.MyRewardActivity
import yc.com.securitiesIndustry.ui.activity.SearchActivity
import yc.com.securitiesIndustry.ui.activity.SelectSubjectActivity
import yc.com.securitiesIndustry.ui.activity.ServiceCenterActivity
import yc.com.securitiesIndustry.ui.activity.WebActivity
import yc.com.securitiesIndustry.ui.dialog.UpgradeAppFragment
import yc.com.securitiesIndustry.utils.AboutInfoManager
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.IndexViewModel

/**
 * upgradeCallback is only handed on to the upgrade dialog that showVersionInfo opens; it may be
 * null.
 */
class IndexFragmentNew(private val upgradeCallback: UpgradeCallback? = null) :
    BaseFragment<IndexViewModel, FragmentIndexNewBinding>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Formatted date of the last day the invite dialog appeared; it is compared with today's
     * formatted date so that dialog shows at most once a day.
     */
    private var activityDate by Preference("activity_date", "")
    /**
     * Set to true once the experience dialog has been shown, and never reset here, so that dialog
     * appears at most once.
     */
    private var isShowReward by Preference("show_reward", false)
    private var isCheckReward by Preference("check_reward", false)
    /**
     * Time in seconds when the experience dialog was cancelled; 0 means never, so the 15-day
     * reward-icon window in showInviteRewardInfo never opens.
     */
    private var unCheckRewardDate by Preference("uncheck_reward_date", 0L)
    /**
     * Index into childCatalog after entries with a null catalogname are filtered out, not into the
     * raw list.
     */
    private var selectPos by Preference("select_subject_pos", 0)

    private lateinit var newsAdapter: NewsAdapter
    private var calendarInfo: CalendarInfo? = null
    /**
     * Last index data from the network or the cache, kept so a subject change can redraw the
     * screen.
     */
    private var indexInfo: IndexInfo? = null


    override fun createViewModel(): IndexViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(IndexViewModel::class.java)
        ).get(IndexViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.fragment_index_new

    /**
     * Only starts the request; the data arrives through the indexState observer, and
     * refreshComplete stops the spinner.
     */
    override fun onRefresh() {
        mViewModel?.run {
            loadIndexInfo()
        }
    }

    override fun initViews() {
        // News is hidden only when close_news equals 1; with no about info or any other value, the
        // news header and list are shown.
        val isCloseNewsModule = AboutInfoManager.getInstance().getAboutInfo()?.close_news == 1
        rl_news_container.isVisible = !isCloseNewsModule
        recyclerview_news.isVisible = !isCloseNewsModule

        mViewModel?.run {
            // Registered before the version and reward loads below, so their results also reach
            // updateState.
            indexState()?.observe(this@IndexFragmentNew, Observer(this@IndexFragmentNew::updateState))
        }
        //swipeRefreshLayout停止下拉刷新
        mViewModel?.run {
            refreshComplete()?.observe(
                this@IndexFragmentNew, Observer {
                    // The spinner is only reset while it is running, so a completion signal from a
                    // load that was not a refresh changes nothing.
                    if (it && swipeRefreshLayout.isRefreshing) {
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
            )
        }

        //监听选择科目
        LiveDataBus.getInstance().getChannel("select_subject_item", Int::class.java)
            .subscribe(this, Observer {
                // Saved before the redraw because showIndexInfo reads selectPos to pick the
                // catalog entry.
                selectPos = it
                showIndexInfo(indexInfo)
            })

        mViewModel?.loadVersionInfo()
        mViewModel?.loadRewardInfo()

        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                requireActivity(),
                R.color.blue_3A84EE
            )
        )
        // The spinner is turned on at once; the index request itself starts from the onRefresh
        // posted in initListeners.
        swipeRefreshLayout.isRefreshing = true


        initRecyclerViews()
        initListeners()
    }

    override fun onReady() {

    }

    private fun initRecyclerViews() {
        recyclerView_subject.layoutManager = GridLayoutManager(activity, 4)
        recyclerview_news.layoutManager = LinearLayoutManager(activity)


        // Starts with no items; setList in showIndexInfo fills it on each render.
        newsAdapter = NewsAdapter(null)
        recyclerview_news.adapter = newsAdapter
    }

    private fun initListeners() {
        swipeRefreshLayout.setOnRefreshListener(this)
        // Posted so the first load runs after the layout is attached, and it goes through the same
        // path as a manual pull.
        swipeRefreshLayout.post { onRefresh() }
        // 考试日历
        calendar_constraintLayout.click {
            ExamCalendarActivity.start(activity, calendarInfo)
        }
        // 搜索
        iv_search.click {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        // 资讯列表点击
        newsAdapter.setOnItemClickListener { _, _, position ->
            val item = newsAdapter.getItem(position)
            InformationDetailActivity.start(activity, item.id)
        }
        // 更多新课程
        tv_more_new_course.click {
            (activity as MainActivity).setCurrentPage(1)
        }
        // 服务中心
        iv_message.click {
            startActivity(Intent(activity, ServiceCenterActivity::class.java))
        }
        // 选择科目
        iv_select_subject.click {
            SelectSubjectActivity.start(activity, true)
        }
        // 我的奖励
        iv_reward.click {
            // The reward page opens only when needLogin returns false.
            if (!UserInfoManager.getInstance().needLogin(activity)) {
                startActivity(Intent(activity, MyRewardActivity::class.java))
            }
        }

    }

    /**
     * Loading shows the loading view, Error hides it and falls back to the cached index JSON, and
     * Success sends the result to its show method and then hides loading.
     */
    fun updateState(state: RequestState<IndexResult>) {
        when (state) {
            RequestState.Loading -> {
                showLoading()
            }
            is RequestState.Error -> {
                hideLoading()
                // An Error carries no result kind, so any failed request redraws from the cached
                // "index_info" entry.
                IndexCacheLoader.readCache(
                    "index_info",
                    object : IndexCacheLoader.CacheRunnable() {
                        override fun run() {
                            // An empty cache is skipped and the screen stays as it was.
                            if (!TextUtils.isEmpty(json)) {
                                indexInfo = JSON.parseObject(json, IndexInfo::class.java)
                                showIndexInfo(indexInfo)
                            }
                        }
                    })
            }
            is RequestState.Success -> {
                val result = state.data

                when (result) {
                    is IndexResult.Info -> {
                        indexInfo = result.data
                        showIndexInfo(indexInfo)
                    }
                    is IndexResult.Version -> {
                        showVersionInfo(result.data)
                    }
                    is IndexResult.Reward -> {
                        showInviteRewardInfo(result.data)
                    }
                }
                hideLoading()
            }
        }
    }

    private fun showIndexInfo(info: IndexInfo?) {
        info?.let { data ->
            val item = data.childCatalog?.filter { it.catalogname != null }?.get(selectPos)
            item?.let { CatalogStore.saveCatalogId(it.id) }
            val len = item?.lastCatalog?.size ?: 0
            var subjectList = item?.lastCatalog
            tv_app_name.text = item?.catalogname

            val newDatas = ArrayList<List<SubjectInfo>>()
            subjectList?.run {
                // Five or six subjects become a page of 4 and a page with the rest, so 6 gives
                // pages [0,4) and [4,6). Fewer than 5, or 7 or 8, stay on one page. More than 8
                // are split into pages of 8.
                if (len in 5..6) {

                    val firstPage = subList(0, 4)
                    val secondPage = subList(4, size)
                    newDatas.add(firstPage)
                    newDatas.add(secondPage)

                } else if (len > 8) {
                    chunkSubjects(this, 0) { subjectInfos ->
                        newDatas.add(subjectInfos)
                    }
                } else newDatas.add(this)
            }

            // A new pager adapter is built on every render, and the indicator is bound again so
            // its dots match the new page count.
            subject_viewpager.adapter = SubjectPagerAdapter(newDatas)
            circleIndicator.setViewPager(subject_viewpager)


            showBanner(item?.scorelineList)
            newsAdapter.setList(item?.newsList)
            val today = data.today
            item?.calendarList?.run {
                if (isNotEmpty()) {
                    // Only the first calendar entry drives the countdown and the calendar screen.
                    calendarInfo = this@run[0]
                    val examTime = calendarInfo?.start_date
                    // Both dates are parsed as yyyyMMdd and the difference is turned from
                    // milliseconds into whole days: 432000000 ms / 1000 / 60 / 60 / 24 = 5.
                    // Integer division drops any part of a day.
                    var delay =
                        (DateFormatter.parse(examTime, "yyyyMMdd") - DateFormatter.parse(
                            today,
                            "yyyyMMdd"
                        )) / 1000 / 60 / 60 / 24
                    // An exam date already passed shows 0 days instead of a negative count.
                    if (delay < 0) delay = 0
                    tv_calendar.text = "距离考试还有${delay} 天！"
                    // The day count is stored on calendarInfo, which the calendar click passes to
                    // ExamCalendarActivity.
                    calendarInfo?.delay = delay
                }
            }
        }
    }


    // 处理邀请信息
    private fun showInviteRewardInfo(info: IndexRewardInfo?) {
        // Nothing happens unless the server reports the invite campaign as open (is_open == 1).
        if (info != null && info.is_open == 1) {
            val be_info = info.be_info
            val user = UserInfoManager.getInstance().getUserInfo()
            val currentDate = DateFormatter.format(System.currentTimeMillis())
            // reg_time is in seconds, so it is multiplied by 1000 before formatting. With no user
            // info the result is true, which stops the invite dialog.
            val isTodayRegUser = user?.run {
                val regDate = DateFormatter.format(reg_time * 1000L)
                regDate == currentDate
            } ?: true
            val isCurrentDate = activityDate.isNotEmpty() && activityDate == currentDate
            // The invite dialog goes to users who did not register today and have not seen it
            // today. Otherwise the experience dialog may show, but only once.
            if (!isTodayRegUser && !isCurrentDate) {
                // 非当天注册且今天未弹出过，显示邀请弹窗
                InviteNewFragment().show(this@IndexFragmentNew.childFragmentManager, "")
                activityDate = currentDate
            } else if (be_info != null && !TextUtils.isEmpty(be_info.nick_name) && (be_info.id == null || be_info.id != 0) && !isShowReward) {
                val dialog = ExperienceFragment(be_info.nick_name, onSeeReward = {
                    iv_reward.visibility = View.GONE
                    isCheckReward = true

                }, onCancel = {
                    iv_reward.visibility = View.VISIBLE
                    unCheckRewardDate = System.currentTimeMillis() / 1000

                })
                dialog.show(this@IndexFragmentNew.childFragmentManager, "")
                isShowReward = true
            }
            // 奖励未查看时显示奖励入口
            if (be_info != null && !TextUtils.isEmpty(be_info.nick_name) && (be_info.id == null || be_info.id != 0) && !isCheckReward) {
                // 1296000 seconds is 15 × 86400, so the reward icon comes back only within 15 days
                // of cancelling the experience dialog, and only if it is hidden.
                if (System.currentTimeMillis() / 1000 - unCheckRewardDate < 1296000 && iv_reward.visibility == View.GONE) {
                    iv_reward.visibility = View.VISIBLE
                }
            }
        }
    }

    // 处理更新版本信息
    private fun showVersionInfo(info: VersionInfo?) {
        if (info != null) {
            val packageInfo = ApkUtils.getPackageInfo(activity, APP.getInstance().packageName)
            // The dialog shows only when the server's version_code is greater than the installed
            // versionCode.
            if (info.version_code > packageInfo.versionCode) {
                // 显示更新弹窗
                UpgradeAppFragment(info, upgradeCallback).show(
                    this@IndexFragmentNew.childFragmentManager,
                    ""
                )

            }
            // The server's version code is saved to MMKV whether or not the dialog was shown.
            MMKV.defaultMMKV()?.run {
                putInt("MAX_VERSION_CODE", info.version_code)
            }
        }
    }

    private fun showBanner(list: List<Scoreline>?) {
        val bannerList = ArrayList<String>()
        list?.run {
            forEach { t -> bannerList.add(t.banner_img) }
            // The banner images are bound only when a scoreline list exists; otherwise the binding
            // keeps its previous list.
            mDataBinding?.setBannerList(bannerList)
        }
        // The click position indexes the original scoreline list, whose order matches bannerList.
        banner.setOnBannerListener { position ->
            val item = list?.get(position)
            WebActivity.start(
                getActivity(),
                item?.title,
                null,
                item?.content,
                true
            )
        }
    }

    /**
     * Splits the list into pages of 8 and passes each to onChunk in order. The list must hold at
     * least start + 8 items or subList throws, so it is only called for more than 8 items. For 20
     * items: [0,8), then [8,16), then the remaining [16,20). With exactly 16 left after start, the
     * second page is the last, because recursion only happens while more than 8 remain.
     */
    private fun chunkSubjects(
        list: List<SubjectInfo>,
        start: Int,
        onChunk: (List<SubjectInfo>) -> Unit
    ) {

        onChunk.invoke(list.subList(start, start + 8))
        val newSubList = list.subList(start + 8, list.size)
        if (newSubList.size > 8) {
            chunkSubjects(list, start + 8, onChunk)
        } else {
            onChunk.invoke(newSubList)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
