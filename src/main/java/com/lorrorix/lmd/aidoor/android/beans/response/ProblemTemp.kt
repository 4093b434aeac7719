/*
 * Wraps the help entry list; it starts empty, so readers get an empty list rather than null.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class ProblemTemp : Serializable {

    var list: ArrayList<ProblemBean> = ArrayList()


    companion object {
        private const val serialVersionUID = 192220798086185973L
    }

}
