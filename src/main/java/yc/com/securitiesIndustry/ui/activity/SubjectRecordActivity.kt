/*
 * Shows a tabbed pager of record lists, with one tab for each entry of the collects_array string
 * resource. initViews reads the catalog id, parent id and member status from the launch intent
 * before calling initViewPager, because those values go into the SubjectRecordInfo given to the
 * pager adapter. The tab layout is linked to the pager, so the tabs follow the adapter's pages. No
 * view model is created, and the base title bar is hidden in favour of the layout's own title and
 * back icon.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import yc.com.base.utils.throttleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.base.ui.adapter.HeadlinePagerAdapter as RecordPagerAdapter
import app.core.common.databinding.FragmentHeadlineMainBinding
import yc.com.securitiesIndustry.model.SubjectRecordInfo
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class SubjectRecordActivity  : BaseActivity<BaseViewModel<*, *>?, FragmentHeadlineMainBinding>(){
    private var catalogId: String? = null
    private var parentId: String? = null
    private var memberStatus :Int ?=0
    /**
     * Hides the base title bar; the layout's own title text and back icon take its place.
     */
    override fun isTopViewVisible(): Boolean {
        return false
    }
    override fun initViews() {
        findViewById<TextView>(R.id.tv_study_name).text =getString(R.string.subject_record)
        findViewById<ImageView>(R.id.iv_back_back).visibility =View.VISIBLE
        val list = resources.getStringArray(R.array.collects_array).toMutableList()
        catalogId = intent.getStringExtra("catalog_id")
        parentId = intent.getStringExtra("parent_id")
        // Falls back to 0 when the extra is missing.
        memberStatus = intent?.getIntExtra("member_status",0)
        initViewPager(list)
        initListener()
    }
    private fun initListener() {
        throttleClick(findViewById<ImageView>(R.id.iv_back_back)) { finish() }
    }
    //新建FragmentPagerAdater
    private fun initViewPager(list:List<String>){
        // The tab titles, the fixed value 2 and the intent extras are bundled together; the same
        // list also gives the adapter its tab titles.
        val subjectRecordInfo=SubjectRecordInfo(list,catalogId,2,memberStatus,parentId)
        val myFragmentAdapter = RecordPagerAdapter(subjectRecordInfo,list,supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager).setAdapter(myFragmentAdapter)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }
    override fun getLayoutId() = R.layout.fragment_headline_main

    /**
     * Returns null, so this screen sends no view model requests of its own.
     */
    override fun createViewModel(): BaseViewModel<*, *>? = null

    companion object {
        /**
         * Uses the same extra keys as SubjectNoteActivity; with a null context, nothing is
         * started.
         */
        fun start(context: Context?, catalogId: String?,memberStatus:Int,parentId:String?) {
            val intent = Intent(context, SubjectRecordActivity::class.java)
            intent.putExtra("catalog_id", catalogId)
            intent.putExtra("member_status",memberStatus)
            intent.putExtra("parent_id",parentId)
            context?.startActivity(intent)
        }
    }

}
