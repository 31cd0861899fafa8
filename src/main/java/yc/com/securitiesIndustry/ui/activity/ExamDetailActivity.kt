/*
 * Shows a paper's details and lets the user start or continue its formal exam (type "2") or its
 * practice (type "1") in WebSubjectActivity. initData reads the ids from the intent and observes
 * the view model's exam-info state. It also reloads whenever an "h5_back" event arrives, and
 * loadData requests the info for examId. A successful load fills the header views, stores
 * kaoshi_arr and lianxi_arr as the exam and exercise records, and hands topic_info to the list
 * adapter. When a record exists, a dialog offers to continue (choice 1) or reset. A reset goes
 * through the view model, and its ExamRecordReset result opens the paper from the start.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_exam_detail.*
import yc.com.base.utils.throttleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityExamDetailBinding as ExamDetailBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.ExamInfoWrapper
import yc.com.securitiesIndustry.model.bean.ExamRecordInfo
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.subject.adapter.TopicTypeAdapter
import yc.com.securitiesIndustry.ui.dialog.ExerciseSelectFragment
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

/**
 * 考试详情
 */
class ExamDetailActivity : BaseActivity<SubjectViewModel, ExamDetailBinding>() {

    private var examId: String? = null

    private var catalogId: String? = null

    private var parentId: String? = null

    private var adapter: TopicTypeAdapter? = null

    /**
     * 正式考试记录
     */
    private var examRecord: ExamRecordInfo? = null

    /**
     * 练习记录
     */
    private var exerciseRecord: ExamRecordInfo? = null

    override fun createViewModel(): SubjectViewModel {
        return ViewModelProvider(this,BaseViewModel.ViewModelFactory(SubjectViewModel::class.java))[SubjectViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exam_detail
    }

    override fun initData() {
        setTitle("试卷详情")
        examId=intent.getStringExtra("exam_id")
        catalogId=intent.getStringExtra("catalog_id")
        parentId=intent.getStringExtra("parent_id")
        // All results, both loads and resets, arrive through this single observer and are routed
        // by update.
        viewModel?.getExamInfoState()?.observe(this, Observer(this::update))
        // Each "h5_back" event re-runs loadData, so the records and header are fetched again.
        LiveDataBus.get().with("h5_back", String::class.java)
            .observeEvent(this, Observer {
                loadData()
            })
        initRecyclerView()
        initListener()
    }

    override fun loadData() {
        viewModel?.loadExamInfo(examId)
    }

    private fun initListener(){
        findViewById<TextView>(R.id.tv_go_exam).throttleClick {
            // Each button checks its own record. Until a load succeeds, examRecord is
            // null, so the paper starts fresh with no start number.
            if (examRecord?.exam_id == null){
                startWebSubject(null,"2")
            }else{
                /**
                 * 继续考试
                 */
                ExerciseSelectFragment("继续考试"){
                    // On continue, an unfinished record (tags_finish 0) resumes at its start_num.
                    // Any other tags_finish value restarts at 1.
                    if (it==1){
                        var startNum:Int?=1
                        if (examRecord?.tags_finish ==0){
                            startNum=examRecord?.start_num
                        }
                        startWebSubject(startNum,"2")
                    }else {
                        // Any other choice asks the view model to reset the record. The last
                        // argument, 2, matches this button's type string "2".
                        viewModel?.resetExamRecord(2,catalogId,null,examId,2)
                    }
                }.show(supportFragmentManager,"")
            }
        }
        findViewById<TextView>(R.id.tv_go_experience).throttleClick {
            if (exerciseRecord?.exam_id == null){
                startWebSubject(null,"1")
            }else{
                /**
                 * 继续练习
                 */
                ExerciseSelectFragment("继续练习"){
                    if (it==1){
                        // Same rule as the exam button. The null starting value is always
                        // overwritten by one of the two branches.
                        var startNum:Int?=null
                        if (exerciseRecord?.tags_finish ==0){
                            startNum=exerciseRecord?.start_num
                        }else{
                            startNum=1
                        }
                        startWebSubject(startNum,"1")
                    }else {
                        // The last argument, 1, matches the practice type string "1".
                        viewModel?.resetExamRecord(2,catalogId,null,examId,1)
                    }
                }.show(supportFragmentManager,"")
            }
        }
    }

    private fun initRecyclerView(){
        // recyclerView comes from the synthetic layout import. The adapter starts with no items
        // and is filled in showExamInfo.
        recyclerView.let {
            it.layoutManager = LinearLayoutManager(this@ExamDetailActivity)
            adapter = TopicTypeAdapter(null)
            it.adapter=adapter
        }
    }

    /**
     * Loading shows the spinner and Error hides it. Among Success results, only ResultData.Success
     * hides it.
     */
    private fun update(state: RequestState<ResultData>) {
        when (state) {
            is RequestState.Loading -> {
                showLoading()
            }
            is RequestState.Success -> {
                handleExamState(state.data)
            }
            is RequestState.Error -> {
                hideLoadingDelayed()
            }
        }
    }

    /**
     * 处理考试更新
     */
    private fun handleExamState(resultState: ResultData?) {
        when (resultState) {
            is ResultData.Success -> {
                hideLoadingDelayed()
                showExamInfo(resultState.data)
            }
            is ResultData.ExamRecordReset -> {
                // The reset record's paper opens afresh, with the exam type as the type string.
                startWebSubject(null,resultState.examType.toString())
            }
        }
    }

    /**
     * 展示试卷信息
     */
    private fun showExamInfo(examInfoWrapper: ExamInfoWrapper?) {
        examInfoWrapper?.apply {
            exam_info.apply {
                tv_subject_title.text=title
                // sub_num is wrapped in a font tag and rendered through HtmlCompat, so only the
                // count is colored.
                tv_subject_num.text = HtmlCompat.fromHtml("<font color='#1885FE'>$sub_num</font>人做过", HtmlCompat.FROM_HTML_MODE_COMPACT)
                // The year label is the device's current year, not a value from the response.
                tv_year.text = "${Calendar.getInstance().get(Calendar.YEAR)}年"
                // A type of 2 picks the first label, and any other value picks the second.
                tv_type.text = if (type == 2) "模拟题" else "历年真题"
                tv_total_score.text = "${score}分"
                tv_answer.text = "${time_min}分钟"
            }
            // Both records are replaced on every successful load. The buttons' null checks
            // therefore see the latest state, including null when a record is absent.
            examRecord=kaoshi_arr
            exerciseRecord=lianxi_arr
            adapter?.setList(topic_info)
        }
    }

    /**
     * 打开试卷页面
     */
    private fun startWebSubject(startNum:Int?,type:String){
        // Every argument except startNum and type is fixed or taken from the intent ids, so both
        // buttons open the same paper.
        WebSubjectActivity.start(this,"模拟试卷",2,catalogId,"2", null,startNum,examId,type,null,null,parentId)
    }

    companion object{
        fun start(
            context: Context?,
            examId: String?,
            catalogId: String?,
            parentId: String?
        ) {
            // The extra keys written here are the ones initData reads back.
            val intent = Intent(context, ExamDetailActivity::class.java)
            intent.apply {
                putExtra("exam_id", examId)
                putExtra("catalog_id", catalogId)
                putExtra("parent_id", parentId)
            }
            context?.startActivity(intent)
        }
    }
}
