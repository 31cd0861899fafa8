/*
 * Lists subject categories from an activity-scoped SubjectViewModel, marks the one whose id
 * matches the catalogId navigation argument, and lets the user pick another. initData pads the
 * shared common layout and observes the subjects LiveData to reset selection flags and refill the
 * adapter. It then builds the RecyclerView and its click handler. A pick updates the selected
 * flags and, after a short delay, passes the item to viewModel.selectSubject and navigates up, so
 * screens using the same activity-scoped view model can read the choice.
 */
package yc.com.securitiesIndustry.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.subject.adapter.SubjectPaySelectAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import yc.com.base.utils.DimensionUtils
import app.core.common.databinding.FragmentCommonViewBinding
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SubjectViewModel

/**
 * 更多专题列表Fragment
 */
class MoreSubjectFragment : BaseFragment<SubjectViewModel, FragmentCommonViewBinding>() {
    /**
     * Holds the currently selected category. It starts null, is set from catalogId in the subjects
     * observer, and is replaced on item clicks.
     */
    private var selectedSubject: SubjectInfo? = null
    private lateinit var subjectSelectAdapter: SubjectPaySelectAdapter

    override fun createViewModel(): SubjectViewModel {
        return ViewModelProvider(
            requireActivity(),
            BaseViewModel.ViewModelFactory(SubjectViewModel::class.java)
        ).get(SubjectViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_view
    }

    override fun initData() {
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Padding is 15dp on the left and right, 70dp on top and none at the bottom, and
        // pull-to-refresh is turned off below.
        swipe.setPadding(
            DimensionUtils.dp2px(requireActivity(), 15f),
            DimensionUtils.dp2px(requireActivity(), 70f),
            DimensionUtils.dp2px(requireActivity(), 15f),
            0
        )
        swipe.isEnabled = false

        // catalogId is compared as a string against category.id.toString(); if nothing matches, no
        // item is flagged and selectedSubject stays null.
        val args = MoreSubjectFragmentArgs.fromBundle(requireArguments())
        val catalogId = args.catalogId

        viewModel?.requestState?.observe(this, Observer(this::update))

        // Each emission rewrites every flag, so only the category matching catalogId ends up
        // selected.
        viewModel?.subjects?.observe(this, Observer { categories ->
            categories.forEach { category ->
                if (category.id.toString() == catalogId) {
                    category.selected = true
                    selectedSubject = category
                } else {
                    category.selected = false
                }
            }
            // setList uses subjectSelectAdapter, which is assigned in setupRecyclerView further
            // down. That lateinit field must be set before the first emission is delivered.
            subjectSelectAdapter.setList(categories)
        })

        setupRecyclerView()
        setupItemClickListener()
    }

    private fun update(state: RequestState<out ResultData>) {
        // This method can be used to handle request state updates if needed
    }

    private fun setupRecyclerView() {
        subjectSelectAdapter = SubjectPaySelectAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_common).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = subjectSelectAdapter
            // With no item animator, notifyItemChanged redraws a row without the default change
            // animation.
            itemAnimator = null
        }
    }

    private fun setupItemClickListener() {
        subjectSelectAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            val item = subjectSelectAdapter.getItem(position)
            // With no prior selection, the clicked item becomes the selection, so the id check
            // below passes straight on to marking it.
            if (selectedSubject == null) {
                selectedSubject = item
            }
            selectedSubject?.let { selected ->
                if (selected.id != item.id) {
                    selected.selected = false
                    if (subjectSelectAdapter.data.indexOf(selectedSubject) != -1)
                        subjectSelectAdapter.notifyItemChanged(subjectSelectAdapter.data.indexOf(selectedSubject))
                    selectedSubject = item
                }
                item.selected = true
                subjectSelectAdapter.notifyItemChanged(position)
                // After 300 ms, posted on the swipe layout, the picked item goes to the view model
                // and the fragment pops back. The delay keeps the updated row visible briefly
                // before leaving.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).postDelayed({
                    viewModel?.selectSubject(item)
                    NavHostFragment.findNavController(this).navigateUp()
                }, 300)
            }
        })
    }

    override fun loadData() {
        // Optional: implement if needed
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
