/*
 * Shows an app-upgrade dialog for one VersionInfo and drives its download. initViews wires the
 * close and progress-bar clicks and schedules bindViews, which fills the text fields and decides
 * from mustUpdate whether the dialog may be dismissed. A tap on the progress bar asks the
 * PermissionHelper for storage access and, once granted, starts OkDownloadManager, whose callback
 * feeds updateProgress. The progress bar and the tv_updata label are shared by updateProgress and
 * bindViews.
 */
package yc.com.securitiesIndustry.ui.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_upgrade_app.*
import app.core.common.databinding.FragmentUpgradeAppBinding as UpgradeAppBinding
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import yc.com.base.utils.AppUtils
import yc.com.base.utils.DateFormatter
import yc.com.base.utils.onSingleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.manager.OkDownloadManager
import yc.com.securitiesIndustry.model.bean.VersionInfo
import kotlin.text.Regex

class UpgradeAppFragment(private val versionInfo: VersionInfo, private val permissionHelper: PermissionHelper?) :
    BaseDialogFragment<UpgradeAppBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_upgrade_app
    }

    /**
     * The dialog starts non-cancelable with the close icon hidden; only bindViews, run 200 ms
     * later on the close view, can re-enable both.
     */
    override fun initViews() {
        isCancelable = false
        getContentView()?.findViewById<View>(R.id.iv_close)?.visibility = View.GONE
        getContentView()?.findViewById<View>(R.id.iv_close)?.onSingleClick {
            dismiss()
        }
        getContentView()?.findViewById<View>(R.id.pb_update)?.onSingleClick {
            // If the fragment is detached, the tap does nothing.
            val activity = activity ?: return@onSingleClick
            runWithStoragePermission {
                OkDownloadManager.download(activity, versionInfo) {
                    updateProgress(it)
                }
            }
        }
        getContentView()?.findViewById<View>(R.id.iv_close)?.postDelayed({ bindViews() }, 200)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    /**
     * With a null permissionHelper nothing is requested and function never runs; a denial leaves
     * the dialog unchanged.
     */
    private fun runWithStoragePermission(function: () -> Unit) {

        permissionHelper?.setPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        )
        permissionHelper?.requestPermissions(requireActivity(), object : PermissionHelper.OnPermissionListener {
            override fun onGranted() {
                function()
            }

            override fun onDenied() {
            }

        })

    }

    @SuppressLint("SetTextI18n")
    fun updateProgress(versionInfo: VersionInfo) {
        // With totalSize 0, a nonzero offset divides to Infinity and lands here; 0 over 0 is NaN,
        // fails this check and later converts to 0.
        if (versionInfo.offsetSize / versionInfo.totalSize.toDouble() >= 1) {
            tv_updata.text = "安装"
            pb_update.progress = 100
        } else {
            if (versionInfo.status == 0) {
                tv_updata.text = "继续"
            } else {
                val progress =
                    (versionInfo.offsetSize / versionInfo.totalSize.toDouble() * 100).toInt()
                pb_update.progress = progress
                tv_updata.text = "$progress%"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindViews() {
        tv_title.text =
            AppUtils.getAppName(activity) + "-" + versionInfo.version_name
        tv_version.text =
            "版本：" + versionInfo.version_name
        tv_package.text =
            "包大小：" + versionInfo.size + "M"
        tv_update_time.text =
            "更新时间：" + DateFormatter.formatDate(versionInfo.upd_time * 1000)
        // strip HTML tags from the description
        tv_update_content.text =
            versionInfo.desp?.replace(Regex("</?.*?>"), "")
        tv_version_num.text =
            "最新版本：" + versionInfo.version_name
        // Only a value of 1 forces the upgrade; any other value lets the user close the dialog.
        if (versionInfo.mustUpdate == 1) {
            isCancelable = false
            iv_close.visibility = View.GONE
        } else {
            isCancelable = true
            iv_close.visibility = View.VISIBLE
        }
        // a stored version code equal to this one means the package is already downloaded
        val versionCode = MMKV.defaultMMKV()?.getString("upgrade", "")
        // A missing MMKV instance or key gives null or empty, which skips this branch.
        if (!TextUtils.isEmpty(versionCode) && versionCode == "${versionInfo.version_code}") {
            tv_updata.text = "安装"
            pb_update.progress = 100
        }
    }
}
