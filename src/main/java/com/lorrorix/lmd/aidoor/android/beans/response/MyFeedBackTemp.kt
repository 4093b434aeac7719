/*
 * Serializable holder of a non-null MyFeedbackBean list that starts empty, so readers never see
 * null here.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable
import java.util.ArrayList

class MyFeedBackTemp : Serializable {
    companion object {
        private const val serialVersionUID = -188135203946490991L
    }

    var list: ArrayList<MyFeedbackBean> = ArrayList()
}
