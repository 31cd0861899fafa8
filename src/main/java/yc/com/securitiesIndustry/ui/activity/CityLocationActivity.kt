/*
 * Shows a city picker with three four-column grids for hot cities, all cities and search results,
 * each backed by its own LocationAdapter created with no data. loadData fills only the hot grid
 * with a fixed list of eight provinces. Tapping a hot item clears the select flag in the hot and
 * all adapters and marks the tapped one, so at most one hot item is flagged. Searching hides the
 * main group and shows the result grid, filled from hot-list names equal to the query, while the
 * cancel icon restores the group. The screen also closes when close_activity is posted on
 * LiveDataBus.
 */
package yc.com.securitiesIndustry.ui.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.android.synthetic.main.activity_city_location.*
import yc.com.base.utils.clickWithTrigger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityCityLocationBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.CityInfo
import app.subject.adapter.LocationAdapter
import app.installer.ToastUtils
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

/**
 *    desc   : 城市选择界面
 */
class CityLocationActivity : BaseActivity<BaseViewModel<*, *>, ActivityCityLocationBinding>() {
    /**
     * Assigned in initAdapters; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hotLocationAdapter: LocationAdapter
    private lateinit var allLocationAdapter: LocationAdapter
    private lateinit var searchLocationAdapter: LocationAdapter
    /**
     * Returns null because nothing on this screen uses a view model.
     */
    override fun createViewModel(): BaseViewModel<*, *>? = null
    override fun isTopViewVisible() = false
    override fun getLayoutId(): Int {
        return R.layout.activity_city_location
    }

    override fun initViews() {
        // Both the channel key and the payload are checked against close_activity; any other
        // payload on that channel is ignored.
        LiveDataBus.instance.with("close_activity", String::class.java).observeEvent(this,
            Observer {
                if (TextUtils.equals("close_activity", it)) {
                    finish()
                }
            }
        )
        // Adapters must exist first, since initListeners calls setOnItemClickListener on
        // hotLocationAdapter.
        initAdapters()
        initListeners()

    }

    override fun loadData() {
        val data = arrayListOf<CityInfo>(
            CityInfo("河北"),
            CityInfo("山东"),
            CityInfo("河南"),
            CityInfo("江苏"),
            CityInfo("湖南"),
            CityInfo("福建"),
            CityInfo("浙江"),
            CityInfo("广东")
        )
        hotLocationAdapter.setList(data)
    }


    private fun initAdapters() {
        //热门城市适配器
        hot_location_recyclerView.layoutManager = GridLayoutManager(this, 4)
        hotLocationAdapter = LocationAdapter(null)
        hot_location_recyclerView.adapter = hotLocationAdapter
        //全部城市适配器
        all_location_recyclerView.layoutManager = GridLayoutManager(this, 4)
        allLocationAdapter = LocationAdapter(null)
        all_location_recyclerView.adapter = allLocationAdapter
        //搜索结果适配器
        search_result_recyclerView.layoutManager = GridLayoutManager(this, 4)
        searchLocationAdapter = LocationAdapter(null)
        search_result_recyclerView.adapter = searchLocationAdapter
    }

    /**
     * 初始化控件监听
     */
    private fun initListeners() {
        et_search_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val searchContent = s.toString()
                // The cancel icon shows only while the trimmed text is non-empty, e.g. three
                // spaces keep it hidden.
                iv_search_cancel.visibility = if (!TextUtils.isEmpty(searchContent.trim())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Setting empty text also fires afterTextChanged, which hides this icon; the result grid
        // is hidden but its list is left as is.
        iv_search_cancel.clickWithTrigger {
            et_search_content.setText("")
            group.visibility = View.VISIBLE
            search_result_recyclerView.visibility = View.GONE
        }
        // Search runs only on this button, not on each keystroke; a blank or whitespace-only query
        // shows a toast and leaves the views unchanged.
        tv_search.clickWithTrigger {
            val searchContent = et_search_content.text.toString().trim()
            if (TextUtils.isEmpty(searchContent)) {
                ToastUtils.show("请输入要搜索的地区")
                return@clickWithTrigger
            }
            group.visibility = View.GONE
            search_result_recyclerView.visibility = View.VISIBLE
            filterSearchResults(searchContent)
        }
        //热门城市点击事件
        hotLocationAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                clearAdapterSelection(hotLocationAdapter)
                clearAdapterSelection(allLocationAdapter)
                val itemData = hotLocationAdapter.getItem(position)
                // getItem returns the live list entry, so this mutates the adapter data;
                // notifyDataSetChanged rebinds every hot row so each reflects the new flags.
                itemData.select = true
                hotLocationAdapter.notifyDataSetChanged()
            }
        })
        rl_back_back.clickWithTrigger {
            finish()
        }

    }

    /**
     * 清空适配器中所有项目的选择状态。
     * @param adapter 要清空选择状态的 [LocationAdapter] 适配器
     */
    private fun clearAdapterSelection(adapter: LocationAdapter) {
        // Only flips the flags; the caller must notify the adapter to redraw.
        for (cityInfo in adapter.data) {
            cityInfo.select = false
        }
    }

    /**
     * 根据搜索内容过滤搜索结果
     * @param searchContent 要搜索的内容
     */
    private fun filterSearchResults(searchContent: String) {
        val filteredData = mutableListOf<CityInfo>()
        // Matching is exact, case-sensitive equality against hot-list names only, so a query of 河
        // matches neither 河北 nor 河南. Entries with a null name are skipped.
        for (cityInfo in hotLocationAdapter.data) {
            val name = cityInfo.name
            if (name != null) {
                if(name == searchContent){
                    filteredData.add(cityInfo)
                }
            }
        }
        // A match replaces whatever earlier results the grid held. With no match the list is
        // cleared with setList(null) and the view from createEmptyView is shown instead.
        if (filteredData.isNotEmpty()) {
            searchLocationAdapter.setList(filteredData)
        }else {
            searchLocationAdapter.setList(null)
            searchLocationAdapter.setEmptyView(createEmptyView())
        }
    }


}
