package com.github.garvavan

import android.os.Parcel
import android.os.Parcelable
import com.parse.ParseFile

/**
 * One exercise of a book: its number, the id of its Parse row and its PDF. Two exercises are equal
 * when their ids are, so copies loaded at different times match.
 */
class Exercise(val number: String, val id: String, val book: Book, val pdf: ParseFile) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<Book>(Book::class.java.classLoader)!!,
        parcel.readParcelable<ParseFile>(ParseFile::class.java.classLoader)!!
    )

    override fun equals(other: Any?) = other is Exercise && other.id == id

    override fun hashCode() = id.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(number)
        dest.writeString(id)
        dest.writeParcelable(book, flags)
        dest.writeParcelable(pdf, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Exercise> {
        override fun createFromParcel(parcel: Parcel) = Exercise(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Exercise>(size)
    }
}
