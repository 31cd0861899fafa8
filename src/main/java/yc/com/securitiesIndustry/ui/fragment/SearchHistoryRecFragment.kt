/*
 * Before a search, fills two lists: the stored history and the hot searches. A tap on either runs
 * the search through SearchActivity. Hot searches arrive through hotState after loadData. The
 * history is re-read whenever the parent's back stack changes, which is how it picks up words from
 * searches made since.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.common.databinding.FragmentSearchHistoryRecBinding
import app.subject.adapter.HotSearchAdapter
import app.subject.adapter.SearchHistoryAdapter
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.fragment_search_history_rec.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.activity.SearchActivity
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SearchViewModel

/** The search page before a search: the history (newest first) and the server's hot searches; a tap searches the word. */
class SearchHistoryRecFragment : BaseFragment<SearchViewModel, FragmentSearchHistoryRecBinding>() {
    /**
     * Delegated to Preference, so every read goes to the stored JSON text and sees the latest
     * history.
     */
    private val history by Preference("history_list", "")
    private val historyAdapter = SearchHistoryAdapter(null)
    private val hotAdapter = HotSearchAdapter(null)
    /**
     * Kept in a field so the same listener object can be removed in onDestroyView.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { showHistory() }

    override fun getLayoutId() = R.layout.fragment_search_history_rec

    override fun createViewModel() =
        ViewModelProvider(requireActivity(), BaseViewModel.ViewModelFactory(SearchViewModel::class.java))[SearchViewModel::class.java]

    override fun initViews() {
        recyclerView_history.layoutManager = LinearLayoutManager(activity)
        recyclerView_history.adapter = historyAdapter
        recyclerView_hot.layoutManager = LinearLayoutManager(activity)
        recyclerView_hot.adapter = hotAdapter
        historyAdapter.setOnItemClickListener { _, _, position -> search(historyAdapter.getItem(position)) }
        // Hot items are objects; their keyword is what gets searched.
        hotAdapter.setOnItemClickListener { _, _, position -> search(hotAdapter.getItem(position).keyword) }
        // Only a Success replaces the hot list; Loading and Error leave it unchanged.
        viewModel?.hotState?.observe(viewLifecycleOwner) { if (it is RequestState.Success) hotAdapter.setList(it.data) }
        // back from the results shows the history again: refresh it then
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        showHistory()
    }

    override fun loadData() {
        viewModel?.loadHotSearch()
    }

    private fun showHistory() {
        // The back stack can change while this fragment has no view, so the list is only touched
        // when a view exists.
        if (view != null) historyAdapter.setList(JSON.parseArray(history, String::class.java))
    }

    /** Puts the word in the search box and runs the screen's search (which also records it in the history). */
    private fun search(keyword: String?) {
        (activity as? SearchActivity)?.run {
            setKeyword(keyword)
            // Clicks the activity's tv_search view, so the search runs through the same handler as
            // a typed search.
            findViewById<View>(R.id.tv_search).performClick()
        }
    }

    override fun onDestroyView() {
        // Removed before super, so the listener stops before the views are destroyed.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }
}
