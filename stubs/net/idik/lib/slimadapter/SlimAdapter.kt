// Stand-in for SlimAdapter (net.idik.lib.slimadapter): a RecyclerView adapter that binds each item with the injector registered for its class.
package net.idik.lib.slimadapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector

class SlimAdapter private constructor() : RecyclerView.Adapter<SlimAdapter.SlimViewHolder>() {

    private class Entry(val type: Class<*>, val layoutRes: Int, val injector: SlimInjector<*>)

    class SlimViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val injector = DefaultViewInjector(itemView)
    }

    private val entries = ArrayList<Entry>()

    /** The list last handed to updateData, kept as is: callers mutate it and pass it again. */
    private var data: List<*> = emptyList<Any>()

    /** T is recorded here, at the call site, because a lambda's injector object may not keep it at run time. */
    inline fun <reified T> register(layoutRes: Int, injector: SlimInjector<T>): SlimAdapter =
        registerType(T::class.java, layoutRes, injector)

    @PublishedApi
    internal fun registerType(type: Class<*>, layoutRes: Int, injector: SlimInjector<*>): SlimAdapter {
        entries.add(Entry(type, layoutRes, injector))
        return this
    }

    fun attachTo(vararg recyclerViews: RecyclerView?): SlimAdapter {
        for (recyclerView in recyclerViews) {
            if (recyclerView == null) continue
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            }
            recyclerView.adapter = this
        }
        return this
    }

    /** Callers notify the change themselves (updateData(list).notifyDataSetChanged()). */
    fun enableDiff(): SlimAdapter = this

    fun updateData(data: List<*>?): SlimAdapter {
        this.data = data ?: emptyList<Any>()
        return this
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        val exact = entries.indexOfFirst { item != null && it.type == item.javaClass }
        if (exact >= 0) return exact
        val assignable = entries.indexOfFirst { it.type.isInstance(item) }
        if (assignable >= 0) return assignable
        throw IllegalStateException("SlimAdapter: no injector registered for ${item?.javaClass?.name}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlimViewHolder =
        SlimViewHolder(LayoutInflater.from(parent.context).inflate(entries[viewType].layoutRes, parent, false))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: SlimViewHolder, position: Int) {
        val injector = entries[getItemViewType(position)].injector as SlimInjector<Any?>
        injector.onInject(data[position], holder.injector)
    }

    companion object {
        @JvmStatic
        fun create(): SlimAdapter = SlimAdapter()
    }
}
