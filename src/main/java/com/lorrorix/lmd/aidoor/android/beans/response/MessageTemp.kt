/*
 * Wraps one nullable list of MessageBeanTemp; unlike its siblings it is not Serializable.
 */
package com.lorrorix.lmd.aidoor.android.beans.response

import java.util.ArrayList

class MessageTemp {
    var list: ArrayList<MessageBeanTemp>? = null
}
