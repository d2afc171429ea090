package software.rennotia.worldcats.data

import software.rennotia.worldcats.data.network.Breed

/**
 * Carries the same image fields as FavoriteCat but without createdOn or order.
 */
data class OneCat (val catId: String,
                   val breeds: List<Breed>,
                   val url: String,
                   val width: Int,
                   val height: Int,
                   val realId: String) {
      override fun toString(): String {
            return "OneCat(catId='$catId', breeds=$breeds, url='$url', width=$width, height=$height, realId='$realId')"
      }
}
