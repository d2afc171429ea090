package software.rennotia.worldcats

/**
 * Fragments are found again by the string value, not the constant name, so changing a value loses
 * fragments already in the back stack.
 */
const val TAG_MAIN_FRAGMENT = "TAG_MAIN_FRAGMENT"
const val TAG_DETAILS_FRAGMENT = "TAG_DETAILS_FRAGMENT"
const val TAG_DETAILS_BREED_FRAGMENT = "TAG_DETAILS_WITHTEXT_FRAGMENT"
const val TAG_BREED_FRAGMENT = "TAG_BREED_FRAGMENT"
const val TAG_SEARCH_RESULTS_BREEDS_FRAGMENT = "TAG_SEARCH_RESULTS_BREEDS_FRAGMENT"
const val TAG_FAVORITES_FRAGMENT = "TAG_FAVORITES_FRAGMENT"
const val TAG_SETTINGS_FRAGMENT = "TAG_SETTINGS_FRAGMENT"

/**
 * Kept within the lower 16 bits, as permission request codes must be.
 */
const val WRITE_EXTERNAL_STORAGE_REQUEST = 0x1045 // Write to External Storage code.
