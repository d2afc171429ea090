/*
 * Hands out one shared CatsDatabase in the file cats_db, built lazily under a class lock so that
 * concurrent first calls create it only once.
 */
package software.rennotia.worldcats.data

import android.content.Context
import androidx.room.Room
import software.rennotia.worldcats.loge

private lateinit var INSTANCE: CatsDatabase

fun getDatabase(context: Context ? ) : CatsDatabase {
      synchronized(CatsDatabase::class) {
            if (!::INSTANCE.isInitialized) {
                  context
                        ?.let {
                              INSTANCE = Room.databaseBuilder(it.applicationContext,
                                    CatsDatabase::class.java,
                                    "cats_db")
                                    .fallbackToDestructiveMigration()
                                    .build()
                        }
                        ?:
                        loge( "context is null" )
            }
      }
      // If no earlier call built the database and this context is null, reading the lateinit here
      // throws UninitializedPropertyAccessException.
      return INSTANCE
}
