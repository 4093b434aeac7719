/*
 * Runs a feedback form screen. On start it loads help topics and feedback types, then lets the
 * user pick a type, an expected time and up to three photos before submitting. Photos live in
 * showChoosePicList with an "addd" placeholder kept last for the add tile. On submit, the real
 * photos are watermarked on a background task and each copy is posted to the file endpoint. The
 * returned paths collect in alreadyChoosePicList, and once its size equals chooseSize the form
 * goes out through addFeedback. Server replies for the help list, the types and the submission all
 * return through onEvent, which fills lists or closes the screen.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.bluejamesbond.text.Console
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.AddFeedBackResponse
import com.lorrorix.lmd.aidoor.android.beans.response.FeedBackBean
import com.lorrorix.lmd.aidoor.android.beans.response.FeedbackResponse
import com.lorrorix.lmd.aidoor.android.beans.response.FeedbackTemp
import com.lorrorix.lmd.aidoor.android.beans.response.ImageBean
import com.lorrorix.lmd.aidoor.android.beans.response.ProblemBean
import com.lorrorix.lmd.aidoor.android.beans.response.ProblemResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ProblemTemp
import com.lorrorix.lmd.aidoor.android.http.apiconfig.HttpConfig
import com.lorrorix.lmd.aidoor.android.http.demoApi.addFeedback
import com.lorrorix.lmd.aidoor.android.http.demoApi.feedTypeList
import com.lorrorix.lmd.aidoor.android.http.demoApi.helpList
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.ui.adapter.ChoosePicAdapter
import com.lorrorix.lmd.aidoor.android.util.DateUtils
import com.lorrorix.lmd.aidoor.android.util.PictureUtil
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_feedback.*

import me.nereo.multi_image_selector.MultiImageSelector

import net.idik.lib.slimadapter.SlimAdapter

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FeedBackActivity : BaseActivity() {
    override val title = "问题反馈"

    override val layoutResId = R.layout.activity_feedback

    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private val REQUEST_IMAGE: Int = 1
    override val isStatusBarTransient = true
    var mRecyclerView: RecyclerView? = null
    var pageNumber = 1
    /**
     * Page 1 with a page size of 1000 asks for the whole help list in one request.
     */
    var pageSize = 1000
    var allProblemList = ArrayList<ProblemBean>()

    override fun getIntentMessageData() {
    }

    private var choosePicAdapter: ChoosePicAdapter? = null
    var chooseSize: Int = 0//选择的图片总数
    var mSelectPath: ArrayList<String>? = null
    val REQUESTCODE = 1002

    /**
     * 存储已经选中的图片路径
     */
    var showChoosePicList = ArrayList<String>()
    /**
     * Paths returned by the upload server. The list is cleared before each upload round and joined
     * with commas in submitFeedBackData.
     */
    var alreadyChoosePicList = ArrayList<String>()
    private var mOkHttpClient = OkHttpClient()

    /**
     * Endpoint that every photo upload posts to.
     */
    val host = "${HttpConfig.SERVER_URL}/base/file"
    /**
     * Paths of the watermarked copies. It is written on the background thread and read again in
     * onPostExecute.
     */
    var mNewSelectPath: ArrayList<String>? = ArrayList<String>()

    override fun initView() {
        // The client is rebuilt here, so uploads made later by uploadImgToOSS use these timeouts.
        mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(
            15000L,
            TimeUnit.SECONDS
        ).readTimeout(15000L, TimeUnit.SECONDS).writeTimeout(
            15000L, TimeUnit.SECONDS
        ).build()
        mRecyclerView = findViewById(R.id.recyler_view)
        mRecyclerView?.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        choosePicAdapter = ChoosePicAdapter(this)
        // Adds the placeholder only once, so the list starts as just ["addd"].
        if (showChoosePicList.size == 0) {
            showChoosePicList.add("addd")
        }
        choosePicAdapter!!.setData(showChoosePicList)
        gv_addImg.adapter = choosePicAdapter
        choosePicAdapter!!.notifyDataSetChanged()
        // Only the last tile, which is the placeholder, reacts to a tap. Tapping a photo does
        // nothing.
        gv_addImg.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (showChoosePicList != null && showChoosePicList.size > 0) {
                Console.log("======", "position=" + position + ",size-1=" + (showChoosePicList.size - 1))
                if (position == showChoosePicList.size - 1) {
                    // Position 3 means three photos already sit before the placeholder, as in
                    // ["a", "b", "c", "addd"], so a fourth is refused.
                    if (position == 3) {
                        toast("图片上传不能超过3张")
                    } else {
                        openPhoto()
                    }
                }
            }
        }
        clickThrottleFirst(ll_feedback) {
            judgeImgUpload()
        }

        clickThrottleFirst(rl_choice_time) {
            var selectDay = Calendar.getInstance()
            // Year through minute are shown and seconds are hidden. The picked date is written as
            // text to tv_time_choice, which submitFeedBackData reads as expectTime. If no date is
            // picked, expectTime is sent empty.
            var pvTime =
                TimePickerBuilder(this) { date: Date?, v: View? -> run { tv_time_choice.setText(DateUtils.dateToStrLong(date)) } }
                    .setType(booleanArrayOf(true, true, true, true, true, false))
                    .setCancelText("取消").setSubmitText("确定")
                    .setContentTextSize(16)
                    .setDate(selectDay)
                    .setTitleSize(18)
                    .setTitleText("选择开始时间")
                    .setOutSideCancelable(false)
                    .isCyclic(false)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .isDialog(false)
                    .build()
            pvTime.show()
        }

        clickThrottleFirst(rl_choice_type) {
            // The selected index is used in both lists because onEvent builds feedbackStrList from
            // feedbackList in the same order. If the types have not arrived yet, the picker has no
            // entries.
            var pvOptions: OptionsPickerView<String> =
                OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                    tv_classify_choice.text = feedbackStrList!!.get(options1)
                    // A non-empty feedTypeId is the condition judgeImgUpload checks before it
                    // submits.
                    feedTypeId = "" + feedbackList!!.get(options1).feedTypeId
                })
                    .setContentTextSize(15)
                    .setTitleText("问题类型")
                    .setOutSideCancelable(false)
                    .setSubCalSize(15)
                    .setTitleSize(18)
                    .build()
            pvOptions.setPicker(feedbackStrList)
            pvOptions.show()
        }
    }

    /**
     * Both lists are filled from the FeedbackResponse in onEvent.
     */
    var feedbackList: ArrayList<FeedBackBean>? = ArrayList<FeedBackBean>()
    var feedbackStrList: ArrayList<String>? = ArrayList<String>()
    var feedTypeId: String = ""
    var feedDes: String = ""
    /**
     * Validates the content first and the type second, and each failure shows a toast and stops.
     * With photos, submission waits for the uploads to finish; without photos, it happens at once.
     */
    private fun judgeImgUpload() {
        feedDes = et_feedback_content.text.toString()
        if (TextUtils.isEmpty(feedDes)) {
            toast("反馈内容不能为空")
        } else if (TextUtils.isEmpty(feedTypeId)) {
            toast("请选择问题分类")
        } else {
            if (showChoosePicList != null) {//不计最后一个图片
                Console.log("======", showChoosePicList.size)
                chooseSize = showChoosePicList.size
                if (showChoosePicList.size > 0) {
                    // The "addd" placeholder stays last for the grid and a later try, so chooseSize
                    // counts only real photos. For example, ["a", "b", "addd"] gives chooseSize 2.
                    chooseSize--
                }
                if (chooseSize > 0) {
                    // Clearing here keeps uploads from an earlier attempt from counting toward
                    // chooseSize.
                    alreadyChoosePicList.clear()
                    var mAddWaterAsyncTask = AddWaterAsyncTask()
                    mAddWaterAsyncTask.execute()
                } else {
                    submitFeedBackData(feedDes)
                }
            }


        }
    }

    //反馈意见提交到api接口
    fun submitFeedBackData(feedDes: String) {
        // Called directly when there are no photos, or from the upload callback once every photo
        // has a returned path.
        var contactPhone = et_contact.text.toString().trim()
        var expectTime = tv_time_choice.text.toString().trim()
        var imgs: String = ""
        if (!alreadyChoosePicList.isEmpty()) {
            // Builds a comma-joined list, so ["u1", "u2"] becomes "u1,u2". The order follows the
            // order in which uploads finished, which can differ from the photo order.
            for (i in 0..alreadyChoosePicList.size - 1) {
                if (i == 0) {
                    imgs = alreadyChoosePicList.get(0)
                } else {
                    imgs = imgs + "," + alreadyChoosePicList.get(i)
                }
            }
        }


        // The dialog is hidden by onEvent when the reply arrives, or by a failed upload.
        showProgressBarDialog("提交数据中...")
        // The reply comes back to onEvent as an AddFeedBackResponse.
        addFeedback(feedTypeId, feedDes, contactPhone, imgs, expectTime, this)
    }

    /**
     * Opens a single-choice picker with a camera tile. The chosen path returns to onActivityResult
     * under requestCode.
     */
    private fun choosePic(requestCode: Int) {
        Console.log("==", "图片返回值=" + requestCode)
        var selector = MultiImageSelector.create()
        selector.showCamera(true) // 显示照相按钮
        selector.single() // 单选
        selector.start(this, requestCode);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                mSelectPath = data?.getStringArrayListExtra("select_result");
                // Because the picker is single-choice, one path is appended after the placeholder,
                // and the swap below moves it in front. For example, ["a", "addd"] becomes ["a",
                // "addd", "b"], then ["a", "b", "addd"]. The placeholder guarantees that index
                // lastSelectPhotoIndex - 1 exists.
                showChoosePicList.addAll(mSelectPath!!)
                val lastSelectPhotoIndex = showChoosePicList.size - 1
                val lastSelectPhoto = showChoosePicList[lastSelectPhotoIndex]
                showChoosePicList[lastSelectPhotoIndex] = showChoosePicList[lastSelectPhotoIndex - 1]
                showChoosePicList[lastSelectPhotoIndex - 1] = lastSelectPhoto
                // The adapter is handed the updated list again and refreshed so the grid redraws.
                choosePicAdapter!!.setData(showChoosePicList)
                gv_addImg.adapter = choosePicAdapter
                choosePicAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * 打开图片
     */
    private fun openPhoto() {
        // Both permissions must be granted before the picker opens. A partial grant only shows a
        // toast.
        XXPermissions.with(this)
            .constantRequest() // 可设置被拒绝后继续申请，直到用户授权或者永久拒绝
            .permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
            .request(object : OnPermission {
                override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                    if (all) {
                        choosePic(REQUEST_IMAGE)
                    }else{
                        toast("获取权限成功，部分权限未正常授予")
                    }
                }
                override fun noPermission(denied: MutableList<String>?, never: Boolean) {
                    if (never) {
                        toast("被永久拒绝授权，请手动授予权限")
                    } else {
                        toast("获取权限失败")
                    }
                }
            })

    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        // Every event hides the dialog, including replies that only load lists.
        hideProgressBarDialog()
        if (event is ProblemResponse) {
            var mProblemResponseBean: ProblemTemp? = event.result
            var list = mProblemResponseBean?.list
            if (list != null && !list!!.isEmpty()) {
                // Items are appended, not replaced, and the adapter is given the whole accumulated
                // list.
                allProblemList.addAll(list)
                adapter.updateData(allProblemList).notifyDataSetChanged()
            }
        } else if (event is FeedbackResponse) {
            var mFeedbackResult: FeedbackTemp? = event.result
            // The server list replaces feedbackList, and its names are appended to feedbackStrList
            // in the same order, which the type picker relies on.
            feedbackList = mFeedbackResult?.list
            //拿到初始化数据要显示在布局中的string类型数据
            if (feedbackList != null && !feedbackList!!.isEmpty()) {
                for (bean in feedbackList!!) {
                    feedbackStrList?.add(bean.feedTypeName + "")
                }
            }
        } else if (event is AddFeedBackResponse) {
            toast(event.message + "")
            // Only code 200 closes the screen. Any other code shows the message and leaves the
            // form open for another try.
            if (event.code == 200) {
                finish()
            }
        }
    }

    override fun initData() {
        // Both requests are asynchronous, and their replies are handled in onEvent.
        helpList(pageNumber, pageSize, this)
        feedTypeList(this)
    }

    /**
     * Built on the first access, which happens in onEvent, so mRecyclerView must already be set by
     * initView. A row tap opens HelpCenterDetailsActivity with the topic's title and content as
     * extras.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register<ProblemBean>(R.layout.item_problem) { data, injector ->
                injector.text(R.id.tv_problem, data.helpTitle)
                injector.clicked(R.id.rl_go_details, View.OnClickListener {
                    startActivity<HelpCenterDetailsActivity>(
                        "helpTitle" to data.helpTitle,
                        "helpContent" to data.helpContent
                    )
                })
            }
            .attachTo(mRecyclerView)
    }

    /**
     * Watermarks the photos off the main thread. onPostExecute then starts one upload per copy on
     * the main thread.
     */
    inner class AddWaterAsyncTask : AsyncTask<Int, Int, ArrayList<String>>() {
        private var mResult: Int = 0
        override fun doInBackground(vararg params: Int?): ArrayList<String>? {
            // The watermarked copies replace the originals for uploading. showChoosePicList itself
            // keeps the original paths, and its last entry, the placeholder, is left out.
            mNewSelectPath = PictureUtil.saveWatermarkImages(
                this@FeedBackActivity, ArrayList(showChoosePicList.subList(0, chooseSize)))
            Console.log(
                "=====",
                "返回的地址是mNewSelectPath----->" + mNewSelectPath
            )
            if (mNewSelectPath == null) {
                return null
            }
            return mNewSelectPath
        }

        override fun onPostExecute(result: ArrayList<String>?) {
            super.onPostExecute(result)
            Console.log("====", "mResult：" + result + "----->" + mResult)
            // Watermarking failed: nothing is uploaded.
            if (mNewSelectPath == null) {
                return
            }
            // This iterates mNewSelectPath, not result, so both must hold the same list.
            for ((index, path) in mNewSelectPath!!.withIndex()) {
                var mFile = File(path)
                // The index keeps names unique for uploads made in the same millisecond.
                uploadImgToOSS(mFile, index)
                Console.log(
                    "===",
                    "压缩后大小：" + mFile.length()
                )
            }
        }
    }

    fun uploadImgToOSS(mFile: File, index: Int) {
        //上传文件名
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
        // The pattern keeps milliseconds, so formatting and parsing back gives dateTime equal to
        // the current time in milliseconds.
        val downDate: String = df.format(Date())
        var date: Date? = null
        try {
            date = df.parse(downDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val dateTime: Long = date!!.time
        val fileName: String = mFile.name
        // The stored name is "zam", then the milliseconds and the photo's index (uploads of one
        // loop share a millisecond), then the original extension. For example, the second photo
        // "photo.jpg" becomes "zam<millis>1.jpg". A name without a dot makes lastIndexOf
        // return -1, so the whole name is used as the extension.
        val mNewFileName =
            "zam" + dateTime + index + "." + fileName.substring(mFile.name.lastIndexOf(".") + 1)
        Console.log("======", mNewFileName)
        val body: RequestBody =
            RequestBody.create("image/jpg".toMediaTypeOrNull(),mFile)
        // A multipart form that carries the new name both as the "key" field and as the file
        // part's name.
        val requestBody: RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("key", mNewFileName)
            .addFormDataPart("file", mNewFileName, body) // 上传新文件名及类型
            .build()

        //创建请求
        val mRequest: Request =
            Request.Builder().url(host).post(requestBody)
                .build()
        // OkHttp calls back on a worker thread, so UI work and changes to the shared lists are
        // posted with runOnUiThread.
        mOkHttpClient.newCall(mRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Console.log("======upload onFailure =====", "")
                runOnUiThread {
                    hideProgressBarDialog()
                    // Nothing is added to alreadyChoosePicList here, so this round never reaches
                    // chooseSize and the feedback is not submitted.
                    Toast.makeText(this@FeedBackActivity, e.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // An error status is a failed upload, whatever its body holds.
                if (!response.isSuccessful) {
                    response.close()
                    onFailure(call, IOException("HTTP ${response.code} ${response.message}"))
                    return
                }
                val json: String? = response.body!!.string()
                Console.log("======upload result =====", json)
                var mGson: Gson = Gson()//整条json解析
                // The first entry of the parsed result is taken as the stored path of the photo.
                var mImageBean: ImageBean? = mGson.fromJson(json, ImageBean::class.java)
                runOnUiThread {
                    if (mImageBean?.result != null && !mImageBean?.result!!.isEmpty()) {
                        alreadyChoosePicList.add(mImageBean?.result!!.get(0))
                    }
                    // All additions run on the main thread, so this count check happens one reply
                    // at a time. A reply without a result adds nothing, so that round never
                    // submits.
                    if(alreadyChoosePicList.size==chooseSize){
                        submitFeedBackData(feedDes)
                    }
                }
            }
        })
    }
}
