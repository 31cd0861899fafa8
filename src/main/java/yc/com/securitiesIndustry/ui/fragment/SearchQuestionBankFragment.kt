/*
 * Lists paged question-bank search hits for a keyword, with pull-to-refresh and load-more.
 * initViews reads the keyword, subscribes to the activity-scoped SearchViewModel's searchState,
 * and then builds the adapter and its listeners. loadData asks for page `pages`, and each reply
 * goes through update to either handleResults or onError. The pages counter is the state these
 * share: refresh resets it to 1, so the next reply replaces the list, and only a full page
 * advances it, so load-more asks for the following page.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_common_view.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.model.bean.SearchInfo
import yc.com.securitiesIndustry.state.ListResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.activity.WebSubjectActivity
import app.subject.adapter.QuestionBankAdapter
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SearchViewModel

/**
 * 题库
 */
class SearchQuestionBankFragment : BaseFragment<SearchViewModel, FragmentCommonViewBinding>() {

    private var keyword: String? = null // 关键字
    private lateinit var questionBankAdapter: QuestionBankAdapter

    /**
     * Page the next loadData requests; any value above 1 makes a reply append to the list rather
     * than replace it.
     */
    private var pages: Int = 1 // 当前页码
    private val pageSize = 10 // 加载数量
    companion object {
        /**
         * The keyword, which may be null, is kept in the arguments under "keyword", and initViews
         * reads it back with that same key.
         */
        fun newInstance(keyword: String?) : SearchQuestionBankFragment {
            val newFragment = SearchQuestionBankFragment()
            val bundle = Bundle()
            bundle.putString("keyword", keyword)
            newFragment.arguments = bundle
            return newFragment
        }
    }

    /**
     * Taken from the activity's ViewModelStore, so the same SearchViewModel instance serves every
     * fragment of this activity that requests it this way.
     */
    override fun createViewModel(): SearchViewModel = ViewModelProvider(requireActivity(), BaseViewModel.ViewModelFactory(SearchViewModel::class.java)).get(SearchViewModel::class.java)

    override fun getLayoutResId(): Int = R.layout.fragment_common_view

    private fun initListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            pages = 1
            loadData()
        }
        // 上拉加载更多
        questionBankAdapter.loadMoreModule.setOnLoadMoreListener { loadData() }
        questionBankAdapter.setOnItemClickListener {  adapter, view, position ->
            val questInfo = questionBankAdapter.getItem(position)
            // needLogin is checked first, and when it returns true the subject is not opened; the
            // item id is passed as both tagsId and topicId.
            if (!UserInfoManager.getInstance().needLogin(activity)) {
                openSubject(questInfo.catalog_id.toString(), questInfo.id.toString(), questInfo.id.toString())
            }
        }
    }

    private fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(activity)
        //填充数据
        questionBankAdapter = QuestionBankAdapter(null, keyword, false)
        recyclerView_common.adapter = questionBankAdapter
    }

    private fun onError(errorCode: Int) {
        // Only a first-page failure with code -110 replaces the list with the retry view; a later
        // page's failure marks load-more failed, so it can be asked again.
        if (pages == 1) {
            if (errorCode == -110) {
                questionBankAdapter.setList(null)
                questionBankAdapter.setEmptyView(loadNetErrorView {
                    loadData()
                })
            }
        } else {
            questionBankAdapter.loadMoreModule.loadMoreFail()
        }
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun handleListResult(result: ListResult) {
        if (result is ListResult.SearchHits) {
            when (result.type) {
                1 -> handleResults(result.list)
            }
        }
    }

    private fun handleResults(list: MutableList<SearchInfo>?) {
        if (pages == 1) { // 处理首页数据加载
            if (list.isNullOrEmpty()) {
                questionBankAdapter.setList(null)
                questionBankAdapter.setEmptyView(loadEmptyView())
            } else {
                questionBankAdapter.setList(list)
            }
        } else { // 处理加载更多
            list?.let { questionBankAdapter.addData(it) }
        }
        // 设置加载更多
        if (list != null && pageSize == list.size) {
            questionBankAdapter.loadMoreModule.loadMoreComplete()
            pages++
        } else {
            questionBankAdapter.loadMoreModule.loadMoreEnd()
        }
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * 打开题库题目
     */
    private fun openSubject(catalogId: String, tagsId: String, topicId: String) {
        WebSubjectActivity.start(activity, "题库搜索", 5,
            catalogId, "1",
            tagsId,
            null, null,
            null, null,
            topicId, null)
    }

    /**
     * Only Success and Error are acted on; any other state is ignored.
     */
    private fun update(state: RequestState<ListResult>) {
        when (state) {
            is RequestState.Success<ListResult> -> handleListResult(state.data)
            is RequestState.Error -> onError(state.errorCode)
        }
    }

    override fun onRetry() {
        loadData()
    }

    override fun initViews() {
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(
            requireActivity(), R.color.blue_1885fe))
        // The refresh spinner also serves as the first-load indicator, and handleResults or
        // onError turns it off.
        swipeRefreshLayout.isRefreshing = true
        keyword = arguments?.getString("keyword")
        viewModel?.searchState?.observe(this, Observer { state -> update(state) })
        initRecyclerView()
        initListeners()
    }

    override fun loadData() {
        // Requests page `pages` with pageSize items; the keyword may be null, and the other
        // arguments are fixed.
        viewModel?.search(keyword, 1, 0, null, pages, pageSize)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
