/*
 * Shows a tabbed pager titled with the my_collect string, reusing the headline layout and its
 * pager adapter. The catalog and parent ids read from the launch intent are packed with the
 * collects_array titles into CategoryArgs. The pager adapter builds its pages from those
 * arguments, and tabLayout then mirrors the pager's pages as tabs. The back icon, made visible
 * here, finishes the screen.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import kotlinx.android.synthetic.main.fragment_headline_main.*
import yc.com.base.utils.clickWithTrigger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.base.ui.adapter.HeadlinePagerAdapter as CategoryPagerAdapter
import yc.com.securitiesIndustry.category.CategoryArgs
import app.core.common.databinding.FragmentHeadlineMainBinding as ActivityCollectCategoryBinding
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class CollectCategoryActivity : BaseActivity<BaseViewModel<*, *>, ActivityCollectCategoryBinding>() {
    companion object Launcher {
        /**
         * Either id may be null and is then stored as a null extra, which getStringExtra later
         * returns as null.
         */
        fun start(context: Context?, catalogId: String?, parentId: String?) {
            val intent = Intent(context, CollectCategoryActivity::class.java)
            intent.putExtra("catalog_id", catalogId)
            intent.putExtra("parent_id", parentId)
            context?.startActivity(intent)
        }
    }

    private var catalogId: String? = null
    var parentId: String? = null

    override fun createViewModel(): BaseViewModel<*, *>? {
        return null
    }

    override fun isTopViewVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_headline_main
    }

    override fun initViews() {
        tv_study_name.text = getString(R.string.my_collect)
        iv_back_back.visibility = View.VISIBLE
        // Titles are copied into a mutable list and passed both inside CategoryArgs and directly
        // to the adapter.
        val titles: MutableList<String> = resources.getStringArray(R.array.collects_array).toMutableList()
        // Must be read before setupPager, which captures both ids into CategoryArgs; reading them
        // later would pass nulls to the pages.
        catalogId = intent?.getStringExtra("catalog_id")
        parentId = intent?.getStringExtra("parent_id")
        setupPager(titles)
        initListeners()
    }

    private fun setupPager(titles: MutableList<String>) {
        val categoryArgs = CategoryArgs(titles, catalogId, parentId)
        viewPager.adapter = CategoryPagerAdapter(categoryArgs, titles, supportFragmentManager)
        // Linking after the adapter is set lets tabLayout build its tabs from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun initListeners() {
        iv_back_back.clickWithTrigger { finish() }
    }

}
