/*
 * Shows a purchase-success page with two exits. One just closes it; the other opens OrderActivity
 * and then finishes, so pressing back from the orders page skips this one.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Intent
import android.widget.TextView
import yc.com.base.utils.clickWithTrigger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityPaySuccessBinding
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class PaySuccessActivity : BaseActivity<BaseViewModel<*, *>?, ActivityPaySuccessBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_pay_success
    }

    override fun initViews() {
        setTitle("购买题库会员")
        initListener()
    }

    /**
     * The page needs no view model. The base class's type argument is nullable, so returning null
     * fits its signature.
     */
    override fun createViewModel(): BaseViewModel<*,*>? {
        return null
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_back).clickWithTrigger {
            finish()
        }
        findViewById<TextView>(R.id.tv_look_order).clickWithTrigger {
            startActivity(Intent(this, OrderActivity::class.java))
            finish()
        }
    }
}
