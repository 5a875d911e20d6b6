/*
 * Starts MainActivity under Robolectric with the Shizuku app installed and its server attached but
 * permission not granted, then prints the visible texts of the window and of any dialog still
 * showing. The window is then drawn into a bitmap and saved as target/screen.png; native graphics
 * mode lets the Canvas produce real pixels. There are no assertions, so it passes whenever
 * startup, drawing and the file write finish without throwing.
 */
package com.dradatro.optimizer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start (not a test): MainActivity in Robolectric with the Shizuku app installed and its server
 * (stubs/) running, permission not yet granted. Prints the visible texts of the screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Walks the tree depth-first in child order; a view that is not visible drops its whole
     * subtree, and only non-blank TextView texts are kept, buttons included since they extend
     * TextView.
     */
    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        ShizukuServerStub.installShizukuApp(app)
        ShizukuServerStub.attach(app, permissionGranted = false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work posted to the main looper, such as state updates and the setup dialog,
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle()

        val window = activity.window.decorView
        println("== MainActivity ==")
        visibleTexts(window).forEach(::println)
        // Only the most recent dialog is printed, and only while it is still showing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("== Dialog ==")
            visibleTexts(dialog.window!!.decorView).forEach(::println)
        }

        // The bitmap takes the decor view's laid-out size, so setup must have measured the window
        // before this line.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Window written to ${png.path} ==")
    }
}
