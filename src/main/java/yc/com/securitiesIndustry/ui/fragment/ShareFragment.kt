/*
 * Shows a share dialog that can send a web link to QQ, WeChat or WeChat Moments, or open a code
 * dialog for the same link. Each share button calls share, which asks PermissionHelper first and,
 * once granted, sets a UMShareListener on ShareHelper and then calls shareWeb. The share URL is
 * built from the invite code at construction and completed with the package name in initData. When
 * the host is an InviteActivity, that activity shows and hides the loading indicator while a share
 * runs.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import social.share.core.ShareHelper
import yc.com.base.utils.click
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.dialog.SimpleDialogFragment
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.ui.activity.InviteActivity
import yc.com.securitiesIndustry.utils.showShort

/**
 *  分享
 */
class ShareFragment(
    private val permissionHelper: PermissionHelper,
    inviteCode: String?,
    val successBlock: () -> Unit,
) : SimpleDialogFragment() {
    /** The framework's constructor on a restore: the invite code and callback are gone, so the dialog closes. */
    constructor() : this(PermissionHelper(), null, {})
    override fun closesWhenRestored() = true

    /**
     * Set only when the host is an InviteActivity; otherwise it stays null and the loading calls
     * below do nothing.
     */
    private var inviteActivity: InviteActivity? = null
    /**
     * Kotlin string concatenation turns a null inviteCode into the text "null" in the URL.
     */
    private var shareUrl = "http://test.share.example/vlue/share?appid=APP_ID&invitecode=" + inviteCode + "&name="

    override fun getLayoutId(): Int {
        return R.layout.fragment_share
    }

    override fun initData() {
        super.initData()
        // The URL ends with "&name=", so the package name becomes that parameter's value;
        // listeners are wired after this so every click uses the finished URL.
        shareUrl += activity?.packageName
        initListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InviteActivity) {
            inviteActivity = context
        }
    }

     fun initListeners() {
        getContentView()?.findViewById<TextView>(R.id.tv_cancel)?.click {
            dismiss()
        }

         getContentView()?.findViewById<ImageView>(R.id.iv_share_code)?.click {
             // The code dialog is shown through the activity's fragment manager, not this
             // dialog's, so it stays up after dismiss closes this one.
             val codeDialog = ScanCodeFragment(shareUrl)
             codeDialog.show(requireActivity().supportFragmentManager, "")
             dismiss()
         }
        getContentView()?.findViewById<ImageView>(R.id.iv_share_qq)?.click {
            share(SHARE_MEDIA.QQ)
        }
        getContentView()?.findViewById<ImageView>(R.id.iv_share_wx)?.click {
            share(SHARE_MEDIA.WEIXIN)
        }
        getContentView()?.findViewById<ImageView>(R.id.iv_share_zone)?.click {
            share(SHARE_MEDIA.WEIXIN_CIRCLE)
        }

    }

     fun share(
        shareTo: SHARE_MEDIA?,
        url: String? = shareUrl,//链接地址
        title: String? = "证券从业考试宝典",//分享标题
        content: String? = "邀请好友得题库会员体验券",//分享描述
    ) {
        // On denial the user only gets a toast and nothing is shared.
        permissionHelper.request(requireActivity(), object : PermissionHelper.Callback {
            override fun onGranted() {
                //对应网页分享
                val shareHelper = ShareHelper.get()
                // init runs before shareWeb on every share, so the callbacks for this share reach
                // this listener.
                shareHelper.init(requireActivity(), object : UMShareListener {
                    override fun onStart(media: SHARE_MEDIA?) {
                        inviteActivity?.showLoading("分享中")
                    }

                    // On success, successBlock runs first, then the toast, then the loading is
                    // hidden and the dialog closes; cancel and error leave the dialog open so the
                    // user can try again.
                    override fun onResult(media: SHARE_MEDIA?) {
                        successBlock.invoke()
                        "分享成功".showShort()
                        inviteActivity?.dismissLoading()
                        dismiss()
                    }

                    override fun onCancel(media: SHARE_MEDIA?) {
                        "取消分享".showShort()
                        inviteActivity?.dismissLoading()
                    }

                    override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                        "分享错误".showShort()
                        inviteActivity?.dismissLoading()
                    }
                })
                // The launcher icon is passed as the link's thumbnail, and shareTo selects the
                // target platform.
                shareHelper.shareWeb(title, url, content, R.mipmap.ic_launcher, shareTo)
            }

            override fun onDenied() {
                "分享功能需要存储权限，请打开后在进行分享".showShort()
            }
        })
    }
}
