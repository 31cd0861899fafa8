/*
 * Base classes for the app's dialogs. BaseDialogFragment works in lifecycle order: onCreate sets
 * the style and may close a restored instance, onCreateView inflates with or without a binding,
 * onViewCreated calls the set-up hooks, and onStart sizes and places the window. BaseDialog is the
 * plain Dialog version; it sets its layout and calls initViews once.
 */
package yc.com.securitiesIndustry.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment

/**
 * The app's dialog base: shows [getLayoutId] (bound when it is a binding layout) with the width,
 * height, gravity and dim the subclass asks for, then runs the set-up hook it overrides.
 */
abstract class BaseDialogFragment<B : ViewDataBinding> : DialogFragment() {
    /**
     * This is set only when the layout is a binding layout; reading it otherwise throws.
     */
    lateinit var mDataBinding: B
    var rootView: View? = null
    fun getContentView(): View? = rootView

    abstract fun getLayoutId(): Int
    open fun initViews() {}
    open fun initView() {}
    open fun initData() {}
    open fun initContent() {}
    open fun getDialogStyle(): Int = 0
    open fun getDimAmount(): Float = 0.5f
    open fun getGravity(): Int = Gravity.CENTER
    open fun getWidthRatio(): Float = 0.8f
    /** 0: as tall as the content */
    open fun getHeightRatio(): Float = 0f
    /**
     * Example: a screen 1080 px wide at the default ratio of 0.8 gives 864 px.
     */
    open fun getDialogWidth(): Int = (resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
    /** True where what the dialog was built with (callbacks, a link) does not survive a restore: the restored one closes. */
    open fun closesWhenRestored(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before onCreateDialog, which builds the dialog from this style. A theme
        // of 0 keeps the default.
        setStyle(STYLE_NO_TITLE, getDialogStyle())
        if (savedInstanceState != null && closesWhenRestored()) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Null here means the layout has no binding class, so the plain inflate below is used
        // instead.
        val binding: B? = DataBindingUtil.inflate<B>(inflater, getLayoutId(), container, false)
        binding?.let { mDataBinding = it }
        rootView = binding?.root ?: inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hooks run in this fixed order once the view exists, so each of them can find views.
        initView(); initViews(); initData(); initContent()
    }

    override fun onStart() {
        super.onStart()
        val ratio = getHeightRatio()
        // Example: a ratio of 0.6 on a screen 2000 px tall gives 1200 px. A ratio of 0 or less
        // gives WRAP_CONTENT.
        val height = if (ratio > 0) (resources.displayMetrics.heightPixels * ratio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        val width = getDialogWidth()
        val gravity = getGravity()
        val dim = getDimAmount()
        // The window exists only once a dialog does; without a dialog, this whole step is skipped.
        dialog?.window?.run {
            // A transparent window background leaves only the layout's own background visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(width, height)
            setGravity(gravity)
            setDimAmount(dim)
        }
    }
}

/** The dialog base for layouts without a binding class. */
typealias SimpleDialogFragment = BaseDialogFragment<ViewDataBinding>

/** A plain dialog showing [getLayoutId]; [initViews] sets it up. */
abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun getLayoutId(): Int
    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This runs after the content is set, so the views are there to find.
        initViews()
    }
}
