/*
 * Builds an account screen that shows the user's name, opens a separate activity for each menu
 * row, and lets the user replace the head picture. Replacing the picture runs as a fixed chain:
 * openPhoto asks for permissions, choosePic opens a single-image selector, onActivityResult
 * receives the path, AddWaterAsyncTask writes watermarked copies off the main thread, and
 * uploadImgToOSS posts each copy and passes the returned address to modifyInfoHeadPic. User data
 * comes back through onEvent rather than as return values. Paths move between the steps in the
 * mSelectPath and mNewSelectPath1 fields.
 */
package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.widget.Toast
import com.bluejamesbond.text.Console
import com.bumptech.glide.request.RequestOptions
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.google.gson.Gson
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.ImageBean
import com.lorrorix.lmd.aidoor.android.beans.response.ModifyUserInfoResponse
import com.lorrorix.lmd.aidoor.android.beans.response.UserInfoBean
import com.lorrorix.lmd.aidoor.android.beans.response.UserInfoResponse
import com.lorrorix.lmd.aidoor.android.http.apiconfig.HttpConfig
import com.lorrorix.lmd.aidoor.android.http.demoApi.modifyInfoHeadPic
import com.lorrorix.lmd.aidoor.android.http.demoApi.userInfo
import com.lorrorix.lmd.aidoor.android.ui.activity.AboutUsActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.AfterSalesMaintenanceActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceManagementActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilyManagementActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.HelpCenterListActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.MessageCenterActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.ModifyPasswordActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.PersonalCenterActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.SceneManagementActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.ServiceAdressActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.SettingActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseFragment
import com.lorrorix.lmd.aidoor.android.ui.widget.CircleImageTransformer
import com.lorrorix.lmd.aidoor.android.util.PictureUtil
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_mine.*
import me.nereo.multi_image_selector.MultiImageSelector
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.internals.AnkoInternals
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Widgets such as tv_home_name and iv_head come from the kotlinx synthetic import of
 * fragment_mine, the same layout that layoutResId returns.
 */
class MineFragment : BaseFragment() {
    companion object {
        fun newInstance(): MineFragment = MineFragment()
    }

    /**
     * Holds the paths the image selector returned for the latest pick; AddWaterAsyncTask reads
     * this field, so it must be set before that task runs.
     */
    var mSelectPath: ArrayList<String>? = null
    /**
     * Holds the last user record from a successful UserInfoResponse; it is null until one arrives,
     * and PersonalCenterActivity receives that null if its row is tapped earlier.
     */
    var userBean: UserInfoBean? = null
    override val layoutResId: Int
        get() = R.layout.fragment_mine


    override fun initView() {
        // Fills the header from the locally stored user name, so a name shows before onEvent
        // replaces it with the server's value.
        val userName = SPUtils.get(activity!!, "userName", "")
        tv_home_name.text = userName.toString()
        iv_setting.clickThrottleFirst { }
        // Each row below starts its activity through an explicit intent. Only this row carries an
        // extra: userBean under the key "userBean". The field is read at click time, so the extra
        // reflects the latest successful load.
        rl_personal_center.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    PersonalCenterActivity::class.java,
                    arrayOf("userBean" to userBean)
                )
            )
        }
        rl_message_center.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    MessageCenterActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_family_management.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    FamilyManagementActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_device_management.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    DeviceManagementActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_scene_management.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    SceneManagementActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_service_address.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    ServiceAdressActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_account_security.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    ModifyPasswordActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_after_sales_maintenance.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    AfterSalesMaintenanceActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_help_center.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    HelpCenterListActivity::class.java,
                    arrayOf()
                )
            )
        }
        rl_about_us.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    AboutUsActivity::class.java,
                    arrayOf()
                )
            )
        }
        iv_setting.clickThrottleFirst {
            startActivity(
                AnkoInternals.createIntent(
                    requireActivity(),
                    SettingActivity::class.java,
                    arrayOf()
                )
            )
        }
        // Tapping the head image starts the picture-replacement chain at the permission request.
        iv_head.clickThrottleFirst {
            openPhoto()
        }
    }

    override fun initData() {
        // Only asks for the user record; the answer is handled in the UserInfoResponse branch of
        // onEvent.
        userInfo(activity!!)
    }

    /**
     * Requests camera and storage-read access together.
     */
    private fun openPhoto() {
        XXPermissions.with(activity)
            .constantRequest()
            .permission(
                Permission.CAMERA,
                Permission.READ_EXTERNAL_STORAGE
            )
            .request(object : OnPermission {
                override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                    // The selector opens only when isAll is true, meaning every listed permission
                    // was granted. A partial grant shows a toast and the chain stops there.
                    if (isAll) {
                        choosePic(REQUEST_IMAGE1) //单选操作
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            "获取权限成功，部分权限未正常授予", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                    // quick marks a permission the system will no longer prompt for, so the toast
                    // tells the user to grant it by hand.
                    if (quick) {
                        Toast.makeText(
                            requireActivity(),
                            "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            "获取权限失败", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * The upload endpoint is the configured server address plus the file path segment; uploadUrl
     * only exposes this value.
     */
    private val host = HttpConfig.SERVER_URL + "/base/file"
    val uploadUrl: String
        get() = host
    /**
     * Both choosePic's selector launch and the matching branch in onActivityResult use this
     * request code. Changing only one side would drop the result.
     */
    private val REQUEST_IMAGE1 = 1
    /**
     * A single client serves each fragment instance and is reused for every upload.
     */
    private val mOkHttpClient: OkHttpClient = OkHttpClient()
    /**
     * Holds the paths of the watermarked copies made by AddWaterAsyncTask; onPostExecute uploads
     * each path in it.
     */
    var mNewSelectPath1: ArrayList<String>? = ArrayList()
    var showChoosePicList: ArrayList<String> = ArrayList()
    private fun choosePic(requestCode: Int) {
        Console.log("==", "图片返回值=$requestCode")
        // The selector is started from the fragment (this), so its result comes back to this
        // fragment's onActivityResult with the same requestCode. Single mode limits the pick to
        // one image.
        MultiImageSelector.create()
            .showCamera(true) // show camera or not. true by default
            .single() // single mode
            .start(this, requestCode)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored without a message. A successful result whose
        // path list is null or empty shows a retry toast instead.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE1 -> {
                    mSelectPath = data?.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)
                    if (mSelectPath == null || mSelectPath!!.isEmpty()) {
                        Toast.makeText(
                            requireActivity(),
                            "选择图片失败，请重新选择", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Watermarking works on files, so it runs in an AsyncTask; the upload
                        // starts only from that task's onPostExecute.
                        AddWaterAsyncTask().execute()
                    }

                }
            }

        }
    }

    fun uploadImgToOSS(file: File) {
        // Formatting and then parsing at millisecond precision yields the current epoch time in
        // milliseconds. If parsing failed, d would stay null and the d!! below would throw.
        val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
        val curDate: String = formatter.format(Date())
        var d: Date? = null
        try {
            d = formatter.parse(curDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val timeS: Long = d!!.time
        val imgName: String = file.getName()
        // The suffix is everything after the last dot, so "photo.jpeg" gives "jpeg". A name with
        // no dot gives lastIndexOf -1 and a start index of 0, so the whole name becomes the
        // suffix.
        val suffix = imgName.substring(file.getName().lastIndexOf(".") + 1)
        val prefix = "zam$timeS"
        // With a time of 1234 ms and suffix jpg, this gives "zam1234.jpg". The same name is sent
        // as the "key" field and as the file part's name.
        val fileName: String = prefix + "." + suffix
        Console.log("======", fileName)
        // The part is always labelled image/jpg, whatever the real suffix is.
        val body: RequestBody =
            RequestBody.create("image/jpg".toMediaTypeOrNull(), file)
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM) // 这里必须是表单类型
            .addFormDataPart("key", fileName)
            .addFormDataPart(
                "file",
                fileName,
                body
            )
            .build()
        val requestImage: Request = Request.Builder().url(uploadUrl).post(requestBody).build()
        // enqueue returns at once; the outcome arrives later in one of the two callbacks below.
        mOkHttpClient.newCall(requestImage).enqueue(object : Callback {
            // OkHttp calls back on a background thread, so the toast is posted to the UI thread.
            // A fragment no longer on its screen has no activity: then the answer is dropped.
            override fun onFailure(call: Call, e: IOException) {
                Console.log("======upload onFailure =====", "")
                val owner = activity ?: return
                owner.runOnUiThread {
                    Toast.makeText(
                        owner, e.message, Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Every status code reaches this path, and the body text is parsed as an ImageBean
                // in each case.
                val strResp = response.body!!.string()
                Console.log("======upload result =====", strResp)
                val imageBean = Gson().fromJson(strResp, ImageBean::class.java)
                val owner = activity ?: return
                owner.runOnUiThread {
                    // Only the first returned address is used. A null bean, a null result or an
                    // empty list skips the profile update; otherwise modifyInfoHeadPic runs on the
                    // UI thread with the activity captured above.
                    if (imageBean?.result != null && !imageBean.result.isEmpty()) {
                        var headPic = imageBean.result[0]
                        modifyInfoHeadPic(headPic, owner)
                    }
                }
            }

        })
    }

    /**
     * Server answers reach the fragment as events. Two response types are handled here; every
     * event is also passed to the base class first.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is UserInfoResponse) {
            if (event.code == 200) {
                // On code 200, the record is kept for the personal-center row and the name is
                // shown. The head image loads only when its address is non-empty, so otherwise
                // iv_head keeps what it already shows.
                userBean = event.result
                tv_home_name.text = event.result?.userName
                val options: RequestOptions = RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.ic_default_head)
                    .error(R.mipmap.ic_default_head)
                if (!TextUtils.isEmpty(event.result?.userHeadpic)) {
                    // Picasso crops the image to a circle through CircleImageTransformer and falls
                    // back to ic_default_head if loading fails.
                    Picasso.with(activity)
                        .load(event.result?.userHeadpic)
                        .transform(CircleImageTransformer())
                        .error(R.mipmap.ic_default_head)
                        .into(iv_head)
                }
            } else {
                // Any other code shows the server's message; a null message becomes the text
                // "null" through toString.
                Toast.makeText(
                    requireActivity(),
                    event.message.toString(), Toast.LENGTH_SHORT
                ).show()
            }
        } else if (event is ModifyUserInfoResponse) {
            if (event.code == 200) {
                // A successful profile change triggers a fresh userInfo request, and the
                // UserInfoResponse branch above then refreshes the name and head image.
                userInfo(activity!!)
            }
        }
    }

    /**
     * This is an inner class so it can read the fragment's mSelectPath and write its
     * mNewSelectPath1. It takes no inputs of its own and is started with execute().
     */
    inner class AddWaterAsyncTask : AsyncTask<Int, Int, ArrayList<String>?>() {
        private var mResult: Int = 0
        override fun doInBackground(vararg params: Int?): ArrayList<String>? {
            // Runs on a background thread; the returned list of watermarked paths replaces
            // mNewSelectPath1 and may be null.
            mNewSelectPath1 = PictureUtil.saveWatermarkImages(activity, mSelectPath)
            Console.log("=====", "返回的地址是mNewSelectPath1----->$mNewSelectPath1")
            return if (mNewSelectPath1 == null) null else mNewSelectPath1
        }

        override fun onPostExecute(result: ArrayList<String>?) {
            super.onPostExecute(result)
            Console.log("====", "mResult：" + "$result----->$mResult")
            // onPostExecute runs on the main thread; a null list ends the chain without any
            // message to the user.
            if (mNewSelectPath1 == null) {
                return
            }
            // Each path gets its own upload request, so each successful upload calls
            // modifyInfoHeadPic separately.
            for (i in 0 until mNewSelectPath1!!.size) {
                val file = File(mNewSelectPath1!![i])
                uploadImgToOSS(file)
                // This size is logged when the upload has only been queued, and it reports the
                // watermarked copy's size on disk.
                Console.log("===", "压缩后大小：" + file.length())
            }
        }

    }
}
