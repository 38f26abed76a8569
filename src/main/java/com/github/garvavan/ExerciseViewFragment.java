/*
 * Shows the PDF of one exercise. The companion's newInstance stores the exercise and its list
 * position in the arguments bundle, and onCreate reads them back. onCreateView then downloads the
 * PDF in the background, loads it into the PDFView and passes the position to the hosting activity
 * through OnExerciseLoadedListener. The host must implement that listener; it is captured in
 * onAttach and cleared in onDetach. Download failures go to ParseIntegrationUtils' common error
 * handler.
 */
package com.github.garvavan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.parse.GetFileCallback;
import com.parse.ParseException;

import java.io.File;
import java.util.HashMap;

public final class ExerciseViewFragment extends Fragment {

    //reusable companion object that creates new instance
    public static final ExerciseViewFragmentCompanion Companion;

    //the interface all clients must implement
    public interface OnExerciseLoadedListener {
        /**
         * Receives the position from the arguments, or -1 when the fragment was created without an
         * arguments bundle.
         */
        void onExerciseLoaded(int exercisePosition);
    }

    private Exercise exercise;
    //the interface callback
    private OnExerciseLoadedListener onExerciseLoadedListener;
    /**
     * Stays -1 only when there is no bundle; a bundle lacking the "position" key yields 0 from
     * getInt.
     */
    private int exercisePosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host that doesn't implement the listener is caught at once
        // rather than when a PDF finishes loading.
        if (context instanceof OnExerciseLoadedListener)
            onExerciseLoadedListener = (OnExerciseLoadedListener) context;
        else
            throw new RuntimeException(context + " must implement OnExerciseLoadedListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // These keys must match the ones written by the companion's newInstance.
            exercise = arguments.getParcelable("exercise");
            exercisePosition = arguments.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflate the fragment_exercise_view layout
        View view = inflater.inflate(R.layout.fragment_exercise_view, container, false);

        final PDFView pdfView = view.findViewById(R.id.pdfview);

        // Without an exercise or a PDF file, the empty view is returned and the listener is never
        // notified.
        if ((exercise != null) && (exercise.getPdf() != null))
            exercise.getPdf()
                    .getFileInBackground(new GetFileCallback() {
                        @Override
                        public void done(File file, ParseException e) {
                            // The download can finish after the fragment is detached, which is why
                            // both the listener and the activity are null-checked below.
                            if (e == null) {
                                pdfView.fromFile(file).load();
                                if (onExerciseLoadedListener != null)
                                    onExerciseLoadedListener.onExerciseLoaded(exercisePosition);
                            } else {
                                // getActivity is null once detached; the error is then dropped
                                // without feedback.
                                Activity activity = getActivity();
                                if (activity != null)
                                    ParseIntegrationUtils.Companion.handleCommonParseExceptionErrors(e,
                                            activity);
                            }
                        }
                    });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //reset the listener
        onExerciseLoadedListener = null;
    }

    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public ExerciseViewFragment() {
        super();
    }

    public static final class ExerciseViewFragmentCompanion {

        /**
         * Android recreates fragments through the no-argument constructor and restores their
         * arguments, so state passed this way survives re-creation.
         */
        public final ExerciseViewFragment newInstance(Exercise exercise, int position) {
            ExerciseViewFragment f = new ExerciseViewFragment();
            Bundle args = new Bundle();
            args.putParcelable("exercise", exercise);
            args.putInt("position", position);
            f.setArguments(args);
            return f;
        }

        private ExerciseViewFragmentCompanion() {
        }

    }

    static {
        Companion = new ExerciseViewFragment.ExerciseViewFragmentCompanion();
    }
}
