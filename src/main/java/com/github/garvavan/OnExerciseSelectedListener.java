package com.github.garvavan;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnExerciseSelectedListener {
    /**
     * FavoritesFragment requires its host activity to implement this, or attaching throws.
     */
    void onExerciseSelected(Exercise exercise);
}
