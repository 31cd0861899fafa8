/*
 * Turns a list of subject pages into ViewPager pages. instantiateItem builds a new RecyclerView
 * with a 4-column grid for each page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject compares that key by identity, and destroyItem removes the view. A
 * tap on a grid cell starts SubjectDetailActivity for that subject.
 */
package yc.com.securitiesIndustry.view.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.subject.adapter.SubjectCatalogAdapter
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.ui.activity.SubjectDetailActivity

/** Home screen subject pages: each page a 4-column grid of subjects; a tap opens the subject. */
class SubjectPagerAdapter(private val pages: ArrayList<List<SubjectInfo>>) : PagerAdapter() {
    override fun getCount() = pages.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // toMutableList gives the catalog adapter its own copy, so changes to the adapter's list
        // don't reach the page held in pages.
        val adapter = SubjectCatalogAdapter(pages[position].toMutableList(), true)
        adapter.setOnItemClickListener { _, _, itemPosition ->
            val item = adapter.getItem(itemPosition)
            // The id is passed as text, and a null catalog name becomes an empty string.
            SubjectDetailActivity.start(container.context, item.id.toString(), item.catalogname ?: "")
        }
        val page = RecyclerView(container.context).apply {
            layoutManager = GridLayoutManager(context, 4)
            this.adapter = adapter
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
