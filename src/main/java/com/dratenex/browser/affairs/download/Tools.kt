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
        // Each option and each file path is passed as one argument.
        return arrayOf("ffmpeg", "-y", "-f", "mpegts", "-i", inputFile, "-c", "copy", targetFile)
    }
}
