/*
 * Shows a paged list of notes for one catalog, with pull-to-refresh, load-more, delete and view
 * actions. initViews reads the catalog, parent and member-status extras, observes the view model's
 * request state and sets up the list; every request result comes back through update, which sends
 * errors to handleLoadState and successes to handleResultState. pageIndex is shared state: refresh
 * resets it to 1, loadData requests that page, and handleListData advances it only after a
 * non-empty page, so page 1 replaces the list while later pages append. A delete saves the tapped
 * row in deletePosition before calling the view model, and the later DeleteSuccess result removes
 * that row.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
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
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.model.bean.SubjectNoteInfo
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.subject.adapter.SubjectNoteAdapter
import yc.com.securitiesIndustry.ui.dialog.ExitExamFragment
import yc.com.securitiesIndustry.utils.showToast
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

class SubjectNoteActivity : BaseActivity<SubjectViewModel, FragmentCommonViewBinding>(){

    private var catalogId: String? = null
    private var parentId: String? = null
    /**
     * Row index saved when a delete is confirmed and read again when the DeleteSuccess result
     * arrives, to remove that same row.
     */
    private var deletePosition = 0
    private lateinit var subjectNoteAdapter: SubjectNoteAdapter
    /**
     * Next page to request; starts at 1, is reset to 1 on refresh and is incremented in
     * handleListData after each non-empty page.
     */
    private var pageIndex =1
    private val pageSize =10
    /**
     * Only the value 1 lets the look action open the note; any other value, including null, leads
     * to PayActivity.
     */
    private var memberStatus :Int ?=0
    override fun createViewModel(): SubjectViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(SubjectViewModel::class.java)
        )[SubjectViewModel::class.java]
    }

    override fun initViews() {
        setTitle("题库笔记")
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(ContextCompat.getColor(this, R.color.blue_1885fe))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        // 设置 SwipeRefreshLayout 刷新状态为 true，开始刷新动画
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // All results of viewModel requests arrive through update; if viewModel is null, nothing
        // is observed.
        viewModel?.requestState()?.observe(this, Observer(::update))
        //题库分类id
        catalogId = intent.getStringExtra("catalog_id")
        parentId = intent.getStringExtra("parent_id")
        // Falls back to 0 when the extra is missing.
        memberStatus = intent?.getIntExtra("member_status",0)
        // initRecyclerView must run before initListeners, because the listeners are attached to
        // subjectNoteAdapter, a lateinit that is only assigned there.
        initRecyclerView()
        initListeners()
    }

    //更新请求状态
    fun update(result: RequestState<out ResultData>) {
        // Any other state is ignored.
        when (result) {
            is RequestState.Error -> handleLoadState(result.code, result.msg)
            is RequestState.Success -> handleResultState(result.data)
        }
    }

    //初始化监听器
    private fun initListeners() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Going back to page 1 makes the result replace the list instead of appending to
                // it.
                pageIndex = 1
                loadData()
            }
        })
        subjectNoteAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val info = subjectNoteAdapter.getItem(position)
                // The note id is passed as both the noteId and the answerId argument.
                openNoteWeb(info.topic_id.toString(),info.id.toString(),info.id.toString())
            }
        })
        //上提加载事件监听
        subjectNoteAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Requests the current pageIndex, which handleListData has already advanced past
                // the last page it loaded.
                loadData()
            }
        })
        //删除和查看
        subjectNoteAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item=subjectNoteAdapter.getItem(position)
                when(view.id){
                    R.id.iv_delete->{
                        val dialog = ExitExamFragment("确定要删除吗？")
                        dialog.show(supportFragmentManager, "")
                        dialog.setListener(object : ExitExamFragment.ExitExamListener{
                            override fun onConfirm(view: View) {
                                // The position is saved only on confirm, so cancelling leaves the
                                // previous value in place.
                                deletePosition=position
                                viewModel?.deleteNote(item.id.toString())
                                dialog.dismiss()
                            }
                            override fun onCancel(view: View) {
                                dialog.dismiss()
                            }
                        })
                    }
                    R.id.tv_look->{
                        // Members with status 1 open the note directly; everyone else goes to the
                        // pay screen with this catalog and parent.
                        if(memberStatus != null && memberStatus == 1) {
                            openNoteWeb(item.topic_id.toString(),item.id.toString(),item.id.toString())
                        }else{
                            PayActivity.start(this@SubjectNoteActivity,catalogId,parentId)
                        }
                    }
                }
            }
        })

    }

    //初始化列表
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView_common).setLayoutManager(LinearLayoutManager(this))
        subjectNoteAdapter = SubjectNoteAdapter(null)
        findViewById<RecyclerView>(R.id.recyclerView_common).setAdapter(subjectNoteAdapter)
    }

    //请求失败回调
    private fun handleLoadState(code: Int, msg: String?) {
        // A failure on page 1 clears the list and shows an error view; a failure on a later page
        // only marks load-more as failed, so rows already loaded stay.
        if (pageIndex == 1) {
            //-110 时显示网络错误页，点击重新加载
            val emptyView: View = if (code == -110) {
                subjectNoteAdapter.setList(null)
                loadNetErrorView() { loadData() }
            } else {
                subjectNoteAdapter.setList(null)
                loadErrorView(msg)
            }
            subjectNoteAdapter.setEmptyView(emptyView)
        } else {
            subjectNoteAdapter.loadMoreModule.loadMoreFail()
        }
        // The refresh spinner is stopped on both failure paths.
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    //请求成功回调
    private fun handleResultState(result: ResultData) {
        if (result is ResultData.ListData) {
            handleListData(result.data)
        }else if(result is ResultData.DeleteSuccess) {
            // Removes the row saved when the delete was confirmed; if that empties the list, the
            // empty view is shown.
            subjectNoteAdapter.removeAt(deletePosition)
            if(subjectNoteAdapter.data.isEmpty()){
                subjectNoteAdapter.setList(null)
                subjectNoteAdapter.setEmptyView(loadEmptyView())
            }
        } else if (result is ResultData.Message) {
            // A Message result only shows a toast and leaves the list unchanged.
            showToast(result.message)
        }
    }
    //获取数据成功后回调
    private fun handleListData(data: MutableList<SubjectNoteInfo>?) {
        // For example, page 1 with 10 items calls setList, then loadMoreComplete, and pageIndex
        // becomes 2; a page 2 that comes back empty adds nothing, calls loadMoreEnd, and pageIndex
        // stays 2.
        if (pageIndex ==1) {
            if (data==null || data.isEmpty()) {
                subjectNoteAdapter.setList(null)
                subjectNoteAdapter.setEmptyView(loadEmptyView())
            } else {
                subjectNoteAdapter.setList(data)
            }
        } else {
            if (data != null) {
                subjectNoteAdapter.addData(data)
            }
        }

        // Any non-empty page counts as possibly followed by more, so even a short page leads to
        // one more request; only an empty or null page ends loading.
        if (data!= null && data.isNotEmpty()) {
            subjectNoteAdapter.loadMoreModule.loadMoreComplete()
            pageIndex++
        } else {
            subjectNoteAdapter.loadMoreModule.loadMoreEnd()
        }

        // 停止刷新动画
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }
    //跳转
    private fun openNoteWeb(topicId:String,noteId:String,answerId:String){
        // Opens the web note screen with a fixed title and type 5, plus the catalog, note and
        // answer ids, topic id and parent id; the other arguments are fixed constants or null.
        WebSubjectActivity.start(this,"题库笔记",5,
            catalogId,"1",
            noteId,null,
            answerId,"1",
            null,
            topicId,parentId)
    }
    override fun getLayoutId() = R.layout.fragment_common_view

    //加载数据
    override fun loadData() {
        // Requests the page at pageIndex, with size 10, for catalogId; the result comes back
        // through update.
        viewModel?.loadNotes(catalogId,pageIndex,pageSize)
    }

    companion object {
        /**
         * The extra keys must match the ones initViews reads; with a null context, nothing is
         * started.
         */
        fun start(context: Context?, catalogId: String?,memberStatus:Int,parentId:String?) {
            val intent = Intent(context, SubjectNoteActivity::class.java)
            intent.putExtra("catalog_id", catalogId)
            intent.putExtra("member_status",memberStatus)
            intent.putExtra("parent_id",parentId)
            if (context!=null) {
                context.startActivity(intent)
            }
        }

    }
}
