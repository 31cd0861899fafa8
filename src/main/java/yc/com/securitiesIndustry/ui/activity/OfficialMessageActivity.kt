/*
 * Lists the official messages from MessageViewModel. initViews sets up the list and observes the
 * view model's state; loadData asks for the list, and the answer arrives through that observer. A
 * Success carrying MessageResult.Messages fills the adapter, a null or empty list shows the empty
 * view, and an Error replaces the content with an error view.
 */
package yc.com.securitiesIndustry.ui.activity

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.common.databinding.ActivityOfficialMessageBinding
import app.subject.adapter.OfficialMessageAdapter
import kotlinx.android.synthetic.main.activity_official_message.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.state.MessageResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.MessageViewModel

/** The official messages (pinned first, as the server orders them); a tap opens the message. */
class OfficialMessageActivity : BaseActivity<MessageViewModel, ActivityOfficialMessageBinding>() {
    /**
     * Starts with no data; rows arrive only through the state observer.
     */
    private val adapter = OfficialMessageAdapter(null)

    override fun getLayoutId() = R.layout.activity_official_message

    override fun createViewModel() =
        ViewModelProvider(this, BaseViewModel.ViewModelFactory(MessageViewModel::class.java))[MessageViewModel::class.java]

    override fun initViews() {
        setTitle("官方消息")
        recyclerView_message.layoutManager = LinearLayoutManager(this)
        recyclerView_message.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> AfficheDetailActivity.start(this, adapter.getItem(position).id) }
        viewModel?.state?.observe(this) { state ->
            when (state) {
                is RequestState.Success -> (state.data as? MessageResult.Messages)?.let {
                    adapter.setList(it.list)
                    if (it.list.isNullOrEmpty()) adapter.setEmptyView(loadEmptyView())
                }
                is RequestState.Error -> adapter.setEmptyView(if (state.code == -110) loadNetErrorView { loadData() } else loadEmptyView(state.message))
                else -> Unit
            }
        }
    }

    override fun loadData() {
        viewModel?.loadList()
    }
}
