package com.talberex.hadits

import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.facebook.shimmer.ShimmerFrameLayout
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class FragmentPencarian : Fragment() {

    /**
     * Must be assigned before either shimmer helper runs, or accessing it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout;
    private var listCheckedImam: Set<String> = mutableSetOf()
    private var listCheckedDerajat: Set<String> = mutableSetOf()

    /**
     * Picks the arrow drawable by grade substring, tested in order shahih, hasan, dhaif; a text
     * containing several of these takes the first match. A null input throws, because of the
     * non-null assertion.
     */
    fun getBackgroundDerajatArrow(input: String?): Int {
        return when {
            input!!.lowercase().contains("shahih") -> {
                 R.drawable.arrow_shahih
            }
            input.lowercase().contains("hasan") -> {
                R.drawable.arrow_hasan
            }
            // Both the "dhaif" and "dha'if" spellings map to the dhaif arrow.
            input.lowercase().contains("dhaif") or input.lowercase().contains("dha'if") -> {
                 R.drawable.arrow_dhaif
            }
            else -> {
                 R.drawable.arrow_lainnya
            }
        }
    }

    /**
     * Same order and matching rules as the arrow lookup, but returns the background drawable.
     */
    fun getBackgroundDerajat(input: String?): Int {
        return when {
            input!!.lowercase().contains("shahih") -> {
                 R.drawable.bg_arrow_shahih
            }
            input.lowercase().contains("hasan") -> {
                 R.drawable.bg_arrow_hasan
            }
            input.lowercase().contains("dhaif") or input.lowercase().contains("dha'if") -> {
                 R.drawable.bg_arrow_dhaif
            }
            else -> {
                 R.drawable.bg_arrow_lainnya
            }
        }
    }

    private fun startShimmerLokal() {
        // Start Our ShimmerFrameLayout
        mShimmerViewContainer.startShimmer()
        // The container is shown while loading and set to GONE when stopped, so it takes no layout
        // space afterwards.
        mShimmerViewContainer.visibility = View.VISIBLE
    }

    private fun stopShimmerLokal() {
        // Stop Our ShimmerFrameLayout
        mShimmerViewContainer.stopShimmer()
        mShimmerViewContainer.visibility = View.GONE
    }

    // A checked set below its full size means that filter is active; otherwise it lets everything pass.
    private fun filterLokal(arrSearchResultsTemp : JSONArray) :JSONArray {
        val temporer = JSONArray()
        for (i in 0 until arrSearchResultsTemp.length()) {
            val imam = arrSearchResultsTemp.getJSONObject(i).optString("imam")
            val derajat1 = arrSearchResultsTemp.getJSONObject(i).optString("Derajat")
            val derajat2 = arrSearchResultsTemp.getJSONObject(i).optString("Derajat2")
            Log.d("trackdfilterlokal","$imam d $derajat1 d2 $derajat2")

            // Both filters are active only when fewer than 4 grades and fewer than 9 imams are
            // checked; full sets mean no filtering on that axis, so the branches below cover
            // grade-only, imam-only and no filter.
            if (listCheckedDerajat.size < 4 && listCheckedImam.size < 9) {
                if (listCheckedImam.contains(imam)) {
                    if (derajat2.isEmpty()) {
                        // Grades are matched lowercased with Locale.ROOT, so checked grade keys
                        // must be stored lowercase or they never match.
                        if (listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT))) {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        } else {
                            // "lainnya" catches any single grade other than exactly shahih, hasan
                            // or dhaif, so a spelling such as "dha'if" falls here rather than
                            // under dhaif.
                            if (listCheckedDerajat.contains("lainnya")) {
                                if (derajat1.lowercase(Locale.ROOT) != "shahih") {
                                    if (derajat1.lowercase(Locale.ROOT) != "hasan") {
                                        if (derajat1.lowercase(Locale.ROOT) != "dhaif") {
                                            addToFilterData(arrSearchResultsTemp, temporer, i)
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        // With two grades, one checked grade among them keeps the entry; only when
                        // neither is checked does the "lainnya" rule decide.
                        if (!listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT)) && !listCheckedDerajat.contains(derajat2.lowercase(Locale.ROOT))) {
                            if (listCheckedDerajat.contains("lainnya")) {
                                // With "lainnya" checked, this passes when either grade falls
                                // outside shahih, hasan and dhaif; if both are among those three
                                // and neither is checked, the entry is dropped.
                                if (!(derajat1.lowercase(Locale.ROOT) == "shahih" || derajat1.lowercase(Locale.ROOT) == "hasan" || derajat1.lowercase(Locale.ROOT) == "dhaif") || !(derajat2.lowercase(Locale.ROOT) == "shahih" || derajat2.lowercase(Locale.ROOT) == "hasan" || derajat2.lowercase(Locale.ROOT) == "dhaif")) {
                                    addToFilterData(arrSearchResultsTemp, temporer, i)
                                }
                            }
                        } else {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        }
                    }
                }
            } else {

                // Only the grade filter is active here, because all imams are checked; the imam
                // field is ignored.
                if (listCheckedDerajat.size < 4) {

                    if (derajat2.isEmpty()) {
                        if (listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT))) {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        } else {
                            if (listCheckedDerajat.contains("lainnya")) {
                                if (derajat1.lowercase(Locale.ROOT) != "shahih") {
                                    if (derajat1.lowercase(Locale.ROOT) != "hasan") {
                                        if (derajat1.lowercase(Locale.ROOT) != "dhaif") {
                                            addToFilterData(arrSearchResultsTemp, temporer, i)
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        if (!listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT)) && !listCheckedDerajat.contains(derajat2.lowercase(Locale.ROOT))) {
                            if (listCheckedDerajat.contains("lainnya")) {
                                if (!(derajat1.lowercase(Locale.ROOT) == "shahih" || derajat1.lowercase(Locale.ROOT) == "hasan" || derajat1.lowercase(Locale.ROOT) == "dhaif") || !(derajat2.lowercase(Locale.ROOT) == "shahih" || derajat2.lowercase(Locale.ROOT) == "hasan" || derajat2.lowercase(Locale.ROOT) == "dhaif")) {
                                    addToFilterData(arrSearchResultsTemp, temporer, i)
                                }
                            }
                        } else {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        }
                    }

                } else {
                    // Only the imam filter can apply here, since all grades are checked.
                    if (listCheckedImam.size < 9) {

                        if (listCheckedImam.contains(imam)) {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        }
                    } else {

                        // Neither filter is active, so every entry is copied unchanged.
                        addToFilterData(arrSearchResultsTemp, temporer, i)
                    }
                }


            }


        }
        // The input array is never modified; a new array of copied entries is returned, in input
        // order.
        return temporer

    }


    // Copies the selected fields of the entry at index i into the result array.
    private fun addToFilterData(arrSearchResultsTemp: JSONArray, temporer : JSONArray, i : Int ) {

        // Missing string fields come back as empty strings from optString, so a field absent in
        // the source is written out as "" rather than left out.
        val imam = arrSearchResultsTemp.getJSONObject(i).optString("imam")
        val noHdt = arrSearchResultsTemp.getJSONObject(i).optString("NoHdt")
        val addText = arrSearchResultsTemp.getJSONObject(i).optString("addText")
        val isiEnglish = arrSearchResultsTemp.getJSONObject(i).optString("Isi_English")
        val arabic = arrSearchResultsTemp.getJSONObject(i).optString("arabic")
        val isiArab = arrSearchResultsTemp.getJSONObject(i).optString("Isi_Arab")
        val isiArabGundul = arrSearchResultsTemp.getJSONObject(i).optString("Isi_Arab_Gundul")
        val isiIndonesia = arrSearchResultsTemp.getJSONObject(i).optString("Isi_Indonesia")
        val noSearch = arrSearchResultsTemp.getJSONObject(i).optString("NoSearch")
        // A missing or non-object "_formatted" gives null, and putting null removes the key, so
        // the copied entry then has no "_formatted" field.
        val formatted = arrSearchResultsTemp.getJSONObject(i).optJSONObject("_formatted")
        val fawaid = arrSearchResultsTemp.getJSONObject(i).optString("fawaid")
        val babIndonesia = arrSearchResultsTemp.getJSONObject(i).optString("Bab_Indonesia")
        val kitabIndonesia = arrSearchResultsTemp.getJSONObject(i).optString("Kitab_Indonesia")
        val derajat = arrSearchResultsTemp.getJSONObject(i).optString("Derajat")
        val derajat2 = arrSearchResultsTemp.getJSONObject(i).optString("Derajat2")


        val add = JSONObject()
        add.put("imam", imam)
        add.put("NoHdt", noHdt)
        add.put("addText", addText)
        add.put("Isi_English", isiEnglish)
        add.put("arabic", arabic)
        add.put("Isi_Arab", isiArab)
        add.put("Isi_Arab_Gundul", isiArabGundul)
        add.put("Isi_Indonesia", isiIndonesia)
        add.put("NoSearch", noSearch)
        add.put("_formatted", formatted)
        add.put("fawaid", fawaid)
        add.put("Bab_Indonesia", babIndonesia)
        add.put("Kitab_Indonesia", kitabIndonesia)
        add.put("Derajat", derajat)
        add.put("Derajat2", derajat2)


        temporer.put(add)

        }


}
