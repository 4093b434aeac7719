/*
 * Serves as the common base for the app's screens. onCreate inflates a shared shell layout, places
 * the subclass's layoutResId inside its llContentView container, styles the status bar through
 * ImmersionBar, wires the toolbar and registers with both event buses. Subclasses supply the
 * layout, title and status-bar mode, then receive getIntentMessageData, initView and initData in
 * that order. It also overrides getResources to serve a default configuration. It keeps one alert
 * dialog reference and one progress dialog reference; later calls replace them, and onDestroy or
 * hideProgressBarDialog close them.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity.base

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.bluejamesbond.text.Console
import com.gyf.immersionbar.ImmersionBar
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.dialog.ProgressBarDialog
import com.lorrorix.lmd.aidoor.android.util.PermissionHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.LorleZo
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : AppCompatActivity(), IBase, AnkoLogger {

    /**
     * Called in onCreate before initView and initData, so subclasses can read intent extras into
     * fields that those two methods then use.
     */
    abstract fun getIntentMessageData()

    /**
     * Layout resource that setView inflates into the shell's llContentView at MATCH_PARENT size.
     */
    abstract val layoutResId: Int

    // 是否设置沉浸式状态栏
    // 若是true，布局延伸到状态栏下，状态栏字体颜色自动适配
    // 若是false，布局顶部会留出和状态栏高度一样的内边距，并设置状态栏颜色
    abstract val isStatusBarTransient: Boolean

    @Subscribe(threadMode = ThreadMode.POSTING)
    open fun onEvent(event: Any) {
    }

    // 添加抬头
    abstract val title: String

    //region BaseActivity

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shell layout must be set first, because setView and the toolbar lookups below find
        // their views in it by id.
        setContentView(R.layout.activity_base)
        // -1 means no offset view, so in cover mode nothing inside the page gets extra top
        // padding.
        setView(layoutResId, isStatusBarTransient, -1)

        // The as? casts yield null when a view is missing or of another type, and the ?. calls
        // then skip that step.
        val  toolbar  = findViewById<View>(R.id.toolbar) as? Toolbar
        // Overriding onBack therefore also changes what the toolbar navigation icon does.
        toolbar?.setNavigationOnClickListener {onBack() }
        val toolbar_title = findViewById<View>(R.id.toolbar_title) as? TextView
        toolbar_title?.text = title

        // Guarded because EventBus throws when the same subscriber registers twice; onDestroy
        // unregisters from both buses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Same guarded registration on LorleZo's default instance.
        if (!LorleZo.getDefault().isRegistered(this)) {
            LorleZo.getDefault().register(this)
        }
        getIntentMessageData()
        initView()
        initData()
    }

    // 把页面布局放入内容容器，并处理状态栏
    private fun setView(layoutID: Int, isStatusBarCover: Boolean, offsetViewId: Int) {
        // Clears the container first, so a repeated call leaves only the newly inflated page.
        findViewById<LinearLayout>(R.id.llContentView).removeAllViews()
        // Inflating with a null parent drops the root's XML layout params; addView below supplies
        // MATCH_PARENT for both sides.
        val view = LayoutInflater.from(this).inflate(layoutID, null)
        // Stored in the field; it is -1 if getStatusBarHeight could not resolve the dimension.
        statusBarHeight = getStatusBarHeight()
        // Example: a page root with 8px top padding and a 24px status bar ends up with 32px, so
        // the content starts below the bar.
        if (!isStatusBarCover) {
            //状态栏不覆盖,会将父布局高度留出来
            view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight,
                    view.paddingRight, view.paddingBottom)
            // Light font on a solid bar colored from getStatusBarColor, which is read only here
            // during onCreate.
            ImmersionBar.with(this)
                    .statusBarDarkFont(false, 1.0f).statusBarColor(getStatusBarColor())
                    .init()
        } else {
            //状态栏覆盖布局时，如果需要某顶部View多出一个状态栏的位置
            if (offsetViewId > 0) {
                val offsetView = view.findViewById<View>(offsetViewId)
                if (null != offsetView) {
                    offsetView.setPadding(offsetView.paddingLeft, offsetView.paddingTop + statusBarHeight,
                            offsetView.paddingRight, offsetView.paddingBottom)
                    Console.log("setView", "offsetView.getPaddingTop=" + offsetView.paddingTop)
                }
            }
            // Cover mode: the page draws under the bar, and ImmersionBar's auto dark mode picks
            // the font color.
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0f).autoStatusBarDarkModeEnable(true, 0.2f).init()
        }

        findViewById<LinearLayout>(R.id.llContentView).addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * Height in pixels, set on each setView call and added to the top padding there.
     */
    private var statusBarHeight: Int = 0//状态栏高度

    /**
     * ＊获取状态栏高度
     */
    protected open fun getStatusBarHeight(): Int {
        // First asks the platform resources for android:dimen/status_bar_height. A result of 0
        // means not found and leads to the reflection path.
        val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (identifier > 0) {
            resources.getDimensionPixelSize(identifier)
        } else try {
            // The fallback reads the same id from the internal R.dimen class by reflection and
            // resolves it with getDimensionPixelSize. Any failure prints the stack trace and
            // returns -1.
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val x = java.lang.Integer.parseInt(c.getField("status_bar_height").get(o).toString())
            resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Default back action closes the activity.
     */
    open fun onBack() {
        finish()
    }

    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Holds a color resource id rather than a color value.
     */
    private var statusBarColor = R.color.white

    open fun getStatusBarColor(): Int {
        return statusBarColor
    }

    /**
     * Only stores the id. The bar is recolored only when setView runs, and here that happens only
     * in onCreate, so this must be called before it.
     */
    open fun setStatusBarColor(statusBarColor: Int) {
        this.statusBarColor = statusBarColor
    }

    protected override fun onResume() {
        super.onResume()
    }

    protected override fun onPause() {
        super.onPause()
    }

    protected override fun onDestroy() {
        // Undoes both registrations from onCreate and dismisses the last alert dialog before the
        // window goes away.
        EventBus.getDefault().unregister(this)
        LorleZo.getDefault().unregister(this)
        mAlertDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * 以默认配置更新后返回 baseContext 的资源
     *
     * @return Resources
     */
    override fun getResources(): Resources {
        // A fresh Configuration reset by setToDefaults, so values such as font scale come back at
        // defaults instead of the device settings. Every resources lookup in this activity,
        // including getStatusBarHeight, goes through here.
        val conf = Configuration()
        conf.setToDefaults()
        return updateConfiguration(conf)
    }

    private fun updateConfiguration(config: Configuration): Resources {
        val context = baseContext
        // createConfigurationContext exists from API 17, and its context's resources are returned.
        // Below that, the base context's resources are updated in place.
        if (Build.VERSION.SDK_INT >= 17) {
            return context.createConfigurationContext(config).resources
        } else {
            context.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        }
        return context.resources
    }
    //endregion

    /**
     * 弹出对话框说明理由，确定后申请权限
     */
    fun requestPermission(permission: String, rationale: String, requestCode: Int) {
        val title = getString(R.string.internal_location_permissions_title)
        // Only the positive button makes the request through PermissionHelper with the given code.
        // The negative button has no listener, so it just closes the dialog.
        val listener_ok = DialogInterface.OnClickListener { dialog, which -> PermissionHelper.requestPermission(this, requestCode, arrayOf(permission)) }
        val positiveText = getString(R.string.ensure)
        val negativeText = getString(R.string.cancel)
        showAlertDialog(title, rationale, listener_ok, positiveText, null, negativeText)
    }

    // region iconList

    fun getIconList() {
        // Appends 65 fixed entries on every call without clearing, so a second call doubles
        // iconListShow.
        iconListShow.add("&#xe6c6;")
        iconListShow.add("&#xe684;")
        iconListShow.add("&#xe62c;")
        iconListShow.add("&#xe641;")
        iconListShow.add("&#xe689;")
        iconListShow.add("&#xe62d;")
        iconListShow.add("&#xe60c;")
        iconListShow.add("&#xe60d;")
        iconListShow.add("&#xe607;")
        iconListShow.add("&#xe609;")
        iconListShow.add("&#xe60a;")
        iconListShow.add("&#xe605;")
        iconListShow.add("&#xe694;")
        iconListShow.add("&#xe729;")
        iconListShow.add("&#xe63d;")
        iconListShow.add("&#xe603;")
        iconListShow.add("&#xe645;")
        iconListShow.add("&#xe88f;")
        iconListShow.add("&#xe602;")
        iconListShow.add("&#xe9e7;")
        iconListShow.add("&#xe616;")
        iconListShow.add("&#xe625;")
        iconListShow.add("&#xe614;")
        iconListShow.add("&#xe629;")
        iconListShow.add("&#xe66b;")
        iconListShow.add("&#xe615;")
        iconListShow.add("&#xe649;")
        iconListShow.add("&#xe877;")
        iconListShow.add("&#xe62e;")
        iconListShow.add("&#xeb61;")
        iconListShow.add("&#xeb62;")
        iconListShow.add("&#xeb63;")
        iconListShow.add("&#xeb64;")
        iconListShow.add("&#xeb65;")
        iconListShow.add("&#xeb66;")
        iconListShow.add("&#xeb67;")
        iconListShow.add("&#xeb68;")
        iconListShow.add("&#xeb69;")
        iconListShow.add("&#xeb6a;")
        iconListShow.add("&#xeb96;")
        iconListShow.add("&#xebd1;")
        iconListShow.add("&#xec0f;")
        iconListShow.add("&#xec23;")
        iconListShow.add("&#xec24;")
        iconListShow.add("&#xec34;")
        iconListShow.add("&#xec35;")
        iconListShow.add("&#xec36;")
        iconListShow.add("&#xec4d;")
        iconListShow.add("&#xec4f;")
        iconListShow.add("&#xec53;")
        iconListShow.add("&#xec60;")
        iconListShow.add("&#xec6f;")
        iconListShow.add("&#xec76;")
        iconListShow.add("&#xec78;")
        iconListShow.add("&#xeca1;")
        iconListShow.add("&#xeca7;")
        iconListShow.add("&#xed19;")
        iconListShow.add("&#xe6a5;")
        iconListShow.add("&#xe600;")
        iconListShow.add("&#xe68f;")
        iconListShow.add("&#xe691;")
        iconListShow.add("&#xe60b;")
        iconListShow.add("&#xe601;")
        iconListShow.add("&#xe66d;")
        iconListShow.add("&#xe667;")
    }

    /**
     * Filled only by getIconList and empty until that runs.
     */
    var iconListShow = ArrayList<String>()
    // endregion;

    //region showAlertDialog
    private var mAlertDialog: AlertDialog? = null// 提示框

    /**
     * 显示对话框
     */
    protected fun showAlertDialog(
            title: String?,
            message: String?,
            onPositiveButtonClickListener: DialogInterface.OnClickListener?,
            positiveText: String,
            onNegativeButtonClickListener: DialogInterface.OnClickListener?,
            negativeText: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        // builder.show() creates and displays the dialog, and getButton below returns the buttons
        // only after that, so the coloring must follow it. Any earlier dialog reference is
        // overwritten.
        mAlertDialog = builder.show()

        var btn: Button?
        if (null != this@BaseActivity.mAlertDialog) {
            // Both buttons get the same text color.
            btn = this@BaseActivity.mAlertDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)//得到确定按钮
            if (btn != null) {
                btn.setTextColor(ContextCompat.getColor(this, R.color.color_ff0f0f0f))
            }
        }
        if (null != this@BaseActivity.mAlertDialog) {
            btn = this@BaseActivity.mAlertDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE)//得到取消按钮
            if (btn != null) {
                btn.setTextColor(ContextCompat.getColor(this, R.color.color_ff0f0f0f))
            }
        }
    }
    // endregion

    var progress_bar_dialog: ProgressBarDialog? = null
    fun showProgressBarDialog(text: String) {
        // Each call creates a new dialog and keeps only the latest in progress_bar_dialog, which
        // hideProgressBarDialog dismisses.
        progress_bar_dialog = ProgressBarDialog(text)
        progress_bar_dialog!!.show(getSupportFragmentManager(), "progress_bar_dialog")
    }

    fun hideProgressBarDialog() {
        // Does nothing if no dialog was ever shown; the reference is kept after dismiss.
        if (progress_bar_dialog != null) {
            progress_bar_dialog!!.dismiss()
        }
    }
}
