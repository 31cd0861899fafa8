/*
 * Shows one headline category as a paged news list. The id given to newInstance is kept in argId
 * and sent with each getNewsList request. Results from this fragment's own HeadlineViewModel come
 * back through updateState: successes reach showNews only when their tag matches argId, and errors
 * go to handleError. currentPage is the shared cursor: pull-to-refresh resets it to 1, and it
 * moves forward only after a full page of pageSize items arrives, so load-more asks for the next
 * page. initRecyclerView must run before initListeners, because the listeners are attached to
 * newsAdapter.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_common_view.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.model.bean.NewsInfo
import yc.com.securitiesIndustry.state.NewsResponse
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.activity.InformationDetailActivity
import app.subject.adapter.NewsAdapter
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.HeadlineViewModel

/**
 * A simple [Fragment] subclass.
 * Use the [HeadlineFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HeadlineFragment : BaseFragment<HeadlineViewModel, FragmentCommonViewBinding>() {
    /**
     * Page number sent with the next request. It starts at 1 and changes only on refresh or in
     * showNews.
     */
    private var currentPage = 1
    private val pageSize = 10
    /**
     * Category id read from the arguments. It is null when no arguments were set, and then the
     * request tag is the text "null".
     */
    private var argId: Int? = null
    lateinit var newsAdapter: NewsAdapter


    override fun getLayoutId(): Int {
        return R.layout.fragment_common_view
    }

    /**
     * Scoped to this fragment, so each category page has its own ViewModel and state stream,
     * unlike the activity-scoped one in HeadlineMainFragment.
     */
    override fun createViewModel(): HeadlineViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.Factory(HeadlineViewModel::class.java)
        ).get(
            HeadlineViewModel::class.java
        )
    }

    override fun onRetry() {
        loadData()
    }

    private fun initListeners() {

        swipeRefreshLayout.setOnRefreshListener {
            // Restarting from page 1 makes showNews replace the rows instead of appending to them.
            currentPage = 1
            loadData()
        }

        //点击启动新闻详情
        newsAdapter.setOnItemClickListener { _, _, position ->
            val newsInfo = newsAdapter.getItem(position)
            InformationDetailActivity.start(activity, newsInfo.id)
        }

        //处理上拉加载事件
        newsAdapter.loadMoreModule.setOnLoadMoreListener {
            // currentPage already points past the last full page, so this call fetches the next
            // one.
            loadData()
        }
    }

    override fun initViews() {
        argId = arguments?.getInt("id")

        mViewModel?.getState()?.observe(this, Observer(::updateState))


        initRecyclerView()
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.blue_1885fe));
        // The spinner stays until showNews or handleError turns it off.
        swipeRefreshLayout.setRefreshing(true)
        // Must follow initRecyclerView, which creates newsAdapter.
        initListeners()
    }

    override fun loadData() {
        // The first argument is always 0. argId is passed as text, and handleData compares the
        // response tag against the same text.
        mViewModel?.getNewsList(0, argId.toString(), currentPage, pageSize)

    }

    private fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(activity)
        newsAdapter = NewsAdapter(null)
        recyclerView_common.adapter = newsAdapter
    }

    private fun handleError(code: Int) {
        // Only code -110 on the first page clears the list for the error view. Other first-page
        // errors leave the current rows in place.
        if (currentPage == 1 && code == -110) {
            newsAdapter.setList(null)
            newsAdapter.setEmptyView(getErrorView { })
        }
        // currentPage is not advanced on failure, so the next load-more retries the same page.
        if (currentPage != 1) newsAdapter.loadMoreModule.loadMoreFail()
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false)
        }
    }

    private fun handleData(data: NewsResponse) {
        if (data is NewsResponse.ListResponse) {
            val newsInfoList = data.list
            // Results whose tag differs from this fragment's argId are dropped.
            if (TextUtils.equals(data.tag, argId.toString()))
                showNews(newsInfoList)
        }
    }

    private fun showNews(newsInfoList: List<NewsInfo>?) {
        // The first page replaces all rows, and a null or empty result shows the empty view
        // instead.
        if (currentPage == 1) {
            if (newsInfoList.isNullOrEmpty()) {
                newsAdapter.setList(null)
                newsAdapter.setEmptyView(getEmptyView())
            } else {
                newsAdapter.setList(newsInfoList)
            }
        } else {
            if (newsInfoList != null) {
                newsAdapter.addData(newsInfoList)
            }
        }


        // A full page means more may follow. With pageSize 10, a page of 10 items moves
        // currentPage from 1 to 2, while 7 items end loading and leave it unchanged.
        if (newsInfoList != null && newsInfoList.size == pageSize) {
            newsAdapter.loadMoreModule.loadMoreComplete()
            currentPage++
        } else {
            newsAdapter.loadMoreModule.loadMoreEnd()
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }


    fun updateState(requestState: RequestState<NewsResponse>) {
        when (requestState) {
            is RequestState.Error -> handleError(requestState.code)
            is RequestState.Success -> handleData(requestState.data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
    companion object {
        /**
         * Stores the id under "id", the key initViews reads back.
         */
        fun newInstance(id: Int): HeadlineFragment {
            val fragment = HeadlineFragment()
            val args = Bundle()
            args.putInt("id", id)
            fragment.setArguments(args)
            return fragment
        }
    }
}
