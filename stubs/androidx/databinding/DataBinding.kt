// Replacement for the data binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: only the members this project calls. A layout's binding class is found
// by name, as the data binding compiler names it: the root's tag "layout/holder_item_0" gives
// <app package>.databinding.HolderItemBinding.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding(val root: View)

object DataBindingUtil {

    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        return bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!
    }

    /**
     * Throws IllegalArgumentException for a view that is not the root of a binding layout.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> bind(root: View): T? {
        val tag = root.tag as? String
        require(tag != null && tag.startsWith("layout/")) { "View is not a binding layout root: $root" }
        val layout = tag.removePrefix("layout/").substringBeforeLast('_')
        val name = layout.split('_').joinToString("") { it.replaceFirstChar { c -> c.uppercaseChar() } } + "Binding"
        // Unlike the real runtime, which asks a generated mapper, this stub loads the class by
        // reflection through a one-View constructor.
        return Class.forName("${root.context.packageName}.databinding.$name")
            .getConstructor(View::class.java).newInstance(root) as T
    }
}
