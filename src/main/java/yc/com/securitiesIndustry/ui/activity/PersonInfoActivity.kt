/*
 * Edits the user's profile. Each row opens an editor (a dialog or another screen), the change goes
 * to ChangeUserInfoViewModel, and a UserResult.Updated success makes changed() redraw from
 * UserInfoManager and broadcast the user. An avatar comes from the camera once the CAMERA
 * permission is granted, or from the gallery; onActivityResult turns either into a Bitmap, which
 * upload scales and encodes. Permission results must be forwarded to permissionHelper for its
 * callback to run.
 */
package yc.com.securitiesIndustry.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.util.Base64
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.core.common.databinding.ActivityPersonInfoBinding
import app.installer.ToastUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_person_info.*
import yc.com.base.utils.click
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.UserResult
import yc.com.securitiesIndustry.ui.dialog.SexSelectFragment
import yc.com.securitiesIndustry.ui.dialog.UpdateIconDialog
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.ChangeUserInfoViewModel
import java.io.ByteArrayOutputStream

/** 个人资料: avatar, nickname (ChangeNameActivity), sex, signature (ChangSignActivity), each saved through the server. */
class PersonInfoActivity : BaseActivity<ChangeUserInfoViewModel, ActivityPersonInfoBinding>() {
    /**
     * Only the camera path goes through this helper; the gallery pick is started directly.
     */
    private val permissionHelper = PermissionHelper().apply { setPermissions(arrayOf(Manifest.permission.CAMERA)) }

    override fun getLayoutId() = R.layout.activity_person_info

    override fun createViewModel(): ChangeUserInfoViewModel =
        ViewModelProvider(this, BaseViewModel.ViewModelFactory(ChangeUserInfoViewModel::class.java))[ChangeUserInfoViewModel::class.java]

    override fun initViews() {
        setTitle("个人资料")
        // Only UserResult.Updated triggers a redraw; other successes are ignored.
        viewModel?.state?.observe(this, Observer {
            when (it) {
                is RequestState.Success -> if (it.data is UserResult.Updated) changed()
                is RequestState.Error -> ToastUtils.show(it.message)
                else -> Unit
            }
        })
        // Fills the rows from the stored user at once, before any request is made.
        show(UserInfoManager.instance.getUserInfo())
        mil_person_avatar.click {
            UpdateIconDialog(this, {
                permissionHelper.request(this, object : PermissionHelper.Callback {
                    // The camera starts only from the granted callback, so a denied permission
                    // starts nothing.
                    override fun onGranted() = pick(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
                })
            },
                { pick(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICS) }).show()
        }
        mil_person_name.click { ChangeNameActivity.start(this, UserInfoManager.instance.getUserInfo()?.nickname) }
        mil_person_sex.click {
            // Only sex is sent; every other field is passed as null.
            SexSelectFragment { viewModel?.updateUserInfo(avatar = null, sex = it, nickname = null, qq = null, signature = null) }
                .show(supportFragmentManager, "")
        }
        mil_person_sign.click { ChangSignActivity.start(this) }
    }

    private fun show(user: UserInfo?) {
        mil_person_name.setSubName(user?.nickname)
        // Any sex value other than 1 or 2, including null, shows 保密.
        mil_person_sex.setSubName(when (user?.sex) { 1 -> "男"; 2 -> "女"; else -> "保密" })
        mil_person_sign.setSubName(user?.signature)
        Glide.with(this).load(user?.face).placeholder(R.drawable.personal_head_default).circleCrop().into(mil_person_avatar.subIv)
    }

    /** Shows the saved user and tells the other screens (the mine page) about it. */
    private fun changed() {
        val user = UserInfoManager.instance.getUserInfo()
        show(user)
        // Posting under user_info_change lets screens observing that key update without reloading.
        LiveDataBus.get().with("user_info_change", UserInfo::class.java).value = user
    }

    private fun pick(intent: Intent, request: Int) {
        try {
            // With no camera or gallery app installed, ActivityNotFoundException becomes a toast
            // instead of a crash.
            startActivityForResult(intent, request)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show("未找到可用的应用")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the helper see the result for its request and call onGranted.
        permissionHelper.onPermissionResult(this, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // For name and signature, the stored user is only redrawn and broadcast; nothing is
            // sent from here.
            REQUEST_NAME, REQUEST_SIGN -> changed()
            // ACTION_IMAGE_CAPTURE with no output file returns a small Bitmap under the "data"
            // extra; if it is missing, upload receives null.
            REQUEST_CAMERA -> upload(data?.extras?.get("data") as? Bitmap)
            // A gallery pick returns a content Uri, decoded from its stream; a missing Uri or an
            // image that cannot be decoded gives null.
            REQUEST_PICS -> upload(data?.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } })
        }
    }

    /** Sends the picture as a JPEG of at most 300 px a side. */
    private fun upload(bitmap: Bitmap?) {
        if (bitmap == null) {
            ToastUtils.show("图片读取失败")
            return
        }
        // Example: 1200×800 gives scale 0.25 and a 300×200 result; 200×100 keeps scale 1, so small
        // pictures are never enlarged.
        val scale = minOf(1f, 300f / maxOf(bitmap.width, bitmap.height))
        val out = ByteArrayOutputStream()
        // maxOf(1, …) keeps each side at least 1 px for extreme shapes; for example, 3000×5
        // becomes 300×1 instead of 0 px high.
        Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            .compress(Bitmap.CompressFormat.JPEG, 80, out)
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        viewModel?.uploadAvatar(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
    }

    companion object {
        /**
         * Request codes that tell the results apart in onActivityResult.
         */
        private const val REQUEST_NAME = 10000
        private const val REQUEST_SIGN = 10001
        private const val REQUEST_CAMERA = 10002
        private const val REQUEST_PICS = 10003

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, PersonInfoActivity::class.java))
        }

        /**
         * Same as start.
         */
        fun launcher(context: Context) = start(context)
    }
}
