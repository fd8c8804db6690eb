/*
 * View click listener that does nothing and ignores the clicked view.
 */
package com.mitetro.bhealth.ui.main.view

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
