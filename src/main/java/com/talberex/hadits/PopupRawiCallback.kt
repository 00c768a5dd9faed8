/*
 * Turns a query result's rows array into commentary views. Each row's Ulama and Koment fields
 * become one inflated komentar_ulama_item, which is appended to the container, with the comment's
 * first letter upper-cased.
 */
package com.talberex.hadits

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import org.json.JSONArray
import org.json.JSONObject

internal class PopupRawiCallback(
    private val fragment: FragmentKitab,
    private val containerKomentarUlama: LinearLayout
) : CallbackContext() {
    override fun success(result: JSONObject?) {
        var mValue: String? = ""
        try {
            // A null result or a missing rows key throws here, before any view is added.
            val jsonArray: JSONArray = result!!.getJSONArray("rows")
            val cnt: Int = jsonArray.length()
            for (i in 0 until cnt) {
                val obj: JSONObject = jsonArray.getJSONObject(i)
                val komentar: String = obj.getString("Koment")
                // An empty comment throws here, and the catch below ends the loop: rows already
                // added stay, and later ones are skipped. Example: "sahih" becomes "Sahih".
                val first: Char = Character.toUpperCase(komentar.get(0))
                fragment.mainActivity!!.ErrorLog("trackdadhekomen", komentar)
                val value: String = first.toString() + komentar.substring(1)
                mValue += "<p><b>" + obj.getString("Ulama") + "</b></p>"
                mValue += "<p>" + value + "</p>"

                val service =
                    (fragment.mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
                // With a null parent, the item's layout params come from the container's defaults
                // when addView runs.
                val rootView: View = service.inflate(R.layout.komentar_ulama_item, null)

                val tvUlama: TextView = rootView.findViewById<TextView>(R.id.tvUlama)
                val tvKomentar: TextView = rootView.findViewById<TextView>(R.id.tvKomentar)

                tvUlama.text = obj.getString("Ulama")
                tvKomentar.text = value
                containerKomentarUlama.addView(rootView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
