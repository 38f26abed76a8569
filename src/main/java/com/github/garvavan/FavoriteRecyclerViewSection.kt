/*
 * Shows a user's favorite exercises as one section of a sectioned RecyclerView adapter, with
 * separate loading, failed and empty layouts besides the item rows. Rows are bound from the
 * favorites list passed in. Each cover comes from a bundled asset, a Parse file fetched in the
 * background, or a tinted placeholder book icon. Long-pressing a row offers removal, which edits
 * the list, notifies the adapter and saves favorites asynchronously. Tapping the failed layout
 * retries the load off the UI thread and then sets LOADED or FAILED back on it.
 */
package com.github.garvavan

import android.app.Activity
import android.graphics.BitmapFactory
import android.support.v4.widget.ImageViewCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.RecyclerView
import android.view.ContextMenu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.parse.GetDataStreamCallback
import com.parse.ParseException
import com.parse.ParseUser
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * **R**ecycler **V**iew **Section** for Favorites
 *
 */
class FavoriteRecyclerViewSection(
    private val favorites: MutableList<Exercise>,
    private val sectionAdapter:SectionedRecyclerViewAdapter,
    private val onExerciseSelectedListener: OnExerciseSelectedListener?,
    private val activity: Activity?) : Section(SectionParameters.builder()
    .loadingResourceId(R.layout.loading)
    .failedResourceId(R.layout.loading_failed)
    .emptyResourceId(R.layout.fragment_favorite_empty)
    .itemResourceId(R.layout.fragment_favorite_list_item)
    .build()) {
    
    /**
     * The [View.OnClickListener] for an [Exercise] item.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { view ->
        val item = view.tag as Exercise
        // The exercise is read from the row's tag, which onBindItemViewHolder sets; with no
        // listener the click does nothing.
        if (onExerciseSelectedListener != null) {
            onExerciseSelectedListener.onExerciseSelected(item)
        }
    }
    
    /**
     * Caches the row's views and tracks whether the cover shows the placeholder, so rebinding can
     * skip resetting it.
     */
    private inner class ExerciseViewHolder(val mView: View) : RecyclerView.ViewHolder(mView),
        View.OnCreateContextMenuListener {

        val mNameView: TextView = mView.findViewById(R.id.name)
        val mBookTitleView: TextView = mView.findViewById(R.id.book)
        val mBookPublisherView: TextView = mView.findViewById(R.id.publisher)
        val mBookTermView: TextView = mView.findViewById(R.id.term)
        val mBookEditionView: TextView = mView.findViewById(R.id.edition)
        val mCover: ImageView = mView.findViewById(R.id.book_cover_image)

        //true while the placeholder cover is shown
        var isDefaultImageUsed : Boolean = true

        init {
            // Registering the holder itself makes a long-press on the row open the remove menu.
            mView.setOnCreateContextMenuListener(this)
        }

        override fun onCreateContextMenu(menu: ContextMenu?, v: View?,
                                         menuInfo: ContextMenu.ContextMenuInfo?) {
            // Removes the row at the holder's adapterPosition; returning false leaves the menu
            // click unconsumed.
            menu?.add(v?.context?.getString(R.string.context_menu_remove))?.setOnMenuItemClickListener {
                removeItem(adapterPosition)
                false
            }
        }
    }
    
    init {
        // The section starts in LOADING, so the loading layout is shown until some caller sets
        // another state.
        state = Section.State.LOADING
    }
    
    override fun getContentItemsTotal(): Int {
        
        // Only LOADED and EMPTY are swapped here; LOADING and FAILED are left alone. For example,
        // removing the last of one favorite while LOADED gives size 0, so the state becomes EMPTY
        // and the empty layout appears.
        if(favorites.isEmpty() && state == State.LOADED) {
            state = State.EMPTY
        } else if(favorites.isNotEmpty() && state == State.EMPTY) {
            state = State.LOADED
        }
        
        return favorites.size
    }
    
    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ExerciseViewHolder(view)
    }
    
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ExerciseViewHolder) {
            val exercise = favorites[position]
            holder.mNameView.text = exercise.number
            holder.mBookTitleView.text = exercise.book.name
            holder.mBookPublisherView.text = exercise.book.publisher
            holder.mBookTermView.text = exercise.book.term
            holder.mBookEditionView.text = exercise.book.edition

            // A bundled asset cover takes priority over a Parse file; it is decoded synchronously
            // on the binding thread.
            if (exercise.book.coverAssetPath != null) {
                ImageViewCompat.setImageTintList(holder.mCover, null)
                holder.mCover!!.setImageBitmap(holder.mCover.context.assets.open(exercise.book.coverAssetPath).use { BitmapFactory.decodeStream(it) })
                holder.isDefaultImageUsed = false
            } else if (exercise.book.coverParseFile != null) {
                // A recycled holder may still show another item's cover, so it is reset to the
                // tinted placeholder before the download starts.
                if (!holder.isDefaultImageUsed){
                    ImageViewCompat.setImageTintList(holder.mCover, AppCompatResources.
                        getColorStateList(holder.mView.context, R.color.primaryColor))
                    holder.mCover.setImageDrawable(AppCompatResources.getDrawable(holder.mView.context, R.drawable.ic_book_black_24dp))
                    holder.isDefaultImageUsed = true
                }
                // The callback runs later, so the bitmap is applied only if the holder's current
                // position within the section still equals the position captured at bind time.
                exercise.book.coverParseFile?.getDataStreamInBackground(GetDataStreamCallback { istream, e ->
                    //here we need to double check if the holder is still bound to the same item
                    if (sectionAdapter.getPositionInSection(holder.adapterPosition) == position && istream != null) {
                            ImageViewCompat.setImageTintList(holder.mCover, null)
                        holder.mCover.setImageBitmap(BitmapFactory.decodeStream(istream))
                        holder.isDefaultImageUsed = false
                    }
                    // The stream is closed whether or not it was decoded.
                    istream?.close()
                })
            } else {
                // Without any cover source the placeholder is kept or restored.
                if (!holder.isDefaultImageUsed) {
                    ImageViewCompat.setImageTintList(holder.mCover, AppCompatResources.
                        getColorStateList(holder.mView.context, R.color.primaryColor))
                    holder.mCover.setImageDrawable(AppCompatResources.getDrawable(holder.mView.context, R.drawable.ic_book_black_24dp))
                    holder.isDefaultImageUsed = true
                }
            }

            // One shared click listener serves every row; it finds the exercise through this tag.
            with(holder.mView) {
                tag = exercise
                setOnClickListener(onClickListener)
            }
        }
    }
    
    /**
     * The same position is used as the index into favorites and as the adapter position to notify,
     * and saving for the current user starts only after the row is removed.
     */
    fun removeItem(position: Int) {
        favorites.removeAt(position)
        sectionAdapter.notifyItemRemoved(position)
        ParseUser.getCurrentUser().let { currentUser -> 
            DataHolder.saveFavoritesAsync(currentUser.username)
        }
    }
    
    override fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder) {

        with(holder.itemView) {
            setOnClickListener {

                // The loading layout is shown at once, before the background load begins.
                state = State.LOADING
                sectionAdapter.notifyDataSetChanged()

                // loadFavorites runs off the UI thread; uiThread hands the section back as it, so
                // state changes and adapter notifications happen on the UI thread.
                this@FavoriteRecyclerViewSection.doAsync {
                    try {
                        ParseUser.getCurrentUser().let { currentUser ->
                            DataHolder.loadFavorites(currentUser.username)
                        }

                        uiThread {
                            it.state = State.LOADED
                            it.sectionAdapter.notifyDataSetChanged()
                        }
                    } catch (e: ParseException) {
                        uiThread {
                            // FAILED is set only when an activity exists and the common handler
                            // returns false; otherwise the state stays LOADING.
                            if (it.activity != null && !ParseIntegrationUtils.Companion.handleCommonParseExceptionErrors(e, it.activity)) {
                                it.state = State.FAILED
                                it.sectionAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }
}
