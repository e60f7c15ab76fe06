// Stand-in for Android-Image-Cropper's `CropImage` (not served), under the shrunk name the app calls.
package com.theartofdev.edmodo.cropper

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

object d_2 {
    /** CropImage.ActivityResult: `m` is the cropped image. */
    class a_2(@JvmField val m: Uri?) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Unlike the library's result, this parcels only the Uri.
            dest.writeParcelable(m, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<a_2> {
                override fun createFromParcel(parcel: Parcel) =
                    a_2(parcel.readParcelable(Uri::class.java.classLoader))

                override fun newArray(size: Int) = arrayOfNulls<a_2>(size)
            }
        }
    }
}
