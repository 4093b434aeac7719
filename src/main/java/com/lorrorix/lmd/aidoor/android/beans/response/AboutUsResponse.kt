/*
 * Extends the shared base response with one nullable AboutUsBean result.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class AboutUsResponse : BaseResponseBean(), Serializable {


    var result: AboutUsBean? = null

}
