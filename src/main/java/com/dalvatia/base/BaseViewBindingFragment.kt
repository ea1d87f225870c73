/*
 * Fragment base that inflates its ViewBinding by reflection in onCreateView, returns the root as
 * the fragment's view and calls onViewInit from onViewCreated. The binding lives from onCreateView
 * to onDestroyView, so it follows the view's lifetime rather than the fragment's. Reading binding
 * after the view is destroyed throws IllegalStateException.
 */
package com.dalvatia.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseViewBindingFragment<VB: ViewBinding> : Fragment() {

    private var _binding: VB? = null
    protected val binding: VB
        get() = _binding ?: throw IllegalStateException("ViewBinding is not initialized or already destroyed.")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container is passed for layout params while attach is false, because the fragment
        // manager adds the returned view itself.
        _binding = initViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewInit()
    }

    protected open fun onViewInit() {}

    // Calls the static inflate(LayoutInflater, ViewGroup, boolean) of the binding class given as the first type argument
    @Suppress("UNCHECKED_CAST")
    private fun initViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB {
        // The runtime class must directly extend BaseViewBindingFragment with a concrete binding
        // class, or this cast fails.
        val type = (javaClass.genericSuperclass as ParameterizedType)
            .actualTypeArguments[0] as Class<VB>
        // Boolean::class.java is the primitive boolean class, which matches the generated
        // inflate(LayoutInflater, ViewGroup, boolean) signature.
        val inflateMethod = type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
        return inflateMethod.invoke(null, inflater, container, false) as VB
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
