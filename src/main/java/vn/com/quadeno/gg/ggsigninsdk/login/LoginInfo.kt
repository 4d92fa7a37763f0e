/*
 * Describes which login to run, as one of three parcelable variants sent in an Intent extra to
 * GgLoginAdapterActivity. Social and PlayNow carry only a URL string. Gg carries an AuthMethod and
 * writes it in AuthMethod's own parcel format. Each variant reads its fields back in the same
 * order it writes them, so the two methods must change together.
 */
package vn.com.quadeno.gg.ggsigninsdk.login

import android.os.Parcel
import android.os.Parcelable
import vn.com.quadeno.gg.ggsigninsdk.AuthMethod

sealed interface LoginInfo : Parcelable {
    class Social(val url: String) : LoginInfo {
        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * reading looks up.
         */
        companion object CREATOR : Parcelable.Creator<Social> {
            override fun createFromParcel(parcel: Parcel): Social {
                return Social(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Social?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }
    }

    class PlayNow(val url: String) : LoginInfo {
        companion object CREATOR : Parcelable.Creator<PlayNow> {
            override fun createFromParcel(parcel: Parcel): PlayNow {
                return PlayNow(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PlayNow?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }
    }

    class Gg(val authMethod: AuthMethod) : LoginInfo {
        companion object CREATOR : Parcelable.Creator<Gg> {
            override fun createFromParcel(parcel: Parcel): Gg {
                // Reads straight through AuthMethod.CREATOR, mirroring writeToParcel, which writes
                // nothing before the AuthMethod data.
                return Gg(AuthMethod.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Gg?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            authMethod.writeToParcel(parcel, flags)
        }
    }

}
