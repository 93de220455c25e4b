/*
 * Tests two helpers. Utilities.showAlert is checked through the dialog it opens. ScaleListener is
 * driven by a real ScaleGestureDetector fed with hand-built two-finger touch events, and the
 * image's scale is read after each move.
 */
package com.jalrezo.jdaaslive

import android.view.InputDevice
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import android.widget.TextView
import com.jalrezo.jdaaslive.common.ScaleListener
import com.jalrezo.jdaaslive.utilities.Utilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest : AppTest() {
    @Test
    fun showAlertShowsTheMessageAndClosesOnOk() {
        // The alert is found afterwards as the latest dialog; pressing btn_ok must dismiss it.
        Utilities.showAlert(startMain(), "Profile saved.")
        val d = latestDialog()
        assertTrue(d.isShowing)
        assertEquals("Profile saved.", d.findViewById<TextView>(R.id.tv_message).text.toString())
        d.findViewById<TextView>(R.id.btn_ok).performClick()
        assertFalse(d.isShowing)
    }

    /** Two fingers on a line, the second moved to each span in turn; the scale after each move. */
    @Test
    fun scaleListenerKeepsTheScaleBetweenATenthAndTen() {
        val image = ImageView(startMain())
        val detector = ScaleGestureDetector(image.context, ScaleListener(image))
        // ev builds a touchscreen event with one finger per x value, all at y 100, with pointer
        // ids numbered from 0 in the same order.
        fun ev(action: Int, vararg xs: Float) = MotionEvent.obtain(0, 0, action, xs.size,
            Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = 100f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        detector.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 0f))
        // The pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, so the detector sees a
        // second finger go down at x 1000, giving a starting span of 1000.
        detector.onTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 1000f))
        val scales = listOf(2000f, 20000f, 40000f, 1000f, 250f, 500f).map {
            detector.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 0f, it))
            // Both axes must always get the same factor.
            assertEquals(image.scaleX, image.scaleY)
            image.scaleX
        }
        // The first move leaves the scale at 1. After that, each move multiplies it by new span
        // over old span and clamps the result to 0.1..10. So 20000/2000 gives 10, 40000/20000
        // would give 20 but stays 10, 1000/40000 gives 0.25, 250/1000 would give 0.0625 but stays
        // 0.1, and 500/250 gives 0.2.
        listOf(1f, 10f, 10f, 0.25f, 0.1f, 0.2f).zip(scales).forEach { (want, got) -> assertEquals(want, got, 0.001f) }
    }
}
