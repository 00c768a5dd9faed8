package com.talberex.hadits

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class FragmentPencarian : Fragment() {

    companion object {
        /**
         * Returns true at the first code point in U+0600..U+06E0 (1536..1760 decimal). Stepping by
         * Character.charCount keeps surrogate pairs together, so characters outside the BMP are
         * read as one code point. A null argument throws here.
         */
        fun isProbablyArabic(s: String?): Boolean {
            var i = 0
            while (i < s!!.length) {
                val codePoint = s.codePointAt(i)
                // Arabic block U+0600..U+06E0
                if (codePoint >= 1536 && codePoint <= 1760) {
                    return true
                }
                i += Character.charCount(codePoint)
            }
            return false
        }

        /**
         * True when the text holds any Arabic diacritic in U+064B..U+0652, the marks from fathatan
         * to sukun.
         */
        fun isWithHarakat(s: String): Boolean {
            return Regex("[\\u064b-\\u064f\\u0650-\\u0652]").containsMatchIn(s)
        }
    }

    internal var activity: MainActivity? = null

    internal val TAG: String = "FragmentPencarian"
    internal var userLocalData: UserLocalData? = null
    internal var totalRow: Int = 0
    var selectedMetodePencarian: Int = 0
        private set


    var searchText: String? = null
        private set

    var fromFilter: String = ""


    private var emptySearchLokal = false
    private var isOnline = false
    private var isLokal = false


    private var linearLayout: LinearLayout? = null
    var page = 1
    private var listData: JSONArray? = null


    /**
     * Appends one view per row in rows to linearLayout. Earlier calls may already have added
     * children, so the child count decides what is added next. Any exception thrown inside is
     * caught at the end and printed, and rows not yet added are simply not shown.
     */
    fun setDataM(rows: JSONArray, text: String?, valueSearch: String) {
        try {
            totalRow = rows.length()

            Log.d(TAG, "Total Cari Rows $totalRow:${listData!!.length()}")


            // An empty result marks the local search as empty and shows the empty state. It
            // returns before any view is added.
            if (totalRow == 0) {
                emptySearchLokal = true
                emptySearch()

                return
            }
            // The first batch on an empty list gets a banner first: the purchase item for non-pro
            // users, or the "needs online" item for pro users who are offline and searched for
            // something other than a plain number.
            if (linearLayout!!.getChildCount() == 0) {
                if (!activity!!.isPro()) {
                    addPurchaseItem();
                } else {
                    if (!this.isOnline) {
                        if (!Regex("^[0-9]+\$").matches(this.searchText!!)) {
                            addNeedOnline();
                        }
                    }
                }
            } else if (linearLayout!!.getChildCount() >= 5 && !activity!!.isPro()) {
                if (linearLayout!!.getChildCount() === 6) {
                    addPurchaseItem();
                    return;
                }
                return;
            }

            var jsonObject: JSONObject
            if (rows.length() == 0) {
                if (linearLayout!!.getChildCount() == 0) {
                    activity!!.ErrorLog("trackemptydadhe", "3");
                    setEmptyRow()
                    return
                }
            }
            for (i in 0..rows.length() - 1) {
                jsonObject = rows.getJSONObject(i)
                // Non-pro users see at most five rows per batch (indexes 0..4). At index 5 the
                // "needs online" item is appended and the method returns, which also skips the
                // check after the loop.
                if (!activity!!.isPro()) {
                    if (i >= 5) {
                        Log.d(TAG, "Total2 after listData ${this.listData!!.length()}")
                        addNeedOnline();
                        return
                    }
                }
                Log.d(TAG, "TEXT $jsonObject");
                val listData: ListDataProvider;
                lateinit var item: DataBuku
                // The book for each row is looked up by its "imam" key. A key that is not in
                // haditsSetting makes the cast throw, and the catch below ends the batch.
                item = MainActivity.haditsSetting.get(jsonObject.optString("imam")) as DataBuku

                // Online pro results carry a "_formatted" object with the highlighted text. Those
                // rows use the "NoHdt" key, while local rows use "no_hdt".
                if (activity!!.isPro() && isOnline && !isLokal) {
                    val jojo = jsonObject.optJSONObject("_formatted");
                    val addText = "";
                    if (isProbablyArabic(this.searchText)) {
                        Log.d("Search", "Arabic " + jojo!!.optString("Isi_Arab_Gundul"))
                        listData = ListDataProvider(
                                item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                        "addText"
                                ),
                                jojo!!.optString("Isi_Arab_Gundul"),
                                item.getInitial()!!,
                                item!!.getCircle(),
                                jsonObject!!,
                                addText
                        );
                    } else {
                        if (activity!!.currentLocale.equals("en")) {
                            val isiEng = jsonObject.optString("Isi_English")
                            // optString returns the text "null" for a JSON null, so that text
                            // counts as empty too. In either case the Indonesian text is shown
                            // instead of the English.
                            if (isiEng == null || isiEng.length == 0 || jsonObject.optString("Isi_English") == "" || jsonObject.optString("Isi_English") == "null") {
                                listData = ListDataProvider(
                                        item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                                "addText"
                                        ),
                                        activity!!.cariTema(jojo!!.optString("Isi_Indonesia")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject!!,
                                        addText
                                );
                            } else {
                                listData = ListDataProvider(
                                        item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                                "addText"
                                        ),
                                        activity!!.cariTema(jojo!!.optString("Isi_English")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject!!,
                                        addText
                                );
                            }
                        } else {
                            listData = ListDataProvider(
                                    item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                            "addText"
                                    ),
                                    activity!!.cariTema(jojo!!.optString("Isi_Indonesia")),
                                    item.getInitial()!!,
                                    item!!.getCircle(),
                                    jsonObject!!,
                                    addText
                            );
                        }
                    }
                } else {
                    activity!!.ErrorLog("trackdadhedatano", jsonObject!!.optString("no_hdt").toString())
                    activity!!.ErrorLog("trackdadhedataadd", jsonObject!!.optString("addText").toString())
                    activity!!.ErrorLog("trackdadhedataarab", jsonObject!!.optString("Arabic").toString())
                    activity!!.ErrorLog("trackdadhedataindo", jsonObject!!.optString("Isi_Indonesia").toString())
                    activity!!.ErrorLog("trackdadhedataeng", jsonObject!!.optString("Isi_English").toString())
                    activity!!.ErrorLog("trackdadhedatanosearch",jsonObject!!.optString("NoSearch").toString())
                    var tmpListData: ListDataProvider
                    // A purely numeric search is a lookup by hadith number. The title then has no
                    // number after the dash, and the text is shown without search-term
                    // highlighting.
                    if (Regex("^[0-9]+$").matches(this.searchText!!)) {
                        Log.d("SEARCH", jsonObject.toString())
                        if (activity!!.currentLocale.equals("en")) {
                            val isiEng = jsonObject.optString("Isi_English")
                            if (isiEng == null || isiEng.length == 0 || jsonObject.optString("Isi_English") == "" || jsonObject.optString("Isi_English") == "null") {
                                tmpListData = ListDataProvider(
                                        item.getJudul() + " - ",
                                        activity!!.cariTema(jsonObject.optString("Isi_Indonesia")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject,
                                        ""
                                )
                            } else {
                                tmpListData = ListDataProvider(
                                        item.getJudul() + " - ",
                                        activity!!.cariTema(jsonObject.optString("Isi_English")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject,
                                        ""
                                )
                            }
                        } else {
                            tmpListData = ListDataProvider(
                                    item.getJudul() + " - ",
                                    activity!!.cariTema(jsonObject.optString("Isi_Indonesia")),
                                    item.getInitial()!!,
                                    item!!.getCircle(),
                                    jsonObject,
                                    ""
                            )
                        }

                    } else {
                        // Arabic queries highlight within the vocalised "Isi_Arab" field. Both
                        // locales fall through to this same branch.
                        if (isProbablyArabic(this.searchText)) {
                            tmpListData = ListDataProvider(
                                    item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                    replaceText(jsonObject!!.optString("Isi_Arab"), valueSearch),
                                    item.getInitial()!!,
                                    item!!.getCircle(),
                                    jsonObject,
                                    ""
                            );
                        } else {
                            if (activity!!.currentLocale.equals("en")) {
                                val isiEng = jsonObject.optString("Isi_English")
                                if (isiEng == null || isiEng.length == 0 || jsonObject.optString("Isi_English") == "" || jsonObject.optString("Isi_English") == "null") {
                                    tmpListData = ListDataProvider(
                                            item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                            if (userLocalData!!.getBooleanKeyValue("isFTS5"))
                                                activity!!.cariTema(
                                                        replaceText(
                                                                jsonObject!!.optString("Isi_Indonesia"),
                                                                valueSearch
                                                        )
                                                )
                                            else
                                                activity!!.cariTema(
                                                        replaceText(
                                                                jsonObject!!.optString("Isi_Indonesia"),
                                                                valueSearch
                                                        )
                                                ),
                                            item.getInitial()!!,
                                            item!!.getCircle(),
                                            jsonObject,
                                            ""
                                    );
                                } else {
                                    // The English branch passes the text through unhighlighted,
                                    // while the Indonesian branches run it through replaceText
                                    // with valueSearch.
                                    tmpListData = ListDataProvider(
                                            item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                            if (userLocalData!!.getBooleanKeyValue("isFTS5"))
                                                activity!!.cariTema(jsonObject!!.optString("Isi_English"))
                                            else
                                                activity!!.cariTema(jsonObject!!.optString("Isi_English")),
                                            item.getInitial()!!,
                                            item!!.getCircle(),
                                            jsonObject,
                                            ""
                                    );
                                }
                            } else {
                                tmpListData = ListDataProvider(
                                        item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                        if (userLocalData!!.getBooleanKeyValue("isFTS5"))
                                            activity!!.cariTema(
                                                    replaceText(
                                                            jsonObject!!.optString("Isi_Indonesia"),
                                                            valueSearch
                                                    )
                                            )
                                        else
                                            activity!!.cariTema(
                                                    replaceText(
                                                            jsonObject!!.optString("Isi_Indonesia"),
                                                            valueSearch
                                                    )
                                            ),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject,
                                        ""
                                );
                            }
                        }
                    }

                    listData = tmpListData
                }

                Log.d(TAG, "TEXT " + jsonObject!!.optString("Isi_Arab"));
                val listViewItem =
                        requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val vi: View = listViewItem.inflate(R.layout.menu_item, null)
                val tvTitle = vi.findViewById<TextView>(R.id.mi_title)
                val tvSubTitle = vi.findViewById<TextView>(R.id.mi_subtitle)
                val tvInitial = vi.findViewById<TextView>(R.id.mi_initial)
                val ivCircle = vi.findViewById<ImageView>(R.id.mi_circle)

                tvTitle.text = listData.getTitle()
                tvSubTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

                // FROM_HTML_MODE_LEGACY exists only from API 24 (N). Older devices use the
                // one-argument fromHtml.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tvSubTitle.setText(
                            Html.fromHtml(
                                    listData.getSubtitle(),
                                    Html.FROM_HTML_MODE_LEGACY
                            )
                    )
                } else {
                    tvSubTitle.setText(Html.fromHtml(listData.getSubtitle()))
                }

                // tmp keeps the raw subtitle markup, so it still contains any <em> tags that the
                // HTML rendering above has already turned into styling.
                var tmp = listData.getSubtitle()


                tvInitial.text = listData.getInitial()
                ivCircle.setImageResource(listData.getCircle())



                Log.d(TAG, "TEXT 2$tmp")

                if (!Regex("^[0-9]+\$").matches(this@FragmentPencarian.searchText!!)) {
                    var spanTxt =
                            this@FragmentPencarian.searchText!!.split(" ").toTypedArray()
                    // Spelling variants widen the highlight. "sholat" also highlights "salat" and
                    // "shalat", and "shalat" also highlights "salat". The second check runs last
                    // and rebuilds the list, so it replaces the first when both words appear.
                    if (this@FragmentPencarian.searchText!!.indexOf("sholat", 0, true) > -1) {
                        spanTxt = (this@FragmentPencarian.searchText!! + " salat shalat").split(" ")
                                .toTypedArray()
                    }

                    if (this@FragmentPencarian.searchText!!.indexOf("shalat", 0, true) > -1) {
                        spanTxt =
                                (this@FragmentPencarian.searchText!! + " salat").split(" ").toTypedArray()
                    }

                    // Online pro rows are left as rendered above. Only local rows get the FTS5
                    // window and the word colouring.
                    if (activity!!.isPro() && isOnline && !isLokal) {
                    } else {

                        tvSubTitle.setText(tmp)
                        if (userLocalData!!.getBooleanKeyValue("isFTS5")) {
                            // The lookup is on the lowercased text, so "<EM" tags are found too.
                            // 999999 stands for "no tag found" and skips the window step.
                            val ada = tmp.toLowerCase().indexOf("<em", 0, false)
                            var pos = ada
                            if (ada > -1)
                                pos = ada
                            else
                                pos = 999999

                            Log.d(TAG, "TEXT 3 FTS5 $ada  $tmp")

                            // Show only a window of text around the first highlighted match
                            if (pos > -1 && pos != 999999) {
                                // The window keeps 20 characters before the first tag and runs up
                                // to 100 characters past the tag, clamped to the end of the text.
                                // Example: a tag at 50 in a 400-character text gives "..." +
                                // substring(30, 150). A tag in the first 20 characters leaves the
                                // text whole.
                                var posMin = pos - 20

                                if (posMin > -1) {
                                    pos += 100
                                    if (pos > tmp.length - 1) pos = tmp.length
                                    tmp = "..." + tmp.substring(posMin, pos);
                                }
                            }
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                tvSubTitle.setText(Html.fromHtml(tmp, Html.FROM_HTML_MODE_LEGACY))
                            } else {
                                tvSubTitle.setText(Html.fromHtml(tmp))
                            }
                        }

                        // tmp is lowercased once here. The later fallback at the end then shows
                        // the lowercased form.
                        tmp = tmp.toLowerCase()
                        // Color every occurrence of each search word, removing <em> markers on the way
                        for (x in spanTxt.indices) {
                            spanTxt[x] = spanTxt[x].lowercase(Locale.ROOT);
                            // Each word starts again from the TextView's current text, so spans
                            // set for earlier words are carried forward only through the text that
                            // was set back into the view.
                            val str = SpannableStringBuilder(tvSubTitle.getText())
                            val fcs = ForegroundColorSpan(
                                    resources.getColor(R.color.colorPrimaryDark)
                            )

                            val start = TextUtils.indexOf(str.toString().lowercase(Locale.ROOT), spanTxt[x])
                            var start2 = start
                            // When a literal "<em>" is still in the text, matching starts at that
                            // marker instead of at the word. The marker is cut out before the span
                            // is applied.
                            if (TextUtils.indexOf(str.toString(),"<em>") > -1) {
                                start2 = TextUtils.indexOf(str.toString(), "<em>")
                            }
                            val end = start2 + (spanTxt[x].length)

                            Log.d(TAG, "TEXT INdex start $start2 $str")
                            if (start2 <= -1) {
                                tvSubTitle.setText(str)
                            } else {
                                var ahaditsList = TextUtils.indexOf(str.toString().lowercase(Locale.ROOT), spanTxt[x].lowercase(Locale.ROOT))
                                var str1 = str;
                                if (TextUtils.indexOf(str.toString(), "<em>") > -1) {
                                    ahaditsList = TextUtils.indexOf(str.toString(), "<em>");
                                    str1 = str.replace(ahaditsList,ahaditsList+4,"");
                                }
                                while (ahaditsList >= 0) {
                                    var end1 = ahaditsList + spanTxt[x].length
                                    // The end of the span is clamped to the builder length, so
                                    // setSpan is never given an end past the text.
                                    if (end1 > str.length) {
                                        end1 = str.length - 1
                                    }
                                    Log.d(TAG, "Index : $ahaditsList - $end1")

                                    str1.setSpan(
                                            ForegroundColorSpan(
                                                    resources.getColor(R.color.colorPrimaryDark)
                                            ), ahaditsList, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    // Each pass removes the first "</em>" that follows, so the
                                    // opening and closing markers are stripped in pairs as the
                                    // spans are applied.
                                    if (TextUtils.indexOf(str1.toString(), "<em>") > -1) {
                                        val start3 =
                                                TextUtils.indexOf(str1.toString(), "</em>")
                                        if (start3 > 0) {
                                            str1 = str1.replace(start3,start3+5,"");
                                        }
                                    }
                                    // The next search starts after the current match. It stops
                                    // when the remaining text is shorter than the word.
                                    if (spanTxt[x].length + ahaditsList > str1.length) ahaditsList =
                                            -1
                                    else ahaditsList =
                                            TextUtils.indexOf(str1.toString().lowercase(Locale.ROOT), spanTxt[x].lowercase(Locale.ROOT), ahaditsList + spanTxt[x].length)

                                    // When markers are left, the next match jumps to the next
                                    // "<em>", counting from past the current word, and that marker
                                    // is removed before the span is applied on the next pass.
                                    if (TextUtils.indexOf(
                                                    str1.toString(),
                                                    "<em>"
                                            ) > -1
                                    ) {
                                        ahaditsList = TextUtils.indexOf(str1.toString(),
                                                "<em>",ahaditsList + spanTxt[x].length)
                                        if (ahaditsList > -1) {
                                            str1 = str1.replace(ahaditsList,ahaditsList+4,"");
                                        }
                                    }


                                }
                                // When every character was stripped away, the lowercased raw text
                                // is shown instead of an empty line.
                                if (str1.toString().length == 0) {
                                    tvSubTitle.setText(tmp)
                                } else {
                                    tvSubTitle.setText(str1)
                                }
                            }
                        }
                    }



                    // Any subtitle that is blank or reads "null" after the processing above falls
                    // back to the original subtitle from the provider.
                    if (tvSubTitle.text.toString().trim({ it <= ' ' })
                                    .length == 0 || tvSubTitle.text.toString()
                                    .trim({ it <= ' ' }) == "null"
                    ) {
                        Log.d(TAG, "TEXT 3 Here $tmp")
                        tvSubTitle.setText(listData.getSubtitle())
                    }
                    Log.d(TAG, "TEXT 3$tmp")


                    if (Regex("^[0-9]+\$").matches(this@FragmentPencarian.searchText!!)) {
                        tmp = tmp.substring(0, 150)
                        tvSubTitle.setText(tmp + "...")
                    }


                }

                linearLayout!!.addView(vi)

                // The click handler keeps the row's own JSON object. setCurrentObject runs before
                // the try, so it takes effect even when the "imam" or integer "no_hdt" fields are
                // missing and the steps below are skipped.
                vi.setOnClickListener {
                    val objectJsonObject = listData.getObject()
                    activity!!.setCurrentObject(objectJsonObject!!)

                    try {
                        // The order matters here. The click is recorded and the book and hadith
                        // number are set before "kitab" is made the active page, so that page
                        // opens on the chosen hadith.
                        activity!!.logger("open_hadits_pencarian", "free")
                        activity!!.insertKlikHadis(
                                searchText,
                                objectJsonObject!!.getString("imam"),
                                objectJsonObject!!.getInt("no_hdt").toString()
                        );
                        activity!!.setOpenFrom("pencarian")
                        activity!!.setImam(objectJsonObject!!.getString("imam"))
                        activity!!.setNoHadits(objectJsonObject!!.getInt("no_hdt"));
                        activity!!.notFromSearch = false
                        activity!!.setActivePage("kitab")
                    } catch (e: Exception) {
                        val TAG: String = "HaditsItem"
                        val message = e.message!!
                        Log.d(TAG, message)
                    }
                }
            }

            Log.d(TAG, "Total after listData ${listData!!.length()}")

            // For a non-pro user, a batch of five or fewer rows ends with the "needs online" item.
            // Larger batches have already returned inside the loop.
            if(!activity!!.isPro() && rows.length() <= 5) {
                addNeedOnline();
                return
            }

            if(activity!!.mFromBottomNavigation) {
            }


            Log.d(TAG, "Total after listData ${listData!!.length()}")


        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
