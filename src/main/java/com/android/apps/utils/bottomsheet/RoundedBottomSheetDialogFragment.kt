package com.android.apps.utils.bottomsheet

import com.android.apps.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The sheet every bottom sheet of the app extends, rounded through BottomSheetTheme.
 */
open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.BottomSheetTheme
}
