/*
 * Keeps one process-wide JSONObject that maps nine lowercase keys, from bukhari to malik, to
 * DataInfoBuku objects holding multi-line description text. init() must run before fetch(),
 * because the map starts empty and nothing else here fills it. Calling init again only overwrites
 * the same keys. fetch looks up a key and casts the stored object back to DataInfoBuku, so callers
 * read the text through its info property.
 */
package com.talberex.hadits

import org.json.JSONException
import org.json.JSONObject

/**
 * imam repeats the key the instance is stored under in the shared map. info is the text that fetch
 * callers read.
 */
class DataInfoBuku(private val imam: String, val info: String) {
    companion object {
        /**
         * The map lives in the companion, so every caller shares one map for the whole process.
         * getInfoBuku hands out that same instance, so any put made through it is also seen by
         * fetch.
         */
        private val infoBuku = JSONObject()
        fun getInfoBuku(): JSONObject {
            return infoBuku
        }

        @Throws(JSONException::class)
        fun init() {
            // Each value is stored as the DataInfoBuku object itself, and fetch later casts it
            // back.
            infoBuku.put("bukhari", DataInfoBuku("bukhari", "Kitab : Al-Jami’ Al-Musnad As-Shahib Al-Mukhtashar Min Umuri Rasulullah ﷺ Wa Sunanihi Wa Ayyamihi (Shahih Bukhari)\n\n" +
                "Penulis : Muhammad bin Isma’il Abu Abdillah al-Bukhari al-Ju’fi\n\n" +
                "Penerbit : Dar Tuq An-Najah\n\nCetakan : Pertama, 1422 H"))
            infoBuku.put("muslim", DataInfoBuku("muslim", "Kitab : Al-Musnad As-Shahih Al-Mukhtashar Bi Naqli Al-'Adl 'An Al-'Adl  Ilaa Rasulillah ﷺ.\n\n" +
                "Penulis : Muslim bin al-Hajjaj Abu al-Hasan al-Qusyairy an-Naisaburi (wafat 261 H)\n\n" +
                "Penahkik : Muhammad Fuad Abdul Baqi\n\nPenerbit : Dar Ihya' At-Turats Al-'Arabi -Beirut"))
            infoBuku.put("abudaud", DataInfoBuku("abudaud", "Kitab : Sunan Abi Daud\n\n" +
                "Penulis : Abu Daud Sulaiman bin al-'Asy'ast bin Ishaq bin Basyir bin Syaddad bin 'Amr al-Azdiy as-Sijistaniy (wafat 275 H)\n\n" +
                "Penahkik : Muhammad Muhyiddin Abdul Hamid\n\nPenerbit: Al-Maktabah Al-'Ashriyah, Shida Beirut"))
            infoBuku.put("tirmidzi", DataInfoBuku("tirmidzi", "Kitab : Al-Jami' Al-Kabir -Sunan At-Tirmidzi\n\n" +
                "Penulis : Muhammad bin 'Isa bin Saurah bin Musa bin adl-Dlahhak, at-Tirmidzi, Abu 'Isa (wafat 279 H)\n\n" +
                "Penahkik : Basyar 'Awwad Ma'ruf\n\n" +
                "Penerbit : Dar Al-Gharb Al-Islamiy -Beirut\n\n" +
                "Tahun terbit : 1998 M"))
            infoBuku.put("nasai", DataInfoBuku("nasai", "Kitab : Al-Mujtaba Min As-Sunan atau As-Sunan As-Sughra Li An-Nasa'i\n\n" +
                "Penulis : Abu Abdurrahman Ahmad bin Syu'aib bin Ali al-Khurasani an-Nasa'i (wafat 303 H)\n\n" +
                "Penahkik : Abdul Fattah Abu Ghuddah\n\nPenerbit : Maktab Al-Mathbu'at Al-Islamiyah, Alepo\n\n" +
                "Cetakan : Kedua, 1986M / 1406H"))
            infoBuku.put("ibnumajah", DataInfoBuku("ibnumajah", "Kitab : Ibnu Majah\n\n" +
                "Penulis : Ibnu Majah Abu Abdillah Muhammad bin Yazid al-Qazwaini (wafat 273 H)\n\n" +
                "Penahkik : Muhammad Fuad Abdul Baqi\n\n" +
                "Penerbit : Dar Ihya' Al-Kutub Al-'Arabiyah -Faishal 'Isa al-Babi al-Halabi"))
            infoBuku.put("ahmad", DataInfoBuku("ahmad", "Kitab : Musnad Al-Imam Ahmad bin Hanbal\n\n" +
                "Penulis : Al-Imam Ahmad bin Hanbal\n\nPenahkik : Syu'aib al-Arnauth, 'Adil Mursyid, dan yang lainnya\n\n" +
                "Pengawas : D. Abdullah bin Abdul Muhsin at-Turkiy\n\n" +
                "Penerbit : Muassasah Ar-Risalah\n\nCetakan : Pertama, 2001M / 1421H"))
            infoBuku.put("darimi", DataInfoBuku("darimi", "Kitab : Musnad Ad-Darimi (Sunan Ad-Darimi)\n\n" +
                "Penulis : Abu Muhammad Abdullah bin Abdurrahman bin al-Fadl bin Bahram bin Abdusshamad ad-Darimi at-Tamimi as-Samarqandi (wafat 255H)\n\n" +
                "Penahkik : Husain Salim Asad ad-Darani\n\nPenerbit: Dar Al-Mughni, Saudi Arabia\n\nCetakan : Pertama, 2000M / 1412H"))
            infoBuku.put("malik", DataInfoBuku("malik", "Kitab : Muwatta' al-Imam Malik\n\n" +
                "Penulis : Malik bin Anas bin Malik bin 'Amir al-Ahbahi Al-Madani (wafat 179 H)\n\n" +
                "Pengulas : Muhammad Fuad Abdul Baqi\n\n" +
                "Penerbit : Dar Ihya' At-Turats Al-'Arabi, Beirut Libanon\n\nTahun terbit : 1985M / 1406H"))
        }
        fun fetch(imam: String): DataInfoBuku {
            // For a key that init never stored, the JSONObject lookup throws JSONException instead
            // of returning null. This happens, for example, with fetch("bukhari") before init() or
            // with fetch("Bukhari"), since keys are case-sensitive.
            return infoBuku[imam] as DataInfoBuku
        }
    }
}
