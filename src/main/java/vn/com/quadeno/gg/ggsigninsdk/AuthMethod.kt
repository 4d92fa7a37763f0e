/*
 * The method the GG login page starts with, sent as auth_method. Parcelled by name.
 */
package vn.com.quadeno.gg.ggsigninsdk

import android.os.Parcel
import android.os.Parcelable

enum class AuthMethod(val methodName: String) : Parcelable {
    GG("gg"),
    GOOGLE("google"),
    ZING("zing"),
    APPLE("apple");

    /**
     * No file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the constant's name, not methodName, for valueOf to read back.
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<AuthMethod> {
        override fun createFromParcel(parcel: Parcel): AuthMethod {
            // A null string yields GG; a name that matches no constant makes valueOf throw
            // IllegalArgumentException.
            return valueOf(parcel.readString() ?: GG.name)
        }

        override fun newArray(size: Int): Array<AuthMethod?> {
            return arrayOfNulls(size)
        }
    }
}
