/*
 * Room database at version 1 with the four entity tables and one DAO, using BreedsTypeConverter
 * for list columns plus CalendarTypeConverter.
 */
package software.rennotia.worldcats.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [BreedFromDb::class, CatsPerBreed::class, FavoriteCat::class, OneCat::class],
    version = 1
)
@TypeConverters(BreedsTypeConverter::class, CalendarTypeConverter::class)
abstract class CatsDatabase : RoomDatabase() {
    abstract val catsDao: CatsDao
}
