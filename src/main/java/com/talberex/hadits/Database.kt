package com.talberex.hadits

/**
 * The content database as the search page names it: the app's SQLitePlugin.
 */
typealias Database = SQLitePlugin
