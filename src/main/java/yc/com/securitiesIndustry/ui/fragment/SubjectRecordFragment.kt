/*
 * Shows a paged list of exam records in a swipe-refresh RecyclerView and opens the web exam page
 * for a chosen record. initViews reads the arguments set by newInstance and routes the view
 * model's state LiveData to updateState. It must run initRecyclerView before initListeners,
 * because the listeners use the lateinit adapter. Each load asks getRecordList for pageNum;
 * updateState either fills the list or, for an exam restart, opens the web page. pageNum is shared
 * by refresh, load-more and error handling: refresh resets it to 1, and only a full page advances
 * it.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_common_view.*
import yc.com.common.utils.HandlerUtils
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.SubjectRecordInfo
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import yc.com.securitiesIndustry.ui.activity.WebSubjectActivity
import app.subject.adapter.SubjectCollectAdapter
import yc.com.securitiesIndustry.ui.dialog.ExerciseSelectFragment
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

class SubjectRecordFragment : BaseFragment<SubjectViewModel, FragmentCommonViewBinding>() {

    private lateinit var subjectCollectAdapter: SubjectCollectAdapter
    private var catalogId: String? = null
    private var parentId: String? = null

    /**
     * Pages start at 1; page 1 replaces the list contents, and later pages are appended.
     */
    private var pageNum = 1
    private val pageSize = 10

    /**
     * The default of 1 is always overwritten in initViews: getInt gives 0 when the key is absent
     * from a present Bundle, and the value is null when there are no arguments.
     */
    private var logType: Int? = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_view
    }

    override fun initViews() {
        logType = arguments?.getInt("log_type")
        catalogId = arguments?.getString("catalog_id")
        parentId = arguments?.getString("parent_id")

        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(requireActivity(), R.color.blue_1885fe)
        )
        // The spinner is cleared again only in onLoadError or onListLoaded, so a request must
        // follow for it to stop.
        swipeRefreshLayout.isRefreshing = true

        mViewModel?.stateLiveData?.observe(this, Observer(::updateState))

        // Reload when returning from the H5 exam page
        LiveDataBus.get().with("h5_back", String::class.java)
            .observeEvent(this, Observer<String> {
                // Resetting to page 1 makes the reload replace the list instead of appending to
                // it.
                pageNum = 1
                loadPage()
            })

        initRecyclerView()
        initListeners()
    }

    private fun initListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            pageNum = 1
            loadPage()
        }

        // Uses the current pageNum, which onListLoaded has already advanced after a full page.
        subjectCollectAdapter.loadMoreModule.setOnLoadMoreListener {
            loadPage()
        }

        subjectCollectAdapter.setOnItemChildClickListener { _, view, position ->
            val data = subjectCollectAdapter.getItem(position)
            val startNum = data.start_num
            when (view.id) {
                R.id.iv_edit -> {
                    gotoH5(startNum, data)
                }
            }
        }

        subjectCollectAdapter.setOnItemClickListener { _, _, position ->
            val data = subjectCollectAdapter.getItem(position)
            val startNum = data.start_num
            gotoH5(startNum, data)
        }
    }

    /**
     * 开始考试/继续考试
     */
    private fun gotoH5(startNum: Int, data: SubjectRecordInfo) {
        // With startNum 0 the page opens with no start position; otherwise a dialog offers to
        // continue from startNum or restart.
        if (startNum == 0) {
            openWebSubject(
                logType,
                logType.toString(),
                data.tags_id.toString(),
                null,
                data.exam_id.toString()
            )
        } else {
            ExerciseSelectFragment("继续考试", block = {
                if (it == 1) {
                    openWebSubject(
                        logType,
                        logType.toString(),
                        data.tags_id.toString(),
                        startNum,
                        data.exam_id.toString()
                    )
                } else {
                    mViewModel?.restartExam(
                        logType, catalogId, data.tags_id.toString(), data.exam_id.toString(), 2
                    )
                }
            }).show(childFragmentManager, "")
        }
    }

    private fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(activity)
        subjectCollectAdapter = SubjectCollectAdapter(null)
        recyclerView_common.adapter = subjectCollectAdapter
    }

    override fun loadPage() {
        mViewModel?.getRecordList(catalogId, logType, pageNum, pageSize)
    }

    fun updateState(state: RequestState<out ResultData>) {
        when (state) {
            is RequestState.Error -> {
                onLoadError(state.code, state.msg)
            }
            is RequestState.Success -> {
                onStateData(state.data)
            }
        }
    }

    private fun onLoadError(code: Int, msg: String?) {
        // On page 1 the list is cleared and replaced by an empty view: code -110 gets a view whose
        // retry calls loadPage, and any other code shows msg. On a later page the load-more footer
        // is marked failed, and pageNum is left unchanged so the same page is requested again.
        if (pageNum == 1) {
            subjectCollectAdapter.setList(null)
            if (code == -110) {
                subjectCollectAdapter.setEmptyView(getNetErrorView { loadPage() })
            } else {
                subjectCollectAdapter.setEmptyView(getErrorView(msg))
            }
        } else {
            subjectCollectAdapter.loadMoreModule.loadMoreFail()
        }
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun onStateData(result: ResultData) {
        when (result) {
            is ResultData.SubjectRecordList -> {
                onListLoaded(result.list)
            }
            is ResultData.ExamRestart -> {
                openWebSubject(logType, logType.toString(), result.tagsId, null, result.examId)
            }
        }
    }

    private fun onListLoaded(data: List<SubjectRecordInfo>?) {
        if (pageNum == 1) {
            if (data.isNullOrEmpty()) {
                subjectCollectAdapter.setList(null)
                subjectCollectAdapter.setEmptyView(getEmptyView())
            } else {
                subjectCollectAdapter.setList(data)
            }
        } else {
            // A null result on a later page appends nothing.
            data?.let {
                subjectCollectAdapter.addData(it)
            }
        }
        // With pageSize 10, a result of 10 items calls loadMoreComplete and moves pageNum from 1
        // to 2. A result of 7 items, or null, calls loadMoreEnd and leaves pageNum as it is. An
        // exactly full last page causes one more request, which then ends paging.
        if (data?.size == pageSize) {
            subjectCollectAdapter.loadMoreModule.loadMoreComplete()
            pageNum++
        } else {
            subjectCollectAdapter.loadMoreModule.loadMoreEnd()
        }
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * The title and the "2" are fixed for this screen; catalogType is the caller's string form of
     * logType.
     */
    private fun openWebSubject(
        logType: Int?, catalogType: String?, tagsId: String?,
        startNum: Int?, examId: String?
    ) {
        // this.catalogId is the fragment's argument.
        WebSubjectActivity.start(
            activity,
            "做题记录",
            logType,
            this.catalogId,
            catalogType,
            tagsId,
            startNum,
            examId,
            "2",
            null,
            null,
            parentId
        )
    }

    companion object {
        /**
         * These keys must match the ones read in initViews.
         */
        fun newInstance(logType: Int, catalogId: String?, parentId: String?): SubjectRecordFragment {
            val args = Bundle()
            args.putInt("log_type", logType)
            args.putString("catalog_id", catalogId)
            args.putString("parent_id", parentId)
            val fragment = SubjectRecordFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createViewModel(): SubjectViewModel {
        // The factory builds a SubjectViewModel scoped to this fragment.
        return ViewModelProvider(this, BaseViewModel.Factory(SubjectViewModel::class.java)).get(
            SubjectViewModel::class.java
        )
    }

    override fun retryLoad() {
        // Requests the current page again after 2000 ms, keeping pageNum as it is.
        HandlerUtils.postDelayed(Runnable { loadPage() }, 2000)
    }
}
