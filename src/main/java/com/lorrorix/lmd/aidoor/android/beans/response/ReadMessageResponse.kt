/*
 * Reply type that adds no fields to BaseResponseBean, only Serializable.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class ReadMessageResponse : BaseResponseBean(), Serializable
