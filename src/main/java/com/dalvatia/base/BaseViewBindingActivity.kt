/*
 * Activity base that inflates a ViewBinding by reflection from the subclass's type argument, sets
 * its root as the content view, then calls onViewInit. The binding is held until onDestroy clears
 * it, and reading binding outside that window throws IllegalStateException.
 */
package com.dalvatia.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.enableEdgeToEdge
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseViewBindingActivity<VB: ViewBinding> : BaseActivity() {

    private var _binding: VB? = null
    protected val binding: VB
        get() = _binding ?: throw IllegalStateException("ViewBinding is not initialized or already destroyed.")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        _binding = initViewBinding()
        setContentView(binding.root)
        onViewInit()
    }

    /**
     * 用于给子类重写的初始化方法，替代 onCreate
     */
    protected open fun onViewInit() {}

    // Calls the static inflate(LayoutInflater) of the binding class given as the first type argument
    @Suppress("UNCHECKED_CAST")
    private fun initViewBinding(): VB {
        // This works only when the runtime class directly extends BaseViewBindingActivity with a
        // concrete binding class; a further subclass without type arguments makes this cast throw
        // ClassCastException.
        val type = (javaClass.genericSuperclass as ParameterizedType)
            .actualTypeArguments[0] as Class<VB>
        val inflateMethod = type.getMethod("inflate", LayoutInflater::class.java)
        return inflateMethod.invoke(null, layoutInflater) as VB
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

}
