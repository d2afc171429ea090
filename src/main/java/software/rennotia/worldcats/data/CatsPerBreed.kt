/*
 * Caches one breed's cat list, keyed by breed id; the list is stored as JSON through
 * BreedsTypeConverter.
 */
package software.rennotia.worldcats.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import software.rennotia.worldcats.data.network.Cat

@Entity(tableName = "cats_per_breed")
data class CatsPerBreed constructor(
    @PrimaryKey val breedId: String,
    @ColumnInfo(name = "cats")
    val cats: List<Cat>
)
