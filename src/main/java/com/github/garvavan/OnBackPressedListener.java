package com.github.garvavan;

/*Interface to implement to handle a back button press*/
 public interface OnBackPressedListener {
    boolean onBackPressed();
}
