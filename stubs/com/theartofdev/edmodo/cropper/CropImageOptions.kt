// Stand-in for Android-Image-Cropper's `CropImageOptions` (not served), with the shrunk field names the app sets.
package com.theartofdev.edmodo.cropper

import android.os.Parcel
import android.os.Parcelable

/**
 * How to crop: `x`:`y` is the crop window's aspect, held when `w` is set; `K`:`L` is the aspect
 * the caller asks of the result, which wins when both are set. The rest style the crop screen:
 * title `O`, menu icon colour `g0`, border thickness `P`, corner sizes `E`, `A` and `G` (pixels),
 * and the flag `s`.
 */
class CropImageOptions() : Parcelable {
    @JvmField var x: Int = 1
    @JvmField var y: Int = 1
    @JvmField var w: Boolean = false
    @JvmField var K: Int = 0
    @JvmField var L: Int = 0
    @JvmField var O: String? = null
    @JvmField var g0: Int = 0
    @JvmField var P: Int = 0
    @JvmField var E: Int = 0
    @JvmField var A: Int = 0
    @JvmField var G: Int = 0
    @JvmField var s: Boolean = false

    /** The aspect the result is cropped to, or null to keep the whole image. */
    val aspect: Pair<Int, Int>?
        get() = when {
            K > 0 && L > 0 -> Pair(K, L)
            w -> Pair(x, y)
            else -> null
        }

    /** validate */
    fun a() {
        // Checks only these fields; the library's validate also checks its other options, such as
        // max zoom.
        require(x > 0 && y > 0) { "Cannot set aspect ratio value to a number less than or equal to 0." }
        require(K >= 0 && L >= 0) { "Cannot set a negative result aspect." }
        require(P >= 0) { "Cannot set line thickness value to a number less than 0." }
        require(E >= 0 && A >= 0 && G >= 0) { "Cannot set corner values to a number less than 0." }
    }

    private constructor(parcel: Parcel) : this() {
        x = parcel.readInt()
        y = parcel.readInt()
        w = parcel.readInt() != 0
        K = parcel.readInt()
        L = parcel.readInt()
        O = parcel.readString()
        g0 = parcel.readInt()
        P = parcel.readInt()
        E = parcel.readInt()
        A = parcel.readInt()
        G = parcel.readInt()
        s = parcel.readInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(x)
        dest.writeInt(y)
        dest.writeInt(if (w) 1 else 0)
        dest.writeInt(K)
        dest.writeInt(L)
        dest.writeString(O)
        dest.writeInt(g0)
        dest.writeInt(P)
        dest.writeInt(E)
        dest.writeInt(A)
        dest.writeInt(G)
        dest.writeInt(if (s) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CropImageOptions> {
            override fun createFromParcel(parcel: Parcel) = CropImageOptions(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CropImageOptions>(size)
        }
    }
}
