/*
 * Shows subjects as a single-choice list inside RewardSubjectSelectActivity and reports each pick
 * to the view model it shares with that activity. initViews subscribes to the view model's subject
 * list, and each new list replaces the adapter's data. It then builds the RecyclerView and the
 * adapter and attaches the click handler. The click handler keeps at most one subject marked
 * selected: it clears the old item's flag, marks the new item and redraws both rows.
 */
package yc.com.securitiesIndustry.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import yc.com.base.utils.DimensionUtils as ScreenUtils
import yc.com.securitiesIndustry.R
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import app.subject.adapter.SubjectPaySelectAdapter
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.ui.activity.RewardSubjectSelectActivity
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

class RewardSubjectFragment : BaseFragment<SubjectViewModel, FragmentCommonViewBinding>() {

    //科目
    private lateinit var subjectSelectAdapter: SubjectPaySelectAdapter
    /**
     * The subject whose isSelected flag this fragment last set. It stays null until the first
     * click.
     */
    private var selectedSubject: SubjectInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_view
    }

    override fun createViewModel(): SubjectViewModel {
        // The activity's own SubjectViewModel (built by its factory with the home's category), so
        // the fragment and the activity share it.
        return (requireActivity() as RewardSubjectSelectActivity).viewModel!!
    }


    override fun initViews() {
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Pull-to-refresh is switched off, so the common layout's SwipeRefreshLayout does nothing
        // on this screen.
        swipeRefreshLayout.isEnabled = false
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView_common)
        // Adds 15dp of padding on the left and right, converted to pixels for the device's screen
        // density.
        recyclerView.setPadding(ScreenUtils.dip2px(activity, 15f), 0, ScreenUtils.dip2px(activity, 15f), 0)
        viewModel?.requestState()?.observe(this, Observer(::update))

        viewModel?.subjectList()?.observe(this, Observer { list: List<SubjectInfo>? ->
            subjectSelectAdapter.setList(list)
        })

        initRecyclerView()
        setupItemClick()
    }

    private fun setupItemClick() {
        subjectSelectAdapter.setOnItemClickListener { _, _, position ->
            val subjectInfo = subjectSelectAdapter.getItem(position)
            // On the first click the clicked subject becomes selected. The id check below then
            // matches, so only the new row is marked.
            if (selectedSubject == null) {
                selectedSubject = subjectInfo
            }
            selectedSubject?.let {
                // Switching from A to B: A's flag is cleared and its row is redrawn. indexOf finds
                // that row, and the redraw is skipped if A is no longer in the list. B then
                // becomes the selected subject.
                if (selectedSubject?.id != subjectInfo.id) {
                    it.isSelected = false
                    val index =
                        subjectSelectAdapter.data.indexOf(it)
                    if (-1 != index) subjectSelectAdapter.notifyItemChanged(index)
                    selectedSubject = subjectInfo
                }
                // Runs on every click, so clicking the selected subject again leaves it selected.
                subjectInfo.isSelected = true
                subjectSelectAdapter.notifyItemChanged(position)
            }
            // The id and catalogname are sent on every click, even when the selection did not
            // change.
            viewModel?.selectSubject(subjectInfo.id, subjectInfo.catalogname)
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView_common).layoutManager = LinearLayoutManager(activity)
        // The adapter starts empty; the subjectList observer fills it through setList.
        subjectSelectAdapter = SubjectPaySelectAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_common).adapter = subjectSelectAdapter
    }


    override fun loadData() {
    }


    fun update(state: RequestState<out ResultData>) {}
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
