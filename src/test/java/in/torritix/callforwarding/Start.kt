/*
 * Resolves the launcher activity from the package manager instead of naming a class, then builds
 * it in Robolectric. Native graphics mode makes drawing produce real pixels. The laid-out decor
 * view is then written as a PNG.
 */
package `in`.torritix.callforwarding

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README), not a test: launches the app's launcher activity in Robolectric
 * and saves what the screen shows as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val view = Robolectric.buildActivity(activityClass, launch).setup().get().window.decorView
        // The size comes from the decor view as laid out by setup; a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path, so it resolves against the working directory of the run.
        val file = File("target/screen.png")
        // use closes the stream; PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to " + file.absolutePath)
    }
}
