/*
 * Shows the selected family's home screen: a horizontal row of scene cards and a container that
 * switches between two child fragments through a radio group. initView builds the glyph lookup
 * lists and wires the views, and initData reads the saved family id and name, then requests the
 * family list and the scene list. Replies arrive in onEvent, which fills allSceneList, adds a
 * trailing "more" card and hands the list to the lazily built SlimAdapter. Switching family, or a
 * 200 reply to enable, delete or add, clears the list and requests scenes again, so the next
 * SceneHomeResonse refills it.
 */
package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.graphics.Typeface
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.BottomLayoutBean
import com.lorrorix.lmd.aidoor.android.beans.event.SwitchFamilyEvenet
import com.lorrorix.lmd.aidoor.android.beans.response.AddIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ExecuteIntelligenceResponse
import com.lorrorix.lmd.aidoor.android.beans.response.SceneBean
import com.lorrorix.lmd.aidoor.android.beans.response.SceneHomeResonse
import com.lorrorix.lmd.aidoor.android.beans.response.UserFamilyListBean
import com.lorrorix.lmd.aidoor.android.beans.response.UserFamilyListRespone
import com.lorrorix.lmd.aidoor.android.http.demoApi.intelligenceAble
import com.lorrorix.lmd.aidoor.android.http.demoApi.scenesList
import com.lorrorix.lmd.aidoor.android.http.demoApi.userFamilyList
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.SearchEquipmentActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.SmartSettingActivity
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseFragment
import com.lorrorix.lmd.aidoor.android.ui.dialog.ChoiceFamilyDialog
import com.lorrorix.lmd.aidoor.android.ui.widget.SupperTextView
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector

import org.jetbrains.anko.support.v4.startActivity

/**
 * Registers itself as the radio group's listener, so tab changes arrive in onCheckedChanged.
 */
class MyHomeFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener {
    override val layoutResId: Int = R.layout.fragment_my_home
    var mRecyclerView:RecyclerView?=null
    /**
     * Holds both SceneBean and BottomLayoutBean items, hence Any; the adapter picks the binding by
     * each item's class.
     */
    var allSceneList:ArrayList<Any>? = ArrayList()
    /** 入参是图标的字符串 判断，使用加载本地字体资源iconFont.xml 中的图标存储的字符串**/
    var iconListShow:ArrayList<String> = ArrayList()
    /** 真实图标的字符串 iconFont.xml定义的字符串**/
    var iconList: ArrayList<String> = ArrayList()
    /**
     * Both child fragments stay null until onCheckedChanged first adds them or initView finds them
     * by tag.
     */
    var doorsAndrWindowsFragment:DoorsAndrWindowsFragment?=null
    var groupingFragment:GroupingFragment?=null
    /**
     * Read from SPUtils in initData and rewritten on a family switch; every scene reload, search
     * launch and enable toggle sends this id.
     */
    var lastFamilyId:String?=null
    var lastFamilyName:String?=null
    /**
     * Stays null until a UserFamilyListRespone arrives, and the family name tap does nothing until
     * then.
     */
    var familyList:ArrayList<UserFamilyListBean.ListBean>?=null
    var choiceFamilyDialog:ChoiceFamilyDialog?=null
    /**
     * Built on the first scene reply; both item types share one row layout and differ only in how
     * they are bound, and mRecyclerView must already be set because the adapter attaches to it
     * here.
     */
    private val adapter:SlimAdapter by lazy {
        SlimAdapter.create().register<SceneBean>(R.layout.item_home_scenario, SlimInjector { data, injector ->
            injector.text(R.id.tv_home_title, data.intelligenceName)
            // Scene rows draw their icon as a font glyph in the text view and hide the image view.
            injector.gone(R.id.iv_home_img)
            injector.visible(R.id.tv_home_img)
            var textView = injector.findViewById(R.id.tv_home_img) as SupperTextView
            // Positions in iconListShow match positions in iconList, so the index of the stored
            // code picks the glyph string to draw; on -1 the text is cleared, so a reused row shows
            // no other scene's glyph.
            val iconIndex = iconListShow.indexOf(data.intelligenceIco)
            if (iconIndex != -1) {
                textView.text = iconList[iconIndex]
            } else {
                textView.text = ""
            }
            // The glyph strings only render as icons in this asset font; it is loaded again on
            // every bind.
            val typeface: Typeface = Typeface.createFromAsset(activity?.assets, "iconfont/iconfont.ttf")
            textView.typeface = typeface
            textView.textSize = 28f
            // A state of 1 gets the active background, and any other state gets the stopped one.
            if (data.state==1) {
                injector.background(R.id.ll_home_scenario, R.drawable.home_circle_bg)
            }else{
                injector.background(R.id.ll_home_scenario, R.drawable.home_circle_bg_stop)
            }
            // A long press asks for the opposite state: 0 when the scene is at 1, otherwise 1.
            // Returning true consumes the press, so the click handler below does not also run.
            injector.longClicked(R.id.ll_ex_action, View.OnLongClickListener {
                if (data?.state==1){
                    intelligenceAble(lastFamilyId,data?.intelligenceId,0, activity!!)
                }else{
                    intelligenceAble(lastFamilyId,data?.intelligenceId,1, activity!!)
                }

                return@OnLongClickListener true
            })
            injector.clicked(R.id.ll_ex_action, View.OnClickListener {
                // Type 1 opens the scenario settings and every other type opens the smart
                // settings; both receive the scene's id and family id.
                if (data?.intelligenceType==1) {
                    startActivity<ScenarioSettingActivity>("intelligenceId" to data?.intelligenceId,"familyId" to data?.familyId)
                }else{
                    startActivity<SmartSettingActivity>("intelligenceId" to data?.intelligenceId,"familyId" to data?.familyId)
                }
            })
        }).register<BottomLayoutBean>(R.layout.item_home_scenario,SlimInjector { data, injector ->
            injector.text(R.id.tv_home_title, "更多")
            // The trailing card has a fixed title and image and opens the screen for adding a new
            // item.
            injector.image(R.id.iv_home_img, R.mipmap.ic_custom)
            injector.clicked(R.id.ll_ex_action, View.OnClickListener {
                startActivity<AddSmartActivity>()
            })

        }).attachTo(mRecyclerView)
    }
    /**
     * Fills iconList from R.array.icon in array order; this order must match iconListShow entry by
     * entry, and the array must be at least as long, or a matching code would index past
     * iconList's end.
     */
    override fun initView() {
        val resources = this.resources
        var icon=resources.getStringArray(R.array.icon)
        for (s in icon) {
            iconList.add(s)
        }
        //与 iconList 按下标对应的图标编码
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
        // requireView throws if the view is not yet created, so this method must run after it
        // exists.
        mRecyclerView=  requireView().findViewById(R.id.recyler_home)
        mRecyclerView?.layoutManager= LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false)
        // Child fragments the screen restored (e.g. after a rotation) are taken up again, not added
        // a second time.
        doorsAndrWindowsFragment = fragmentManager?.findFragmentByTag("doorsAndrWindows") as DoorsAndrWindowsFragment?
        groupingFragment = fragmentManager?.findFragmentByTag("grouping") as GroupingFragment?
        requireView().findViewById<RadioGroup>(R.id.rd_group).setOnCheckedChangeListener(this)
        // Set after the listener is attached, so checking it calls onCheckedChanged and adds or
        // shows the doors-and-windows fragment on first display.
        requireView().findViewById<RadioButton>(R.id.rb_doors_windows).isChecked=true
        // Opens equipment search for the family currently selected.
        requireView().findViewById<ImageView>(R.id.iv_search_equipment).clickThrottleFirst {
            startActivity<SearchEquipmentActivity>("familyId" to lastFamilyId)
        }

        // The family picker opens only once familyList has arrived and is not empty.
        requireView().findViewById<TextView>(R.id.tv_home_name).clickThrottleFirst {
            if (familyList!=null) {
                familyList?.let {
                    if (!it.isNullOrEmpty()) {
                        choiceFamilyDialog=ChoiceFamilyDialog(activity!!,it).apply {
                            show(this@MyHomeFragment.activity!!.supportFragmentManager)
                        }
                    }
                }
            }

        }


    }

    /**
     * Both keys default to "", so on a first run the scene request goes out with an empty family
     * id; every later reload passes the same fixed arguments with the current id.
     */
    override fun initData() {
        lastFamilyId=SPUtils.get(activity!!,"lastFamilyId","") as String
        lastFamilyName=SPUtils.get(activity!!,"lastFamilyName","") as String
        requireView().findViewById<TextView>(R.id.tv_home_name).also {
            it.text=lastFamilyName
        }
        userFamilyList(activity!!)
        scenesList(0,1,lastFamilyId,1,100, activity!!)

    }
    /**
     * Hides both children, then adds the chosen one if it does not exist yet or shows it if it
     * does. The tags used here are the ones initView looks up. commitAllowingStateLoss lets the
     * commit run after state is saved, at the cost that the change may not be restored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val transaction = fragmentManager?.beginTransaction()
        hideAllFragment(transaction)
        when (checkedId){
            R.id.rb_doors_windows->{
                if (doorsAndrWindowsFragment==null){
                    doorsAndrWindowsFragment= DoorsAndrWindowsFragment.newInstance()
                    transaction?.add(R.id.fl_home_container,doorsAndrWindowsFragment!!,"doorsAndrWindows")
                }else{
                    transaction?.show(doorsAndrWindowsFragment!!)
                }
            }
            R.id.rb_grouping->{
                if (groupingFragment==null){
                    groupingFragment= GroupingFragment.newInstance()
                    transaction?.add(R.id.fl_home_container,groupingFragment!!,"grouping")
                }else{
                    transaction?.show(groupingFragment!!)
                }
            }
        }
        transaction?.commitAllowingStateLoss()
    }
    /**
     * Hides whichever children exist; a null child is skipped, so this works before either has
     * been created.
     */
    fun hideAllFragment(fragmentTransaction: FragmentTransaction?){
        doorsAndrWindowsFragment?.also {
            fragmentTransaction?.hide(doorsAndrWindowsFragment!!)
        }
        groupingFragment?.apply {
            fragmentTransaction?.hide(groupingFragment!!)
        }
    }
    /**
     * Every event hides the progress dialog first. Example: a SceneHomeResonse with 3 scenes
     * leaves 4 items, 3 scenes plus the "more" card. An empty reply adds only the "more" card, and
     * only when the list is empty.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        hideProgressBarDialog()
        if (event is UserFamilyListRespone){
            familyList= event?.result?.list
        }else if (event is SwitchFamilyEvenet){
            // If familyId is null, toString stores and requests with the text "null".
            lastFamilyId=event?.familyId.toString()
            SPUtils.put(activity!!,"lastFamilyId",event?.familyId.toString())
            SPUtils.put(activity!!,"lastFamilyName",event?.familyName.toString())
            requireView().findViewById<TextView>(R.id.tv_home_name).also {
                it.text=event?.familyName
            }
            // Scene replies append and do not replace, so without this clear the old family's
            // scenes and a second "more" card would stay.
            allSceneList?.clear()
            scenesList(0,1,lastFamilyId,1,100, activity!!)
        }else if (event is SceneHomeResonse){
            //自动刷新 点击跳转后
            val list = event.result?.list
            if (list!=null&&list.isNotEmpty()){
                allSceneList?.addAll(list)
                allSceneList?.add(BottomLayoutBean())
            }else{
                if (allSceneList==null||allSceneList?.isEmpty()!!) {
                    allSceneList?.add(BottomLayoutBean())
                }
            }
            adapter.updateData(allSceneList).notifyDataSetChanged()
        }else  if (event is ExecuteIntelligenceResponse){
            // Reloads only on code 200, but the toast shows the reply's message for any code.
            if (event.code==200){
                allSceneList?.clear()
                scenesList(0,1,lastFamilyId,1,100, activity!!)
            }
            Toast.makeText(requireActivity(),event?.message.toString(),Toast.LENGTH_SHORT).show()
        }else if (event is DeleteIntelligenceResponse){
            // A successful delete reloads the list; other codes leave it unchanged and show
            // nothing.
            if (event?.code==200){
                allSceneList?.clear()
                scenesList(0,1,lastFamilyId,1,100, activity!!)
            }
        } else if (event is AddIntelligenceResponse){
            // A successful add reloads the same way; other codes leave the list as it is.
            if (event?.code==200){
                allSceneList?.clear()
                scenesList(0,1,lastFamilyId,1,100, activity!!)
            }
        }
    }

    companion object {

        /**
         * Creates the fragment with no arguments; the family comes from SPUtils in initData.
         */
        fun newInstance() = MyHomeFragment()
    }
}
