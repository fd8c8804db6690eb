/*
 * Gives every view model a log tag equal to its concrete class's simple name.
 */
package com.mitetro.bhealth.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {
    val TAG = this.javaClass.simpleName
}
