/*
 * Response whose result is a non-null list of strings that starts empty.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.util.ArrayList

class ImageBean : BaseResponseBean() {
    var result: ArrayList<String> = ArrayList<String>()
}
