package com.github.garvavan

import android.graphics.BitmapFactory
import android.support.v4.widget.ImageViewCompat
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * [Section] da mostrare nel [RecyclerView] di [SearchFragment].
 */
class SearchRecyclerViewSection(
        private val searchResult: List<Exercise>,
        private val sectionAdapter: SectionedRecyclerViewAdapter,
        private val onExerciseSelectedListener: OnExerciseSelectedListener?
) : Section(SectionParameters
        .builder()
        .loadingResourceId(R.layout.loading)
        .failedResourceId(R.layout.loading_failed)
        .emptyResourceId(R.layout.fragment_search_empty)
        .itemResourceId(R.layout.fragment_search_list_item)
        .build()) {

    /* Per operazioni di rete di effettua in background, viene utilizzato per ri-avviare le medesime
       operazioni quando l'utente avvia il refresh manualmente premendo sullo stato di fallimento. */
    var retryOperation: (() -> Unit)? = null

    /**
     * Listener allegato ad ogni item di esercizio.
     */
    private val onClickListener: View.OnClickListener

    /* I seguenti due campi sono per gestire stati diversi del messaggio da mostrare quando
       l'input dell'utente non è valido. */
    private var emptyStateNoInputTextView: TextView? = null
    private var emptyStateNoResultsTextView: TextView? = null

    init {
        // A single listener serves every row, and the exercise comes from the clicked view's tag.
        onClickListener = View.OnClickListener { view ->
            val exercise = view.tag as Exercise
            onExerciseSelectedListener?.onExerciseSelected(exercise)
        }
    }

    override fun getContentItemsTotal(): Int = searchResult.size

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = ExerciseViewHolder(view)

    override fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder) {
        // These references are kept so setEmptyNoInput and setEmptyNoResults can switch messages
        // later. They stay null until the empty view has been bound once.
        emptyStateNoInputTextView = holder.itemView.findViewById(ResourceIds.ViewIds.empty_no_input_text)
        emptyStateNoResultsTextView = holder.itemView.findViewById(ResourceIds.ViewIds.empty_no_results_text)
    }

    override fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.setOnClickListener {
            // Aggiorno lo stato a loading
            state = State.LOADING
            // The loading state is shown before retrying, and retryOperation may then move the
            // section to another state.
            sectionAdapter.notifyDataSetChanged()
            retryOperation?.invoke()
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ExerciseViewHolder) {
            // position is relative to this section, not to the whole adapter.
            val exercise = searchResult[position]
            holder.mNameView.text = exercise.number
            holder.mBookTitleView.text = exercise.book.name
            holder.mBookPublisherView.text = exercise.book.publisher
            holder.mBookTermView.text = exercise.book.term
            holder.mBookEditionView.text = exercise.book.edition
            /* Mostro l'immagine di copertina se presente (dal database locale oppure da cloud) */
            if (exercise.book.coverAssetPath != null) {
                // Rimuovo eventuale tinta di colore dell'immagine
                ImageViewCompat.setImageTintList(holder.mCover, null)
                // A cover bundled as an asset takes precedence over coverFile, and it is loaded
                // synchronously during binding.
                holder.mCover.setImageBitmap(holder.mCover.context.assets.open(exercise.book.coverAssetPath).use { BitmapFactory.decodeStream(it) })
                holder.isDefaultImageUsed = false
            } else if (exercise.book.coverParseFile != null) {
                // The placeholder is set only when the holder isn't already showing it. This way a
                // recycled holder is not re-tinted and re-inflated on every bind.
                if (!holder.isDefaultImageUsed) {
                    ImageViewCompat.setImageTintList(holder.mCover, AppCompatResources.getColorStateList(holder.mView.context, R.color.primaryColor))
                    holder.mCover.setImageDrawable(AppCompatResources.getDrawable(holder.mView.context, R.drawable.ic_book_black_24dp))
                    holder.isDefaultImageUsed = true
                }
                // The callback can arrive after this holder has been recycled for another row, so
                // the cover is applied only if the holder is still at this position and the
                // download gave a stream. The second callback argument is ignored.
                exercise.book.coverParseFile?.getDataStreamInBackground { stream, _ ->
                    // Aggiorno la copertina solo se l'holder mostra ancora lo stesso esercizio
                    if (sectionAdapter.getPositionInSection(holder.adapterPosition) == position && stream != null) {
                        ImageViewCompat.setImageTintList(holder.mCover, null)
                        holder.mCover.setImageBitmap(BitmapFactory.decodeStream(stream))
                        holder.isDefaultImageUsed = false
                    }
                    stream?.close()
                }
            } else {
                // As in the remote-cover branch, the placeholder is set only if the holder isn't
                // already showing it.
                if (!holder.isDefaultImageUsed) {
                    ImageViewCompat.setImageTintList(holder.mCover, AppCompatResources.getColorStateList(holder.mView.context, R.color.primaryColor))
                    holder.mCover.setImageDrawable(AppCompatResources.getDrawable(holder.mView.context, R.drawable.ic_book_black_24dp))
                    holder.isDefaultImageUsed = true
                }
            }
            // The shared onClickListener reads the exercise back from this tag, so the tag must
            // hold an Exercise before any click.
            holder.mView.tag = exercise
            holder.mView.setOnClickListener(onClickListener)
        }
    }

    /**
     * Forza lo stato vuoto a [State.EMPTY].
     * Indicando che nessun input si stato inserito dall'utente.
     */
    fun setEmptyNoInput() {
        // Only the state and the cached text views change here; the adapter is not notified.
        state = State.EMPTY
        emptyStateNoInputTextView?.visibility = View.VISIBLE
        emptyStateNoResultsTextView?.visibility = View.GONE
    }

    /**
     * Forza lo stato vuoto a [State.EMPTY].
     * Indicando che la ricerca inserita dall'utente non ha prodotto alcun risultato.
     */
    fun setEmptyNoResults() {
        state = State.EMPTY
        emptyStateNoInputTextView?.visibility = View.GONE
        emptyStateNoResultsTextView?.visibility = View.VISIBLE
    }

    /**
     * Holder dell'item di esercizio.
     */
    private inner class ExerciseViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mNameView: TextView = mView.findViewById(ResourceIds.ViewIds.name)
        val mBookTitleView: TextView = mView.findViewById(ResourceIds.ViewIds.book)
        val mBookPublisherView: TextView = mView.findViewById(ResourceIds.ViewIds.publisher)
        val mBookTermView: TextView = mView.findViewById(ResourceIds.ViewIds.term)
        val mBookEditionView: TextView = mView.findViewById(ResourceIds.ViewIds.edition)
        val mCover: ImageView = mView.findViewById(ResourceIds.ViewIds.book_cover_image)
        /**
         * This starts true, so on a holder's first bind the image from the layout is left as the
         * placeholder.
         */
        var isDefaultImageUsed = true
    }
}
