/*
 * Shows the title and HTML content of one service entry. initViews takes serviceId from the
 * navigation arguments and observes serviceState, and loadData asks the ViewModel for that entry.
 * The ViewModel comes from the activity's store, the same one ServiceListFragment uses, so its
 * LiveData also carries list results. Only a Success holding NewsResult.Detail changes the views,
 * and errors are not shown.
 */
package yc.com.securitiesIndustry.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.fragment_service_detail.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.core.common.databinding.FragmentServiceDetailBinding
import yc.com.securitiesIndustry.state.NewsResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.ServiceViewModel

class ServiceDetailFragment : BaseFragment<ServiceViewModel, FragmentServiceDetailBinding>() {
    private var serviceId: String = ""

    override fun getLayoutResId(): Int = R.layout.fragment_service_detail

    override fun createViewModel(): ServiceViewModel = ViewModelProvider(requireActivity(), BaseViewModel.ViewModelFactory(ServiceViewModel::class.java)).get(ServiceViewModel::class.java)

    private fun showNews(result: NewsResult) {
        when (result) {
            is NewsResult.Detail -> {
                // A null news leaves the title and web view unchanged.
                result.news?.run {
                    tv_question_title.text = title
                    textWebView.loadHtml(content)
                }
            }
        }
    }

    private fun update(state: RequestState<NewsResult>) {
        when (state) {
            is RequestState.Success<NewsResult> -> showNews(state.data)
        }
    }

    override fun onRetry() {
        loadData()
    }

    override fun initViews() {
        // loadData sends whatever serviceId holds, and it stays empty until this line runs.
        serviceId = ServiceDetailFragmentArgs.fromBundle(requireArguments()).serviceId
        viewModel?.serviceState?.observe(this, Observer { state -> update(state) })
    }

    override fun loadData() {
        viewModel?.loadServiceDetail(serviceId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
