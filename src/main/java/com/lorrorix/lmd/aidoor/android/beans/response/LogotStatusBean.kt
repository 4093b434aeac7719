/*
 * Serializable response whose nested result carries a single integer staus field that defaults to
 * zero.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class LogotStatusBean : BaseResponseBean(),Serializable {
    var result: ResultBean? = null

    class ResultBean : Serializable{
        var staus: Int = 0
    }
}
