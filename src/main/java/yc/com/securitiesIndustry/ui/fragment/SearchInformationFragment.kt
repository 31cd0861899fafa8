/*
 * Shows the information-type search results for one keyword as a paged list with pull-to-refresh
 * and load-more. The keyword travels in the fragment arguments, each request goes to an
 * activity-scoped SearchViewModel, and its searchState LiveData feeds update, which sends
 * successes to handleList and errors to handleError. All of these share the page field: refresh
 * resets it to 1, every request sends its current value, and handleList advances it only after a
 * full page arrives.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.state.ListResult
import yc.com.securitiesIndustry.state.RequestState
import app.subject.adapter.SearchResultAdapter
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.model.bean.SearchInfo
import yc.com.securitiesIndustry.ui.activity.InformationDetailActivity
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SearchViewModel

//资讯
class SearchInformationFragment : BaseFragment<SearchViewModel, FragmentCommonViewBinding>() {

    private var keyword: String? = null

    private lateinit var searchNewsAdapter: SearchResultAdapter
    /**
     * Number of the next page to request, starting at 1. While it is 1, a response replaces the
     * adapter list instead of being appended to it.
     */
    private var page = 1
    private val pageSize = 10

    companion object {
        fun newInstance(keyword: String?): SearchInformationFragment {
            return SearchInformationFragment().apply {
                arguments = Bundle().apply {
                    putString("keyword", keyword)
                }
            }
        }
    }

    /**
     * Scoping the provider to the host activity makes this fragment share one SearchViewModel, and
     * so one searchState, with any other fragment of that activity that obtains it the same way.
     */
    override fun createViewModel(): SearchViewModel {
        return ViewModelProvider(
            requireActivity(),
            BaseViewModel.ViewModelFactory(SearchViewModel::class.java)
        ).get(SearchViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.fragment_common_view

    override fun initViews() {
        // 初始化 SwipeRefreshLayout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setColorSchemeColors(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.blue_1885fe
                )
            )
            // The spinner shows from the start and is cleared by handleList or handleError once a
            // response arrives.
            isRefreshing = true
        }

        // 获取传入的参数
        keyword = arguments?.getString("keyword")

        // 初始化 ViewModel 的 LiveData 观察者
        mViewModel?.let {
            it.searchState.observe(this, Observer(this::update))
        }
        // 初始化 RecyclerView
        initRecyclerView()

        // 设置下拉刷新、加载更多和点击监听器
        setupListeners()
    }

    private fun initRecyclerView() {
        // 设置 RecyclerView 的布局管理器
        requireView().findViewById<RecyclerView>(R.id.recyclerView_common).layoutManager = LinearLayoutManager(activity)

        // 初始化适配器
        searchNewsAdapter = SearchResultAdapter(null, keyword)

        // 将适配器设置给 RecyclerView
        requireView().findViewById<RecyclerView>(R.id.recyclerView_common).adapter = searchNewsAdapter
    }

    private fun setupListeners() {
        // 设置下拉刷新监听器
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Resetting to 1 makes the next response replace the list rather than append to it.
            page = 1
            requestData()
        }

        // 设置加载更多监听器
        searchNewsAdapter.loadMoreModule.setOnLoadMoreListener {
            // No page change here, because handleList has already advanced page after the last
            // full page.
            requestData()
        }

        // 设置点击事件监听器
        searchNewsAdapter.setOnItemClickListener { _, _, position ->
            val data = searchNewsAdapter.getItem(position)
            InformationDetailActivity.start(activity, data.id)
        }
    }

    /**
     * The result does not come back from this call. It reaches update through the observed
     * searchState.
     */
    override fun requestData() {
        // 3: 资讯类搜索
        mViewModel?.search(keyword, 3, 0, null, page, pageSize)
    }

    private fun update(state: RequestState<out ListResult>) {
        when (state) {
            is RequestState.Success -> handleResponse(state.data)
            is RequestState.Error -> handleError(state.code)
        }
    }

    private fun handleResponse(response: ListResult) {
        // The shared searchList also carries results for other search types, so only results with
        // type 3 are applied here.
        when (response) {
            is ListResult.SearchHits -> {
                // 只处理资讯类（3）的结果
                if (response.type == 3) {
                    handleList(response.data)
                }
            }
        }
    }

    /**
     * A null or empty first page clears the list and shows the empty view. On later pages a null
     * list adds nothing.
     */
    private fun handleList(list: List<SearchInfo>?) {
        if (page == 1) {
            if (list.isNullOrEmpty()) {
                searchNewsAdapter.setNewInstance(null)
                searchNewsAdapter.setEmptyView(quickAdapterEmpty())
            } else {
                searchNewsAdapter.setList(list)
            }
        } else {
            list?.let { searchNewsAdapter.addData(it) }
        }

        // A page counts as full only when it holds exactly pageSize items. With pageSize 10, a
        // page of 10 keeps load-more open and moves page from 1 to 2. A page of 7 ends paging and
        // leaves page at 1.
        if (list != null && list.size == pageSize) {
            searchNewsAdapter.loadMoreModule.loadMoreComplete()
            page++
        } else {
            searchNewsAdapter.loadMoreModule.loadMoreEnd()
        }

        // 停止刷新
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    private fun handleError(errorCode: Int) {
        // Only code -110 on the first page swaps the list for an error view whose retry repeats
        // the request. Other first-page errors only stop the spinner.
        if (page == 1 && errorCode == -110) {
            searchNewsAdapter.setNewInstance(null)
            searchNewsAdapter.setEmptyView(quickAdapterError { requestData() })
        }
        // page was not advanced, so the next load-more asks for the same page again.
        if (page != 1) searchNewsAdapter.loadMoreModule.loadMoreFail()
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    /**
     * Repeats the request with whatever page is current.
     */
    override fun onRetry() {
        requestData()
    }
}
