/*
 * Declares a class with no members; an instance carries no data, only its type.
 */
package com.lorrorix.lmd.aidoor.android.beans

class BottomLayoutBean
