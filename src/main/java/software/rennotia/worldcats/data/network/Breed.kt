/*
 * Carries one breed from the cat service through Gson decoding and across Parcels, so a breed can
 * travel in a Bundle or inside another Parcelable. The Parcel constructor and writeToParcel mirror
 * each other slot for slot. A field added, removed or moved in one must change the same way in the
 * other, or every later field is read from the wrong slot. CREATOR is how Android rebuilds a
 * Breed, and it delegates to that constructor. Weight is a plain data class without Parcel
 * support, so Breed writes its two strings itself.
 */
package software.rennotia.worldcats.data.network

import android.os.Parcel
import android.os.Parcelable

/**
 * A breed as the cat service sends it; the field names are the JSON names.
 */
data class Breed(val id: String,
                 val name: String,
                 val origin: String?,
                 val description: String?,
                 val weight: Weight?,
                 val life_span: String?,
                 val temperament: String?,
                 val adaptability: Int,
                 val cat_friendly: Int,
                 val dog_friendly: Int,
                 val stranger_friendly: Int,
                 val child_friendly: Int,
                 val affection_level: Int,
                 val energy_level: Int,
                 val health_issues: Int,
                 val intelligence: Int,
                 val hairless: Int,
                 val suppressed_tail: Int,
                 val short_legs: Int,
                 val hypoallergenic: Int,
                 val cfa_url: String?,
                 val vetstreet_url: String?,
                 val vcahospitals_url: String?) : Parcelable {
      // Reads fields in exactly the order writeToParcel writes them. The weight is preceded by a
      // flag, 1 when it is present.
      constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 1) Weight(parcel.readString(), parcel.readString()) else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
      )

      override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(origin)
            parcel.writeString(description)
            // The flag lets the reader tell an absent weight from one whose two strings are both
            // null. With weight = null only the 0 is written, and the reader goes straight on to
            // life_span. Weight(null, null) writes 1 and then two null strings, and it reads back
            // as Weight(null, null).
            parcel.writeInt(if (weight != null) 1 else 0)
            weight?.let {
                  parcel.writeString(it.imperial)
                  parcel.writeString(it.metric)
            }
            parcel.writeString(life_span)
            parcel.writeString(temperament)
            // The thirteen int fields, adaptability through hypoallergenic, go out in declaration
            // order. This matches the thirteen readInt calls that follow temperament in the
            // constructor.
            parcel.writeInt(adaptability)
            parcel.writeInt(cat_friendly)
            parcel.writeInt(dog_friendly)
            parcel.writeInt(stranger_friendly)
            parcel.writeInt(child_friendly)
            parcel.writeInt(affection_level)
            parcel.writeInt(energy_level)
            parcel.writeInt(health_issues)
            parcel.writeInt(intelligence)
            parcel.writeInt(hairless)
            parcel.writeInt(suppressed_tail)
            parcel.writeInt(short_legs)
            parcel.writeInt(hypoallergenic)
            parcel.writeString(cfa_url)
            parcel.writeString(vetstreet_url)
            parcel.writeString(vcahospitals_url)
      }

      /**
       * Zero says the parcel holds no file descriptors; only strings and ints are written above.
       */
      override fun describeContents(): Int {
            return 0
      }

      /**
       * Naming the companion CREATOR gives a static JVM field of that name, which is where
       * Parcelable readers look for it.
       */
      companion object CREATOR : Parcelable.Creator<Breed> {
            override fun createFromParcel(parcel: Parcel): Breed {
                  return Breed(parcel)
            }

            /**
             * Used when an array of breeds is unparcelled; the slots start null and are filled by
             * the caller.
             */
            override fun newArray(size: Int): Array<Breed?> {
                  return arrayOfNulls(size)
            }
      }
}

/**
 * Either text may be null, as in the tests' Weight("7 - 10", null); Breed parcels both inline
 * after its presence flag.
 */
data class Weight(val imperial: String?, val metric: String?)
