/*
 * Serializable response with no members beyond those inherited from BaseResponseBean.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class LogoutResponse : BaseResponseBean() , Serializable
