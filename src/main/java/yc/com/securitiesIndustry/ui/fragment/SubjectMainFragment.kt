/*
 * Shows the main page for one exam subject: progress figures, membership state, a free-practice
 * button, the latest notice, and entries that open the subject's practice, test, record,
 * favourite, note, error and payment screens. initViews picks the subject id and subscribes to the
 * view model's detail result, two LiveDataBus events and the shared subject selection, and each of
 * these can reload through loadData. Results from fetchDetail come back through update, then
 * handleResult, then showDetailInfo. The view model belongs to the activity, so the chosen subject
 * outlives the fragment's view. memberStatus is written by showDetailInfo and read later by the
 * click handlers, so those screens get 0 until the first detail arrives.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import yc.com.base.utils.DateFormatter
import yc.com.base.utils.DimensionUtils
import yc.com.base.utils.clickWithTrigger
import app.core.common.databinding.FragmentSubjectDetailMainBinding as SubjectMainBinding
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.core.exam.ui.fragment.SubjectMainFragmentArgs
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.data.local.cache.CatalogStore
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.SubjectDetailIndexInfo
import yc.com.securitiesIndustry.ui.activity.CollectCategoryActivity
import yc.com.securitiesIndustry.ui.activity.OfficialMessageActivity
import yc.com.securitiesIndustry.ui.activity.PayActivity
import yc.com.securitiesIndustry.ui.activity.SubjectErrorActivity
import yc.com.securitiesIndustry.ui.activity.SubjectExerciseActivity
import yc.com.securitiesIndustry.ui.activity.SubjectNoteActivity
import yc.com.securitiesIndustry.ui.activity.SubjectRecordActivity
import yc.com.securitiesIndustry.ui.activity.SubjectTestActivity
import yc.com.securitiesIndustry.ui.activity.WebSubjectActivity
import yc.com.securitiesIndustry.ui.view.SubjectItemView
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel
import kotlin.math.ceil

class SubjectMainFragment : BaseFragment<SubjectViewModel, SubjectMainBinding>() {

    /**
     * Nullable. Passed unchanged to fetchDetail and to every launcher. It is set in initViews and
     * again on each subject selection.
     */
    private var subjectId: String? = null
    /** The exam category of the subject, handed on as parent id. */
    private var catalogId = CatalogStore.catalogId
    /**
     * 0 means not opened, and any other value is treated as a member. Refreshed from each detail
     * result and forwarded to the record, note and error screens.
     */
    private var memberStatus = 0


    override fun getLayoutId(): Int = R.layout.fragment_subject_detail_main

    /**
     * Keyed on requireActivity(), so fragments of the same activity share one SubjectViewModel and
     * its subjectInfo.
     */
    override fun createViewModel(): SubjectViewModel {
        return ViewModelProvider(
            requireActivity(),
            BaseViewModel.ViewModelFactory(SubjectViewModel::class.java)
        )[SubjectViewModel::class.java]

    }

    override fun initViews() {
        //fragment接受参数方式
        val args: SubjectMainFragmentArgs =
            SubjectMainFragmentArgs.fromBundle(requireArguments())
        // Back from MoreSubjectFragment the view is made again: the subject chosen there, not the argument.
        subjectId = getViewModel()?.subjectInfo?.value?.id?.toString() ?: args.subjectId()

        // Every result of fetchDetail, whether the detail index or the study time, reaches the
        // page through update.
        getViewModel()?.detailResult()?.observe(this, { update(it) })

        // Coming back from the h5 page or a successful payment refetches the detail, so the counts
        // and membership state are current.
        LiveDataBus.get().with("h5_back", String::class.java)
            .observeEvent(this, Observer<String> { loadData() })

        LiveDataBus.get().with("pay_success", String::class.java)
            .observeEvent(this, Observer<String> { loadData() })

        // LiveData delivers a value that is already held as soon as the observer becomes active. A
        // subject that was already chosen is therefore loaded at that point, and every later
        // choice switches subjectId and refetches.
        getViewModel()?.subjectInfo()?.observe(this, {
            subjectId = it.id.toString()
            loadData()
        })
        // Uses requireView(), so it must run after the fragment's view exists.
        initListeners()
    }

    override fun loadData() {
        getViewModel()?.fetchDetail(subjectId)
    }

    fun initListeners() {


        // post defers the measuring until after layout, when measuredHeight is set. For example, a
        // 120px time row plus a 90px notice box plus 15dp at density 3 (45px) gives a minimum
        // height of 255px.
        requireView().findViewById<LinearLayout>(R.id.ll_mine_time).post {
            val mineTimeHeight =
                requireView().findViewById<LinearLayout>(R.id.ll_mine_time).measuredHeight
            val noticeHeight = requireView().findViewById<ConstraintLayout>(R.id.notice_container).measuredHeight

            // Collapsed height is the time row plus the notice box (both in px) plus 15dp, so both
            // stay on screen when the app bar collapses.
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).minimumHeight =
                mineTimeHeight + noticeHeight + DimensionUtils.dp2px(requireActivity(), 15)
        }
       // The same OffsetListener object is added to whichever AppBarLayout the current view holds.
       requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(OffsetListener)

        // Each handler reads subjectId, catalogId and memberStatus when it is clicked, not when it
        // is registered, so a later subject switch is picked up without registering the handlers
        // again.
        requireView().findViewById<SubjectItemView>(R.id.subject_exercise).clickWithTrigger{
            SubjectExerciseActivity.start(requireActivity(), subjectId, catalogId.toString())
        }

        requireView().findViewById<TextView>(R.id.tv_notice_more).clickWithTrigger{
            startActivity(Intent(requireActivity(), OfficialMessageActivity::class.java))
        }

        // Opens the same test screen as the entry below. The two differ only in the integer passed
        // as the third argument.
        requireView().findViewById<SubjectItemView>(R.id.subject_test).clickWithTrigger{
            SubjectTestActivity.launcher.start(
                requireActivity(),
                subjectId,
                2,
                catalogId.toString()
            )
        }

        requireView().findViewById<SubjectItemView>(R.id.subject_history).clickWithTrigger{
            SubjectTestActivity.launcher.start(
                requireActivity(),
                subjectId,
                3,
                catalogId.toString()
            )
        }

        requireView().findViewById<SubjectItemView>(R.id.subject_do).clickWithTrigger{
            SubjectRecordActivity.start(
                requireActivity(),
                subjectId,
                memberStatus,
                catalogId.toString()
            )
        }

        requireView().findViewById<SubjectItemView>(R.id.subject_like).clickWithTrigger{
            CollectCategoryActivity.start(
                requireActivity(),
                subjectId,
                catalogId.toString()
            )
        }

        requireView().findViewById<SubjectItemView>(R.id.subject_record).clickWithTrigger{
            SubjectNoteActivity.start(
                requireActivity(),
                subjectId,
                memberStatus,
                catalogId.toString()
            )
        }

        requireView().findViewById<SubjectItemView>(R.id.subject_wrong).clickWithTrigger{
            SubjectErrorActivity.start(
                requireActivity(),
                subjectId,
                memberStatus,
                catalogId.toString()
            )
        }

        requireView().findViewById<TextView>(R.id.tv_renew).clickWithTrigger{
            PayActivity.start(requireActivity(), subjectId, catalogId.toString())
        }
    }

    /**
     * Loading does nothing, and any state other than Loading or Success falls through the when and
     * is ignored.
     */
    fun update(state: RequestState<ResultData>) {
        when (state) {
            is RequestState.Loading -> {

            }
            is RequestState.Success -> {
                handleResult(state.data())
            }
        }
    }

    /**
     * DetailIndex fills the whole page, while StudyTime only updates the hours label. A null
     * result or any other type leaves the page as it is.
     */
    fun handleResult(result: ResultData?) {
        when (result) {
            is ResultData.DetailIndex -> {
                showDetailInfo(result.info())
            }
            is ResultData.StudyTime -> {
                requireView().findViewById<TextView>(R.id.tv_hours).text = result.info()?.study_time
            }
        }

    }

    @SuppressLint("SetTextI18n")
    fun showDetailInfo(info: SubjectDetailIndexInfo?) {
        // A null info keeps whatever the page showed before.
        if (info == null) return
        requireView().findViewById<TextView>(R.id.tv_done_num).text =
            info.finish_num.toString()
        requireView().findViewById<TextView>(R.id.tv_study_people).text =
            "超过" + info.user_percent + "%的学习伙伴"
        requireView().findViewById<TextView>(R.id.tv_hours).text = info.study_time
        // The correct answers as a share of the finished ones, rounded up. For example, 7 right of
        // 9 finished gives 77.78, which shows as 78.
        requireView().findViewById<TextView>(R.id.tv_rate).text =
            ceil(info.right_num.toDouble() / info.finish_num * 100).toInt()
                .toString()
        //开通状态
        requireView().findViewById<TextView>(R.id.tv_experience_btn).visibility =
            View.VISIBLE
        val freeTopic = info.free_topic
        val totalFree = info.total_free
        memberStatus = info.member_status
        // Non-members see the centre box and divider with no VIP box. Members see the VIP box with
        // its expiry text and no centre box.
        if (memberStatus == 0) {
            //未开通
            requireView().findViewById<ConstraintLayout>(R.id.vip_container).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.center_constraintLayout).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.bottom_divider).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.vip_container).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.center_constraintLayout).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.bottom_divider).visibility =
                View.GONE
            // end_time is multiplied by 1000 before it is formatted as year/month/day.
            requireView().findViewById<TextView>(R.id.tv_expire_time).text =
                "该科目的题库资源将于" + DateFormatter.format(
                    info.end_time * 1000,
                    "yyyy/MM/dd"
                ) + "到期"
        }
        val experienceBtn = requireView().findViewById<TextView>(R.id.tv_experience_btn)
        // The button depends on how free_topic compares with total_free. With total 10: free 10
        // leads to the purchase text and the pay screen, free 0 gives "立刻体验", and free 4 gives
        // "继续体验". Both of the last two open the web practice page.
        if (freeTopic == totalFree) {
            //免费题目完成，需要开通VIP
            experienceBtn.text = "立即购买"
            experienceBtn.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.red_round_rect_bg)
            requireView().findViewById<TextView>(R.id.tv_subject_experience).text =
                "您今天的智能考点练习已做完\n 购买题库即可享受海量试题资源~"
            experienceBtn.clickWithTrigger{ PayActivity.start(requireActivity(), subjectId, catalogId.toString()) }
        } else {
            if (freeTopic == 0) {
                experienceBtn.text = "立刻体验"
            } else {
                experienceBtn.text = "继续体验"
            }
            experienceBtn.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.blue_round_rect_bg)
            // The quota number is wrapped in a font tag, so HtmlCompat renders it in blue inside
            // the sentence.
            requireView().findViewById<TextView>(R.id.tv_subject_experience).text = HtmlCompat.fromHtml(
                "每天一次智能考点练习<font color='#1885FE'>$totalFree</font>题",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            experienceBtn.clickWithTrigger{
                WebSubjectActivity.start(
                    requireActivity(),
                    "题库练习",
                    6,
                    subjectId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    catalogId.toString()
                )
            }
        }

        //官方公告
        info.notice_list?.let {
            // Only the first notice's title is shown. A null or empty list leaves the previous
            // title in place.
            if (it.isNotEmpty()) {
                val notice = it[0]
                requireView().findViewById<TextView>(R.id.tv_notice_title).text = notice.title
            }
        }

    }

    /**
     * Refreshing requests the detail again for the current subjectId.
     */
    override fun onRefresh() {
        loadData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
