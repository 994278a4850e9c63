/*
 * Keeps the region in a companion object, so it is one value for the whole process, held only in
 * memory, and gone when the process ends.
 */
package `in`.torritix.callforwarding.application

import android.app.Application

/**
 * The application that the manifest names. It holds the region the user chose, which GetData,
 * FirstRunActivity and the tabs read and write.
 */
class CallForwardApplication : Application() {
    companion object {
        // The chosen region, e.g. "NORTH AMERICA"; null until one is stored or read back.
        var region: String? = null
    }
}
