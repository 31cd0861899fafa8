/*
 * Lets the user spend a reward, given by award_id in the intent, on one subject.
 * SubjectViewModel's subjectId and subjectName LiveData are copied into fields, and the confirm
 * button sends the award and subject ids through useAward. The outcome comes back on rewardState
 * into update. On success the page posts "reward_success" on LiveDataBus, opens
 * SubjectDetailActivity for that subject, shows a toast and finishes; Launcher.start builds the
 * starting intent.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import yc.com.base.utils.clickWithTrigger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.data.local.cache.CatalogStore
import app.core.common.databinding.ActivityRewardSubjectSelectBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.installer.ToastUtils
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

class RewardSubjectSelectActivity : BaseActivity<SubjectViewModel, ActivityRewardSubjectSelectBinding>() {
    /**
     * -1 means no subject yet, and confirm does nothing until subjectId has emitted.
     */
    private var selectedSubjectId = -1
    /**
     * Stays 0 when the intent has no "award_id" extra.
     */
    private var awardId = 0
    private var selectedSubjectName:String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_reward_subject_select
    }

    override fun initViews() {
        setTitle("题库免费体验")
        awardId = intent.getIntExtra("award_id", 0)
        viewModel?.rewardState?.observe(this, Observer(::update))
        viewModel?.subjectId?.observe(this, Observer {
            this.selectedSubjectId = it
        })
        viewModel?.subjectName?.observe(this, Observer {
            this.selectedSubjectName = it
        })
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_sure).clickWithTrigger {
            if(selectedSubjectId == -1){
                return@clickWithTrigger
            }
            // Nothing is returned here. The result reaches update through rewardState.
            viewModel?.useAward(awardId,selectedSubjectId)
        }
    }

    private fun update(state: RequestState<ResultData>) {
        // Only a successful request whose data is ResultData.Success leads anywhere; every other
        // state is ignored without feedback.
        if(state is RequestState.Success){
            handleReward(state.data)
        }
    }

    private fun handleReward(result: ResultData?) {
        if(result is ResultData.Success){
            // Posted before this page finishes, so observers of "reward_success" hear of the spent
            // reward.
            LiveDataBus.get().with("reward_success", String::class.java)
                .setValue("reward_success")
            SubjectDetailActivity.start(this,selectedSubjectId.toString(),selectedSubjectName)
            ToastUtils.showToast("使用成功")
            finish()
        }
    }

    override fun createViewModel(): SubjectViewModel {
        // The factory seeds the view model with the subject id currently held in CatalogStore (the home's category).
        return ViewModelProvider(this, SubjectViewModelFactory(CatalogStore.catalogId))[SubjectViewModel::class.java]
    }
    /**
     * Passes a fixed subject id into SubjectViewModel's constructor, which the default provider
     * cannot do. Any other requested class throws IllegalArgumentException.
     */
    class SubjectViewModelFactory(private val subjectId: Int) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(SubjectViewModel::class.java)) {
                // The unchecked cast matches the isAssignableFrom check just above.
                SubjectViewModel(subjectId) as T
            } else {
                throw IllegalArgumentException("Unable to construct viewModel")
            }
        }
    }

    companion object Launcher {
        fun start(
            context: Context?,
            awardId: Int?
        ) {
            val intent = Intent(context, RewardSubjectSelectActivity::class.java)
            intent.putExtra("award_id", awardId)
            // With a null context, nothing is started.
            context?.startActivity(intent)
        }
    }

}
