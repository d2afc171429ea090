/*
 * One row of the breeds table, keyed by breed id, and Parcelable so it can travel in Android
 * bundles.
 */
package software.rennotia.worldcats.data

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "breeds")
data class BreedFromDb(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "name") val name: String
) : Parcelable
