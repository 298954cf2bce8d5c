/*
 * Extension helpers that add, replace or remove fragments in one animated transaction, drop the
 * top back-stack entry's fragment, and find fragments by tag. push and replace tag the fragment,
 * and its optional back-stack entry, with the fragment class's simple name, so pop and get can
 * find it by that same name.
 */
package com.android.apps.utils.fragment

import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.android.apps.R

fun FragmentManager.push(
    @NonNull fragment: Fragment,
    @AnimRes @AnimatorRes inAnim: Int = R.anim.abc_grow_fade_in_from_bottom,
    @AnimRes @AnimatorRes outAnim: Int = R.anim.abc_shrink_fade_out_from_bottom,
    container: Int,
    allowAddToBackStack: Boolean = false
) {
    val trans = beginTransaction().setCustomAnimations(inAnim, outAnim).add(
        container,
        fragment, fragment.javaClass.simpleName
    )

    if (allowAddToBackStack)
        trans.addToBackStack(fragment.javaClass.simpleName)

    // This commit also runs after state is saved, but then the change can be lost if that state is
    // restored.
    trans.commitAllowingStateLoss()
}

fun FragmentManager.replace(
    @NonNull fragment: Fragment,
    @AnimRes @AnimatorRes inAnim: Int = R.anim.abc_grow_fade_in_from_bottom,
    @AnimRes @AnimatorRes outAnim: Int = R.anim.abc_shrink_fade_out_from_bottom,
    container: Int,
    allowAddToBackStack: Boolean = false
) {
    val trans = beginTransaction().setCustomAnimations(inAnim, outAnim).replace(
        container,
        fragment, fragment.javaClass.simpleName
    )

    if (allowAddToBackStack)
        trans.addToBackStack(fragment.javaClass.simpleName)

    trans.commitAllowingStateLoss()
}

fun FragmentManager.remove(
    @NonNull fragment: Fragment,
    @AnimRes @AnimatorRes inAnim: Int = R.anim.abc_grow_fade_in_from_bottom,
    @AnimRes @AnimatorRes outAnim: Int = R.anim.abc_shrink_fade_out_from_bottom
) =
    beginTransaction().setCustomAnimations(inAnim, outAnim)
        .remove(fragment)
        .commitAllowingStateLoss()

fun FragmentManager.pop(): Boolean =
    if (backStackEntryCount > 0) {
        // Only the newest entry is checked. If it has no name or no fragment carries that tag, pop
        // returns false.
        val entry = getBackStackEntryAt(backStackEntryCount - 1)
        var frag: Fragment? = null
        entry.name?.let { name ->
            frag = findFragmentByTag(name)
            frag?.run {
                // This resolves to the animated remove extension above. The back-stack entry
                // itself is left in place.
                remove(this)
                return@pop true
            }
        }
        false
    } else
        false

fun FragmentManager.get(name: String) = findFragmentByTag(name)
