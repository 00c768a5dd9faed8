package com.talberex.hadits

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable
import org.json.JSONArray

/**
 * Implements OnActionItemClickListener and is passed as the listener to HaditsTerkaitAdapter, so
 * taps on related-hadith items come back to this fragment.
 */
class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {

    private var mainActivity: MainActivity? = null

    private var mBottomDialogPengaturanTampilan: BottomSheetDialog? = null
    private var mBottomDialogHaditsTerkait: BottomSheetDialog? = null
    @JvmField
    var dataHaditsTerkait: JSONArray? = null

    @JvmField
    var adaEnglish = false

    private lateinit var indexSanad: ArrayList<Any?>
    private lateinit var indexSanadMuallaq: ArrayList<Any?>

    /**
     * Builds the display-settings bottom sheet on every call, replacing any earlier dialog
     * reference held in mBottomDialogPengaturanTampilan.
     */
    private fun showPengaturanTampilan() {
        val activity = getActivity() as MainActivity?
        val layoutInflater =
            activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = layoutInflater.inflate(
            R.layout.layout_pengaturan_tampilan,
            activity.scrollView, false
        )

        mBottomDialogPengaturanTampilan = BottomSheetDialog(
            activity,
            R.style.AppBottomSheetDialogTheme
        )
        mBottomDialogPengaturanTampilan!!.setContentView(view)
        mBottomDialogPengaturanTampilan!!.show()
        // The Material bottom sheet container is looked up by its library id so its default
        // background can be cleared and the layout's own background shows through.
        val bottomSheet =
            mBottomDialogPengaturanTampilan!!.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?
        bottomSheet!!.setBackground(null)
        val parrentLayout = getView()
        // Peek height is set to the fragment view's measured height, so the sheet opens as tall as
        // the fragment; this needs the fragment view to be laid out already.
        val behavior: BottomSheetBehavior<FrameLayout> =
            mBottomDialogPengaturanTampilan!!.getBehavior()
        behavior.setPeekHeight(parrentLayout!!.getMeasuredHeight())

        val btnClose = view.findViewById<ImageView>(R.id.btnClose)
        val gridUkuranHuruf = view.findViewById<GridView>(R.id.grid_list_ukuran_teks)
        val gridFontStyle = view.findViewById<GridView>(R.id.grid_list_font_arab)
        val cbModeBaca = view.findViewById<CheckBox>(R.id.checkModeBaca)
        val cbOnlyMatan = view.findViewById<CheckBox>(R.id.checkOnlyMatan)

        btnClose.setOnClickListener(View.OnClickListener { v: View? -> mBottomDialogPengaturanTampilan!!.dismiss() })

        val listUkuranTeks = ArrayList<FontSizeModel?>()
        listUkuranTeks.add(FontSizeModel("Kecil", "", 12))
        listUkuranTeks.add(FontSizeModel("Sedang", "", 14))
        listUkuranTeks.add(FontSizeModel("Besar", "", 16))

        // Maps the stored size name to a grid index: "Medium" is 1, "Large" is 2, and anything
        // else, including a missing value, falls back to 0.
        var selectedFontSize: Int
        val fontName = mainActivity!!.fontSizeName
        if (fontName == "Medium") {
            selectedFontSize = 1
        } else if (fontName == "Large") {
            selectedFontSize = 2
        } else {
            selectedFontSize = 0
        }

        val adapterUkuranTeks = FontSizeAdapterV2(
            listUkuranTeks, requireContext(),
            selectedFontSize, mainActivity!!
        )
        gridUkuranHuruf.setAdapter(adapterUkuranTeks)
        gridUkuranHuruf.setClickable(true)
        // Position 0 stores "Small", 1 stores "Medium", and any higher position stores "Large";
        // the stored names must match the ones read back above.
        gridUkuranHuruf.setOnItemClickListener(AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
            mainActivity!!.ErrorLog("trackdclick", "ada ada")
            adapterUkuranTeks.setSelected(position)
            adapterUkuranTeks.notifyDataSetChanged()
            // Only the size name changes here; the current font is reapplied with 24, so the
            // actual text size comes from fontSizeName inside updateFont.
            when (position) {
                0 -> {
                    mainActivity!!.fontSizeName = "Small"
                    mainActivity!!.updateFont(mainActivity!!.fontName, 24)
                }

                1 -> {
                    mainActivity!!.fontSizeName = "Medium"
                    mainActivity!!.updateFont(mainActivity!!.fontName, 24)
                }

                else -> {
                    mainActivity!!.fontSizeName = "Large"
                    mainActivity!!.updateFont(mainActivity!!.fontName, 24)
                }
            }
        })
        // The sample text is the same for all five entries so the fonts can be compared; the third
        // argument is the preview size for each entry.
        val listFontStyle = ArrayList<FontSizeModel?>()
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "Scheherazade-R",
                26
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "LateefRegOT",
                26
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "DroidNaskh",
                18
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "UthmanTN1Ver10",
                21
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "UthmanicHafs1Ver09",
                21
            )
        )

        val fontName2 = mainActivity!!.fontName

        // Must follow the order in which listFontStyle is built; an unknown or missing font name
        // selects Scheherazade-R at index 0.
        when (fontName2) {
            "LateefRegOT" -> selectedFontSize = 1
            "DroidNaskh" -> selectedFontSize = 2
            "UthmanTN1Ver10" -> selectedFontSize = 3
            "UthmanicHafs1Ver09" -> selectedFontSize = 4
            else -> selectedFontSize = 0
        }

        val adapterFontStyle = FontSizeAdapterV2(
            listFontStyle, requireContext(),
            selectedFontSize, mainActivity!!
        )
        gridFontStyle.setAdapter(adapterFontStyle)
        gridFontStyle.setClickable(true)
        gridFontStyle.setOnItemClickListener(AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
            adapterFontStyle.setSelected(position)
            adapterFontStyle.notifyDataSetChanged()

            // The sizes passed here (34, 24, 26) differ from the preview sizes in the list; the
            // positions must stay in step with listFontStyle.
            when (position) {
                0 -> mainActivity!!.updateFont(
                    "Scheherazade-R",
                    34
                )

                1 -> mainActivity!!.updateFont(
                    "LateefRegOT",
                    34
                )

                2 -> mainActivity!!.updateFont("DroidNaskh", 24)
                3 -> mainActivity!!.updateFont(
                    "UthmanTN1Ver10",
                    26
                )

                else -> mainActivity!!.updateFont(
                    "UthmanicHafs1Ver09",
                    26
                )
            }
        })

        // The grid is fixed at twice the row height so that the five fonts fit in two rows.
        val lp: ViewGroup.LayoutParams = gridFontStyle.getLayoutParams()
        lp.height = resources.getDimensionPixelSize(R.dimen.new_height_bg_fontV2) * 2
        gridFontStyle.setLayoutParams(lp)

        // The forced unwraps assume both flags were already stored; a missing value would throw
        // here.
        val readMode = mainActivity!!.userLocalData!!.getBooleanKeyValue("readMode")!!
        val onlyMatan =
            mainActivity!!.userLocalData!!.getBooleanKeyValue("onlyMatan")!!
        cbModeBaca.setChecked(readMode)
        cbOnlyMatan.setChecked(onlyMatan)

        // Users who are not logged in, or not PRO, get the box unchecked again right away; this
        // also fires the listener a second time with false, and that call returns through the same
        // guard.
        cbModeBaca.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (!mainActivity!!.isPro() || !mainActivity!!.userLocalData!!.getUserLoggedIn()) {
                cbModeBaca.setChecked(false)
                return@OnCheckedChangeListener
            }
            // The cached sanad indexes are cleared before the text is redrawn in the new mode, so
            // they are built again against the new layout.
            indexSanad.clear()
            indexSanadMuallaq.clear()

            mainActivity!!.userLocalData!!.storeKeyValue("readMode", isChecked)

            mainActivity!!.runOnUiThread(ReadModeUpdate(this@FragmentKitab))
        })

        cbOnlyMatan.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (!mainActivity!!.isPro() || !mainActivity!!.userLocalData!!.getUserLoggedIn()) {
                cbOnlyMatan.setChecked(false)
                return@OnCheckedChangeListener
            }
            indexSanad.clear()
            indexSanadMuallaq.clear()

            mainActivity!!.userLocalData!!.storeKeyValue("onlyMatan", isChecked)
            mainActivity!!.runOnUiThread(OnlyMatanUpdate(this@FragmentKitab))
        })
        // The click listeners only show the reason why the toggle is refused; the revert itself is
        // done in the checked-change listeners above.
        if (!mainActivity!!.userLocalData!!.getUserLoggedIn()) {
            cbModeBaca.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Mohon login sebelum mengatur Mode Baca atau Hanya Isi Hadits")
            })
            cbOnlyMatan.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Mohon login sebelum mengatur Mode Baca atau Hanya Isi Hadits")
            })
        } else if (!mainActivity!!.isPro()) {
            cbModeBaca.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Fitur ini hanya tersedia bagi pengguna PRO.")
            })

            cbOnlyMatan.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Fitur ini hanya tersedia bagi pengguna PRO.")
            })
        }
    }

    /**
     * Not cancelable, so the user must press Ok; the button does nothing except close the dialog.
     */
    fun alertOk(message: String) {
        val activity = getActivity() as MainActivity
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.app_name_v2))
        builder.setMessage(message)
        builder.setCancelable(false)

        builder.setPositiveButton("Ok") { dialog: DialogInterface?, which: Int -> }
        builder.show()
    }

    /**
     * Opens the related-hadith sheet. Any exception thrown while building it is caught and
     * printed, so a failure leaves no sheet open and no error reaches the user.
     */
    private fun showHaditsTerkait() {
        try {
            mainActivity!!.logger("v_hadits_terkait", "view")
            val activity = getActivity() as MainActivity?
            val layoutInflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = layoutInflater.inflate(
                R.layout.layout_hadits_terkait,
                activity.scrollView, false
            )

            mBottomDialogHaditsTerkait =
                BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogHaditsTerkait!!.setContentView(view)
            mBottomDialogHaditsTerkait!!.show()
            val bottomSheet =
                mBottomDialogHaditsTerkait!!.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?
            bottomSheet!!.setBackground(null)

            val parrentLayout = getView()
            val behavior: BottomSheetBehavior<FrameLayout> =
                mBottomDialogHaditsTerkait!!.getBehavior()
            behavior.setPeekHeight(parrentLayout!!.getMeasuredHeight())

            val btnClose = view.findViewById<ImageView>(R.id.btnClose)
            val tvNull = view.findViewById<TextView>(R.id.tvNull)
            val rvHaditsTerkait = view.findViewById<RecyclerView>(R.id.rvHaditsTerkait)
            val itemContainer = view.findViewById<LinearLayout>(R.id.container_item)

            btnClose.setOnClickListener(View.OnClickListener { v: View? ->
                if (mBottomDialogHaditsTerkait != null) {
                    mBottomDialogHaditsTerkait!!.dismiss()
                }
            })
            // Clearing the reference on cancel and on dismiss lets the close handlers tell that
            // the sheet is already gone.
            mBottomDialogHaditsTerkait?.setOnCancelListener(DialogInterface.OnCancelListener { dialog: DialogInterface? ->
                mBottomDialogHaditsTerkait = null
            })
            mBottomDialogHaditsTerkait?.setOnDismissListener(DialogInterface.OnDismissListener { dialog: DialogInterface? ->
                mBottomDialogHaditsTerkait = null
            })


            // A null array shows the empty-state text. An empty but non-null array still gets an
            // adapter and shows an empty list instead.
            if (dataHaditsTerkait == null) {
                tvNull.setVisibility(View.VISIBLE)
            } else {
                val adapter = HaditsTerkaitAdapter(
                    mainActivity!!, dataHaditsTerkait!!,
                    adaEnglish, this
                )
                rvHaditsTerkait.setLayoutManager(
                    LinearLayoutManager(
                        requireContext()
                    )
                )
                rvHaditsTerkait.setAdapter(adapter)

                // Non-PRO users see a purchase prompt below the list only when there are more than
                // 3 related items; for example, 4 items show the prompt and 3 do not.
                if (!mainActivity!!.isPro()) {
                    if (dataHaditsTerkait!!.length() > 3) {
                        val layoutInflater2 = mainActivity!!.getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                        val viewPro = layoutInflater2.inflate(
                            R.layout.item_pro_hadits_terkait,
                            null
                        )
                        // Closes the sheet before switching to the purchase page so the sheet is
                        // not left over that page.
                        viewPro.setOnClickListener(
                            View.OnClickListener { v: View? ->
                                if (mBottomDialogHaditsTerkait != null) {
                                    mBottomDialogHaditsTerkait!!.dismiss()
                                }
                                mainActivity!!.setActivePage("propurchase")
                            })
                        itemContainer.addView(viewPro)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
