package com.talberex.hadits

/**
 * Popular content categories, listed in display order.
 */
val optionDataPopular = listOf<String>(
    "text",
    "poster",
    "kartu ucapan",
    "podcast",
)
