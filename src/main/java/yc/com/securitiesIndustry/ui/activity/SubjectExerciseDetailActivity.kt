/*
 * Shows one level of a question-bank exercise list and routes each tapped item to a payment page,
 * a deeper level of the same list, or the H5 exercise page. Data flows from loadData to
 * SubjectViewModel.loadExerciseList, comes back through the requestState LiveData into update, and
 * is dispatched by handleListResult into the adapter. Intent extras are read in initViews before
 * any listener can fire, and the adapter must be built in initRecyclerView before initListeners
 * attaches click handlers to it. LiveDataBus events reload the list or close every open level of
 * this screen.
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
import yc.com.securitiesIndustry.model.bean.SubjectExerciseInfo
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.subject.adapter.SubjectExerciseAdapter
import yc.com.securitiesIndustry.ui.dialog.ExerciseSelectFragment
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

/**
 *  @ModuleName: 题库
 *  @Description: 题库练习详情列表页
 */
class SubjectExerciseDetailActivity :
    BaseActivity<SubjectViewModel, FragmentCommonViewBinding>() {

    override fun createViewModel(): SubjectViewModel =
        ViewModelProvider(this, BaseViewModel.ViewModelFactory(SubjectViewModel::class.java)).get(SubjectViewModel::class.java)

    override fun getLayoutId(): Int = R.layout.fragment_common_view

    private var catalogId: String? = null

    private lateinit var subjectExerciseAdapter: SubjectExerciseAdapter

    companion object {

        /**
         * The childId is stored under "id" and read back in initViews as exerciseId, so it selects
         * which level loadExerciseList returns. The catalogId and parentId extras are passed on
         * unchanged to deeper levels.
         */
        fun start(context: Context?, childId: String?, catalogId: String?, title: String?, parentId: String?) {
            val intent = Intent(context, SubjectExerciseDetailActivity::class.java)
                .putExtra("catalog_id", catalogId)
                .putExtra("id", childId)
                .putExtra("title", title)
                .putExtra("parent_id", parentId)
            context?.startActivity(intent)
        }
    }

    override fun initViews() {
        setTitle(intent.getStringExtra("title") ?: "题库练习")
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.blue_1885fe))
        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        // The spinner stays visible until update receives an Error or a ListResult, because only
        // those two branches clear it.
        swipeRefreshLayout.isRefreshing = true
        viewModel?.requestState()?.observe(this, Observer(::update))
        catalogId = intent.getStringExtra("catalog_id")
        parentId = intent.getStringExtra("parent_id")
        exerciseId = intent.getStringExtra("id")
        // Returning from the H5 page or finishing a payment reloads the list so that progress and
        // free status are shown up to date.
        LiveDataBus.getInstance().getChannel("h5_back", String::class.java).observeEvent(this, Observer {
            loadData()
        })
        LiveDataBus.getInstance().getChannel("pay_success", String::class.java).observeEvent(this, Observer {
            loadData()
        })
        // Every instance of this activity observing the channel finishes. That includes parent
        // levels opened through start, so one event closes the whole stack.
        LiveDataBus.getInstance().getChannel("close_activity", String::class.java).observeEvent(this, Observer {
            finish()
        })
        initRecyclerView()
        initListeners()
    }

    private fun initListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }

        // Only taps on iv_edit are handled here. An item with is_free equal to 0 always goes to
        // PayActivity instead of the exercise.
        subjectExerciseAdapter.setOnItemChildClickListener { _, view, position ->
            subjectExerciseAdapter.getItem(position).let {
                if (view.id == R.id.iv_edit) {
                    if (it.is_free == 0) PayActivity.start(this, catalogId, parentId)
                    else handleExerciseClick(it)
                }
            }
        }

        // 点击二级列表
        subjectExerciseAdapter.setOnItemClickListener { _, _, position ->
            subjectExerciseAdapter.getItem(position).let {

                // An item with a non-empty children list opens another instance of this activity,
                // using the item's id as the new child id.
                if (it.children != null && it.children!!.isNotEmpty()) {
                    start(this, "${it.id}", catalogId, it.title, parentId)
                } else {
                    if (it.is_free == 0) PayActivity.start(this, catalogId, parentId)
                    else handleExerciseClick(it)
                }
            }
        }

        setRightView {
            // 关闭上级页面和当前页面
            LiveDataBus.getInstance().getChannel("close_activity", String::class.java).value = "close_activity"
        }
    }

    private fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(this)
        subjectExerciseAdapter = SubjectExerciseAdapter(null, false)
        recyclerView_common.adapter = subjectExerciseAdapter
    }


    private fun handleListResult(result: ResultData?) {
        when (result) {
            is ResultData.ListResult -> {
                // A null or empty list clears the old data and shows the empty view instead.
                if (result.list?.isNotEmpty() == true) {
                    subjectExerciseAdapter.setList(result.list)
                } else {
                    subjectExerciseAdapter.setList(null)
                    subjectExerciseAdapter.setEmptyView(loadEmptyView())
                }
                if (swipeRefreshLayout.isRefreshing)
                    swipeRefreshLayout.isRefreshing = false
            }

            is ResultData.ExerciseReset -> {
                // The reset chapter's tags id is used as the exercise id to open the web page.
                startWebExercise(result.tagsId, null)
            }
        }
    }


    //点击列表条目，
    private fun handleExerciseClick(exercise: SubjectExerciseInfo) {
        val exerciseFinish = exercise.finish_num
        val topicNum = exercise.topic_num
        val tagsFinish = exercise.tags_finish
        // finish_num 0 opens the exercise with startNum null. finish_num equal to topic_num asks
        // the view model to reset, and the ExerciseReset result then opens the page. Any other
        // progress lets the user choose between continuing and resetting.
        if (exerciseFinish == 0) {
            startWebExercise("${exercise.id}", null)
        } else if (exerciseFinish == topicNum) {
            viewModel?.resetExercise(1, catalogId, "${exercise.id}", null, null)
        } else {
            val dialog =
                ExerciseSelectFragment { type ->
                    if (type == 1) {
                        // Example: finish_num 3 with tags_finish 0 gives startNum 4, resuming
                        // after the answered questions. Any non-zero tags_finish keeps startNum 1.
                        var startNum = 1
                        if (tagsFinish == 0) {
                            startNum += exerciseFinish
                        }
                        startWebExercise("${exercise.id}", startNum)
                    } else {
                        viewModel?.resetExercise(1, catalogId, "${exercise.id}", null, null)
                    }
                }
            dialog.show(supportFragmentManager, "")
        }
    }

    private var parentId: String? = null
    private var exerciseId: String? = null
    override fun loadData() {
        viewModel?.loadExerciseList(exerciseId, catalogId)
    }

    // 打开H5题库练习页
    private fun startWebExercise(exerciseId: String?, startNum: Int?) {
        // Every launch uses the same title and the same fixed arguments. Only the exercise id and
        // the start number change between calls, together with the catalogId and parentId read
        // from the intent.
        WebSubjectActivity.start(
            this, "题库练习", 1,
            catalogId, "1",
            exerciseId, startNum,
            null, null, null, null,
            parentId
        )
    }

    fun update(state: RequestState<out ResultData>) {
        when (state) {
            is RequestState.Error -> {
                val errorCode = state.code
                subjectExerciseAdapter.setList(null)
                // Code -110 shows a network-error view whose retry action calls loadData again.
                // Any other error shows the empty view with the server message.
                if (errorCode == -110) {
                    subjectExerciseAdapter.setEmptyView(loadNetErrorView { loadData() })
                } else {
                    subjectExerciseAdapter.setEmptyView(loadEmptyView(state.msg))
                }
                if (swipeRefreshLayout.isRefreshing)
                    swipeRefreshLayout.isRefreshing = false
            }
            is RequestState.Success -> {
                // The Success case is delegated to handleListResult, which handles ListResult and
                // ExerciseReset. Any other ResultData type is ignored there, so the spinner keeps
                // running.
                handleListResult(state.data)
            }
        }
    }
}
