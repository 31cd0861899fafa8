/*
 * Shows the question-bank wrong-answer screen as tabs over a ViewPager, plus a count label.
 * start() puts catalog id, member status and parent id into the intent, and initData reads them
 * back before building the pager so the fragment info bean carries them. The screen observes its
 * SubjectViewModel's state LiveData. Only a successful SubjectErrorResult reaches showErrorCount,
 * which writes the wrapper's count into tv_num.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_subject_error.*
import yc.com.base.utils.onClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.base.ui.adapter.HeadlinePagerAdapter as ErrorPagerAdapter
import app.core.common.databinding.ActivitySubjectErrorBinding
import yc.com.securitiesIndustry.info.SubjectErrorFragmentInfo
import yc.com.securitiesIndustry.model.bean.SubjectErrorInfoWrapper
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

/*
* 题库错题
* */

class SubjectErrorActivity : BaseActivity<SubjectViewModel, ActivitySubjectErrorBinding>() {


    /**
     * Tells the base activity that its top view is not visible; iv_subject_back gives the back
     * action instead.
     */
    override fun isTopViewVisible(): Boolean = false
    /**
     * ViewModelProvider scoped to this activity returns the same instance across configuration
     * changes; BaseViewModel.Factory builds it from the class.
     */
    override fun createViewModel(): SubjectViewModel = ViewModelProvider(this, BaseViewModel.Factory(SubjectViewModel::class.java)).get(SubjectViewModel::class.java)

    private var catalogId: String? = null
    /**
     * getIntExtra falls back to 0 when the extra is absent, and the safe call leaves null only
     * when there is no intent.
     */
    private var memberStatus: Int? = 0
    private var parentId: String? = null
    override fun getLayoutId(): Int = R.layout.activity_subject_error
    override fun initData() {
        catalogId = intent?.getStringExtra("catalog_id")
        parentId = intent?.getStringExtra("parent_id")
        // The extras must be read before initViewPager, because the bean copies their current
        // values when it is built.
        memberStatus = intent?.getIntExtra("member_status", 0)
        this.viewModel?.stateLiveData()?.observe(this, Observer(::update))
        initViewPager()
        initListener()
    }

    fun initListener() {
        iv_subject_back.onClick { finish() }
    }

    fun initViewPager() {
        // The same list feeds both the bean and the adapter, so page data and tab titles stay in
        // the same order.
        val array = resources.getStringArray(R.array.error_array).toMutableList()
        val bean = SubjectErrorFragmentInfo(
                array,
                catalogId,
                1,
                memberStatus,
                parentId
        )
        // HeadlinePagerAdapter is used here under the import alias ErrorPagerAdapter.
        val adapter = ErrorPagerAdapter(bean, array, supportFragmentManager)
        viewpager.adapter = adapter
        // TabLayout takes its tab titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewpager)
    }

    fun update(state: RequestState<ResultData>) {
        when (state) {
            is RequestState.Success -> handleResult(state.data())
            is RequestState.Error -> {
            }
        }
    }

    fun handleResult(resultData: ResultData) {
        when (resultData) {
            is ResultData.SubjectErrorResult -> {
                showErrorCount(resultData.wrapper())
            }
        }
    }

    fun showErrorCount(wrapper: SubjectErrorInfoWrapper?) {
        wrapper?.apply {
            // A null wrapper leaves tv_num showing whatever it had before.
            tv_num.text = this.count.toString()
        }
    }

    companion object {
        /**
         * If context is null, the intent is built but no activity is started.
         */
        fun start(context: Context?, catalogId: String?, memberStatus: Int, parentId: String?) {
            val intent = Intent(context, SubjectErrorActivity::class.java)
            intent.putExtra("catalog_id", catalogId)
            intent.putExtra("member_status", memberStatus)
            intent.putExtra("parent_id", parentId)
            context?.startActivity(intent)
        }
    }
}
