package org.calbevel.decisioncrafting.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard(){
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    val view = currentFocus
    // With nothing focused there is no window token to pass, so the keyboard is left as is.
    if (view != null) {
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
