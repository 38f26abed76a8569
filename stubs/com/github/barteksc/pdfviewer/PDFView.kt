// Stands in for PDFView of the PDF viewer library (com.github.barteksc:android-pdf-viewer, not
// served). It renders nothing: a loaded file shows as its name, in plain text.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun fromFile(file: File): Configurator = Configurator(file)

    inner class Configurator(private val file: File) {
        /**
         * Shows the file's name.
         */
        fun load() {
            text = file.name
        }
    }
}
