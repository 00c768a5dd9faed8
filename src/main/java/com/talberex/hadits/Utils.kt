/*
 * Turns an "mm:ss" string into words and drops a zero part: "02:05" gives "2 menit 5 detik", and
 * "02:00" gives "2 menit".
 */
package com.talberex.hadits

object Utils {

    /**
     * format: mm:ss
     * return: mm menit ss detik
     * */
    fun convertTimeToText(time: String): String {
        val d = time.split(":")
        val menit = Integer.parseInt(d[0])
        val detik = Integer.parseInt(d[1])

        if (menit > 0 && detik > 0){
            return menit.toString()+" menit "+detik+" detik"
        } else if (menit > 0) {
            return menit.toString()+" menit"
        } else {
            // When both parts are 0, the result is "0 detik".
            return detik.toString()+" detik"
        }
    }
}
