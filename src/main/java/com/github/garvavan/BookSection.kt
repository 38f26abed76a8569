/*
 * Shows a list of books in one section of a sectioned RecyclerView, and hands the tapped Book to
 * the selection listener through the row's view tag. Binding fills in the text fields and then
 * picks the cover from one of three sources: a bitmap decoded from the app assets, a Parse file
 * downloaded in the background, or a tinted default icon. Each holder keeps two fields,
 * defaultImageUsed and positionInSection, that are shared between binding and the asynchronous
 * download callback.
 */
package com.github.garvavan

import android.graphics.BitmapFactory
import android.support.v4.widget.ImageViewCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.garvavan.ResourceIds.ViewIds
import com.parse.GetDataStreamCallback
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class BookSection(private val books: List<Book>,
                  private val onBookSelectedListener: SelectBookActivity.OnBookSelectedListener)
    : Section(
        SectionParameters.builder()
                .loadingResourceId(R.layout.loading)
                .failedResourceId(R.layout.loading_failed)
                .itemResourceId(R.layout.select_book_list_item)
                .build()
        ) {

    /**
     * One listener serves every row. It reads the Book from the row's tag, so the tag must be set
     * during binding before the listener is attached.
     */
    private val onClickListener = View.OnClickListener { view ->
        val book = view.tag as Book
        onBookSelectedListener.onBookSelected(book)
    }

    override fun getContentItemsTotal(): Int {
        return books.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return BookViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only content rows are handled here. Holders of any other type are left untouched.
        if (holder !is BookViewHolder) {
            return
        }

        val book = books[position]
        holder.titleView.text = book.name
        holder.publisherView.text = book.publisher
        holder.termView.text = book.term
        holder.editionView.text = book.edition
        // Stored so the download callback can check whether this holder still shows the same
        // position.
        holder.positionInSection = position

        val assetPath = book.coverAssetPath
        if (assetPath != null) {
            // Image from assets.
            ImageViewCompat.setImageTintList(holder.coverView, null)
            val ctx = holder.coverView.context
            val inputStream = ctx.assets.open(assetPath)
            // Decoding runs on the binding thread, and use closes the stream even if decoding
            // throws.
            holder.coverView.setImageBitmap(inputStream.use { BitmapFactory.decodeStream(it) })
            // Clearing the flag makes later binds without a cover put the default icon back.
            holder.defaultImageUsed = false
        } else {
            val file = book.coverParseFile
            if (file != null) {
                // Image from Parse server.
                if (!holder.defaultImageUsed) {
                    ImageViewCompat.setImageTintList(holder.coverView,
                            AppCompatResources.getColorStateList(holder.rootView.context, R.color.primaryColor))
                    holder.coverView.setImageDrawable(AppCompatResources.getDrawable(holder.rootView.context, R.drawable.ic_book_black_24dp))
                    holder.defaultImageUsed = true
                }
                // Example: a holder is bound to position 3 and then rebound to 5 before the
                // download for 3 finishes. When the callback for 3 arrives, positionInSection is
                // 5, which does not equal 3, so the stale cover is dropped.
                file.getDataStreamInBackground(GetDataStreamCallback { inputStream, parseException ->
                    // Skip the result if the download failed or the holder has been rebound to
                    // another position meanwhile.
                    if (holder.positionInSection == position && inputStream != null) {
                        ImageViewCompat.setImageTintList(holder.coverView, null)
                        holder.coverView.setImageBitmap(
                                BitmapFactory.decodeStream(inputStream))
                        holder.defaultImageUsed = false
                    }
                    // The stream is closed whether or not its image was used.
                    inputStream?.close()
                })
            } else if (!holder.defaultImageUsed) {
                ImageViewCompat.setImageTintList(holder.coverView,
                        AppCompatResources.getColorStateList(holder.rootView.context, R.color.primaryColor))
                holder.coverView.setImageDrawable(AppCompatResources.getDrawable(holder.rootView.context, R.drawable.ic_book_black_24dp))
                holder.defaultImageUsed = true
            }
        }

        // The click listener reads this tag to learn which book was tapped.
        holder.rootView.tag = book
        holder.rootView.setOnClickListener(onClickListener)
    }

    /**
     * Looks up the row's views once per created holder and carries the per-row cover state between
     * binds.
     */
    private inner class BookViewHolder(val rootView : View) : RecyclerView.ViewHolder(rootView) {
        val titleView : TextView = rootView.findViewById(ViewIds.title)
        val publisherView : TextView = rootView.findViewById(ViewIds.publisher)
        val termView : TextView = rootView.findViewById(ViewIds.term)
        val editionView : TextView = rootView.findViewById(ViewIds.edition)
        val coverView : ImageView = rootView.findViewById(ViewIds.book_cover_image)
        /**
         * True while coverView shows the tinted placeholder, which lets binds skip setting it
         * again.
         */
        var defaultImageUsed = true
        var positionInSection = -1
    }
}
