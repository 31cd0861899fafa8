/*
 * Shows search results as tabbed pages for one keyword. The keyword travels through the fragment
 * arguments, initData reads it back, and only then builds the pager. Tab titles come from a string
 * array resource, and the pages come from a helper holding the keyword. The tab layout is bound to
 * the pager last, so tabs and pages follow each other.
 */
package app.search

import android.os.Bundle
import yc.com.securitiesIndustry.base.ui.adapter.HeadlinePagerAdapter as SearchPagerAdapter
import app.core.common.databinding.FragmentSearchResultBinding
import app.module.client.helper.SearchPagerHelper
import kotlinx.android.synthetic.main.fragment_search_result.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

/**
 * 搜索结果
 */
class SearchResultFragment : BaseFragment<BaseViewModel<*, *>, FragmentSearchResultBinding>() {
  companion object {
    /**
     * Stores the keyword under the same "keyword" key that initData reads back; a null keyword is
     * stored as null.
     */
    fun newInstance(keyword: String?): SearchResultFragment {
      val fragment = SearchResultFragment()
      val bundle = Bundle()
      bundle.putString("keyword", keyword)
      fragment.arguments = bundle
      return fragment
    }
  }

  override fun getLayoutResId(): Int {
    return R.layout.fragment_search_result
  }

  /**
   * Set only in initData, and stays null when no arguments were attached.
   */
  var keyword: String? = null
  override fun initData() {
    arguments?.apply {
      keyword = getString("keyword")
    }
    //初始化viewpager
    setupViewPager()
  }

  /**
   * Supplies no view model, which matches the wildcard BaseViewModel type parameter.
   */
  override fun createViewModel(): BaseViewModel<*, *>? {
    return null
  }

  override fun initListener() {

  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun setupViews() {
    initListener()

  }


  /**
   * 初始化适配器
   */
  fun setupViewPager(){
      // The array is copied into a mutable list and handed to the adapter along with the helper.
      val list : MutableList<String> = resources.getStringArray(R.array.search_array).toMutableList()

    // The helper receives the keyword's current value, so this must run after initData has read
    // the arguments.
    val pagerHelper = SearchPagerHelper(keyword)
    // The child fragment manager keeps the pages nested inside this fragment.
    viewpager.adapter =SearchPagerAdapter(pagerHelper, list, childFragmentManager) //为Viewpager设置适配器
    tabLayout.setupWithViewPager(viewpager)//将tabLayout和viewpager关联起来
  }

}
