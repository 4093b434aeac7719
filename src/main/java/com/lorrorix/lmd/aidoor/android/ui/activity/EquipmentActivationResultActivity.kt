/*
 * Shows a loading screen whose icon spins while a percentage label counts up by 10 each second,
 * and closes when an EquipmentActivationResponse reaches onEvent. initView starts the animation
 * and posts the first delayed message. handleMessage then reposts itself until the count stops,
 * and onDestroy drops any message still pending.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.os.Handler
import android.os.Message
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.EquipmentActivationResponse
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

class EquipmentActivationResultActivity : BaseActivity() {
    override val title = "设备初始化完成"

    override val layoutResId = R.layout.activity_equipment_activation_result

    override val isStatusBarTransient = true

    override fun getIntentMessageData() {
    }

    override fun initData() {
    }

    override fun initView() {
        // Turns a full circle about the view's own centre (pivot 0.5, 0.5 relative to itself),
        // once every 2000 ms, repeating without end.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // 设置插入器
        rotateAnimation.interpolator = LinearInterpolator()
        // 设置动画持续时间
        rotateAnimation.duration = 2000
        // 设置重复次数
        rotateAnimation.repeatCount = Animation.INFINITE
        // 动画执行完后是否停留在执行完的状态
        rotateAnimation.fillAfter = true
        //开始动画时间
        rotateAnimation.startOffset = 10
        val iv_loading = findViewById<ImageView>(R.id.iv_loading)
        iv_loading.setAnimation(rotateAnimation)
        handler.sendEmptyMessageDelayed(0,1000)
    }
    var value = 1
    /**
     * 自定义轮询
     */
    var handler : Handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                var tv = findViewById<TextView>(R.id.tv_loading_value)
                // Shows the label first, then increments: with value 1 the label reads 10% and
                // value becomes 2.
                tv.setText((value++ * 10).toString() + "%")
                // Stops after 90%: when value is 9 the label shows 90%, value becomes 10, and no
                // further message is posted.
                if (value < 10) {
                    sendEmptyMessageDelayed(0, 1000)
                }
            }
        }
    }

    override fun onEvent(msg: Any) {
        super.onEvent(msg)
        if (msg is EquipmentActivationResponse){
            this.finish()
            // The screen closes whatever the code is; only a non-200 code also shows the server
            // message.
            if (msg.code != 200){
                Toast.makeText(this,""+msg.message,Toast.LENGTH_SHORT).show()

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so handleMessage does not run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
