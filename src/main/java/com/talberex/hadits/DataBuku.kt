/*
 * Plain holder for one book entry: imam, initial, a colour, judul, buku, mapId and a circle value,
 * with an optional hadith count. The first constructor leaves jumlahHadits at 0, and the second
 * sets it. The count stays writable afterwards, so it can be filled in later.
 */
package com.talberex.hadits

class DataBuku {
    val imam: String?
    val initial: String?
    private val color: Int
    val judul: String?
    val buku: String?
    val mapId: String?
    var jumlahHadits = 0
    val circle: Int

    constructor(
        imam: String?,
        initial: String?,
        color: Int,
        judul: String?,
        buku: String?,
        mapId: String?,
        circle: Int
    ) {
        this.imam = imam
        this.initial = initial
        this.color = color
        this.judul = judul
        this.buku = buku
        this.mapId = mapId
        this.circle = circle
    }

    constructor(
        imam: String?,
        initial: String?,
        color: Int,
        judul: String?,
        buku: String?,
        mapId: String?,
        circle: Int,
        jumlahHadits: Int
    ) {
        this.imam = imam
        this.initial = initial
        this.color = color
        this.judul = judul
        this.buku = buku
        this.mapId = mapId
        this.circle = circle
        this.jumlahHadits = jumlahHadits
    }
}
