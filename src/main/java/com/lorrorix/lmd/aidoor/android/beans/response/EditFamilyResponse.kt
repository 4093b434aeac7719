/*
 * Adds nothing to BaseResponseBean and declares no serialVersionUID, so the serialization runtime
 * computes one from the class's shape.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class EditFamilyResponse: BaseResponseBean(), Serializable {

}
