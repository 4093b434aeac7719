/*
 * Names a serializable response type that adds nothing to the base class.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class DeleteFamilyMemberResponse : BaseResponseBean(), Serializable
