package app.host

import java.io.Serializable

/** A snapshot of the device the app is running on: the screen's geometry,
 *  API level and model, and the app's version. */
class DeviceReport(
    /** The device's screen geometry. */
    val screen: ScreenInfo,
    // The device.
    val system: SystemInfo,
    // The app.
    val app: AppInfo,
): Serializable {

    /**
     * Builds a report when called; null when there is no activity to read it from.
     */
    fun interface Source {
        fun call(): DeviceReport?
    }

    /** The device's screen geometry. */
    class ScreenInfo(
        /** The screen's width in pixels. */
        val widthPixels: Int,
        // The screen's height in pixels.
        val heightPixels: Int,
        // Whether the screen is being used in landscape mode.
        val isLandscape: Boolean,
        // The screen's width in dips (density-independent pixels).
        val widthDips: Int,
        // The screen's height in dips (density-independent pixels).
        val heightDips: Int,
        // The screen's current density.
        val density: Float,
        // A label describing the screen's current density.
        val densityLabel: String
    ): Serializable {

        /**
         * Example: "1080×1920 pixels, 360×640 dips, density 3.0 (xxhdpi)".
         */
        override fun toString() =
            "$widthPixels×$heightPixels pixels, $widthDips×$heightDips dips, density $density " +
                "($densityLabel)"
    }

    /** The device. */
    class SystemInfo(
        // The system API version.
        val apiLevel: Int,
        // The device's make and model.
        val model: String,
        // The device's supported ABIs.
        val abis: Array<String>
    ): Serializable {

        /**
         * Example: "Pixel, API 30 [arm64-v8a,armeabi-v7a]".
         */
        override fun toString() = "$model, API $apiLevel [${abis.joinToString(",")}]"
    }

    /** The app. */
    class AppInfo(
        // The app's version code.
        val versionCode: Int,
        // The app's version name.
        val versionName: String,
        // The app's package name.
        val packageName: String
    ): Serializable {

        /**
         * The package name is not part of this text.
         */
        override fun toString() = "app version $versionCode ($versionName)"
    }

    /**
     * The order is system, then screen, then app, which differs from the constructor's order.
     */
    override fun toString() = "$system, $screen, $app"
}
