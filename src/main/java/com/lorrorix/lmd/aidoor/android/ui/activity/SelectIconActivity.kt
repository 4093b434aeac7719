/*
 * Shows the glyphs from the icon string array in a six-column grid drawn with the bundled
 * iconfont, and returns the tapped one to the caller. initData copies the array into iconList,
 * binds it to the adapter and then calls getIconList(). Each bound item looks up its companion
 * string by the glyph's index in iconList. A tap puts both values on the launching intent and
 * finishes with RESULT_OK.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.Activity
import android.graphics.Typeface
import android.support.v7.widget.StaggeredGridLayoutManager

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.ui.widget.SupperTextView

import kotlinx.android.synthetic.main.activity_select_icon.*

import net.idik.lib.slimadapter.SlimAdapter

class SelectIconActivity : BaseActivity() {
    override val title: String
        get() = "选择图标"
    override val layoutResId: Int = R.layout.activity_select_icon
    override val isStatusBarTransient = true
    var iconList = ArrayList<String>()
    override fun getIntentMessageData() {

    }

    override fun initView() {
        // Six vertical columns; the staggered layout lets items differ in height.
        val layoutManager = StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL)
        rl_icon?.layoutManager = layoutManager

    }

    override fun initData() {

        // Copied entry by entry into iconList, which both the adapter and the index lookup read.
        var iconListName = resources.getStringArray(R.array.icon)
        for (i in 0 until iconListName.size) {
            iconList.add(iconListName[i])
        }
        adapter.updateData(iconList).notifyDataSetChanged()
        getIconList()
    }

    private val adapter by lazy {
        SlimAdapter.create()
            .register<String>(R.layout.item_select_icon, { data, injector ->
                (injector.findViewById<SupperTextView>(R.id.tv_icon)).text = data
                var font = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf")
                (injector.findViewById<SupperTextView>(R.id.tv_icon)).typeface = font
                (injector.findViewById<SupperTextView>(R.id.tv_icon)).textSize = 30f
                // The item's position picks the matching entry of iconListShow
                var iconStr = iconListShow[iconList.indexOf(data)]
                // iconStr comes from indexOf, which returns the first equal entry, so duplicate
                // glyphs in the array get the same iconStr.
                injector.clicked(R.id.sl_select_icon) {
                    // Returns the raw glyph as "icon" and the entry of getIconListShow() at the
                    // same position as "iconStr".
                    intent.putExtra("icon", data)
                    intent.putExtra("iconStr", iconStr)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
            .attachTo(rl_icon)

    }
}
