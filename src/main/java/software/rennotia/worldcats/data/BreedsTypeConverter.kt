/*
 * Room converters that store lists of Breed and Cat as JSON text in a single column, using Gson.
 * Each from method serializes a list with a list TypeToken, and the matching to method parses it
 * back with the same type.
 */
package software.rennotia.worldcats.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import software.rennotia.worldcats.data.network.Breed
import software.rennotia.worldcats.data.network.Cat

class BreedsTypeConverter {
    @TypeConverter
    fun fromBreedList(breeds: List<Breed>): String {
        val gson = Gson()
        // The anonymous TypeToken keeps the generic element type, which erasure would drop from a
        // plain List class.
        val type = object : TypeToken<List<Breed?>?>() {}.type
        return gson.toJson(breeds, type)
    }

    @TypeConverter
    fun toBreedList(jsonString: String): List<Breed> {
        // An empty column maps to an empty list without calling Gson.
        return if (jsonString.isEmpty()) listOf() else {
            val gson = Gson()
            val type = object : TypeToken<List<Breed?>?>() {}.type
            gson.fromJson(jsonString, type)
        }
    }

    @TypeConverter
    fun fromCatList(cats: List<Cat>): String {
        val gson = Gson()
        val type = object : TypeToken<List<Cat?>?>() {}.type
        return gson.toJson(cats, type)
    }

    @TypeConverter
    fun toCatList(jsonString: String): List<Cat> {
        return if (jsonString.isEmpty()) listOf() else {
            val gson = Gson()
            val type = object : TypeToken<List<Cat?>?>() {}.type
            gson.fromJson(jsonString, type)
        }
    }
}
