/*
 * Password-change reply that adds nothing to BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

class UpdatePasswordResultBean : BaseResponseBean()
