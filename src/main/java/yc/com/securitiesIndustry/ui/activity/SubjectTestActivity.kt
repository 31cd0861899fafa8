/*
 * Shows a paged, pull-to-refresh list of test papers for one catalog and sends each tap either to
 * a payment screen or to an exam detail screen. The view model's request state reaches update,
 * which passes successes through handleResponse to showSubjects and errors to showError. page is
 * state shared by these paths: a refresh resets it to 1, showSubjects advances it only when a full
 * page arrives, and load-more simply requests whatever page is current. A pay_success event on
 * LiveDataBus calls loadData again with the current page.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_common_view.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.SubjectTestInfo
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.subject.adapter.SubjectTestAdapter
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

class SubjectTestActivity :
    BaseActivity<SubjectViewModel, FragmentCommonViewBinding>() {

    /**
     * Read from the intent and forwarded unchanged to PayActivity and ExamDetailActivity;
     * catalogId is also the key for loadSubjects.
     */
    private var catalogId: String? = null
    /**
     * Overwritten in initViews, where a missing extra gives 0; 2 selects the title 模拟试卷 and any
     * other value 历年真题, and the value also goes to the adapter and to loadSubjects.
     */
    private var type: Int = 2
    private var parentId: String? = null

    /**
     * One-based number of the next page to request.
     */
    private var page = 1
    /**
     * Also the test for more data: a page with exactly this many items counts as possibly followed
     * by another.
     */
    private val pageSize = 10
    private lateinit var subjectTestAdapter: SubjectTestAdapter
    override fun getLayoutId(): Int = R.layout.fragment_common_view

    override fun createViewModel(): SubjectViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(SubjectViewModel::class.java)
        ).get(SubjectViewModel::class.java)
    }

    override fun initViews() {

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.blue_1885fe))
        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        // The spinner stays until showSubjects or showError turns it off.
        swipeRefreshLayout.isRefreshing = true

        viewModel?.requestState()?.observe(this, Observer(this::update))

        // 获取intent中传递的数据
        catalogId = intent.getStringExtra("catalog_id")
        parentId = intent.getStringExtra("parent_id")
        type = intent.getIntExtra("type", 0)
        setPageTitle(if (type == 2) "模拟试卷" else "历年真题")

        LiveDataBus.getInstance().with("pay_success", String::class.java)
            .observe(this) {
                loadData()
            }

        // initRecyclerView must run first, because initListeners reads the lateinit
        // subjectTestAdapter and would throw if it were not yet assigned.
        initRecyclerView()
        initListeners()

    }


    override fun loadData() {
        viewModel?.loadSubjects(catalogId,type,page,pageSize)
    }

    /**
     * Only list results change the screen; any other result leaves the list and the spinner as
     * they are.
     */
    private fun handleResponse(resultData: ResultData?) {
        when (resultData) {
            is ResultData.ListResult -> {
                showSubjects(resultData.data as MutableList<SubjectTestInfo>?)
            }
        }
    }

    /**
     * The list is cleared so the empty view is visible. Code -110 gets a network-error view whose
     * retry calls loadData; any other code gets an empty view showing the message.
     */
    private fun showError(code: Int, error: String?) {
        subjectTestAdapter.setList(null)
        val view = when (code) {
            -110 ->
                loadNetErrorView {
                    loadData()
                }
            else -> loadEmptyView(error)
        }
        subjectTestAdapter.setEmptyView(view)
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.setRefreshing(false)
        }
    }

    /**
     * Example with pageSize 10: page 1 returns 10 items, so they replace the list, load-more
     * completes and page becomes 2; page 2 then returns 4 items, which are appended, load-more
     * ends and page stays 2.
     */
    private fun showSubjects(subjects: MutableList<SubjectTestInfo>?) {
        if (page == 1) {
            if (subjects.isNullOrEmpty()) {
                // 这里可以显示空数据界面
                subjectTestAdapter.setList(null)
                subjectTestAdapter.setEmptyView(loadEmptyView())
            } else {
                subjectTestAdapter.setList(subjects)
            }
        } else {
            // A null result on a later page appends nothing and then ends load-more.
            subjects?.let {
                subjectTestAdapter.addData(it)
            }
        }

        if (subjects != null && subjects.size == pageSize) {
            subjectTestAdapter.loadMoreModule.loadMoreComplete()
            page++
        } else {
            subjectTestAdapter.loadMoreModule.loadMoreEnd()
        }

        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.setRefreshing(false)
        }
    }


    private fun initListeners() {

        swipeRefreshLayout.setOnRefreshListener {
            page = 1
            loadData()
        }

        // 设置加载更多监听器
        subjectTestAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData()
        }

        subjectTestAdapter.setOnItemClickListener { _, _, position ->

            val item = subjectTestAdapter.getItem(position)
            // is_free 0 routes to payment; any other value opens the exam by its id as a string.
            if(item.is_free == 0){
                PayActivity.start(this,catalogId,parentId)
            }else{
                ExamDetailActivity.start(this,item.id.toString(),catalogId, parentId)
            }
        }

        // A tap on iv_edit follows the same routing as a tap on the whole row.
        subjectTestAdapter.setOnItemChildClickListener { _, view, position ->

            val item = subjectTestAdapter.getItem(position)
            when (view.id) {
                R.id.iv_edit -> {
                    if(item.is_free == 0){
                        PayActivity.start(this,catalogId,parentId)
                    }else{
                        ExamDetailActivity.start(this,item.id.toString(),catalogId,parentId)
                    }
                }
            }
        }

    }

    private fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(this)
        subjectTestAdapter = SubjectTestAdapter(null, type)
        recyclerView_common.adapter = subjectTestAdapter

    }

    /**
     * Loading and any other states are ignored here.
     */
    fun update(state: RequestState<ResultData?>) {
        when (state) {
            is RequestState.Success ->
                handleResponse(state.data)

            is RequestState.Error ->
                showError(state.code, state.message)
        }
    }


    companion object launcher {
        /**
         * The extra keys must match the ones initViews reads.
         */
        fun start(context: Context?, catalogId: String?, type: Int, parentId: String?) {
            val starter = Intent(context, SubjectTestActivity::class.java)
                .putExtra("catalog_id", catalogId)
                .putExtra("type", type)
                .putExtra("parent_id", parentId)
            context?.startActivity(starter)
        }
    }

}
