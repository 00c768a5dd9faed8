package com.talberex.hadits

/**
 * Leaderboard sort keys; the leaderboard's choice order follows this list order.
 */
val optionOrderBy = listOf<String>(
    "jumlah_bacahadits",
    "jumlah_carihadits",
    "jumlah_sharehadits",
)
