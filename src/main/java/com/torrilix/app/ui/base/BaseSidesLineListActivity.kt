/*
 * Provides a base activity for list screens that wraps a subclass layout inside the shared
 * activity_base shell and gives it a vertically scrolling SlideRecyclerView. onCreate builds the
 * screen in a fixed order: content view, subclass layout with status-bar handling, toolbar,
 * recycler, EventBus registration, then the subclass hooks for intent data, views and data.
 * Subclasses supply the title, layout id and status-bar mode, and may override onEvent to receive
 * EventBus events. The remaining helpers toggle the error and empty layouts, show permission and
 * alert dialogs, and show or hide a progress dialog.
 */
package com.torrilix.app.ui.base

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bluejamesbond.text.Console
import com.gyf.immersionbar.ImmersionBar
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.IBase
import com.lorrorix.lmd.aidoor.android.ui.dialog.ProgressBarDialog
import com.lorrorix.lmd.aidoor.android.ui.widget.SlideRecyclerView
import com.lorrorix.lmd.aidoor.android.util.PermissionHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger

abstract class BaseSidesLineListActivity : AppCompatActivity(), IBase, AnkoLogger {
    var mRecyclerView: SlideRecyclerView? = null
    var progress_bar_dialog: ProgressBarDialog? = null
    private var mAlertDialog:AlertDialog?=null
    //状态栏高度
    private var statusBarHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base) //获取xml 通过base这个融壳进行引用子类进来


        // Passing -1 as the offset view id means setView never shifts an inner view here; only the
        // whole layout is padded, and only when the status bar is not transparent.
        setView(layoutResId, isStatusBarTransient, -1)
        initToolBar()
        // This runs after setView has attached the subclass layout, so the recycler lookup can
        // find a view in either that layout or activity_base.
        initListViewFrame()//动态的引用recycletview
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration happens before the subclass hooks below run, so events posted from them
            // reach onEvent; the isRegistered check stops a second register call from throwing.
            EventBus.getDefault().register(this) //注册消息服务
        }
        getIntentMessageData()
        initView()
        initData()//加载数据
    }
    //初始化一个状态栏的颜色
    open var statusBarColor: Int = R.color.bg_default

    abstract fun getIntentMessageData()
    abstract val title : String
    abstract val layoutResId: Int
    abstract val isStatusBarTransient: Boolean //是否透明处理

    //监听消息服务的事件，子类按需覆盖
    @Subscribe(threadMode = ThreadMode.POSTING)
    open fun onEvent(event: Any) {
    }
    //加载视图 layoutId=视图，isStatusBarCover=是否沉浸式，offsetViewId=需要下移状态栏高度的视图
    @SuppressLint("ResourceType")
    private fun setView(layoutId: Int, isStatusBarCover: Boolean, offsetViewId: Int) {
        // Clearing the container first ensures that only one subclass layout is ever attached.
        findViewById<LinearLayout>(R.id.llContentView).removeAllViews()

        val view = LayoutInflater.from(this).inflate(layoutId, null)
        //状态栏透明和间距处理
        statusBarHeight = getStatusBarHeight()
        //如果是透明状态栏，则不需要给状态栏留白
        if (!isStatusBarCover) {
            //状态栏不透明，
            view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight, view.paddingRight, view.paddingBottom)

            // Uses light status-bar text over the opaque statusBarColor background.
            ImmersionBar.with(this)
                    .statusBarDarkFont(false, 1f)
                    .statusBarColor(statusBarColor)
                    .init()
        } else {
            // Only a positive id is looked up; 0 and -1 skip the offset, and an id missing from
            // the layout is ignored.
            if (offsetViewId > 0) {
                val offsetView = view.findViewById<View>(offsetViewId)
                if (null != offsetView) {
                    offsetView.setPadding(offsetView.paddingLeft, offsetView.paddingTop + statusBarHeight, offsetView.paddingRight, offsetView.paddingBottom)
                    Console.log("setView", "offsetView.getPaddingTop=" + offsetView.paddingTop)
                }
            }
            // On a transparent bar the layout draws beneath it, so dark status-bar text is
            // requested instead.
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0f)// 默认是黑色字体，如果是白色背景的，需要修改状态栏字体颜色
                    .autoStatusBarDarkModeEnable(true, 0.2f)
                    .init()
        }
        findViewById<LinearLayout>(R.id.llContentView).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    //抽象类也实现了获取状态栏的高度
    protected open fun getStatusBarHeight(): Int {
        // This stays -1 when neither lookup works, and setView then adds -1 to the padding.
        var result = -1
        // Looks up the public framework dimen by name; getIdentifier returns 0 when it is absent,
        // which sends control to the reflection fallback.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else try {
            // The fallback reads the resource id from the framework's internal R dimen class by
            // reflection. Any failure, such as a missing class or field, is printed and leaves the
            // result at -1.
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(o).toString())
            result = resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
    /**
     * The safe casts mean a missing toolbar or title view is silently skipped. The navigation icon
     * closes the activity.
     */
    fun initToolBar(){
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.apply {
            this.setNavigationOnClickListener { finish() }
        }
        val textView= findViewById<View>(R.id.title_name) as? TextView
        textView?.text=title.toString()
    }
    private fun initListViewFrame(){
        mRecyclerView = findViewById<View>(R.id.recycler) as? SlideRecyclerView
        mRecyclerView?. apply {
            // Vertical orientation, not reversed, so item 0 is at the top.
            layoutManager = LinearLayoutManager(this@BaseSidesLineListActivity,LinearLayoutManager.VERTICAL,false)
        }
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so that no further events are delivered to this
        // instance.
        EventBus.getDefault().unregister(this)//注销服务
        super.onDestroy()
    }

    fun showErrorLayout() {
        val error_layout = findViewById<RelativeLayout>(R.id.error_layout)
        error_layout.visibility = View.VISIBLE
    }

    fun hideErrorLayout() {
        val error_layout = findViewById<RelativeLayout>(R.id.error_layout)
        error_layout.visibility = View.GONE
    }

    /**
     * A size of 0 shows the empty layout with the given text, which defaults to the no_data
     * string; any other size, for example 3, hides it.
     */
    fun resultListIsEmpty(size: Int, content: String =getString(R.string.no_data)) {
        if (size == 0) showEmptylayout(content) else hideEmptylayout()
    }

    fun showEmptylayout(content: String) {
        val empty_layout = findViewById<RelativeLayout>(R.id.empty_layout)
        empty_layout.visibility = View.VISIBLE
        val content_text = findViewById<TextView>(R.id.content_text)
        content_text.text = content
    }

    fun hideEmptylayout() {
        val empty_layout = findViewById<RelativeLayout>(R.id.empty_layout)
        empty_layout.visibility = View.GONE
    }

    //请求权限
    fun requestPermission(permission: String, rationale: String, requestCode: Int) {
        val title = getString(R.string.internal_storage_permissions)
        // Only the positive button starts the permission request. The negative listener is null,
        // so Cancel just closes the dialog.
        val positiveButtonClickListener = DialogInterface.OnClickListener { di, i ->
            //申请权限
            PermissionHelper.requestPermission(this@BaseSidesLineListActivity, requestCode, arrayOf(permission))
        }
        showAlertDialog(title, rationale, positiveButtonClickListener, getString(R.string.ensure), null, getString(R.string.cancel))
    }
    //自定义提示框
    protected fun showAlertDialog(title: String?, message: String?, onPositiveButtonClickListener: DialogInterface.OnClickListener?, positiveText: String, onNegativeButtonClickListener: DialogInterface.OnClickListener?, negativeText: String) {
        val dialogBuilder = AlertDialog.Builder(this)

        dialogBuilder.setTitle(title)
        dialogBuilder.setMessage(message)
        dialogBuilder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        dialogBuilder.setNegativeButton(negativeText, onNegativeButtonClickListener)

        // The shown dialog is kept in mAlertDialog, and each call replaces the previous reference.
        mAlertDialog = dialogBuilder.show()
    }
    //显示等待圈
    fun showProgressBarDialog(text: String) {
        // Each call creates a new dialog and overwrites the field, so hideProgressBarDialog
        // dismisses only the most recent one.
        progress_bar_dialog = ProgressBarDialog(text)
        progress_bar_dialog?.show(supportFragmentManager, "progress_bar_dialog")
    }
    //隐藏等待圈
    fun hideProgressBarDialog() {
        progress_bar_dialog?.dismiss()
    }
    /**
     * This list starts empty and is filled only by getIconList.
     */
    var iconListShow = ArrayList<String>()
    /**
     * Appends 65 fixed strings in this order. The list is never cleared, so each further call adds
     * the same 65 again, giving 130 after two calls.
     */
    fun getIconList() {
        iconListShow?.add("&#xe6c6;")
        iconListShow?.add("&#xe684;")
        iconListShow?.add("&#xe62c;")
        iconListShow?.add("&#xe641;")
        iconListShow?.add("&#xe689;")
        iconListShow?.add("&#xe62d;")
        iconListShow?.add("&#xe60c;")
        iconListShow?.add("&#xe60d;")
        iconListShow?.add("&#xe607;")
        iconListShow?.add("&#xe609;")

        iconListShow?.add("&#xe60a;")
        iconListShow?.add("&#xe605;")
        iconListShow?.add("&#xe694;")
        iconListShow?.add("&#xe729;")
        iconListShow?.add("&#xe63d;")
        iconListShow?.add("&#xe603;")
        iconListShow?.add("&#xe645;")
        iconListShow?.add("&#xe88f;")
        iconListShow?.add("&#xe602;")
        iconListShow?.add("&#xe9e7;")

        iconListShow?.add("&#xe616;")
        iconListShow?.add("&#xe625;")
        iconListShow?.add("&#xe614;")
        iconListShow?.add("&#xe629;")
        iconListShow?.add("&#xe66b;")
        iconListShow?.add("&#xe615;")
        iconListShow?.add("&#xe649;")
        iconListShow?.add("&#xe877;")
        iconListShow?.add("&#xe62e;")
        iconListShow?.add("&#xeb61;")

        iconListShow?.add("&#xeb62;")
        iconListShow?.add("&#xeb63;")
        iconListShow?.add("&#xeb64;")
        iconListShow?.add("&#xeb65;")
        iconListShow?.add("&#xeb66;")
        iconListShow?.add("&#xeb67;")
        iconListShow?.add("&#xeb68;")
        iconListShow?.add("&#xeb69;")
        iconListShow?.add("&#xeb6a;")
        iconListShow?.add("&#xeb96;")

        iconListShow?.add("&#xebd1;")
        iconListShow?.add("&#xec0f;")
        iconListShow?.add("&#xec23;")
        iconListShow?.add("&#xec24;")
        iconListShow?.add("&#xec34;")
        iconListShow?.add("&#xec35;")
        iconListShow?.add("&#xec36;")
        iconListShow?.add("&#xec4d;")
        iconListShow?.add("&#xec4f;")
        iconListShow?.add("&#xec53;")

        iconListShow?.add("&#xec60;")
        iconListShow?.add("&#xec6f;")
        iconListShow?.add("&#xec76;")
        iconListShow?.add("&#xec78;")
        iconListShow?.add("&#xeca1;")
        iconListShow?.add("&#xeca7;")
        iconListShow?.add("&#xed19;")
        iconListShow?.add("&#xe6a5;")
        iconListShow?.add("&#xe600;")
        iconListShow?.add("&#xe68f;")

        iconListShow?.add("&#xe691;")

        iconListShow?.add("&#xe60b;")
        iconListShow?.add("&#xe601;")
        iconListShow?.add("&#xe66d;")
        iconListShow?.add("&#xe667;")
    }


}
