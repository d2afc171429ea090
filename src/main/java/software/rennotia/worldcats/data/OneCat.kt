/*
 * Room row for the one_cat table, keyed by the id column, holding an image's breeds, url, size and
 * a separate realId string.
 */
package software.rennotia.worldcats.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import software.rennotia.worldcats.data.network.Breed

@Entity(tableName = "one_cat")
data class OneCat (@PrimaryKey @ColumnInfo(name = "id") val catId: String,
                   val breeds: List<Breed>,
                   val url: String,
                   val width: Int,
                   val height: Int,
                   val realId: String) {
      /**
       * Quotes only the String fields, while breeds prints through each Breed's own toString.
       */
      override fun toString(): String {
            return "OneCat(catId='$catId', breeds=$breeds, url='$url', width=$width, height=$height, realId='$realId')"
      }
}
