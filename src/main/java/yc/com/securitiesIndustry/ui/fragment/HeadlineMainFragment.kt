/*
 * Loads the headline category list and builds a tabbed pager from it, with one tab titled by each
 * entry's catalogname. The HeadlineViewModel is scoped to the activity, and its state arrives in
 * updateState. A CategoryResponse success feeds setupPager, while any error falls back to the JSON
 * cached under "headline_cate". Other success payloads are ignored.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.fragment_headline_main.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.HeadlinePagerAdapter
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import app.installer.IndexCacheLoader
import app.core.common.databinding.FragmentHeadlineMainBinding
import yc.com.securitiesIndustry.factory.CategoryFactory
import yc.com.securitiesIndustry.model.bean.NewsInfo
import yc.com.securitiesIndustry.state.NewsResponse
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.HeadlineViewModel

/**
 * A simple [Fragment] subclass.
 */
class HeadlineMainFragment : BaseFragment<HeadlineViewModel, FragmentHeadlineMainBinding>() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_headline_main
    }

    override fun createViewModel(): HeadlineViewModel {
        return ViewModelProvider(
            requireActivity(),
            BaseViewModel.Factory(HeadlineViewModel::class.java)
        ).get(
            HeadlineViewModel::class.java
        )
    }

    override fun onRetry() {
    }


    override fun initViews() {
        mViewModel?.getState()?.observe(this, Observer(::updateState))
        loadData()
    }

    override fun loadData() {
        mViewModel?.getCategoryList()
    }

    private fun setupPager(categoryInfoList: List<NewsInfo>) {
        // Titles are collected in list order, so tab i matches category i handed to
        // CategoryFactory.
        val titles: MutableList<String> = ArrayList()

        for (newsInfo in categoryInfoList) {
            titles.add(newsInfo.catalogname)
        }
        // childFragmentManager ties the page fragments to this fragment's lifecycle.
        viewPager.adapter = HeadlinePagerAdapter(CategoryFactory(categoryInfoList), titles, childFragmentManager)

        // The tabs take their labels from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager)
    }


    private fun handleData(data: NewsResponse) {
        if (data is NewsResponse.CategoryResponse) {
            val newsInfoList = data.list

            // A null list leaves the pager without an adapter.
            newsInfoList?.let { setupPager(it) }
        }
    }

    fun updateState(requestState: RequestState<NewsResponse>) {
        when (requestState) {
            is RequestState.Error -> {
                // fall back to the cached category list when the request fails
                IndexCacheLoader.readCache("headline_cate", object : IndexCacheLoader.CacheRunnable() {
                    override fun run() {
                        // When the cache is empty, nothing is built.
                        if (!TextUtils.isEmpty(json)) {
                            // The cached text is parsed with fastjson as a NewsInfo array, the
                            // same element type setupPager receives from CategoryResponse.
                            val newsInfoList = JSON.parseArray(json, NewsInfo::class.java)
                            setupPager(newsInfoList)
                        }
                    }
                })
            }
            is RequestState.Success -> handleData(requestState.data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
}
