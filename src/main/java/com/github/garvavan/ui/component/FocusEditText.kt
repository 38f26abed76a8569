/*
 * Adds nothing to AppCompatEditText. The constructors only pass their arguments on, so the view
 * can be built in code or inflated from XML.
 */
package com.github.garvavan.ui.component

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * The search input of the Search tab's layout.
 */
class FocusEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
