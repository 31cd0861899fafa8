/*
 * Lists practice exercises for one catalog in a pull-to-refresh RecyclerView and opens the detail
 * screen for a tapped item. initData reads catalog_id and parent_id, subscribes to the view
 * model's state and to two LiveDataBus channels, and builds the adapter before wiring listeners.
 * loadData asks the view model for the catalog's subjects. Results come back through update: it
 * either fills the list or swaps in an empty or network-error view, and every one of these paths
 * stops a running refresh spinner. Posting "close_activity" to the bus reaches this screen's own
 * subscriber, which calls finish().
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
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.subject.adapter.SubjectExerciseAdapter
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

/*
* 题库练习
* */
class SubjectExerciseActivity : BaseActivity<SubjectViewModel, FragmentCommonViewBinding>() {

    /**
     * The ViewModelProvider is scoped to this activity, so the same SubjectViewModel survives
     * configuration changes.
     */
    override fun createViewModel(): SubjectViewModel = ViewModelProvider(this, BaseViewModel.Factory(SubjectViewModel::class.java)).get(
            SubjectViewModel::class.java
        )
    /**
     * It is lateinit, so initRecyclerView must run before initListener, update or handleResult
     * touch it, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var subjectExerciseAdapter: SubjectExerciseAdapter
    private var catalogId: String? = null
    private var parentId: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_common_view

    override fun initData() {
        setTitle("题库练习")
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.blue_1885fe))
        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        // The spinner is turned on up front and is turned off only in update or handleResult,
        // after a result arrives.
        swipeRefreshLayout.isRefreshing = true
        // The observer is registered before any loadData call, so the first result is not missed.
        this.viewModel?.stateLiveData()?.observe(this, Observer(::update))
        // If the extra is missing, catalogId stays null and loadSubjects receives null.
        catalogId = intent.getStringExtra("catalog_id")
        parentId = intent.getStringExtra("parent_id")
        //监听h5回来页面刷新
        LiveDataBus.get().channel("h5_back", String::class.java).subscribe(this, Observer<String> {
            loadData()
        })
        LiveDataBus.get().channel("close_activity", String::class.java).subscribe(this, Observer<String> {
            finish()
        })
        // This order is required because initListener calls setOnItemClickListener on the adapter
        // that initRecyclerView creates.
        initRecyclerView()
        initListener()
    }

    override fun loadData() {
        viewModel?.loadSubjects(catalogId)
    }

    fun initListener() {
        swipeRefreshLayout.setOnRefreshListener { loadData() }
        subjectExerciseAdapter.setOnItemClickListener { _, _, position ->
            val item = subjectExerciseAdapter.getItem(position)
            // The item's id is converted to a String, and it is sent along with its title, this
            // screen's catalogId and parentId.
            SubjectExerciseDetailActivity.start(this, item.id.toString(), catalogId, item.title,parentId)
        }
        setRightView {
            //关闭本页面
            LiveDataBus.get().channel("close_activity", String::class.java).value = "close_activity"
        }
    }

    fun initRecyclerView() {
        recyclerView_common.layoutManager = LinearLayoutManager(this)
        // The adapter starts with no data; rows arrive later through setList.
        subjectExerciseAdapter = SubjectExerciseAdapter(null,true)
        recyclerView_common.adapter = subjectExerciseAdapter
    }

    fun update(state: RequestState<ResultData>) {
        when (state) {
            is RequestState.Success -> handleResult(state.data())
            is RequestState.Error -> {
                val errorCode = state.code()
                // Clearing the rows first lets the empty view that follows become visible.
                subjectExerciseAdapter.setList(null)
                // -110 shows the network error view with a retry action
                if (errorCode == -110) {
                    subjectExerciseAdapter.setEmptyView(loadNetErrorView { loadData() })
                } else {
                    // Any other error code shows the state's message inside the empty view, with
                    // no retry action.
                    subjectExerciseAdapter.setEmptyView(loadEmptyView(state.message()))
                }
                // Both the error path and the success path stop the spinner, so a pull-to-refresh
                // cannot stay stuck spinning.
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }

    fun handleResult(resultData: ResultData) {
        when (resultData) {
            is ResultData.SubjectExerciseResult -> {
                val list = resultData.list()
                // A null list and an empty list are treated the same: no rows and the default
                // empty view.
                if (list.isNullOrEmpty()) {
                    subjectExerciseAdapter.setList(null)
                    subjectExerciseAdapter.setEmptyView(loadEmptyView())
                } else {
                    subjectExerciseAdapter.setList(list)
                }
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }

    companion object {
        /**
         * If context is null, nothing is started; a null catalogId or parentId is still put into
         * the intent as an extra.
         */
        fun start(context: Context?, catalogId: String?, parentId: String?) {
            val intent = Intent(context, SubjectExerciseActivity::class.java)
            intent.putExtra("catalog_id", catalogId)
            intent.putExtra("parent_id", parentId)
            context?.startActivity(intent)
        }
    }
}
