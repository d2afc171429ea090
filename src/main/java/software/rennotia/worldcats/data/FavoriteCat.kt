/*
 * Describes a favorited cat image both as a Room row and as a Parcelable that can travel in a
 * Bundle or Intent. The secondary constructor and writeToParcel must read and write the fields in
 * exactly the same order, because a Parcel carries no field names. CREATOR builds instances
 * through that constructor.
 */
package software.rennotia.worldcats.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar
import software.rennotia.worldcats.data.network.Breed

/**
 * Rows live in the favorite_cats table keyed by catId, so saving the same catId twice collides.
 */
@Entity (tableName = "favorite_cats")
data class FavoriteCat(@PrimaryKey val catId : String,
                       @ColumnInfo(name = "adding_timestamp") val createdOn: Calendar,
                       val breeds: List<Breed>,
                       val url: String,
                       val width: Int,
                       val height: Int,
                       val order: Int) : Parcelable {
      constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readSerializable() as Calendar,
            ArrayList<Breed>().apply {
                  // Reads the count that writeToParcel wrote, then one Breed per entry. With two
                  // breeds the parcel holds 2 followed by two Breed records, and a count of 0
                  // gives an empty list.
                  val size = parcel.readInt()
                  for (i in 0 until size) {
                        add(Breed.CREATOR.createFromParcel(parcel))
                  }
            },
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
      )

      override fun toString(): String {
            return "FavoriteCat(catId='$catId', createdOn=$createdOn, breeds=$breeds, url='$url', width=$width, height=$height, order=$order)"
      }

      override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(catId)
            // Calendar is Serializable, so the whole object is written here and read back with
            // readSerializable.
            parcel.writeSerializable(createdOn)
            parcel.writeInt(breeds.size)
            breeds.forEach { it.writeToParcel(parcel, 0) }
            parcel.writeString(url)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeInt(order)
      }

      override fun describeContents(): Int {
            return 0
      }

      // It is named CREATOR because the Android framework looks up a static CREATOR field to
      // unparcel.
      companion object CREATOR : Parcelable.Creator<FavoriteCat> {
            override fun createFromParcel(parcel: Parcel): FavoriteCat {
                  return FavoriteCat(parcel)
            }

            override fun newArray(size: Int): Array<FavoriteCat?> {
                  return arrayOfNulls(size)
            }
      }
}
