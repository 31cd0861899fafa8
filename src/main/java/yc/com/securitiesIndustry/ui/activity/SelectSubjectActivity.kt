/*
 * Shows the exam subjects in a two-column grid, built from index data that IndexViewModel loads.
 * When that load fails, a cached copy of the index is used instead. The saved position of the
 * chosen subject is handed to the adapter so it can mark the earlier choice. A tap saves the new
 * position in preferences, posts it on LiveDataBus, opens MainActivity and finishes. initViews
 * must set up the adapter before loadData's results arrive, because showCatalogs uses it.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.fastjson.JSON

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import kotlinx.android.synthetic.main.activity_select_subject.*

import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivitySelectSubjectBinding as SelectSubjectBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.IndexInfo
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.state.IndexResult
import yc.com.securitiesIndustry.state.RequestState
import app.subject.adapter.SubjectSelectAdapter
import app.installer.IndexCacheLoader
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.IndexViewModel

class SelectSubjectActivity : BaseActivity<IndexViewModel, SelectSubjectBinding>() {

    /**
     * Only ever set to true here, when a subject is picked.
     */
    private var isSelectSubject by Preference("select_subject", false)
    /**
     * -1 means no pick yet. Otherwise this is an index into the filtered list from showCatalogs,
     * so it only holds while that list keeps the same order.
     */
    private var selectPos by Preference("select_subject_pos", -1)
    private lateinit var selectSubjectAdapter: SubjectSelectAdapter

    override fun initViews() {
        setTitle("全部考试")
        hideDivider()
        // getBooleanExtra defaults to false, so the back button is hidden unless the caller passed
        // true. The value is null only when there is no intent.
        val isFromIndex = intent?.getBooleanExtra("isFromIndex", false)
        if(isFromIndex!=null) if(!isFromIndex) rl_back.visibility=View.GONE
        viewModel?.indexState()?.observe(this, Observer(::updateState))
        setupRecyclerView()
        setupItemClick()
    }

    override fun loadData() {
        viewModel?.loadIndexInfo()
    }

    override fun createViewModel(): IndexViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(IndexViewModel::class.java)
        ).get(IndexViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_subject
    }

    /**
     * Loading shows the spinner, Success renders and then dismisses it, and Error dismisses it and
     * tries the cache.
     */
    fun updateState(state: RequestState<out IndexResult>) {
        when (state) {
            is RequestState.Error->{
                dismissLoading()
                // Fall back to the cached index data when the request fails
                IndexCacheLoader.readCache("index_info",
                    object : IndexCacheLoader.CacheRunnable() {
                        override fun run() {
                            // An empty cache leaves the grid as it was.
                            if (!TextUtils.isEmpty(json)) {
                                val indexInfo = JSON.parseObject(json,
                                    IndexInfo::class.java)
                                showCatalogs(indexInfo)
                            }
                        }
                    })
            }
            is RequestState.Success -> {
                handleEvent(state.data)
                dismissLoading()
            }
            RequestState.Loading -> {
                showLoading()
            }
        }
    }

    fun handleEvent(event: IndexResult) {
        when (event) {
            is IndexResult.Info -> {
                // A success with null data changes nothing.
                event.data?.let { showCatalogs(it) }
            }
        }

    }

    private fun showCatalogs(indexInfo: IndexInfo) {
        // Catalogs with a null name are skipped. For example, [A, unnamed, B] gives two items, B
        // lands at position 1, and a null child list clears the grid.
        val infoList = indexInfo.childCatalog
        val subjectInfoList = ArrayList<SubjectInfo>()
        if (infoList != null) {
            var name: String?
            for (info in infoList) {
                name = info.catalogname
                if (name != null) {
                    val subjectInfo = SubjectInfo(info.id, catalogname = name,
                        icon = info.icon, model = info.model)
                    subjectInfoList.add(subjectInfo)
                }
            }
        }
        selectSubjectAdapter.setList(subjectInfoList)

    }

    fun setupRecyclerView() {
        subject_recyclerview.layoutManager = GridLayoutManager(this, 2)
        // Starts with no data; items come later through setList in showCatalogs.
        selectSubjectAdapter = SubjectSelectAdapter(null,selectPos)
        subject_recyclerview.adapter = selectSubjectAdapter
    }

    fun setupItemClick() {
        selectSubjectAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val subjectInfo: SubjectInfo = selectSubjectAdapter.getItem(position)
                // Tapping the subject that is already selected does nothing, not even navigate.
                if (selectPos == position) return
                if (selectPos != -1) {
                    selectSubjectAdapter.getItem(selectPos)
                        .selected = false
                    selectSubjectAdapter.notifyItemChanged(selectPos)
                }
                subjectInfo.selected = true
                selectSubjectAdapter.notifyItemChanged(position)
                isSelectSubject=true
                selectPos=position
                // Posts the position, not the subject id, so receivers must read it against the
                // same list order.
                LiveDataBus.get().with("select_subject_item",Int::class.java).value=position
                startActivity(Intent(this@SelectSubjectActivity, MainActivity::class.java))
                finish()
            }
        })
    }

    companion object {
        /**
         * With a null context nothing is started.
         */
        fun start(context: Context?, isFromIndex: Boolean) {
            val intent = Intent(context, SelectSubjectActivity::class.java)
            intent.putExtra("isFromIndex", isFromIndex)
            context?.startActivity(intent)
        }
    }
}
