/*
 * Carries a version URL, a version name and a show-download flag, which default to empty strings
 * and false.
 */
package com.lorrorix.lmd.aidoor.android.beans.event

class VersionUpdateEvent {
    var versionUrl: String = ""
    var versionName: String = ""
    var isShowDownload: Boolean = false
}
