/*
 * Provides a base screen that puts a subclass layout inside a shared shell with a top bar, and
 * sets up the loading dialog, status bar, network-state handling, lifecycle observers, analytics
 * paging and an SMS-code countdown. onCreate sets the shell layout first. initView then inflates
 * the subclass layout into content_container and runs initViews, initData and loadData, and
 * loadData calls onRefresh by default. The countdown pieces (startCountDown, CountDownTask,
 * resetResendButton, cancelCountDown) share countdownSeconds, countDownTask and mHandler.
 * getResources forces the default configuration whenever the font scale is not 1.
 */
package yc.com.securitiesIndustry.base.ui.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer

import com.umeng.analytics.MobclickAgent

import lib.base.app.core.listener.OnRefreshListener
import lib.base.app.utils.StatusBarUtil
import lib.base.common.dialog.LoadingDialog
import lib.base.common.utils.ActivityStackManager
import yc.com.base.utils.singleClick
import lib.base.loading.view.ILoadingView

import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.manager.NetworkStateManager
import yc.com.securitiesIndustry.manager.OnlineStateManager
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

/**
 * 基类对Activity
 */
abstract class BaseActivity<V : BaseViewModel<*, *>?, B : ViewDataBinding> : AppCompatActivity(),
    OnRefreshListener, ILoadingView {
    /**
     * Created in onCreate and set to null in onDestroy; every use goes through a safe call, so
     * show and dismiss requests outside that window do nothing.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * 验证码倒计时任务
     */
    var countDownTask: CountDownTask? = null

    /**
     * 子类内容布局 binding
     */
    protected lateinit var mDataBinding: B

    /**
     * 全局的handler对象
     */
    val mHandler: Handler? by lazy { Handler() }

    /**
     * Activity全局的ViewModel
     */
    val mViewModel: V? by lazy {
        // Lazy, so createViewModel runs on first access to mViewModel; with the default override
        // that access yields null.
        createViewModel()
    }

    /**
     * 是否显示顶部视图，某些页面无需展示
     */
    open fun isTopViewVisible(): Boolean = true

    /**
     * 当前的验证码倒计时时间
     */
    private var countdownSeconds: Int = 60

    /**
     * 初始化 ViewModel
     */
    open fun createViewModel(): V? = null
    open fun getViewModel(): V? = mViewModel
    /**
     * Reads through the open getViewModel, so a subclass that overrides getViewModel also changes
     * this property.
     */
    val viewModel: V? @JvmName("viewModel") get() = getViewModel()
    val handler: Handler? get() = mHandler

    /** 子类内容布局 */
    open fun getLayoutId(): Int = getLayoutResId()
    /**
     * Both defaults end at 0, so a subclass must override getLayoutId or getLayoutResId, or
     * initView has no valid layout id to inflate.
     */
    open fun getLayoutResId(): Int = 0
    open fun initViews() {}
    open fun initData() {}
    fun setPageTitle(title: String?) = setTitle(title)
    fun setRightText(name: String) = setRightName(name)
    fun setRightTitle(name: String) = setRightName(name)
    fun createEmptyView() = loadEmptyView()
    fun loadErrorView(text: String?) = loadEmptyView(text)
    open fun showLoading() = showDefaultLoading()
    open fun hideLoading() = dismissLoading()
    fun hideLoadingDelayed() = hideLoadingFix()

    /**
     * 在死亡之前的处理操作
     */
    open fun onBeforeDestroy() {}

    /**
     * 加载[emptyText]没数据页面
     */
    fun loadEmptyView(emptyText: String? = "暂无任何内容"): View {
        // Inflated with a null parent, so the caller decides where to attach the returned view.
        val emptyView = layoutInflater.inflate(R.layout.empty_view, null)
        val tvNoData: TextView = emptyView.findViewById(R.id.tv_no_data)
        val tvNoLogin: TextView = emptyView.findViewById(R.id.tv_no_login_btn)
        tvNoData.text = emptyText
        tvNoLogin.text = emptyText
        // Both views get the same text, and text containing 登录 switches to the tappable login
        // variant. For example, "请先登录" shows the login button, while the default "暂无任何内容" or null
        // shows the plain label.
        if (emptyText != null && emptyText.contains("登录")) {
            tvNoData.visibility = View.GONE
            tvNoLogin.visibility = View.VISIBLE
            tvNoLogin.singleClick {
                //去登录，刷新token
                UserInfoManager.instance.refreshToken(this@BaseActivity)
            }
        } else {
            tvNoData.visibility = View.VISIBLE
            tvNoLogin.visibility = View.GONE
        }
        return emptyView
    }

    /**
     * 加载网络错误页面，点击后执行[block]
     */
    fun loadNetErrorView(block: () -> Unit): View {
        val netErrorView = layoutInflater.inflate(R.layout.network_error_view, null)
        netErrorView.singleClick {
            block.invoke()
        }
        return netErrorView
    }

    /**
     * 取消验证码倒计时
     */
    fun cancelCountDown() {
        // Also removes any what=0 messages on the shared handler. Clearing the field lets later
        // calls treat the countdown as stopped.
        if (countDownTask != null) {
            mHandler?.removeCallbacks(countDownTask!!)
            mHandler?.removeMessages(0)
            countDownTask = null
        }
    }

    /**
     * 设置状态栏颜色模式
     */
    fun setStatusBarDarkMode() {
        StatusBarUtil.setDarkMode(true, this)
    }

    /**
     * 设置头部标题
     */
    fun setTitle(title: String?) {
        // Looks up a view in the shell layout, so it only works after onCreate has called
        // setContentView.
        findViewById<TextView>(R.id.tv_title).apply {
            text = title
        }
    }

    /**
     * 设置右侧顶部 名称
     */
    fun setRightName(name: String, textColor: Int = R.color.gray_222) {
        findViewById<TextView>(R.id.tv_right_name).apply {
            text = name
            // The colour is a resource id resolved through ContextCompat and is applied only for
            // non-empty text; an empty name keeps the current colour.
            if (name.isNotEmpty())
                setTextColor(ContextCompat.getColor(this@BaseActivity, textColor))
        }
    }

    /**
     * 添加自定义右侧顶部视图
     */
    fun addRightView(view: View) {
        findViewById<FrameLayout>(R.id.right_container).apply {
            addView(view)
        }
    }

    /**
     * 设置右侧顶部视图，点击执行[block]
     */
    fun setRightView(block: () -> Unit) {
        val nameView = layoutInflater.inflate(R.layout.right_home_view, null)
        nameView.singleClick {
            block.invoke()
        }
        addRightView(nameView)
    }

    /**
     * 隐藏输入键盘
     */
    fun hideKeyboard(view: View) {
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 设置自定义标题view的高度，占满整个状态栏
     */
    @JvmOverloads
    fun setStatusBarHeight(viewBar: View, height: Int = 0) {
        // Reads the platform dimen status_bar_height. If it is missing or zero, the layout params
        // are left untouched. Example: a 72px status bar with height 100 gives a view height of
        // 172px.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = 0
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        if (statusBarHeight <= 0) {
            return
        }
        val lp = viewBar.layoutParams
        lp.height = statusBarHeight + height
        viewBar.layoutParams = lp
    }

    /**
     * Runs on every resources access. If the system font scale is anything other than 1, for
     * example 1.3, the configuration is replaced with defaults (fontScale 1), so text sizes ignore
     * the system setting.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        //禁止 app 字体大小跟随系统字体大小调节
        if (res.configuration.fontScale != 1f) { //非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults() //设置默认
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //重新应用默认字体缩放
        if (newConfig.fontScale != -1f)
            resources
    }

    /**
     * 显示加载框
     */
    open fun showDefaultLoading() {
        loadingDialog?.showDefault()
    }

    /**
     * 显示带[content]文字的加载框
     */
    open fun showLoading(content: String?) {
        loadingDialog?.showWithText(content)
    }

    /**
     * 关闭加载框
     */
    override fun dismissLoading() {
        loadingDialog?.close()
    }

    /**
     * 隐藏分割线
     */
    fun hideDivider() {
        findViewById<View>(R.id.common_view_divider).visibility = View.GONE
    }

    /**
     * 初始化共用视图，如头部标题等
     */
    fun initView() {
        //首先添加对应的子类视图布局
        mDataBinding = DataBindingUtil.inflate(
            layoutInflater,
            getLayoutId(),
            findViewById<FrameLayout>(R.id.content_container),
            true
        )
        // Lets LiveData bound in the layout update with this activity's lifecycle.
        mDataBinding.lifecycleOwner = this
        //如果是顶部不显示的
        findViewById<View>(R.id.top_view).visibility =
            if (isTopViewVisible()) View.VISIBLE else View.GONE
        // The back area in the shared top bar closes the screen.
        findViewById<RelativeLayout>(R.id.rl_back).singleClick {
            finish()
        }
        //开始加载数据
        initViews()
        initData()
        // initViews and initData run before loadData, so data loading can rely on what they prepared.
        loadData()
    }

    /**
     * 初始化状态栏颜色等操作
     */
    fun initStatusBar() {
        StatusBarUtil.setTranslucent(this)
    }

    /**
     * 子类是否开启状态栏功能
     */
    open fun isStatusBarEnabled(): Boolean = true

    /**
     * 延迟隐藏加载框
     */
    fun hideLoadingFix(delay: Long = 300){
      // Posts on mHandler with a default delay of 300 ms. If the dialog was already cleared in
      // onDestroy, the delayed dismiss is a no-op.
      mHandler?.postDelayed({ dismissLoading() }, delay)
    }

    /**
     * 重置发送验证码的内容及状态
     */
    private fun resetResendButton(button: TextView) {
        // Zeroing the counter and cancelling the task stops further ticks before the button
        // becomes tappable again.
        countdownSeconds = 0
        cancelCountDown()
        button.text = "重新获取"
        button.setTextColor(ContextCompat.getColor(this, R.color.blue_3A84EE))
        button.isClickable = true
    }

    /**
     * 监听网络变化
     */
    open fun onNetworkChanged(isAvailable: Boolean) {
        // Only a transition to available reloads data; losing the network is ignored by default.
        if (isAvailable) loadData()
    }

    /**
     * 加载外部观察者
     */
    fun addLifecycleObservers(vararg lifecycleObservers: LifecycleObserver?) {
        // Null entries are skipped, so callers can pass optional observers directly.
        for (lifecycleObserver in lifecycleObservers) {
            if (null != lifecycleObserver) {
                lifecycle.addObserver(lifecycleObserver)
            }
        }
    }


    /**
     * 开始倒计时
     */
    fun startCountDown(smsCodeBtn: TextView) {
        countDownTask = CountDownTask(smsCodeBtn)
        if (null != countDownTask) mHandler?.removeCallbacks(countDownTask!!)
        mHandler?.removeMessages(0)
        // Posting with zero delay makes the first tick show 60 at once. Each tick then shows the
        // value and decrements it, and ticks are reposted every 1000 ms. When 0 is shown the
        // counter drops to -1 and the button resets, so there are 61 ticks over about 60 seconds.
        countdownSeconds = 60
        smsCodeBtn.isClickable = false
        smsCodeBtn.setTextColor(ContextCompat.getColor(this, R.color.gray_999))
        if (null != countDownTask) mHandler?.postDelayed(countDownTask!!, 0)
    }

    /**
     * setContentView must come before initView, which looks up content_container and the top-bar
     * views. The dialog is created before initView so that loads started from loadData can show
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_top)
        ActivityStackManager.addActivity(this)
        //初始化加载条
        loadingDialog = LoadingDialog(this)
        //状态栏
        if (isStatusBarEnabled()) {
            initStatusBar()
            // Dark status bar text is only requested on API level 16 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) setStatusBarDarkMode()
        }
        //订阅网络变化消息
        LiveDataBus.get().with("network_state", Boolean::class.java).observe(this, Observer {
            onNetworkChanged(it)
        })
        initView()
        addLifecycleObservers(NetworkStateManager(this))
        addLifecycleObservers(OnlineStateManager(this))
    }

    inner class CountDownTask(private val button: TextView) : Runnable {
        override fun run() {
            button.text = HtmlCompat.fromHtml(
                "<font color='#1885FE'>" + countdownSeconds + "</font>秒后可重新发送",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            // The value shown is the one before this decrement.
            countdownSeconds -= 1
            //最后轮训移除
            if (countdownSeconds < 0) {
                resetResendButton(button)
                return
            }
            mHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * 加载数据源
     */
    open fun loadData(){
        // By default a data load is a refresh through the OnRefreshListener callback.
        onRefresh()
    }

    override fun onDestroy() {
        // The dialog is closed if it is showing, then the reference is dropped so later safe calls
        // do nothing. The countdown is cancelled so no ticks run after destroy. onBeforeDestroy
        // runs before the activity leaves the stack.
        if (null != loadingDialog) {
            if (loadingDialog!!.isShowing) loadingDialog!!.close()
            loadingDialog = null
        }
        cancelCountDown()
        onBeforeDestroy()
        ActivityStackManager.removeActivity(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Umeng session and page tracking are keyed by the concrete class name and paired with the
        // calls in onResume.
        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onResume() {
        super.onResume()
        // Starts the page record that onPause ends under the same class name.
        MobclickAgent.onResume(this)
        MobclickAgent.onPageStart(javaClass.name)
    }
}
