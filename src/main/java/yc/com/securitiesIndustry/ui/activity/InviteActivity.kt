/*
 * Runs an invite screen that loads invite details and a paged list of rewarded people through
 * InviteIndexViewModel. Both kinds of result come back on the one inviteState LiveData; update
 * passes successes to handleResult, which tells them apart by type. pageNum is shared by loadData,
 * loadRewardList and handleResult: loadData resets it, loadRewardList requests it, and
 * handleResult moves it on only after a full page. The invite button opens a share dialog, and
 * share events are reported to the view model with different flags. The share SDK is hooked into
 * the activity-result, permission and destroy callbacks.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.umeng.socialize.UMShareAPI
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_invite.*
import yc.com.base.utils.click
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityInviteBinding
import yc.com.securitiesIndustry.share.ShareConfig
import yc.com.securitiesIndustry.state.InviteResult
import yc.com.securitiesIndustry.state.RequestState
import app.subject.adapter.RewardPersonAdapter
import yc.com.securitiesIndustry.ui.fragment.ShareFragment
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.InviteIndexViewModel

class InviteActivity : BaseActivity<InviteIndexViewModel, ActivityInviteBinding>() {

    /**
     * Both stay null until an Info result arrives, so clicking invite or rules before then passes
     * null.
     */
    private var shareContent: String? = null
    private var inviteCode: String? = null
    /**
     * Next reward page to request; it goes up only after a page comes back full.
     */
    var pageNum = 1
    private val pageSize = 10
    private lateinit var inviteRewardAdapter: RewardPersonAdapter
    /**
     * The share dialog and onRequestPermissionsResult use this same instance, so a permission
     * answer reaches the config that asked for it.
     */
    private val shareConfig = ShareConfig()

    override fun getLayoutId() = R.layout.activity_invite

    override fun isTopViewVisible(): Boolean {
        return false
    }

    override fun initViews() {
        hideDivider()
        // Info and reward-list results both arrive here; update dispatches them by result type.
        mViewModel?.inviteState?.observe(this, Observer(::update))
        // initRecyclerView must run before initListener, which reads the lateinit adapter and
        // would throw if it were still unset.
        initRecyclerView()
        initListener()
    }

    override fun createViewModel(): InviteIndexViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(InviteIndexViewModel::class.java))
            .get(InviteIndexViewModel::class.java)
    }

    override fun loadData() {
        // Resetting first makes handleResult treat the next reward list as page 1, replacing rows
        // instead of appending.
        pageNum = 1
        mViewModel?.getInviteInfo()
        loadRewardList()
    }

    fun loadRewardList() {
        mViewModel?.getRewardList(pageNum, pageSize)
    }

    fun initListener() {
        iv_back_back.click {
            finish()
        }
        tv_invite.click {
            // Flag 2 is reported when the dialog opens; the callback given to ShareFragment
            // reports flag 4 when the fragment invokes it.
            requestShare(inviteCode, 2)
            ShareFragment(shareConfig, inviteCode, {
                requestShare(inviteCode, 4)
            }).show(supportFragmentManager, "");
        }
        tv_my_reward.click {
            startActivity(Intent(this, MyRewardActivity::class.java))
        }

        inviteRewardAdapter.setOnItemChildClickListener(RewardExpandListener)
//推广规则
        tv_rule.click {
            WebActivity.start(this, "活动规则", null, shareContent, true)
        }

        iv_refresh.click {
            loadData()
        }

        // Requests the current pageNum, which handleResult has already advanced after the last
        // full page.
        inviteRewardAdapter.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            loadRewardList()

        })
    }

    /**
     * Toggles a row's second reward view by reading the expand button's current label. The expand
     * label reveals the view and switches to the collapse label; any other text hides it. The
     * state lives only in the row's views.
     */
    object RewardExpandListener :OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (view.id == R.id.tv_expand) {
                val tvExpand = adapter.getViewByPosition(position, R.id.tv_expand) as TextView
                val tvReward2 = adapter.getViewByPosition(position, R.id.tv_reward2)
                if (tvExpand.text == "展开") {
                    tvReward2?.visibility = View.VISIBLE
                    tvExpand.text = "收起"
                } else {
                    tvReward2?.visibility = View.GONE
                    tvExpand.text = "展开"
                }
            }
        }
    }

    private fun initRecyclerView() {
        reward_recyclerview.layoutManager = LinearLayoutManager(this)
        // Starts empty; the first reward page fills it through setList.
        inviteRewardAdapter = RewardPersonAdapter(null)
        reward_recyclerview.adapter = inviteRewardAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the share SDK can finish its share flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The share dialog asked for storage through shareConfig: hand it the answer.
        shareConfig.onPermissionResult(this, requestCode)
    }

    //邀请接口
    fun update(state: RequestState<out InviteResult>) {
        // Error results are ignored, and the screen keeps what it last showed.
        when (state) {
            is RequestState.Success -> {
                handleResult(state.value)
            }
            is RequestState.Error -> {
            }
        }
    }

    fun handleResult(result: InviteResult) {
        when (result) {
            is InviteResult.Info -> {
                val inviteInfo = result.info
                // A missing value shows as the text "null", since Kotlin's toString on a null
                // receiver returns that.
                tv_reward_content.text = inviteInfo?.invite?.excerpt.toString()
                tv_invited_num.text = inviteInfo?.total.toString()
                tv_buyed_num.text = inviteInfo?.buy_num.toString()
                inviteCode = inviteInfo?.invite_code
                shareContent = inviteInfo?.invite?.content
                // Flag 1 is reported once the invite code is known.
                requestShare(inviteCode, 1)
            }
            is InviteResult.RewardList -> {

                val rewardPersonInfoList = result.wrapper?.list
                // On page 1 a null or empty list leaves the current rows in place.
                if (pageNum == 1) {
                    if (rewardPersonInfoList!=null&&!rewardPersonInfoList.isNullOrEmpty()) {
                        inviteRewardAdapter.setList(rewardPersonInfoList)
                    }
                } else {
                    if (rewardPersonInfoList!=null)
                    inviteRewardAdapter.addData(rewardPersonInfoList)
                }
                // With pageSize 10, a page of 10 calls loadMoreComplete and moves pageNum from 1
                // to 2. A page of 7, or null, calls loadMoreEnd and leaves pageNum unchanged.
                if (rewardPersonInfoList!=null&&rewardPersonInfoList.size == pageSize) {
                    inviteRewardAdapter.loadMoreModule.loadMoreComplete()
                    pageNum++
                } else {
                    inviteRewardAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        }
    }

    /**
     * Passes the invite code and share type on to the view model.
     */
    private fun requestShare(code: String?, flag: Int) {
        // Nothing is sent when the view model is null.
        mViewModel?.reportShare(code, flag)
    }

}
