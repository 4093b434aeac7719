/*
 * Gives the base response its own serializable type, adding no members.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class DeleteMessageResponse : BaseResponseBean(), Serializable
