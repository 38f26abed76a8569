package com.github.garvavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import org.jetbrains.anko.AsyncKt;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0b\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 '2\u00020\u00012\u00020\u0002:\u0001'B\u0005\u00a2\u0006\u0002\u0010\u0003J\u001c\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u00112\n\b\u0002\u0010\u0015\u001a\u0004\u0018\u00010\u0011H\u0002J\"\u0010\u0016\u001a\u00020\u00132\u0006\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u00182\b\u0010\u001a\u001a\u0004\u0018\u00010\u001bH\u0014J\b\u0010\u001c\u001a\u00020\u0013H\u0016J\u0012\u0010\u001d\u001a\u00020\u00132\b\u0010\u001e\u001a\u0004\u0018\u00010\u001fH\u0014J\u0010\u0010 \u001a\u00020\u00132\u0006\u0010!\u001a\u00020\"H\u0016J\u0010\u0010#\u001a\u00020\u00132\u0006\u0010$\u001a\u00020\u0011H\u0002J\u001c\u0010%\u001a\u00020\u00132\u0006\u0010&\u001a\u00020\u00112\n\b\u0002\u0010\u0015\u001a\u0004\u0018\u00010\u0011H\u0002R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\n\u001a\u0004\u0018\u00010\u000bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\u000e\u001a\u0004\u0018\u00010\u000fX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0010\u001a\u0004\u0018\u00010\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006(", d2 = {"Lcom/github/garvavan/MainActivity;",
        "Landroid/support/v7/app/AppCompatActivity;", "Lcom/github/garvavan/OnExerciseSelectedListener;", "()V",
        "accountFragment", "Lcom/github/garvavan/AccountFragment;", "favoriteFragment",
        "Lcom/github/garvavan/FavoritesFragment;", "historyChanged", "", "historyFragment",
        "Lcom/github/garvavan/HistoryFragment;", "mOnNavigationItemSelectedListener",
        "Landroid/support/design/widget/BottomNavigationView$OnNavigationItemSelectedListener;", "searchFragment",
        "Lcom/github/garvavan/SearchFragment;", "selectedFragment", "Landroid/support/v4/app/Fragment;", "addFragment",
        "", "fragmentToAdd", "fragmentToHide", "onActivityResult", "requestCode", "", "resultCode", "data",
        "Landroid/content/Intent;", "onBackPressed", "onCreate", "savedInstanceState", "Landroid/os/Bundle;",
        "onExerciseSelected", "exercise", "Lcom/github/garvavan/Exercise;", "replaceFragment", "newFragment",
        "showFragment", "fragmentToShow", "Companion", "app_release"})
public final class MainActivity extends AppCompatActivity implements OnExerciseSelectedListener {
    public static final MainActivity.Companion Companion = new MainActivity.Companion(null);
    private static final String TAG;
    private static final int EXERCISE_VIEW_REQUEST_CODE = 2;
    private Fragment selectedFragment;
    private SearchFragment searchFragment;
    private FavoritesFragment favoriteFragment;
    private HistoryFragment historyFragment;
    private AccountFragment accountFragment;
    private HashMap findViewCache;
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            switch(item.getItemId()) {
                case R.id.navigation_account: {
                    AccountFragment current = MainActivity.getAccountFragment(MainActivity.this);
                    if (Intrinsics.areEqual(current, MainActivity.getSelectedFragment(MainActivity.this))) {
                        AccountFragment fragment = MainActivity.getAccountFragment(MainActivity.this);
                        if (fragment != null) {
                            fragment.scrollToTop();
                        }
                    } else if (current == null) {
                        MainActivity.setAccountFragment(MainActivity.this, AccountFragment.Companion.newInstance());
                        AccountFragment fragment = MainActivity.getAccountFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.addFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    } else {
                        AccountFragment fragment = MainActivity.getAccountFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.showFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    }

                    MainActivity.setSelectedFragment(MainActivity.this, MainActivity.getAccountFragment(MainActivity.this));
                    return true;
                }
                case R.id.navigation_favorites: {
                    FavoritesFragment current = MainActivity.getFavoritesFragment(MainActivity.this);
                    if (Intrinsics.areEqual(current, MainActivity.getSelectedFragment(MainActivity.this))) {
                        FavoritesFragment fragment = MainActivity.getFavoritesFragment(MainActivity.this);
                        if (fragment != null) {
                            fragment.scrollToTop();
                        }
                    } else if (current == null) {
                        MainActivity.setFavoritesFragment(MainActivity.this, FavoritesFragment.Companion.newInstance());
                        FavoritesFragment fragment = MainActivity.getFavoritesFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.addFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    } else {
                        FavoritesFragment fragment = MainActivity.getFavoritesFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.showFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    }

                    MainActivity.setSelectedFragment(MainActivity.this, MainActivity.getFavoritesFragment(MainActivity.this));
                    return true;
                }
                case R.id.navigation_history: {
                    HistoryFragment current = MainActivity.getHistoryFragment(MainActivity.this);
                    if (Intrinsics.areEqual(current, MainActivity.getSelectedFragment(MainActivity.this))) {
                        HistoryFragment fragment = MainActivity.getHistoryFragment(MainActivity.this);
                        if (fragment != null) {
                            fragment.scrollToTop();
                        }
                    } else if (current == null) {
                        MainActivity.setHistoryFragment(MainActivity.this, HistoryFragment.Companion.newInstance());
                        HistoryFragment fragment = MainActivity.getHistoryFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.addFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    } else {
                        HistoryFragment fragment = MainActivity.getHistoryFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.showFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    }

                    MainActivity.setSelectedFragment(MainActivity.this, MainActivity.getHistoryFragment(MainActivity.this));
                    return true;
                }
                case R.id.navigation_search: {
                    SearchFragment current = MainActivity.getSearchFragment(MainActivity.this);
                    if (Intrinsics.areEqual(current, MainActivity.getSelectedFragment(MainActivity.this))) {
                        SearchFragment fragment = MainActivity.getSearchFragment(MainActivity.this);
                        if (fragment != null) {
                            fragment.scrollToTop();
                        }
                    } else if (current == null) {
                        MainActivity.setSearchFragment(MainActivity.this, SearchFragment.Companion.newInstance());
                        SearchFragment fragment = MainActivity.getSearchFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.addFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    } else {
                        SearchFragment fragment = MainActivity.getSearchFragment(MainActivity.this);
                        if (fragment != null) {
                            MainActivity.this.showFragment(fragment, MainActivity.getSelectedFragment(MainActivity.this));
                        }
                    }

                    MainActivity.setSelectedFragment(MainActivity.this, MainActivity.getSearchFragment(MainActivity.this));
                    return true;
                }
                default:
                    return true;
            }
        }
    };

    @Override
    public void onExerciseSelected(Exercise exercise) {
        Intrinsics.checkParameterIsNotNull(exercise, "exercise");
        Intent intent = new Intent(this.getApplicationContext(), ExerciseViewActivity.class);
        intent.putExtra(ExerciseViewActivity.EXERCISE, exercise);
        this.startActivityForResult(intent, EXERCISE_VIEW_REQUEST_CODE);
    }

    public View findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }

        View view = (View)this.findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXERCISE_VIEW_REQUEST_CODE) {
            HistoryFragment history = this.historyFragment;
            RecyclerView historyList = (RecyclerView)(history != null ? history.getView() : null);
            SectionedRecyclerViewAdapter sectionAdapter = (SectionedRecyclerViewAdapter)(historyList != null ? historyList.getAdapter() : null);
            if (sectionAdapter != null) {
                Section section = sectionAdapter.getSectionForPosition(0);
                if (section != null) {
                    section.getContentItemsTotal();
                }
            }

            history = this.historyFragment;
            historyList = (RecyclerView)(history != null ? history.getView() : null);
            if (historyList != null) {
                RecyclerView.Adapter adapter = historyList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            if (resultCode == ExerciseViewActivity.FAVORITE_CHANGED_RESULT_CODE) {
                FavoritesFragment favorites = this.favoriteFragment;
                RecyclerView favoritesList = (RecyclerView)(favorites != null ? favorites.getView() : null);
                sectionAdapter = (SectionedRecyclerViewAdapter)(favoritesList != null ? favoritesList.getAdapter() : null);
                if (sectionAdapter != null) {
                    Section section = sectionAdapter.getSectionForPosition(0);
                    if (section != null) {
                        section.getContentItemsTotal();
                    }
                }

                favorites = this.favoriteFragment;
                favoritesList = (RecyclerView)(favorites != null ? favorites.getView() : null);
                if (favoritesList != null) {
                    RecyclerView.Adapter adapter = favoritesList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        Fragment selected = this.selectedFragment;
        OnBackPressedListener listener = (OnBackPressedListener)(!(selected instanceof OnBackPressedListener) ? null : selected);
        if (listener != null && listener.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        ((BottomNavigationView)this.findCachedViewById(ResourceIds.ViewIds.navigation)).setOnNavigationItemSelectedListener(this.mOnNavigationItemSelectedListener);
        if (savedInstanceState != null) {
            // A recreated activity gets its four fragments back from the fragment manager: they are
            // taken up again, the shown one as the selection, instead of adding new ones.
            for (Fragment fragment : this.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AccountFragment) {
                    this.accountFragment = (AccountFragment)fragment;
                } else if (fragment instanceof HistoryFragment) {
                    this.historyFragment = (HistoryFragment)fragment;
                } else if (fragment instanceof FavoritesFragment) {
                    this.favoriteFragment = (FavoritesFragment)fragment;
                } else if (fragment instanceof SearchFragment) {
                    this.searchFragment = (SearchFragment)fragment;
                }
                if (!fragment.isHidden()) {
                    this.selectedFragment = fragment;
                }
            }
            AsyncKt.doAsync(this, null, MainActivity$ParseSyncTask.INSTANCE);
            return;
        }

        this.accountFragment = AccountFragment.Companion.newInstance();
        AccountFragment account = this.accountFragment;
        if (account != null) {
            this.addFragment(account, null);
        }

        this.historyFragment = HistoryFragment.Companion.newInstance();
        HistoryFragment history = this.historyFragment;
        if (history != null) {
            this.addFragment(history, this.accountFragment);
        }

        this.favoriteFragment = FavoritesFragment.Companion.newInstance();
        FavoritesFragment favorites = this.favoriteFragment;
        if (favorites != null) {
            this.addFragment(favorites, this.historyFragment);
        }

        this.searchFragment = SearchFragment.Companion.newInstance();
        SearchFragment search = this.searchFragment;
        if (search != null) {
            this.addFragment(search, this.favoriteFragment);
        }

        this.selectedFragment = this.searchFragment;
        // loads the user's data in the background
        AsyncKt.doAsync(this, null, MainActivity$ParseSyncTask.INSTANCE);
    }

    private final void addFragment(Fragment fragmentToAdd, Fragment fragmentToHide) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (fragmentToHide != null) {
            transaction.hide(fragmentToHide);
        }

        transaction.add(R.id.fragment_container, fragmentToAdd);
        transaction.commit();
    }

    public static final HistoryFragment getHistoryFragment(MainActivity activity) {
        return activity.historyFragment;
    }

    public static final SearchFragment getSearchFragment(MainActivity activity) {
        return activity.searchFragment;
    }

    public static final FavoritesFragment getFavoritesFragment(MainActivity activity) {
        return activity.favoriteFragment;
    }

    public static final Fragment getSelectedFragment(MainActivity activity) {
        return activity.selectedFragment;
    }

    public static final AccountFragment getAccountFragment(MainActivity activity) {
        return activity.accountFragment;
    }

    public static final void setHistoryFragment(MainActivity activity, HistoryFragment fragment) {
        activity.historyFragment = fragment;
    }

    public static final void setSearchFragment(MainActivity activity, SearchFragment fragment) {
        activity.searchFragment = fragment;
    }

    public static final void setFavoritesFragment(MainActivity activity, FavoritesFragment fragment) {
        activity.favoriteFragment = fragment;
    }

    public static final void setSelectedFragment(MainActivity activity, Fragment fragment) {
        activity.selectedFragment = fragment;
    }

    public static final void setAccountFragment(MainActivity activity, AccountFragment fragment) {
        activity.accountFragment = fragment;
    }

    private final void showFragment(Fragment fragmentToShow, Fragment fragmentToHide) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (fragmentToHide != null) {
            transaction.hide(fragmentToHide);
        }

        transaction.show(fragmentToShow);
        transaction.commit();
    }

    static {
        TAG = MainActivity.class.getSimpleName();
    }

    @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007", d2 = {"Lcom/github/garvavan/MainActivity$Companion;",
            "", "()V", "EXERCISE_VIEW_REQUEST_CODE", "", "TAG", "", "app_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
