/*
 * Supplies one titled group of history entries (an exercise with its date) to a sectioned
 * RecyclerView adapter, and binds each row to the exercise's number, book fields and cover. A tap
 * on a row passes its exercise to the listener. A long-press menu removes the row from the given
 * list, refreshes the whole adapter and saves the history in the background for the current user.
 * Only the section built with holdsHistoryState starts in LOADING, switches between loaded and
 * empty, and reloads the history when its failed row is tapped.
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
import com.parse.ParseException
import com.parse.ParseUser
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Date

/**
 * One day range of the history, under a header with its title. The section made with
 * holdsHistoryState carries the loading state of the whole history and shows its empty layout.
 */
class HistoryRecyclerViewSection(
    private val title: String,
    private val history: MutableList<Pair<Exercise, Date>>,
    private val sectionAdapter: SectionedRecyclerViewAdapter,
    private val onExerciseSelectedListener: OnExerciseSelectedListener?,
    private val activity: Activity? = null,
    private val holdsHistoryState: Boolean = false
) : Section(SectionParameters.builder()
    .headerResourceId(R.layout.history_section_header)
    .loadingResourceId(R.layout.loading)
    .failedResourceId(R.layout.loading_failed)
    .emptyResourceId(R.layout.fragment_history_empty)
    .itemResourceId(R.layout.fragment_favorite_list_item)
    .build()) {

    /**
     * One listener serves every row. It reads the exercise from the tag that onBindItemViewHolder
     * puts on the row.
     */
    private val onClickListener = View.OnClickListener { view ->
        onExerciseSelectedListener?.onExerciseSelected(view.tag as Exercise)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
    }

    /**
     * Inner, so that its context menu can reach this section's removeItem and adapter.
     */
    private inner class ExerciseViewHolder(val mView: View) : RecyclerView.ViewHolder(mView),
        View.OnCreateContextMenuListener {
        val mNameView: TextView = mView.findViewById(R.id.name)
        val mBookTitleView: TextView = mView.findViewById(R.id.book)
        val mBookPublisherView: TextView = mView.findViewById(R.id.publisher)
        val mBookTermView: TextView = mView.findViewById(R.id.term)
        val mBookEditionView: TextView = mView.findViewById(R.id.edition)
        val mCover: ImageView = mView.findViewById(R.id.book_cover_image)

        init {
            mView.setOnCreateContextMenuListener(this)
        }

        override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
            menu?.add(v?.context?.getString(R.string.context_menu_remove))?.setOnMenuItemClickListener {
                // adapterPosition counts across all sections and headers, and getPositionInSection
                // turns it into an index in history. For example, with this header at adapter
                // position 3, the row at 5 is index 1.
                removeItem(sectionAdapter.getPositionInSection(adapterPosition))
                false
            }
        }
    }

    init {
        if (holdsHistoryState) {
            // Shows the loading layout for the whole history until another state is set.
            state = State.LOADING
        }
    }

    /**
     * The adapter calls this whenever it counts rows, so the state-holding section uses it to
     * follow DataHolder's whole history rather than its own list. For example, once the last entry
     * anywhere is removed and the adapter refreshes, LOADED becomes EMPTY and the empty layout
     * shows. LOADING and FAILED are left unchanged.
     */
    override fun getContentItemsTotal(): Int {
        if (holdsHistoryState) {
            if (DataHolder.isHistoryEmpty() && state == State.LOADED) {
                state = State.EMPTY
            } else if (!DataHolder.isHistoryEmpty() && state == State.EMPTY) {
                state = State.LOADED
            }
        }
        return history.size
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = HeaderViewHolder(view)

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as HeaderViewHolder).titleView.text = title
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = ExerciseViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other kind are left untouched.
        if (holder !is ExerciseViewHolder) return
        val exercise = history[position].first
        holder.mNameView.text = exercise.number
        holder.mBookTitleView.text = exercise.book.name
        holder.mBookPublisherView.text = exercise.book.publisher
        holder.mBookTermView.text = exercise.book.term
        holder.mBookEditionView.text = exercise.book.edition

        val context = holder.mView.context
        // A tinted placeholder icon goes first, because a recycled holder may still show an
        // earlier row's cover.
        ImageViewCompat.setImageTintList(holder.mCover, AppCompatResources.getColorStateList(context, R.color.primaryColor))
        holder.mCover.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_book_black_24dp))
        // A bundled asset is decoded at once on the main thread. Otherwise the server cover is
        // fetched in the background, and a book with neither cover keeps the placeholder.
        if (exercise.book.coverAssetPath != null) {
            // Clears the tint so the bitmap keeps its own colours.
            ImageViewCompat.setImageTintList(holder.mCover, null)
            holder.mCover.setImageBitmap(context.assets.open(exercise.book.coverAssetPath).use { BitmapFactory.decodeStream(it) })
        } else {
            exercise.book.coverParseFile?.getDataStreamInBackground { stream, _ ->
                // Only while the holder still shows this row.
                if (sectionAdapter.getPositionInSection(holder.adapterPosition) == position && stream != null) {
                    ImageViewCompat.setImageTintList(holder.mCover, null)
                    holder.mCover.setImageBitmap(BitmapFactory.decodeStream(stream))
                }
                // Closed whether or not it was decoded.
                stream?.close()
            }
        }

        holder.mView.tag = exercise
        holder.mView.setOnClickListener(onClickListener)
    }

    /**
     * Takes an index within this section's list, as computed by the context menu. An index outside
     * the list makes removeAt throw. notifyDataSetChanged refreshes every section, which also
     * reruns the empty check in getContentItemsTotal.
     */
    fun removeItem(position: Int) {
        history.removeAt(position)
        sectionAdapter.notifyDataSetChanged()
        // Needs a signed-in user, since the username is read from the current user directly.
        DataHolder.saveHistoryAsync(ParseUser.getCurrentUser().username)
    }

    /**
     * The failed row works as a retry button. It shows loading at once, reloads the history off
     * the main thread, then shows either the loaded state or the failed row again.
     */
    override fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.setOnClickListener {
            state = State.LOADING
            sectionAdapter.notifyDataSetChanged()

            doAsync {
                try {
                    DataHolder.loadHistory(ParseUser.getCurrentUser().username)
                    // Anko's uiThread hands the section in as it and runs the block only if the
                    // section has not been garbage-collected.
                    uiThread {
                        it.state = State.LOADED
                        it.sectionAdapter.notifyDataSetChanged()
                    }
                } catch (e: ParseException) {
                    uiThread {
                        // If there is no activity, or handleCommonParseExceptionErrors returns
                        // true, the state stays LOADING.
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
