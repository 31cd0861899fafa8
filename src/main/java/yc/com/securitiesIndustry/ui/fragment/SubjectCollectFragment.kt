/*
 * Shows a paged, pull-to-refresh list of collected subjects for the catalog and log type passed to
 * newInstance. loadData asks the view model for one page of records plus the detail index. Results
 * come back through the state LiveData to updateState, which sends errors to handleError, record
 * pages to handleRecordList and the member status to a field. pageIndex is shared by refresh,
 * load-more, the "h5_back" event and the handlers: it is reset to 1 to reload and advanced only
 * when a full page arrives. Tapping an item opens PayActivity unless memberStatus is 1, and opens
 * WebSubjectActivity when it is.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.SubjectRecordInfo
import yc.com.securitiesIndustry.state.CollectResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.activity.PayActivity
import yc.com.securitiesIndustry.ui.activity.WebSubjectActivity
import app.subject.adapter.SubjectCollectAdapter
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.CollectMainViewModel

class SubjectCollectFragment : BaseFragment<CollectMainViewModel, FragmentCommonViewBinding>() {

    companion object {
        fun newInstance(logType: Int, catalogId: String?, parentId: String?): SubjectCollectFragment {
            val fragment = SubjectCollectFragment()
            val bundle = Bundle()
            bundle.putInt("log_type", logType)
            bundle.putString("catalog_id", catalogId)
            bundle.putString("parent_id", parentId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Replaced in initViews; Bundle.getInt returns 0 for a missing key, and the result is null
     * only when there are no arguments.
     */
    private var logType: Int? = 1
    private var catalogId: String? = null
    private var parentId: String? = null

    /**
     * Filled from the DetailIndex result; navigateToSubject treats null or any value other than 1
     * as a non-member.
     */
    private var memberStatus: Int? = 0

    /**
     * The 1-based page that the next loadData call requests.
     */
    private var pageIndex = 1
    /**
     * Also the full-page threshold: a page shorter than this ends load-more.
     */
    private var pageSize = 10

    /**
     * Assigned in setupRecyclerView, and it must exist before any state reaches handleError or
     * handleRecordList.
     */
    private lateinit var subjectCollectAdapter: SubjectCollectAdapter


    override fun createViewModel(): CollectMainViewModel {
        return ViewModelProvider(
            this, BaseViewModel.Factory(CollectMainViewModel::class.java)
        ).get(CollectMainViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_view
    }

    override fun initViews() {
        logType = arguments?.getInt("log_type")
        catalogId = arguments?.getString("catalog_id")
        parentId =  arguments?.getString("parent_id")
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.blue_1885fe))
        // The spinner is turned on before the first load, and both handlers turn it off when their
        // result arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

        getViewModel()?.getStateLiveData()?.observe(this, Observer(::updateState))
        // Each "h5_back" event reloads from the first page.
        LiveDataBus.instance
            .with("h5_back", String::class.java)
            .observe(this, Observer<String> {
            pageIndex = 1
            loadData()
        })

        setupRecyclerView()
        setupListeners()

    }
    /**
     * A RequestState that is neither Error nor Success falls through the when and changes nothing.
     */
    fun updateState(state: RequestState<out CollectResult>) {
        when (state) {
            is RequestState.Error -> handleError(state.code(), state.message())
            is RequestState.Success -> handleResponse(state.data())
        }
    }
    private fun handleError(code: Int, message: String?) {
        // A first-page error empties the list and shows an error view; a later-page error only
        // marks load-more as failed, so the rows already loaded stay.
        if (pageIndex == 1) {
            subjectCollectAdapter.setList(null)

            // Code -110 gets the network-error view, whose retry calls loadData again with the
            // current pageIndex.
            subjectCollectAdapter.setEmptyView(if (code == -110) {
                networkErrorView { loadData() }
            } else {
                errorView(message)
            })
        } else {
            subjectCollectAdapter.loadMoreModule.loadMoreFail()
        }

        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }
    private fun handleResponse(result: CollectResult) {
        when (result) {
            is CollectResult.RecordList -> handleRecordList(result.list())
            is CollectResult.DetailIndex -> {
                memberStatus = result.info?.member_status
            }
        }
    }

    private fun handleRecordList(list: MutableList<SubjectRecordInfo>?) {
        // An empty or null first page shows the empty view, while an empty later page adds
        // nothing.
        if (pageIndex == 1) {
            if (list.isNullOrEmpty()) {
                subjectCollectAdapter.setList(null)
                subjectCollectAdapter.setEmptyView(emptyView())
            } else
                subjectCollectAdapter.setList(list)
        }else{
            if (list != null) {
                subjectCollectAdapter.addData(list)
            }
        }
        // With pageSize 10, a page of 10 calls loadMoreComplete and moves pageIndex from 1 to 2; a
        // page of 7, or a null list, calls loadMoreEnd and pageIndex stays the same.
        if (list?.size == pageSize) {
            subjectCollectAdapter.loadMoreModule.loadMoreComplete()
            pageIndex++
        }else{
            subjectCollectAdapter.loadMoreModule.loadMoreEnd()
        }
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }
    override fun loadData() {
        // Both requests go out on every call, load-more included, so memberStatus is refreshed
        // along with each page.
        getViewModel()?.getCollectList(logType, catalogId, pageIndex, pageSize)

        getViewModel()?.getSubjectDetailIndex(catalogId)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView_common).layoutManager =
            LinearLayoutManager(activity)
        subjectCollectAdapter = SubjectCollectAdapter(null, true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_common).adapter = subjectCollectAdapter
    }

    private fun setupListeners() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    pageIndex = 1
                    loadData()

                }
            })

        // Requests the current pageIndex, which handleRecordList has already advanced after the
        // last full page.
        subjectCollectAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                //加载更多
                loadData()
            }
        })

        subjectCollectAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val dataBean = subjectCollectAdapter.getItem(position)
                // Only the iv_edit child reacts; taps on other child views are ignored.
                if (view.id == R.id.iv_edit) {
                    // The item's id is passed as both tagsId and examId.
                    navigateToSubject(dataBean.id.toString(), dataBean.id.toString())
                }
            }
        })
        subjectCollectAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val dataBean = subjectCollectAdapter.getItem(position)
                navigateToSubject(dataBean.id.toString(), dataBean.id.toString())
            }
        })

    }

    private fun navigateToSubject(tagsId:String, examId: String) {
        // Non-members are sent to PayActivity with this list's catalog and parent ids instead of
        // opening the subject.
        if (memberStatus==null || memberStatus != 1) {
            PayActivity.start(requireActivity(), catalogId, parentId)

        } else {
            WebSubjectActivity.start(
                activity,
                "我的收藏",
                4,
                catalogId,
                logType.toString(),
                tagsId,
                null,
                examId,
                "1",
                null,
                null,
                parentId
            )
        }
    }
    /**
     * Retries at the current pageIndex and does not reset it to 1.
     */
    override fun onRetry() {
        loadData()
    }
}
