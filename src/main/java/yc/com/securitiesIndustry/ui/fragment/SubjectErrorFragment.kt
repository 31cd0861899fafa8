/*
 * Shows a paged list of wrong-answer items for one catalog and log type, loaded through an
 * activity-scoped SubjectViewModel. initData reads the arguments, subscribes to uiState and the
 * "h5_back" bus channel, then builds the adapter and its listeners. loadData asks for the page at
 * pageIndex, and each result returns through updateState to either showList or onError. pageIndex
 * is shared state: a refresh or the bus event resets it to 1, and showList advances it only after
 * a full page. Tapping an item opens the web question screen when memberStatus is 1, and the
 * payment screen otherwise.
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
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.SubjectErrorInfo
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import yc.com.securitiesIndustry.ui.activity.PayActivity
import yc.com.securitiesIndustry.ui.activity.WebSubjectActivity
import app.subject.adapter.SubjectErrorAdapter
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

/**
 * 章节做题错误 解析  fragment
 */
class SubjectErrorFragment  : BaseFragment<SubjectViewModel, FragmentCommonViewBinding>() {
    /**
     * 创建viewModel
     */
    override fun createViewModel(): SubjectViewModel {
        // Scoped to the hosting activity rather than this fragment, so the instance and its
        // uiState outlive this fragment's view.
        return ViewModelProvider(requireActivity(),
            BaseViewModel.ViewModelFactory(SubjectViewModel::class.java)).get(SubjectViewModel::class.java)
    }

    /**
     * 设置监听器
     */
    private fun setListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            // Reset before loading so that showList replaces the list instead of appending to it.
            pageIndex = 1
            loadData()
        }

        // Uses the current pageIndex, which showList has already advanced after the last full
        // page.
        subjectErrorAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData()
        }

        // The same item id is passed as the tags id, the exam id and the wrong-item id.
        subjectErrorAdapter.setOnItemChildClickListener { _, view, position ->
            val data = subjectErrorAdapter.getItem(position)
            when (view.id) {
                R.id.iv_edit -> {
                    //编辑
                    openSubject(logType.toString(),data.id.toString(),data.id.toString(),data.id.toString())
                }
            }
        }

        subjectErrorAdapter.setOnItemClickListener { _, _, position ->
            val data = subjectErrorAdapter.getItem(position)
            openSubject(logType.toString(),data.id.toString(),data.id.toString(),data.id.toString())
        }
    }

    private var pageIndex = 1
    private var pageSize = 10
    private lateinit var subjectErrorAdapter: SubjectErrorAdapter

    /**
     * Nullable because arguments?.getInt yields null when the fragment has no arguments.
     */
    private var logType: Int? = 1

    private var catalogId :String?=null

    private var parentId :String?=null

    private var memberStatus:Int? = 0

    companion object {

        fun newInstance(logType: Int,catalogId:String?,memberStatus:Int?,parentId :String?): SubjectErrorFragment {
            return SubjectErrorFragment().apply {
                arguments = Bundle().apply {
                    putInt("log_type", logType)
                    putString("catalog_id",catalogId)
                    putString("parent_id",parentId)
                    // The key is written only for a non-null status; initData reads it with a
                    // default of 0, so a null status ends up opening PayActivity.
                    memberStatus?.let {
                        putInt("member_status", it)
                    }
                }
            }
        }
    }

    /**
     * 初始化recyclerView
     */
    private fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(activity)
        subjectErrorAdapter = SubjectErrorAdapter(null)
        recyclerView_common.adapter = subjectErrorAdapter
    }

    override fun initData() {
        // getInt without a default returns 0 when the key is absent.
        logType = arguments?.getInt("log_type")
        catalogId = arguments?.getString("catalog_id")
        parentId = arguments?.getString("parent_id")
        memberStatus = arguments?.getInt("member_status",0)

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.blue_1885fe))
        //加载时转菊花
        swipeRefreshLayout.isRefreshing = true
        //订阅UI数据的变化
        viewModel?.uiState?.observe(this, ::updateState)

        // Any String posted on the "h5_back" channel reloads the list from page 1.
        LiveDataBus.get().with("h5_back",String::class.java).subscribe(this, Observer {
            pageIndex = 1
            loadData()
        })

        // Must run before setListeners, which reads the lateinit adapter and would throw if it
        // were not yet assigned.
        initRecyclerView()
        setListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_view
    }

    override fun loadData() {
        viewModel?.getSubjectErrorList(catalogId,logType,pageIndex,pageSize)
    }

    fun updateState(state: RequestState<out ResultData>) {
        when(state){
            is RequestState.Success -> handleResult(state.data)
            is RequestState.Error -> onError(state.code,state.error)
        }
    }

    /**
     * 处理返回的结果
     */
    private fun handleResult(result: ResultData) {
        when(result){
            is ResultData.SubjectErrorList ->{
                // Results carrying a different logType are ignored, so this list never shows
                // another log type's data.
                if(logType == result.logType){
                    showList(result.data?.list)
                }
            }
        }
    }

    /**
     * 显示list
     */
    private fun showList(list: List<SubjectErrorInfo>?) {
        // The first page replaces the list, and an empty or null result shows the empty view;
        // later pages only append.
        if (pageIndex == 1) {
            if (list.isNullOrEmpty()) {
                subjectErrorAdapter.setList(null)
                subjectErrorAdapter.setEmptyView(createEmptyView())
            } else {
                subjectErrorAdapter.setList(list)
            }
        } else {
            if (list != null) {
                subjectErrorAdapter.addData(list)
            }
        }
        // A full page means more may exist. With pageSize 10, a page of 10 items moves pageIndex
        // from 1 to 2, while a page of 7 items, or null, calls loadMoreEnd and leaves pageIndex
        // unchanged.
        if ((list?.size ?: 0) == pageSize) {
            subjectErrorAdapter.loadMoreModule.loadMoreComplete()
            pageIndex++
        } else {
            subjectErrorAdapter.loadMoreModule.loadMoreEnd()
        }

        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * 错误
     */
    private fun onError(code: Int,error: String?) {
        // A first-page failure clears the list. Code -110 shows the network error view, whose
        // retry calls loadData again.
        if(pageIndex == 1){
            subjectErrorAdapter.setList(null)
            if(code==-110){
                subjectErrorAdapter.setEmptyView(createNetErrorView{
                    loadData()
                })
            }else{
                subjectErrorAdapter.setEmptyView(createErrorView(error))
            }
        } else {
            // pageIndex was not advanced, so retrying the load-more requests the same page again.
            subjectErrorAdapter.loadMoreModule.loadMoreFail()
        }

        if(swipeRefreshLayout.isRefreshing){
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onRetry() {
        loadData()
    }

    /**
     * 打开做题页面
     */
    private fun openSubject(logTypeText: String?, tagsId: String?, examId: String?,wrongItemId:String?) {
        // Only status 1 opens the question page; 0, null or any other value goes to the payment
        // screen.
        when (memberStatus) {
            1 ->{
                // The catalog and parent ids passed here come from this fragment's arguments.
                WebSubjectActivity.start(
                    activity,
                    "错题集合",
                    3,
                    this.catalogId,
                    logTypeText,
                    tagsId,
                    null,
                    examId,
                    "2",
                    wrongItemId,
                    null,
                    parentId
                )
            }
            else -> {
                PayActivity.start(requireActivity(),this.catalogId,parentId)
            }
        }
    }

}
