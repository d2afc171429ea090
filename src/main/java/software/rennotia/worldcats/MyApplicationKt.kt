package software.rennotia.worldcats

/**
 * Same tag as the Logger format strategy in MyApplication.
 */
private const val LOG_TAG = "log_tag"

fun logd(value: String) {
}

fun loge(value: String) {
}
