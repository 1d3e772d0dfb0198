/*
 * Builds a themed Dialog whose content is a data-bound layout, inflated and bound once in the
 * constructor. Callers create it through with(), which can also set cancelable and a
 * BindingListener in one call. The listener field is read only when the dialog shows or is
 * cancelled, so setBindingListener can come any time before show. onShow receives the same binding
 * object on every showing.
 */
package com.lorlenor.amanda.support

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * A dialog over a data-bound layout. The layout is bound once; the listener gets the binding each
 * time the dialog shows.
 */
class CustomDialog<B : ViewDataBinding> private constructor(context: Context, @StyleRes theme: Int, @LayoutRes layout: Int) : Dialog(context, theme) {

    /**
     * A layout whose root is not a binding root makes bind throw or return null, and either way
     * construction fails at the !! below.
     */
    private val binding: B? = DataBindingUtil.bind(layoutInflater.inflate(layout, null))
    private var listener: BindingListener<B>? = null

    init {
        setContentView(binding!!.root)
        setOnShowListener { listener?.onShow(it, binding) }
        setOnCancelListener { listener?.onCancel(it) }
    }

    fun setBindingListener(listener: BindingListener<B>?): CustomDialog<B> {
        this.listener = listener
        return this
    }

    interface BindingListener<B> {
        fun onShow(dialog: DialogInterface?, binder: B?)
        fun onCancel(dialog: DialogInterface?) {}
    }

    companion object {
        fun <B : ViewDataBinding> with(context: Context, @StyleRes theme: Int, @LayoutRes layout: Int) =
            CustomDialog<B>(context, theme, layout)

        fun <B : ViewDataBinding> with(context: Context, @StyleRes theme: Int, @LayoutRes layout: Int, cancelable: Boolean, listener: BindingListener<B>?) =
            with<B>(context, theme, layout).setBindingListener(listener).apply { setCancelable(cancelable) }
    }
}
