package software.rennotia.worldcats

import com.orhanobut.logger.Logger

/**
 * Same tag as the Logger format strategy in MyApplication.
 */
private const val LOG_TAG = "log_tag"

fun logd(value: String) {
    Logger.t(LOG_TAG).d(value)
}

fun loge(value: String) {
    Logger.t(LOG_TAG).e(value)
}
