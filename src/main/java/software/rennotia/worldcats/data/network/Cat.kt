package software.rennotia.worldcats.data.network

/**
 * An image as the cat service sends it, with the breeds it shows (empty when none are known).
 */
data class Cat(val breeds: List<Breed>,
               val id: String,
               val url: String,
               val width: Int,
               val height: Int)
