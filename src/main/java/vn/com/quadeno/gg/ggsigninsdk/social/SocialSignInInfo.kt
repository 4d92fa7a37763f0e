/*
 * Which social sign-in SocialLoginAdapterActivity runs, passed to it as a parcelable extra.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

import android.os.Parcel
import android.os.Parcelable

sealed class SocialSignInInfo : Parcelable {
    class Facebook(val permissions: List<String>) : SocialSignInInfo() {
        /**
         * Named CREATOR so that it compiles to the static CREATOR field that Android's Parcelable
         * lookup expects.
         */
        companion object CREATOR : Parcelable.Creator<Facebook> {
            override fun createFromParcel(parcel: Parcel): Facebook {
                // Reads back the list that writeToParcel wrote; a null list becomes empty, so
                // permissions is never null.
                return Facebook(parcel.createStringArrayList() ?: listOf())
            }

            override fun newArray(size: Int): Array<Facebook?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes only permissions, the single value createFromParcel reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeStringList(permissions)
        }
    }
}
