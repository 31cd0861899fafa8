/*
 * Runs a search screen that takes a keyword from a text field and swaps fragments in one
 * container: the history fragment first, then one result fragment per search. Past keywords are
 * kept as a most-recent-first list and saved as one JSON array string in a preference. initViews
 * loads that list, subscribes to the view model's search state, shows the history fragment,
 * focuses the field and wires the listeners. Both the search label and the Enter key reach
 * performSearch. Each newly added fragment is pushed on the back stack under its class name, and
 * onBackPressed relies on those names.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.fastjson.JSON

import kotlinx.android.synthetic.main.activity_search.*

import yc.com.base.utils.click
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivitySearchBinding as SearchBinding
import yc.com.securitiesIndustry.state.ListResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.fragment.SearchHistoryRecFragment
import app.search.SearchResultFragment
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.utils.showToast
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.SearchViewModel

open class SearchActivity : BaseActivity<SearchViewModel, SearchBinding>() {
    /**
     * Stays null when the stored text parses to nothing; performSearch creates the list on first
     * use.
     */
    private var historyRecords: MutableList<String>? = null

    /**
     * Each assignment writes the whole keyword list as JSON array text under this key, and reads
     * go through the same delegate.
     */
    var historyJson by Preference(
        "history_list",
        ""
    )

    override fun initViews() {
        // Must run before any performSearch, which edits this list and writes all of it back.
        historyRecords = JSON.parseArray(historyJson, String::class.java)
        viewModel?.searchState?.observe(this, Observer(::update))
        showFragment(SearchHistoryRecFragment())
        requestInputFocus()
        initListeners()
    }

    override fun isTopViewVisible(): Boolean {
        return false
    }

    override fun createViewModel(): SearchViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(SearchViewModel::class.java)
        ).get(SearchViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    // Steps back one fragment, or closes the screen when only the first one is left
    override fun onBackPressed() {
        // With two entries (history, result), the top one is popped and history shows again. With
        // one entry only history is left, so the activity finishes.
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        // Entries are named by fragment class, so this pops the top entry and any run of
        // same-class entries below it. For example, history, result, result pops both results.
        if (backStackEntryCount > 2) {
            val backStackEntry = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
            supportFragmentManager.popBackStack(backStackEntry.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        if (backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else finish()
    }

    fun initListeners() {
        rl_back_container.click { onBackPressed() }
        tv_search.click { performSearch() }
        et_search_keyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                val keyword = p0.toString()
                if (TextUtils.isEmpty(keyword.trim())) {
                    iv_delete_search.visibility = View.GONE
                    tv_search.setTextColor(ContextCompat.getColor(this@SearchActivity, R.color.gray_999))
                    tv_search.isEnabled = false
                    // The watcher also fires for the delete icon's setText(""), so clearing the
                    // field steps back from results to history, or closes the screen when only
                    // history is shown.
                    onBackPressed()
                } else {
                    iv_delete_search.visibility = View.VISIBLE
                    tv_search.setTextColor(ContextCompat.getColor(this@SearchActivity, R.color.blue_3A84EE))
                    tv_search.isEnabled = true
                }
            }

        })
        iv_delete_search.click {
            et_search_keyword.setText("")
        }
        et_search_keyword.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter submits the search once, on key down. Returning true keeps the key from reaching the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event?.action == KeyEvent.ACTION_DOWN) performSearch()
                    return true
                }
                return false
            }
        })
    }

    /**
     * Only Success is acted on; Loading and Error states are ignored here.
     */
    private fun update(state: RequestState<out ListResult>) {
        when (state) {
            is RequestState.Success -> handleEvent(state.data)
        }
    }

    fun handleEvent(event: ListResult) {
        when (event) {
            is ListResult.SearchHits -> {
                event.type
                event.data
            }
        }
    }

    fun resetToSearch() {
        // Passes a new instance, so it is added and pushed as a new back-stack entry rather than
        // reusing an earlier one.
        showFragment(SearchHistoryRecFragment())
        tv_search.setText("搜索")
        tv_search.setTextColor(ContextCompat.getColor(this, R.color.blue_3A84EE))
    }

    private fun performSearch() {
        val chooseTxt = tv_search.text.toString()
        // When the label holds this exact string, the action resets to the history fragment
        // instead of searching.
        if (TextUtils.equals(chooseTxt, "取消")) {
            resetToSearch()
        } else {
            var keyword = et_search_keyword.text.toString()
            keyword = keyword.trim()
            if (TextUtils.isEmpty(keyword)) {
                showToast("请输入要搜索的词")
                return
            }
            if (historyRecords == null) {
                historyRecords = ArrayList()
            }
            // Moves a repeated keyword to the front rather than duplicating it. For example, [a,
            // b] and a search for b gives [a], then [b, a].
            if (historyRecords?.contains(keyword) == true) {
                historyRecords?.remove(keyword)
            }
            historyRecords?.add(0, keyword)
            historyJson = JSON.toJSONString(historyRecords)
            hideKeyboard()
            // A new result fragment is created on every search, so repeated searches stack
            // same-named entries, which onBackPressed pops together.
            showFragment(SearchResultFragment.newInstance(keyword))
        }

    }

    fun requestInputFocus() {
        // Both flags are set so that requestFocus also succeeds in touch mode.
        et_search_keyword.isFocusable = true
        et_search_keyword.isFocusableInTouchMode = true
        et_search_keyword.requestFocus()
    }

    fun hideKeyboard() {
        // When no view has focus, the keyboard is left as it is.
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    open fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // An instance that is already added is only shown and gets no new back-stack entry. The
        // tag and the back-stack name are both the class name, which onBackPressed uses to pop by
        // name.
        if (!fragment.isAdded) {
            transaction.add(R.id.fl_container, fragment, fragment.javaClass.name)
            transaction.addToBackStack(fragment.javaClass.name)
        } else transaction.show(fragment)
        transaction.commit()
    }

    fun setKeyword(keyword: String?) {
        et_search_keyword.setText(keyword)
        if (keyword != null) {
            // Puts the cursor after the last character. The setText call above also fires the
            // watcher, so a blank keyword steps back a fragment.
            et_search_keyword.setSelection(keyword.length)
        }
    }
}
