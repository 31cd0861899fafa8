/*
 * Lets the user tick subjects to buy from a list the caller passes in, starting from any subjects
 * the caller already picked, and hands the final pick back as the activity result. initViews reads
 * both lists from the intent, copies the preselected ones into catalogList, flags the matching
 * rows in initAdapter and only then wires the listeners, because initListener uses the adapter
 * that initAdapter creates. Each row tap flips that item's selected flag and keeps catalogList and
 * selectedCount in step. The next button returns catalogList with RESULT_OK, and a "pay_success"
 * event on LiveDataBus closes the page.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import yc.com.base.utils.clickWithTrigger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityPaySelectBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.Catalog
import yc.com.securitiesIndustry.state.PayResponse
import yc.com.securitiesIndustry.state.RequestState
import app.subject.adapter.PaySelectAdapter
import app.installer.ToastUtils
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.PayViewModel

/**
 * 文件：PaySelectActivity.kt
 * 描述：科目选择页面
 */
class PaySelectActivity : BaseActivity<PayViewModel, ActivityPaySelectBinding>() {
    /**
     * Lateinit and assigned only in initAdapter, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var paySelectAdapter: PaySelectAdapter
    /**
     * The number shown in the header. It is set from the preselected list's size, then moved up or
     * down by one on each tap rather than recounted.
     */
    private var selectedCount = 0
    /**
     * Subjects picked so far, returned to the caller; they are matched to rows by catalog_id, not
     * by object identity.
     */
    private var catalogList = mutableListOf<Catalog>()

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_select
    }

    override fun initViews() {
        setTitle("选择购买科目")

        // The input key is spelled "catelogList" and the result key is "catalog_list". Either
        // extra may be missing, giving null.
        val preselectedList = intent.getParcelableArrayListExtra<Catalog>("catelogList")
        val allCatalogList = intent.getParcelableArrayListExtra<Catalog>("all_catalog_list")
        if (preselectedList != null) {
            preselectedList.forEach {
                catalogList.add(it)
            }
            selectedCount = catalogList.size
            updateSelectedText()
        }
        viewModel?.payState?.observe(this, Observer(::update))
        //支付成功
        LiveDataBus.get().with("pay_success", String::class.java)
            .subscribe(this, object : Observer<String> {
                // Any value posted under "pay_success" closes this page.
                override fun onChanged(value: String) {
                    finish()
                }
            })

        updateSelectedText()
        initAdapter(allCatalogList)
        initListener()
    }

    private fun update(requestState: RequestState<out PayResponse>) {

    }

    private fun initListener() {
        paySelectAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The returned item is the object the adapter draws from, so flipping its flag and
                // notifying that position redraws the row.
                val item = paySelectAdapter.getItem(position)
                // 切换当前选中状态
                item.selected = !item.selected
                paySelectAdapter.notifyItemChanged(position)
                // 更新计数
                if (item.selected) {
                    selectedCount ++
                    catalogList.add(item)
                } else {
                    // Removal goes by catalog_id, so a preselected copy that came from the intent
                    // as a separate object is dropped too. For example, with two picks, unticking
                    // one leaves a count of 1 and one entry in the list.
                    selectedCount--
                    catalogList.removeAll { it.catalog_id == item.catalog_id }
                }
                updateSelectedText()
            }
        })
        findViewById<TextView>(R.id.tv_next).clickWithTrigger {
            // With nothing picked, the page shows a toast and stays open with no result set.
            if(selectedCount == 0){
                ToastUtils.showToast("请先选择要购买的科目")
                return@clickWithTrigger
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("catalog_list", catalogList as ArrayList<Catalog>)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
    private fun initAdapter(allList: ArrayList<Catalog>?) {
        if (allList != null) {
            // Marks only what is in catalogList now (a flag left from an earlier pick would show ticked).
            allList.forEach { it.selected = false }
            // For each picked subject only the first row with an equal catalog_id is flagged. A
            // picked subject missing from allList stays in catalogList and is still counted.
            catalogList.forEach { catalog ->
                for (item in allList) {
                    if (item.catalog_id == catalog.catalog_id) {
                        item.selected = true
                        break
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView_pay_select).layoutManager = LinearLayoutManager(this)
        // allList is passed on even when it is null.
        paySelectAdapter = PaySelectAdapter(allList)
        findViewById<RecyclerView>(R.id.recyclerView_pay_select).adapter = paySelectAdapter
    }

    private fun updateSelectedText() {
        // HtmlCompat renders the font tag, so only the count appears in colour. With three picks
        // the text reads the same, with 3 coloured.
        findViewById<TextView>(R.id.tv_select_subject).text = HtmlCompat.fromHtml(
            "已选择<font color='#1885FE'>$selectedCount</font>个科目",
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
    }


    /**
     * Builds PayViewModel through the shared BaseViewModel factory, scoped to this activity.
     */
    override fun createViewModel(): PayViewModel {
       return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(PayViewModel::class.java)
        )[PayViewModel::class.java]
    }
}
