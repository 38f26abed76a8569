/*
 * Holds a school book's display fields, its Parse row and its two cover sources, and lets a Book
 * travel between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order. CREATOR rebuilds a Book through that
 * constructor.
 */
package com.github.garvavan

import android.os.Parcel
import android.os.Parcelable
import com.parse.ParseFile
import com.parse.ParseObject

/**
 * A school book. parseObject is the Book row that exercises point at, coverAssetPath a cover bundled
 * under the assets' covers/ folder, coverParseFile the cover stored on the server.
 */
data class Book(
    var name: String,
    var publisher: String,
    var edition: String,
    val parseObject: ParseObject,
    var grade: String,
    var term: String,
    val coverAssetPath: String?,
    var coverParseFile: ParseFile?
) : Parcelable {

    /**
     * Reads back in writeToParcel's order. The !! reads throw on a null value, so only
     * coverAssetPath and coverParseFile may be null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<ParseObject>(ParseObject::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readParcelable<ParseFile>(ParseFile::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(publisher)
        dest.writeString(edition)
        dest.writeParcelable(parseObject, flags)
        dest.writeString(grade)
        dest.writeString(term)
        dest.writeString(coverAssetPath)
        dest.writeParcelable(coverParseFile, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Book> {
        override fun createFromParcel(parcel: Parcel) = Book(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Book>(size)
    }
}
