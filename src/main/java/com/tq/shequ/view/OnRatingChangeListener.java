/*
 * Callback interface that takes a MyRatingBar and an integer rating.
 */
package com.tq.shequ.view;

public interface OnRatingChangeListener {
    public void onRatingChanged(MyRatingBar mRatingBar, int rating);
}
