// Stand-in for SlimAdapter's SlimInjector (net.idik.lib.slimadapter): binds one data item to its row's views.
package net.idik.lib.slimadapter

import net.idik.lib.slimadapter.viewinjector.IViewInjector

fun interface SlimInjector<T> {
    fun onInject(data: T, injector: IViewInjector<IViewInjector<*>>)
}
