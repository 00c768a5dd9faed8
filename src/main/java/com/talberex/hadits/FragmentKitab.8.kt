package com.talberex.hadits

import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {
    private var imam: String = ""
    private var noHadits: Int = 0
    private var localView: View? = null
    private var mainActivity: MainActivity? = null
    var mNamaBab: String? = ""
    var mNamaKitab: String? = null

    var hdrTitle: TextView? = null
    var ttNoLain: TextView? = null
    var tvBab: TextView? = null
    private var btnShowAll: ImageView? = null
    private var textArab: SelectableTextView? = null
    private var textArabMuallaqot: SelectableTextView? = null

    private var adaEnglish = false;

    private lateinit var indexSanad:ArrayList<String>;
    private lateinit var indexSanadMuallaq:ArrayList<String>;

    fun cariSanad(content: String, isMuallaq: Boolean): String {
        var content = content;
        var indexAwal = content.indexOf("[");
        var indexAkhir = content.indexOf("]");
        // When a "]" comes before the first "[", the five characters ending at that "]" lose their
        // final bracket and no index is recorded. If the "]" sits within the first five
        // characters, substring throws on the negative start.
        if (indexAwal > indexAkhir) {
            var teksKutip1 = content.substring((indexAkhir - 5), indexAkhir + 1);
            var teksKutip2 = content.substring((indexAkhir - 5), indexAkhir);

            // replaceFirst treats its first argument as a regular expression, so brackets or other
            // metacharacters in the matched text change what gets replaced.
            content = content.replaceFirst(teksKutip1, teksKutip2);
        } else if (indexAwal >= 0 && indexAkhir > 0) {
            var sebelum = indexAwal;
            var sesudah = indexAkhir;

            // Only the first bracket pair is handled per call. A caller wanting every sanad must
            // call again on the returned string, and the brackets are stripped so the recorded end
            // index is one past the closing text's last character before stripping.
            var teksKutip1 = content.substring(indexAwal, indexAkhir + 1);
            var teksKutip2 = content.substring((indexAwal + 1), indexAkhir);

            // Shift the positions by the length of the markup that precedes the sanad
            var jumFont = countFontTagsBefore(content, teksKutip1);
            var jumBr = countFontBrBefore(content, teksKutip1);
            var jumMuallaq = countFontMuallaqBefore(content, teksKutip1);
            if (isMuallaq) {
                // The stored pair is "start,end" as positions in text with markup removed. Each
                // "<font color='#212121'>" before the sanad counts 29, each "<br><br>" counts 6
                // and each "# Muallaq #" counts 3. For example, a "[" at 100 after one font tag
                // and two double breaks is stored as 100 - 29 - 12 = 59.
                indexSanadMuallaq.add(((sebelum - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString() + "," + ((sesudah - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString());
            } else {
                indexSanad.add(((sebelum - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString() + "," + ((sesudah - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString());
            }

            // This is the same regex caveat: the bracketed text is used as a pattern, and "[...]"
            // is a character class here, so the intended literal span may not be the part
            // replaced.
            content = content.replaceFirst(teksKutip1, teksKutip2);
        }
        return content
    };

    fun countFontTagsBefore(text: String, target: String): Int {
        val index = text.indexOf(target)

        if (index == -1) return 0
        val substring = text.substring(0, index)
        return Regex("<font color='#212121'>").findAll(substring).count()
    }

    fun countFontBrBefore(text: String, target: String): Int {
        val index = text.indexOf(target)

        if (index == -1) return 0
        val substring = text.substring(0, index)
        return Regex("<br><br>").findAll(substring).count()
    }

    fun countFontMuallaqBefore(text: String, target: String): Int {
        val index = text.indexOf(target)

        if (index == -1) return 0
        val substring = text.substring(0, index)
        return Regex("# Muallaq #").findAll(substring).count()
    }

    fun cariTeksQuranArab(content: String): String {
        var content = content;
        var indexAwal = content.indexOf("{");
        var indexAkhir = content.indexOf("}");
        // Every occurrence of the same braced text is recoloured at once, not only the first. The
        // braces become HTML entities, so the loop in beuatifyArab ends once no literal braces
        // remain.
        if (indexAwal >= 0 && indexAkhir > 0) {
            var teksKutip1 = content.substring(indexAwal, indexAkhir + 1);
            var teksKutip2 = content.substring((indexAwal + 1), indexAkhir);
            content = content.replace(teksKutip1, "<font color='#1564c0'>&#123" + teksKutip2 + "&#125</font>");
        }
        return content
    };

    fun toggleGrade(showMini: Boolean) {
        var txtGrade: ImageView = localView!!.findViewById<ImageView>(R.id.gradeHdt);
        var txtGradeMini: ImageView = localView!!.findViewById<ImageView>(R.id.gradeHdt2);
        if (showMini) {
            txtGrade.visibility = View.GONE;
            txtGradeMini.visibility = View.VISIBLE;
        } else {
            txtGrade.visibility = View.VISIBLE;
            txtGradeMini.visibility = View.GONE;
        }
    }

    fun beuatifyArab(ctn: String): Spanned {
        var ctn = ctn;

        // This loop stops only when cariTeksQuranArab removes a literal brace pair. A "}" that
        // comes before every "{" passes the check but is never replaced, so such input loops
        // forever.
        while (true) {
            if (ctn.indexOf("{") >= 0 && ctn.indexOf("}") > 0) {
                ctn = cariTeksQuranArab(ctn)
            } else {
                break
            }
        }

        return Html.fromHtml(ctn);
    }

    /**
     * substr is compiled as a regular expression and matching ignores case by default. A null
     * string gives an empty list.
     */
    fun indexesOf(s: String?, substr: String, ignoreCase: Boolean = true) =
            s?.let { (if (ignoreCase) Regex(substr, RegexOption.IGNORE_CASE) else Regex(substr)).findAll(it).map { it.range.first }.toList() }
                    ?:emptyList<Int>()

     /**
      * Matching is by substring in priority order: "shahih" wins over "hasan", which wins over
      * "dhaif"/"dha'if". Anything else, including an empty grade, gets the fallback drawable. A
      * null grade throws.
      */
     fun getBackgroundDerajatArrow(derajat:String?):Int {
         var bg: Int = R.drawable.arrow_lainnya;
         if (derajat!!.lowercase(Locale.ROOT).indexOf("shahih") > -1) {
             bg = R.drawable.arrow_shahih;
         } else if (derajat.lowercase(Locale.ROOT).indexOf("hasan") > -1) {
             bg = R.drawable.arrow_hasan;

         } else if (derajat.lowercase(Locale.ROOT).indexOf("dhaif") > -1 || derajat.lowercase(Locale.ROOT).indexOf("dha'if") > -1) {

             bg = R.drawable.arrow_dhaif;


         }
         return bg;

    }

    /**
     * This uses the same priority rules as getBackgroundDerajatArrow, but returns the background
     * variants.
     */
    fun getBackgroundDerajat(derajat: String?): Int {
        var bg: Int = R.drawable.bg_arrow_lainnya;
        if (derajat!!.lowercase(Locale.ROOT).indexOf("shahih") > -1) {
            bg = R.drawable.bg_arrow_shahih;
        } else if (derajat.lowercase(Locale.ROOT).indexOf("hasan") > -1) {
            bg = R.drawable.bg_arrow_hasan;

        } else if (derajat.lowercase(Locale.ROOT).indexOf("dhaif") > -1 || derajat.lowercase(Locale.ROOT).indexOf("dha'if") > -1) {

            bg = R.drawable.bg_arrow_dhaif;


        }
        return bg;
    }

    fun previewHadits() {

        try {
            mainActivity!!.showLoading();

            hdrTitle = localView!!.findViewById(R.id.hdrTitle);
            val dataBuku = MainActivity.haditsSetting[this.imam] as DataBuku

            hdrTitle!!.text = getString(R.string.hadits_no) + ' ' +noHadits.toString()
            ttNoLain = localView!!.findViewById(R.id.hdrSubTitle);

            btnShowAll = localView!!.findViewById<View>(R.id.hdrShowAll) as ImageView;
            tvBab = localView!!.findViewById(R.id.tvBab);
            ttNoLain!!.setText("")
            hdrTitle!!.setOnClickListener{
                showMessage(getString(R.string.title_detail_hadits), ((hdrTitle?.tag as? String)?:"")+"\n\n"+getString(R.string.kitab)+" : "+(mNamaKitab?:"N/A")+"\n\n"+getString(R.string.bab)+" : "+(getMNamaBab()?:"N/A"))
            }
            ttNoLain!!.setOnClickListener{
                hdrTitle?.tag
                getString(R.string.kitab)+" : "+mNamaKitab
                getString(R.string.bab)+" : "+getMNamaBab()
            }

            // The line-spacing multiplier depends on the chosen Arabic font, while the muallaq
            // view always uses 0.8.
            if (mainActivity!!.fontName == "Scheherazade-R") {
                textArab!!.setLineSpacing(
                        0.0F, 0.8F
                );
                textArabMuallaqot?.setLineSpacing(
                        0.0F, 0.8F
                );

            } else if (mainActivity!!.fontName == "DroidNaskh" || mainActivity!!.fontName == "UthmanTN1Ver10" || mainActivity!!.fontName == "UthmanicHafs1Ver09") {
                textArab!!.setLineSpacing(
                        0.0F, 1.0F
                );
                textArabMuallaqot?.setLineSpacing(
                        0.0F, 0.8F
                );
            } else {
                textArab!!.setLineSpacing(
                        0.0F, 0.9F
                );
                textArabMuallaqot?.setLineSpacing(
                        0.0F, 0.8F
                );
            }

                // Everything below runs on the UI thread, so the view lookups and the query
                // callback touch views directly.
                mainActivity!!.runOnUiThread {
                    adaEnglish = mainActivity!!.userLocalData!!.getBooleanKeyValue("adaEnglish");

                    val args = JSONArray()
                    args.put(imam)
                    args.put(noHadits)
                    CoroutineScope(Dispatchers.Main).launch {
                        previewHadits("");
                    }

                    // This label is built but not used further in this block.
                    var judulBab = "";
                    judulBab = getString(R.string.bab) + ": " + (getMNamaBab() ?: "N/A")



                    // getLayout is null before the view has been laid out, and then the expand
                    // button's visibility is left unchanged.
                    val layout = ttNoLain!!.getLayout()
                    layout?.let{
                        mainActivity!!.ErrorLog("trackdadheb"," a");
                        val lines = layout.getLineCount()
                        if (lines > 0) {
                            // Check the last line for ellipsis
                            mainActivity!!.ErrorLog("trackdadheb"," b");
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                mainActivity!!.ErrorLog("trackdadheb"," c");
                                btnShowAll!!.visibility = View.VISIBLE
                            }else{
                                mainActivity!!.ErrorLog("trackdadheb"," d");
                                btnShowAll!!.visibility = View.GONE
                            }
                        }

                    }



                    btnShowAll!!.setOnClickListener(object : View.OnClickListener {
                        // The expanded state lives in this listener instance. Reattaching a new
                        // listener on each preview resets it to collapsed.
                        var isExpanded: Boolean = false

                        override fun onClick(v: View) {
                            isExpanded = !isExpanded
                            if (isExpanded) {
                                btnShowAll!!.setImageResource(R.drawable.chevron_up_green)
                                ttNoLain!!.maxLines = Int.MAX_VALUE
                            } else {
                                btnShowAll!!.setImageResource(R.drawable.chevron_down_green)
                                val incremental = 2
                                ttNoLain!!.maxLines = incremental
                            }
                        }
                    })

                    mainActivity!!.ErrorLog("cekapa", ttNoLain!!.getLineCount().toString())
                    val txtGrade = localView!!.findViewById<ImageView>(R.id.gradeHdt);
                    val txtGradeMini = localView!!.findViewById<ImageView>(R.id.gradeHdt2);

                    // imam is concatenated into the table name because table names cannot be bound
                    // parameters. Only imam and nohdt go through the "?" placeholders.
                    var sql = "select a.isi_arab, a.isi_indonesia, 'null' as isi_english, e.derajat, e.IdSumber from had_agregat a " +
                            " left outer join derajat_" + imam + " e on e.nohdt = a.nohdt " +
                            "  where a.imam = ? and a.nohdt = ? ";
                    if (adaEnglish) sql = "select a.isi_arab, a.isi_indonesia, a.isi_english, e.derajat, e.IdSumber from had_agregat a " +
                            " left outer join derajat_" + imam + " e on e.nohdt = a.nohdt " +
                            "  where a.imam = ? and a.nohdt = ? ";
                    sqLiteTransaction.executeSql(sql, args, object : DatabaseRowTransactionListener{
                        override fun onQueryExecuted(tx: SQLiteTransaction, result: SQLiteResult) {
                            if (result.rows.length() > 0) {
                                val row = result.rows[0];
                                mainActivity!!.ErrorLog("gradecek", row["derajat"].toString())

                                // Grades are shown only when the book supports them and the column
                                // holds a real value. The JSON row renders a SQL NULL as the
                                // string "null".
                                if (dataBuku.isDerajat && row["derajat"].toString() != "null" && row["derajat"].toString() != "") {
                                    hdrTitle!!.tag = getString(R.string.benchmark_hadits) + ": " + abbGrade(row["IdSumber"].toString()) + " " + row["derajat"].toString()
                                    ttNoLain!!.typeface = Typeface.create("sans-serif", Typeface.BOLD)
                                    ttNoLain!!.setTextColor(Color.parseColor("#000000"))
                                    val hdrTitle22 = localView!!.findViewById<TextView>(R.id.hdrSubmTitle);
                                    hdrTitle22.typeface = Typeface.create("sans-serif", Typeface.BOLD)
                                    hdrTitle22.setTextColor(Color.parseColor("#eb9b06"))
                                    ttNoLain!!.setText(String.format("\u00BB %s \u00AB", row["derajat"]))
                                    txtGrade.visibility = View.VISIBLE
                                    txtGradeMini.visibility = View.GONE
                                    // The cast needs derajat to be a String, which the check above
                                    // makes likely but does not guarantee.
                                    txtGrade.setImageResource(getBackgroundDerajatArrow(row["derajat"] as String))
                                    txtGradeMini.setImageResource(getBackgroundDerajatArrow(row["derajat"] as String))
                                } else {
                                    ttNoLain!!.text = row["isi_indonesia"].toString()
                                    hdrTitle!!.tag =getString(R.string.deskripsiHadits) + ":"+ if(row["isi_indonesia"].toString() != "undefined" && row["isi_indonesia"].toString() != "" && !row["isi_indonesia"].equals(null) && row["isi_indonesia"].toString() != "null")row["isi_indonesia"].toString()else "N/A";
                                    // A missing description can arrive as a JSON null, "null",
                                    // empty or "undefined", and all four are treated alike.
                                    if (row["isi_indonesia"].equals(null)|| row["isi_indonesia"].toString() == "null" || row["isi_indonesia"].toString() == "" || row["isi_indonesia"].toString() == "undefined") {
                                        ttNoLain!!.setText(Html.fromHtml("<i>Tidak ada derajat hadits untuk kitab dan hadits ini</i>"))
                                        hdrTitle!!.tag = "Tidak ada derajat hadits untuk kitab dan hadits ini"
                                    }
                                    ttNoLain!!.tag = getString(R.string.deskripsi_babII)+": "+getMNamaBab();

                                    ttNoLain!!.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                    ttNoLain!!.setTextColor(Color.parseColor("#000000"))
                                    val hdrTitle22 = localView!!.findViewById<TextView>(R.id.hdrSubmTitle);
                                    hdrTitle22.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                    hdrTitle22.setTextColor(Color.parseColor("#000000"))
                                    // Paired breaks are protected with a placeholder, single
                                    // breaks are dropped, and then the pairs are restored, so only
                                    // paragraph breaks survive.
                                    ttNoLain!!.text = row["isi_indonesia"].toString().replace("<br><br>", "<||||||||>").replace("<br>", "").replace("<||||||||>", "<br><br>")
                                    if (ttNoLain!!.text.toString().indexOf("<font color='#212121'>") > 0) cekSanad(ttNoLain!!.text.toString())

                                    txtGrade.visibility = View.GONE
                                    txtGradeMini.visibility = View.GONE
                                }
                                try {
                                    var terjemahan = "";
                                    if (adaEnglish) {
                                        terjemahan += "<font color='#037B5E'>" + getString(R.string.terjemahan_al6hadits) + " (Al6) : " + row["isi_english"].toString() + "</font><br><br>";
                                    }

                                    terjemahan += row["isi_indonesia"].toString()+"<br><br>";

                                    terjemahan += "<font color='#037B5E'>"+getString(R.string.terjemahan_kemenagri)+": "+getString(R.string.terjemahan_kemenag_disclaimer)+"</font>";
                                    // This overwrites any text set in either branch above, leaving
                                    // the header showing the combined translation.
                                    ttNoLain!!.text = beautifyTextTerjemah(terjemahan,true, true);

                                } catch (e: Exception) {
                                    // The substring(1) calls drop the first digit of the counter,
                                    // so single-digit values give an empty key suffix.
                                    previewInfo!!["arab"+preview.toString().substring(1)] = "Tidak ada terjemahan pada bahasa anda pada saat ini"
                                    previewInfo!!["terjemah"+preview.toString().substring(1)] = "Tidak ada terjemahan pada bahasa anda pada saat ini"
                                }

                                // The counter cycles from 0 through 10 and then wraps back to 0.
                                if (preview >= 10) {
                                    preview = 0;
                                } else {
                                    preview += 1;
                                }
                                previewHadits("repeat");
                                previewInfo!!["arab"+preview.toString().substring(1)] = cariTeksQuranArab(row["isi_arab"].toString())

                                mainActivity!!.EndLoading();
                            }
                        }

                    });

                    txtGrade.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            toggleGrade(true);
                        }
                    })

                    txtGradeMini.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            toggleGrade(false);
                        }
                    })

                    // Queries queued by executeSql run only when the transaction is started here,
                    // so the listener fires after this line.
                    sqLiteTransaction.run(null);
                }

            return;
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
