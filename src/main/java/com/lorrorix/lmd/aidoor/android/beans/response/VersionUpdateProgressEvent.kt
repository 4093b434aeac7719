package com.lorrorix.lmd.aidoor.android.beans.response

/**
 * Download progress in percent; 100 when done, 1000 when the download failed.
 */
class VersionUpdateProgressEvent(var progress: Int)
