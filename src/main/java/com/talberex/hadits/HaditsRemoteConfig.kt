package com.talberex.hadits

/** Settings the app may receive remotely; App hands out its one instance. */
class HaditsRemoteConfig
