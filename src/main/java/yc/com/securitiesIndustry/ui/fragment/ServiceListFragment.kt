/*
 * Shows the service question list and opens an entry's detail through Navigation. initViews
 * observes serviceState on the view lifecycle, then builds the adapter and its click handler, and
 * loadData asks the activity-scoped ServiceViewModel for the list. update drives the loading
 * indicator and hands each result to handleListResult or onError. ServiceDetailFragment shares
 * this ViewModel and LiveData, so detail results can also arrive here. They hide the loader but
 * are otherwise ignored, because only NewsResult.ListItems is handled.
 */
package yc.com.securitiesIndustry.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_service_list.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.core.common.databinding.FragmentServiceListBinding
import yc.com.securitiesIndustry.state.NewsResult
import yc.com.securitiesIndustry.state.RequestState
import app.subject.adapter.ServiceQuestionAdapter
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.ServiceViewModel

class ServiceListFragment : BaseFragment<ServiceViewModel, FragmentServiceListBinding>() {
    private lateinit var questAdapter: ServiceQuestionAdapter

    override fun getLayoutResId(): Int = R.layout.fragment_service_list

    override fun createViewModel(): ServiceViewModel = ViewModelProvider(requireActivity(), BaseViewModel.ViewModelFactory(ServiceViewModel::class.java)).get(ServiceViewModel::class.java)

    private fun initItemClick() {
        questAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = questAdapter.getItem(position)
            // The item id is passed as a string argument, which ServiceDetailFragment reads back
            // with fromBundle.
            val action = ServiceListFragmentDirections.actionServiceListToServiceDetail()
            action.setServiceId(entity.id.toString())
            NavHostFragment.findNavController(this).navigate(action)
        }
    }

    private fun initRecyclerView() {
        question_recyclerview.layoutManager = LinearLayoutManager(activity)
        questAdapter = ServiceQuestionAdapter(null)
        question_recyclerview.adapter = questAdapter
    }

    private fun onError(errorCode: Int) {
        // Any other error code leaves the current list in place and shows no message.
        if (errorCode == -110) {
            questAdapter.setList(null)
            questAdapter.setEmptyView(loadNetErrorView { loadData() })
        }
    }

    private fun handleListResult(result: NewsResult) {
        when (result) {
            is NewsResult.ListItems -> {
                val list = result.list
                // A null list and an empty list both clear the adapter and show the empty view.
                if (list != null && list.size > 0) {
                    questAdapter.setList(list)
                } else {
                    questAdapter.setList(null)
                    questAdapter.setEmptyView(loadEmptyView())
                }
            }
        }
    }

    /**
     * Loading shows the indicator, while Success and Error hide it with a delay before their
     * result is handled.
     */
    fun update(state: RequestState<NewsResult>) {
        when (state) {
            is RequestState.Loading -> showLoading()
            is RequestState.Success<NewsResult> -> {
                hideLoadingDelayed()
                handleListResult(state.data)
            }
            is RequestState.Error -> {
                hideLoadingDelayed()
                onError(state.errorCode)
            }
        }
    }

    override fun onRetry() {
        loadData()
    }

    override fun initViews() {
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again whenever initViews runs.
        viewModel?.serviceState?.observe(viewLifecycleOwner, Observer { state -> update(state) })
        initRecyclerView()
        initItemClick()
    }

    override fun loadData() {
        viewModel?.loadServiceList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
