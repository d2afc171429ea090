/*
 * Checks data rules without any screen. A FavoriteCat written to a Parcel and read back equals the
 * original, with its breeds in order and one weight present and one absent. The Room converters
 * round-trip breed lists, cat lists and times. They read empty text as no breeds and write an
 * empty list as [].
 */
package software.rennotia.worldcats

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import software.rennotia.worldcats.data.BreedsTypeConverter
import software.rennotia.worldcats.data.CalendarTypeConverter
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.data.network.Breed
import software.rennotia.worldcats.data.network.Cat
import software.rennotia.worldcats.data.network.Weight
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    /**
     * Most fields get varied values, so a field read from the wrong parcel slot breaks equality;
     * only id and weight are chosen per call.
     */
    private fun breed(id: String, weight: Weight?) = Breed(id, "Name $id", "Origin", null, weight, "12 - 15",
        "Calm", 1, 2, 3, 4, 5, 1, 2, 3, 4, 0, 1, 0, 1, "cfa", null, "vca")

    @Test
    fun aFavouriteSurvivesAParcelWithItsBreedsWeightsAndOrder() {
        val cat = FavoriteCat("c1", Calendar.getInstance(), listOf(breed("a", Weight("7 - 10", null)), breed("b", null)),
            "http://cats/c1.png", 64, 48, 3)
        val parcel = Parcel.obtain()
        cat.writeToParcel(parcel, 0)
        // Writing leaves the position at the end, so the parcel must be rewound before reading.
        parcel.setDataPosition(0)
        assertEquals(cat, FavoriteCat.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun convertersKeepListsAndTimesAndReadEmptyTextAsNoBreeds() {
        val converter = BreedsTypeConverter()
        val breeds = listOf(breed("a", Weight("7", "3")))
        assertEquals(breeds, converter.toBreedList(converter.fromBreedList(breeds)))
        assertEquals(emptyList<Breed>(), converter.toBreedList(""))
        assertEquals("[]", converter.fromBreedList(emptyList()))
        val cats = listOf(Cat(breeds, "c1", "u", 1, 2))
        assertEquals(cats, converter.toCatList(converter.fromCatList(cats)))

        val times = CalendarTypeConverter()
        // 1234 ms turned into a Calendar and back gives 1234 again, and null stays null.
        assertEquals(1234L, times.fromCalendar(times.toCalendar(1234L)))
        assertNull(times.toCalendar(null))
    }
}
