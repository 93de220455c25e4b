/*
 * Pinch-zoom listener that keeps one running scale factor for the given ImageView, multiplies in
 * each gesture step and applies the clamped result to both axes.
 */
package com.jalrezo.jdaaslive.common

import android.view.ScaleGestureDetector
import android.widget.ImageView

class ScaleListener(val imageView: ImageView) : ScaleGestureDetector.SimpleOnScaleGestureListener(){

    private var mScaleFactor: Float = 1.0f

    /* ONSCALE GESTURE DETECTOR IMPLEMENTATION */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        mScaleFactor *= detector.getScaleFactor()

        // Keeps the zoom between 0.1 and 10: a factor of 8.0 times a step of 1.5 gives 12.0,
        // stored as 10.0.
        mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))

        imageView.scaleX = mScaleFactor
        imageView.scaleY = mScaleFactor

        return true
    }
}
