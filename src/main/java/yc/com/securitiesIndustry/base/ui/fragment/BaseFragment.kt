/*
 * Base fragment that inflates its layout and creates its view model lazily. It forwards the
 * loading, empty and network-error views to the hosting BaseActivity. On each view creation it
 * ties the binding to the view's lifecycle, runs the set-up hooks, then runs the load hooks.
 * Subclasses override whichever hook names they use.
 */
package yc.com.securitiesIndustry.base.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

/**
 * 基类Fragment: inflates [getLayoutId] (bound when the layout is a binding layout), then runs the
 * set-up hooks and the first load. The hooks and the list empty/error views are known under
 * several names; each subclass overrides the ones it uses.
 */
abstract class BaseFragment<V : BaseViewModel<*, *>?, B : ViewDataBinding> : Fragment() {
    /**
     * Null when the layout has no binding class; it is reassigned on every onCreateView.
     */
    var mDataBinding: B? = null
    val binding: B? get() = mDataBinding
    /**
     * createViewModel runs once, at first access, and may return null.
     */
    val mViewModel: V? by lazy { createViewModel() }
    val viewModel: V? @JvmName("viewModel") get() = mViewModel
    fun getViewModel(): V? = mViewModel

    abstract fun createViewModel(): V?
    open fun getLayoutId(): Int = getLayoutResId()
    open fun getLayoutResId(): Int = 0
    open fun initViews() {}
    open fun initData() {}
    open fun setupViews() {}
    open fun initListener() {}
    open fun onReady() {}
    open fun loadData() {}
    open fun requestData() {}
    open fun loadPage() {}
    open fun refreshData() {}
    /**
     * By default, a refresh reruns loadData.
     */
    open fun onRefresh() = loadData()
    open fun onRetry() {}
    open fun retryLoad() = onRetry()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mDataBinding = DataBindingUtil.inflate<B>(inflater, getLayoutId(), container, false)
        return mDataBinding?.root ?: inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ties LiveData observed by the binding to the view's lifecycle, so it stops with the view
        // rather than with the fragment.
        mDataBinding?.lifecycleOwner = viewLifecycleOwner
        initViews(); initData(); setupViews(); initListener()
        // The load hooks follow set-up, so the views are ready. They rerun whenever the view is
        // recreated, for example when the fragment returns from the back stack.
        loadData(); requestData(); loadPage(); onReady()
    }

    /**
     * Null when the fragment is detached or hosted by another activity type, so the loading calls
     * then do nothing.
     */
    private val host get() = activity as? BaseActivity<*, *>
    fun showLoading() = host?.showLoading()
    fun hideLoading() = host?.dismissLoading()
    fun hideLoadingDelayed() = host?.hideLoadingDelayed()

    /** 列表空视图 (the text mentioning 登录 shows the login button) */
    fun loadEmptyView(text: String? = "暂无任何内容"): View = host!!.loadEmptyView(text)
    /**
     * These aliases show the default empty text. All of them throw when the host is not a
     * BaseActivity.
     */
    fun emptyView() = loadEmptyView()
    fun getEmptyView() = loadEmptyView()
    fun createEmptyView() = loadEmptyView()
    fun quickAdapterEmpty() = loadEmptyView()
    fun errorView(msg: String?) = loadEmptyView(msg)
    fun getErrorView(msg: String?) = loadEmptyView(msg)
    fun createErrorView(msg: String?) = loadEmptyView(msg)

    /** 网络错误视图, a tap runs [block] */
    fun loadNetErrorView(block: () -> Unit): View = host!!.loadNetErrorView(block)
    /**
     * These are aliases of loadNetErrorView. The lambda version of getErrorView is chosen over the
     * String version by the argument's type.
     */
    fun noNetView(block: () -> Unit) = loadNetErrorView(block)
    fun networkErrorView(block: () -> Unit) = loadNetErrorView(block)
    fun getNetErrorView(block: () -> Unit) = loadNetErrorView(block)
    fun createNetErrorView(block: () -> Unit) = loadNetErrorView(block)
    fun quickAdapterError(block: () -> Unit) = loadNetErrorView(block)
    fun getErrorView(block: () -> Unit) = loadNetErrorView(block)
}
