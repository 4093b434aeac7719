/*
 * Wraps a FeedBackBean list that starts empty, though the property stays nullable.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.util.ArrayList

class FeedbackTemp {
    var list: ArrayList<FeedBackBean>? = ArrayList()
}
