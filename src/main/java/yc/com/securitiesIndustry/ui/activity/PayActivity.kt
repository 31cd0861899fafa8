/*
 * A payment screen where the user picks subjects and a membership duration, then pays through
 * WeChat or Alipay. It reads a catalog id and a parent id from the launching intent and asks the
 * view model for the catalog list. Every RequestState goes through update and then handleResult. A
 * catalog response preselects the matching subject and fills both lists. A pay response hands the
 * order to the helper chosen by payType. WeChat outcomes arrive on the "wx_pay_success"
 * LiveDataBus channel and feed the PayCallback methods this activity implements. Choosing other
 * subjects goes through PaySelectActivity and comes back through onActivityResult.
 */
package yc.com.securitiesIndustry.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.activity_pay.*
import yc.com.base.utils.DimensionUtils
import yc.com.base.utils.clickObserver
import yc.com.securitiesIndustry.R
import app.core.common.databinding.ActivityPayBinding
import yc.com.securitiesIndustry.pay.AliPayHelper
import yc.com.securitiesIndustry.pay.PayCallback
import yc.com.securitiesIndustry.pay.WxPayHelper
import yc.com.securitiesIndustry.pay.WxPayResult
import yc.com.securitiesIndustry.state.PayResponse
import yc.com.securitiesIndustry.state.RequestState
import app.subject.adapter.PayIntegralAdapter
import app.subject.adapter.PaySubjectItemAdapter
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.Catalog
import yc.com.securitiesIndustry.model.bean.PayMember
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.PayViewModel

class PayActivity : BaseActivity<PayViewModel, ActivityPayBinding>(),
    PayCallback {

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun createViewModel(): PayViewModel {
        // ViewModelProvider scopes the view model to this activity, and
        // BaseViewModel.ViewModelFactory builds the PayViewModel instance.
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(PayViewModel::class.java))[PayViewModel::class.java]
    }

    override fun isTopViewVisible(): Boolean {
        return false
    }

    private var wxPayHelper: WxPayHelper? = null
    private var aliPayHelper: AliPayHelper? = null
    private var catalogId: String? = null
    private var parentId: String? = null
    /**
     * Rebuilt by setCatalogs; the ids of these catalogs make up the pay request.
     */
    private var selectedCatalogs: ArrayList<Catalog>? = null
    /**
     * Set from the size of the list given to setCatalogs; while it is zero the pay button does
     * nothing.
     */
    private var selectedCount = 0
    private var selectedMember: PayMember? = null
    /**
     * Every catalog from the last catalog response, passed to PaySelectActivity so it can offer
     * the full set.
     */
    private var allCatalogs: ArrayList<Catalog>? = null
    private var payMembers: List<PayMember>? = null
    /**
     * Position of the last tapped duration; setCatalogs reuses it, so changing subjects keeps the
     * chosen duration.
     */
    private var selectedMemberIndex = 0

    //默认微信支付
    private var payType = 1

    companion object {
        fun start(
            context: Context,
            catalogId: String?,
            parentId: String?
        ) {
            // The extra keys must match the ones initViews reads back.
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("catalog_id", catalogId)
            intent.putExtra("parent_id", parentId)
            context.startActivity(intent)
        }
    }

    //获取渐变色
    private fun getGradientColor(fraction: Double, red: Int, green: Int, blue: Int): Int {
        // The fraction is scaled to an alpha of 0 to 255 and truncated, e.g. 0.5 gives 127.
        return Color.argb((fraction * 255).toInt(), red, green, blue)
    }

    override fun initViews() {
        hideDivider()
        catalogId = intent?.getStringExtra("catalog_id")
        parentId = intent?.getStringExtra("parent_id")
        MobclickAgent.onEvent(this, "go_pay", "打开支付页面")
        // Responses to both requestCatalog and requestPay arrive here and are routed through
        // update.
        getViewModel()?.getRequestState()
            ?.observe(this, Observer(::update))
        // Result type 0 maps to success, 1 to failure and 2 to cancel; any other value is ignored.
        LiveDataBus.get().with("wx_pay_success", WxPayResult::class.java)
            .observeEvent(
                this,
                Observer { result ->
                    when (result.getResultType()) {
                        0 -> {
                            onPaySuccess(result.msg)
                        }
                        1 -> {
                            onPayFailed(result.msg)
                        }
                        2 -> {
                            onPayCancel()
                        }
                    }
                })
        wxPayHelper = WxPayHelper(this, this)
        aliPayHelper = AliPayHelper(this)
        //默认使用微信支付
        iv_wx_sel.isSelected = true
        initRecyclerViews()
        initListeners()
    }

    private fun initListeners() {
        iv_back_back.clickObserver { finish() }
        rl_sub_back.clickObserver { finish() }
        // Posting defers the read until after layout, so measuredHeight holds the laid-out height;
        // the collapsing toolbar's minimum is set 25dp below it.
        content_constraintLayout
            .post {
                val maxHeight = content_constraintLayout.measuredHeight
                collapsingToolbarLayout.minimumHeight =
                    maxHeight - DimensionUtils.dp2px(this, 25f)
            }
        appBarLayout
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                //获取收缩百分比
                val alpha = Math.abs(verticalOffset * 1.0) / appBarLayout.totalScrollRange
                //设置透明度
                gradual_container.setBackgroundColor(
                    getGradientColor(
                        alpha,
                        42,
                        140,
                        255
                    )
                )
            })
        alipay_constraintLayout.clickObserver {
            iv_ali_sel.isSelected = true
            iv_wx_sel.isSelected = false
            payType = 2
        }
        wx_constraintLayout.clickObserver {
            iv_ali_sel.isSelected = false
            iv_wx_sel.isSelected = true
            payType = 1
        }
        tv_pay.clickObserver {
            // Payment proceeds only when needLogin returns false.
            if (!UserInfoManager.getInstance().needLogin(this)) {
                if (selectedCount == 0) {
                    return@clickObserver
                }
                // The ids are joined with commas and the trailing comma is removed, e.g. catalogs
                // 3 and 7 give "3,7".
                val catalogIds = StringBuilder()
                selectedCatalogs?.let { catalogs ->
                    catalogs.forEach { catalog ->
                        catalogIds.append(catalog.catalog_id.toString()).append(",")
                    }
                    catalogIds.deleteCharAt(catalogIds.length - 1)
                }
                // selectedMember stays null if no duration has been applied yet, e.g. when the
                // response had no pay members.
                getViewModel()?.requestPay(
                    catalogIds.toString(),
                    selectedMember?.id,
                    payType
                )
            }
        }
        tv_more_subject.clickObserver {
            val intent = Intent(this, PaySelectActivity::class.java)
            intent.putParcelableArrayListExtra("catelogList", selectedCatalogs)
            intent.putParcelableArrayListExtra("all_catalog_list", allCatalogs)
            // onActivityResult does not check this request code; it only checks RESULT_OK and
            // non-null data.
            startActivityForResult(intent, 101)
        }
    }

    private lateinit var paySubjectItemAdapter: PaySubjectItemAdapter
    private lateinit var payIntegralAdapter: PayIntegralAdapter

    private fun initRecyclerViews() {
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        recyclerView_item.layoutManager = layoutManager
        paySubjectItemAdapter = PaySubjectItemAdapter(null)
        recyclerView_item.adapter = paySubjectItemAdapter
        recyclerView_interval.layoutManager = GridLayoutManager(this, 3)
        payIntegralAdapter = PayIntegralAdapter(null)
        recyclerView_interval.adapter = payIntegralAdapter
        // Tapping a duration records its index, highlights it and recalculates both prices.
        payIntegralAdapter.setOnItemClickListener { _, _, position ->
            selectedMemberIndex = position
            payIntegralAdapter.selectItem(position)
            updatePrice(payIntegralAdapter.getItem(position))
        }
    }

    private fun updatePrice(payMember: PayMember) {
        selectedMember = payMember
        // Total is the price converted to Int times the number of subjects; e.g. price 90 with 3
        // subjects shows 270.
        tv_total_price.text = (payMember.price.toInt() * selectedCount).toString()
        // Per-day price is price divided by time_day, rounded to one decimal with ties going down;
        // e.g. 90 over 30 days shows "3.0元/天".
        val price = payMember.price.div(payMember.time_day)
        val bigDecimal = BigDecimal(price)
        val dayPrice = bigDecimal.setScale(1, RoundingMode.HALF_DOWN)
        tv_day_price.text = "${dayPrice}元/天"
    }

    override fun loadData() {
        super.loadData()
        // Catalogs are loaded for the ids taken from the intent; the result reaches handleResult
        // through update.
        getViewModel()?.requestCatalog(catalogId,parentId)
    }

    private fun update(requestState: RequestState<out PayResponse>) {
        if (requestState is RequestState.Loading) {
            showLoading()
        } else if (requestState is RequestState.Success<*>) {
            // The loading dialog is dismissed after 300 ms through the handler from BaseActivity.
            handler?.postDelayed({ dismissLoading() }, 300)
            handleResult(requestState.data as PayResponse)
        } else if (requestState is RequestState.Error) {
            handler?.postDelayed({ dismissLoading() }, 300)
        }
    }

    private fun handleResult(data: PayResponse) {
        if (data is PayResponse.Success) {
            // payType 2 sends the whole response data to Alipay; any other value sends only
            // orderInfo to WeChat.
            if (payType == 2) {
                aliPayHelper?.pay(data.data)
            } else {
                wxPayHelper?.sendPayRequest(data.data?.orderInfo)
            }
        } else if (data is PayResponse.CatalogData) {
            val catalogList = data.data?.catalog_list
            payMembers = data.data?.pay_member
            val preselected = ArrayList<Catalog>()
            allCatalogs = arrayListOf()
            catalogList?.forEach { catalog ->
                if (catalog.catalog_id.toString() == catalogId) {
                    catalog.isSelected = true
                    preselected.add(catalog)
                }
                allCatalogs?.add(catalog)
            }
            setCatalogs(preselected)
        }
    }

    /**
     * 选择了几项内容
     */
    private fun setCatalogs(catalogs: List<Catalog>?) {
        // A fresh list replaces the previous selection.
        selectedCatalogs = ArrayList()
        if (catalogs != null) {
            selectedCount = catalogs.size
            catalogs.forEach { catalog ->
                selectedCatalogs?.add(catalog)
            }
        }
        tv_select_subject_num.text = "（已选择${selectedCount}个科目）"
        //选择天数项
        val selectedPayMember = payMembers?.let {
            if (it.isNotEmpty()) {
                it[selectedMemberIndex]
            } else {
                null
            }
        }
        if (selectedPayMember != null) {
            updatePrice(selectedPayMember)
        }
        // The subject list shows only the selected catalogs, not allCatalogs.
        paySubjectItemAdapter.setList(catalogs)
        payIntegralAdapter.setList(payMembers)
    }

    override fun onPaySuccess(result: String?) {
        // Publishing "pay_success" on the bus informs other observers before the success screen
        // opens and this one closes.
        LiveDataBus.get().with("pay_success", String::class.java)
            .value = "pay_success"
        startActivity(
            Intent(
                this,
                PaySuccessActivity::class.java
            )
        )
        finish()
    }

    override fun onPayFailed(errMsg: String?) {

    }

    override fun onPayCancel() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // PaySelectActivity returns its choice under "catalog_list"; the selection is replaced
            // and the prices are recalculated with the current duration.
            setCatalogs(data.getParcelableArrayListExtra("catalog_list"))
        }
    }
}
