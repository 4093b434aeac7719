/*
 * Carries one article's ids, title, content and timestamps, all nullable strings that start as
 * null.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.io.Serializable

class AboutUsBean : Serializable {
    companion object {
        /**
         * Keeps the Java serialization version fixed across compatible edits to the class.
         */
        private const val serialVersionUID = 1263824206320943339L
    }

    var articleId: String? = null
    var adminId: String? = null
    var articleTitle: String? = null
    var articleContent: String? = null
    var createdTime: String? = null
    var updatedTime: String? = null

}
