// Stand-in for Anko's support-v4 Fragment helpers (org.jetbrains.anko.support.v4): startActivity with extras and toast.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))
}

fun Fragment.toast(message: CharSequence) {
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
}
