/*
 * Backs a BaseAdapter with one list that subclasses render. The list may start null: the count is
 * then 0, and the mutators first swap in an empty ArrayList. setList and appendList call
 * notifyDataSetChanged. append and clear change the list without notifying, so callers must notify
 * afterwards.
 */
package com.lorrorix.lmd.aidoor.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.widget.BaseAdapter

abstract class AdapterBase<T> : BaseAdapter {
    var layoutInflater: LayoutInflater? = null
    open var context: Context? = null
    private var mList: List<T>? = null

    constructor(context: Context) {
        this.context = context
        layoutInflater = LayoutInflater.from(this.context)
    }

    constructor(
        context: Context,
        list: List<T>
    ) {
        this.context = context
        mList = list
        layoutInflater = LayoutInflater.from(this.context)
    }

    override fun getCount(): Int {
        return if (mList == null) {
            0
        } else mList!!.size
    }

    /**
     * Unlike getCount, this does not tolerate a null list; it dereferences it directly.
     */
    override fun getItem(position: Int): T? {
        return mList!![position]
    }

    /**
     * The id is just the position, so an item's id changes whenever items before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun getList(): List<T> {
        if (mList == null) {
            mList = ArrayList()
        }
        return mList as MutableList<T>
    }

    fun setList(list: List<T>) {
        this.mList = list

        notifyDataSetChanged()
    }

    fun appendList(list: List<T>) {
        if (this.mList == null) {
            this.mList = ArrayList()
        }
        if (this.mList != null) {
            (this.mList as MutableList<T>).addAll(list)
        }
        notifyDataSetChanged()
    }

    fun append(t: T) {
        if (this.mList == null) {
            this.mList = ArrayList()
        }
        if (this.mList != null) {
            (this.mList as MutableList<T>).add(t)
        }
    }

    fun clear() {
        if (this.mList == null) {
            this.mList = ArrayList()
        }
        if (this.mList != null) {
            (this.mList as MutableList<T>).clear()
        }
    }

}
