/*
 * Registration reply based on BaseResponseBean, adding only one Long instance property.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

class RegisterResultBean : BaseResponseBean() {
    val serialVersionUID: Long = -8873095391171039383L
}
