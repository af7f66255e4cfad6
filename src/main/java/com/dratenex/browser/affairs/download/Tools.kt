package com.dratenex.browser.affairs.download

/**
 * Builds ffmpeg command lines for downloaded media.
 */

object Tools {
    /**
     * Returns the ffmpeg arguments that copy [inputFile], read as MPEG-TS, into [targetFile].
     */
    @JvmStatic
    fun changeFormatToTs(inputFile: String, targetFile: String): Array<String> {
        // The -y flag overwrites an existing target, and -c copy remuxes the streams without
        // re-encoding.
        val commondStr = String.format("ffmpeg -y -f mpegts -i %s -c copy %s", inputFile, targetFile)
        // Each space-separated token becomes one argument.
        return commondStr.split(" ").toTypedArray()
    }
}
