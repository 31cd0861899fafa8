/*
 * Shows the user's collected subjects as a paged list with pull-to-refresh and load-more. Requests
 * go to CollectMainViewModel with the current page, pageSize and categoryId. Results come back
 * through its collectState LiveData to updateState, which sends them to showList or showError. The
 * shared page counter goes back to 1 on refresh or login and moves forward only after a full page
 * arrives. categoryId follows the count LiveData of an activity-scoped CountViewModel.
 */
package yc.com.securitiesIndustry.ui.fragment

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_collect_main.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.core.common.databinding.FragmentCollectMainBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.SubjectRecordInfo
import yc.com.securitiesIndustry.state.CollectResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.activity.CollectCategoryActivity
import app.subject.adapter.SubjectDetailAdapter
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.CollectMainViewModel
import app.viewmodel.CountViewModel as MainViewModel

/**
 * Description : 专题收藏fragment
 */
class CollectMainFragment :
    BaseFragment<CollectMainViewModel, FragmentCollectMainBinding>() {

    /**
     * This is the next page to request. When it is 1, showList and showError replace the list
     * instead of adding to it.
     */
    private var page = 1 // 分页
    private val pageSize = 10
    private var categoryId = 0
    private lateinit var mainViewModel: MainViewModel
    private lateinit var subjectDetailAdapter: SubjectDetailAdapter


    override fun getLayoutId(): Int {
        return R.layout.fragment_collect_main
    }


    override fun createViewModel(): CollectMainViewModel {
        // The view model is scoped to requireActivity(), so other fragments in the same activity
        // share this CollectMainViewModel and its collectState.
        return ViewModelProvider (
            requireActivity(),
            BaseViewModel.ViewModelFactory(CollectMainViewModel::class.java)
        ).get(CollectMainViewModel::class.java)
    }

    override fun initViews() {
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                requireActivity(),
                R.color.blue_1885fe
            )
        )
        // The spinner is shown for the first load, and showList or showError turn it off.
        swipeRefreshLayout.isRefreshing = true
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        // A new categoryId does not reload the list by itself. The next loadData call and item
        // clicks use it.
        mainViewModel.count.observe(this, Observer {
            categoryId = it
        })
        viewModel?.apply {
            collectState?.observe(this@CollectMainFragment, this@CollectMainFragment::updateState)
        }

        LiveDataBus.get()
            .with("code_login_success", String::class.java)
            .observe(this, Observer {
                // After a login, loading restarts from the first page so the list is replaced.
                page = 1
                loadData()
            })
        LiveDataBus.get().with("exit_login", String::class.java).observe(this, Observer {
            // On logout, the list is cleared and a login prompt becomes the empty view.
            subjectDetailAdapter.setList(null)
            subjectDetailAdapter.setEmptyView(
                errorView("请先登录")
            )
        })
        // initRecyclerView must run before setListeners, because setListeners registers on the
        // lateinit subjectDetailAdapter.
        initRecyclerView()
        setListeners()
    }

    override fun loadData() {
        viewModel?.let {
            // This asks for the current page but does not change it. Only showList advances page.
            it.getCollectList(page, pageSize, categoryId)
        }
    }

    override fun onRetry() {
        loadData()
    }

    private fun setListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            page = 1
            loadData()
        }
        subjectDetailAdapter.setOnItemClickListener { _, _, position ->
            val subjectRecordInfo = subjectDetailAdapter.getItem(position)
            CollectCategoryActivity.start(activity,subjectRecordInfo.id.toString(),categoryId.toString())
        }
        // Load-more requests the current page, which showList already advanced after the last full
        // page.
        subjectDetailAdapter.loadMoreModule.setOnLoadMoreListener { loadData() }
    }

    private fun initRecyclerView() {
        recyclerView_collect.layoutManager = LinearLayoutManager(activity)
        subjectDetailAdapter = SubjectDetailAdapter(null)
        recyclerView_collect.adapter = subjectDetailAdapter
    }

    fun updateState(state: RequestState<CollectResult>) {
        // Success data goes to handleResult; other RequestState kinds are ignored.
        when (state) {
            is RequestState.Success -> handleResult(state.data)
            is RequestState.Error -> showError(state.code, state.message)
        }
    }

    private fun handleResult(result: CollectResult) {
        when (result) {
            is CollectResult.Success -> showList(result.data)
        }
    }

    private fun showList(list: List<SubjectRecordInfo>?) {
        // On the first page, a null or empty result clears the list and shows the empty view.
        // Later pages append only non-null data.
        if (page == 1) {
            if (list == null || list.isEmpty()) {
                subjectDetailAdapter.setList(null)
                subjectDetailAdapter.setEmptyView(emptyView())
            } else {
                subjectDetailAdapter.setList(list)
            }

        } else if (list != null) {
            subjectDetailAdapter.addData(list)
        }
        // With pageSize 10, a 10-item result marks load-more complete and moves page from 1 to 2.
        // A 7-item or null result calls loadMoreEnd and leaves page unchanged.
        if (list?.size == pageSize) {
            subjectDetailAdapter.loadMoreModule
                .loadMoreComplete()
            page++
        } else {
            subjectDetailAdapter.loadMoreModule.loadMoreEnd()
        }

        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }

    }

    private fun showError(code: Int, message: String) {
        // A first-page error replaces the list with a state view. On later pages only load-more is
        // marked failed, so loaded items stay.
        if (page == 1) {
            subjectDetailAdapter.setList(null)
            // error code -110 shows a view that retries loading
            val stateView = if (code == -110) {
                noNetView {
                    loadData()
                }
            } else {
                errorView(message)
            }
            subjectDetailAdapter.setEmptyView(stateView)
        } else {
            subjectDetailAdapter.loadMoreModule.loadMoreFail()
        }
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
