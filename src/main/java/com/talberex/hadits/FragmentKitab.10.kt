package com.talberex.hadits

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {
    private var btnCatatan: LinearLayout? = null
    private var imam: String? = null
    var imgCatatan: ImageView? = null
    private var mainActivity: MainActivity? = null
    private var noHadits = 0
    private var popupCatatan: PopupWindow? = null
    private var tvTitle: TextView? = null
    private var mNoLain: String = ""
    var email : String = ""

    companion object {
        val TAG = FragmentKitab::class.java.simpleName
    }

    // Stores the note text on the note button and shows the active note icon
    fun viewCatatanIcon(tab: FrameLayout, catatan: String?) {
        // The note text is kept on the button's tag for later reads. A null catatan clears it, but
        // the icon is still set to active.
        btnCatatan!!.tag = catatan
        // The icon is set only when imgCatatan has been assigned. btnCatatan, unlike it, must be
        // non-null.
        if (imgCatatan != null) imgCatatan!!.setImageResource(R.drawable.ic_catatan_active)
    }

    fun noLaen(imamNoLaen: String, nohdt: Int) {
        val arg = JSONArray()
        arg.put(nohdt)
        // The table name is built from imamNoLaen, so it must name an existing mapping table. Only
        // nohdt is bound as a parameter.
        getSqLiteTransaction().executeSql(
            "select * from mapping_$imamNoLaen where  nohdt = ? ",
            arg,
            object : SQLiteCallback {
                override fun success(r: JSONObject) {
                    Log.d(TAG, "Search No Lain")
                    // The query callback may run off the main thread, so the view update is posted
                    // to the UI thread.
                    getMainActivity()!!.runOnUiThread(noLaenSuccessTask(r, this@FragmentKitab, nohdt))
                }
            })
    }

    fun confirmreadMode(title: String, msg: String, cb: CallbackContext) {
        val builder =
            AlertDialog.Builder(requireContext())
        builder.apply {
            setTitle(title)
            setMessage(msg)
            // Not cancelable, so the dialog closes only through a button. Only the positive button
            // reports back through cb; the negative button does nothing.
            setCancelable(false)
            setPositiveButton(
                getString(R.string.menu_upgrade),
                DialogInterface.OnClickListener { dialog, id ->
                    cb.success()
                })
            setNegativeButton(getString(R.string.nanti),
                DialogInterface.OnClickListener { dialog, id ->

                })
        }
        builder.show()
    }

    /**
     * Deletes at once with no confirmation step.
     */
    fun confirmDeleteNote() {
        deleteNotes()
    }

    fun deleteNotes() {
        mainActivity!!.delCatatan(imam, noHadits, object : CallbackContext {
            // The deletion callback may run off the main thread, so the view update is posted to
            // the UI thread.
            override fun success() = getMainActivity()!!.runOnUiThread(deleteNotesSuccessTask(this@FragmentKitab))
        })
    }

    private fun popupShare(email: String) {
        Log.d("trackdinishare","popup")
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.share_text_to_image)
        dialog.setCanceledOnTouchOutside(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            // The keyboard starts hidden, even though the note field requests focus after show.
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        mainActivity!!.getBuku(imam)
        val setKitab = "https://hadits.example/$imam/$noHadits"
        val tvContent = dialog.findViewById<TextView>(R.id.tvContent)
        val tvLink = dialog.findViewById<TextView>(R.id.tvLink)
        val container= dialog.findViewById<LinearLayout>(R.id.container)
        tvContent.text = email
        tvLink.text = setKitab
        // The 500 ms delay gives the dialog time to lay out and draw before its container is
        // captured. Dismissing first would hand an unrendered view to shareView.
        Handler(Looper.getMainLooper()).postDelayed({
            // This reads the fragment's email field, not the email parameter that filled
            // tvContent, so the two can differ.
            mainActivity!!.shareView(container,this@FragmentKitab.imam, this@FragmentKitab.noHadits.toString(),"baca hadits",this@FragmentKitab.email,"")
            dialog.dismiss()
        }, 500)
    }

    fun popupCatatan() {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.add_catatan)
        // Outside touches are ignored so a note being typed is not lost by accident.
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val catatan = dialog.findViewById<TextView>(R.id.etCatatan)
        dialog.findViewById<TextView>(R.id.bCancel).setOnClickListener(popupCatatanCancelTask(dialog))
        dialog.findViewById<TextView>(R.id.bSimpan).setOnClickListener(popupCatatanSaveTask(dialog, this))
        // Focus is requested after show so the field exists in the displayed window.
        catatan.requestFocus()
    }

    fun popUpAudioSegeraHadir() {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_audio_segera_hadir)
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val btnOk = dialog.findViewById<TextView>(R.id.btnOk)
        btnOk.setOnClickListener{
            dialog.dismiss()
        }

    }

    @Throws(JSONException::class)
    fun popUpLimit(resultJson:JSONObject) {
        // Read before the dialog is built, so a missing "pesan" throws before anything is shown.
        val pesan = resultJson.getString("pesan")
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_info_limit)
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val title = dialog.findViewById<TextView>(R.id.tvTitle)
        val subtitle = dialog.findViewById<TextView>(R.id.tvSubtitle)
        val btnNanti = dialog.findViewById<TextView>(R.id.btnNanti)
        val btnLogin = dialog.findViewById<TextView>(R.id.btnLogin)
        subtitle.text = pesan
        btnNanti.setOnClickListener{
            dialog.dismiss()
        }
        // The label chosen here must match the branch taken in the click handler below, which
        // repeats the same checks in the same order.
        if(!mainActivity!!.userLocalData!!.userLoggedIn) {
            btnLogin.text = "Login"
        } else if(!mainActivity!!.isPro()){
            btnLogin.text = "Upgrade Pro"
        } else {
            btnLogin.text = "Tambah Credit"
        }
        btnLogin.setOnClickListener{
            if(!mainActivity!!.userLocalData!!.userLoggedIn) {
                mainActivity!!.viewLogin()
                dialog.dismiss()
            } else if(!mainActivity!!.isPro()){
                mainActivity!!.setActivePage("propurchase")
                dialog.dismiss()
            } else {
                // These keys are read only when the button is tapped, so a response without them
                // throws JSONException here, not when the popup opens.
                val no = resultJson.getString("no_hp")
                // The result is discarded, but the call still throws if the key is absent.
                resultJson.getString("email")
                var text = resultJson.getString("pretext")
                // Replaces every literal "{email}" in the pretext with the current user's email
                // before it is sent to either channel.
                text = text.replace("{email}",mainActivity!!.getEmail(),false)
                // Outside touches may close the dialog only once it reaches the contact choice
                // stage.
                dialog.setCanceledOnTouchOutside(true)
                title.text = "Anda ingin menambah credit melalui?"
                subtitle.visibility = View.GONE
                btnNanti.text = "Email"
                btnLogin.text = "WhatsApp"

                // Assigning new listeners replaces the first-stage handlers, so the same two
                // buttons now mean WhatsApp and Email.
                btnLogin.setOnClickListener{
                    dialog.dismiss()
                    // When the WhatsApp app resolves, its own scheme is used; otherwise the web
                    // endpoint opens, which works without the app. The text and number go into the
                    // query unencoded.
                    var url = if (Intent().apply { setPackage("com.whatsapp") }
                            .resolveActivity(requireActivity().packageManager) != null) {
                        "whatsapp://send?text=$text&phone=$no"
                    } else {
                        "https://api.whatsapp.com/send?phone=$no&text=$text"
                    }
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(i)
                }
                btnNanti.setOnClickListener{
                    dialog.dismiss()
                    mainActivity!!.popupContactDev(text)
                }

            }
        }

    }

    private fun popupEditCatatan(catatan: String) {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_edit_catatan)
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val catatanView = dialog.findViewById<EditText>(R.id.etCatatan)
        catatanView.setText(catatan)
        dialog.findViewById<TextView>(R.id.bCancel).setOnClickListener(popupEditCatatanCancelTask(dialog))
        val simpan=dialog.findViewById<TextView>(R.id.bSimpan)
        dialog.findViewById<TextView>(R.id.bHapus).setOnClickListener(popupEditCatatanDeleteTask(dialog, this))
        simpan.setOnClickListener(popupEditCatatanSaveTask(dialog, this))
        catatanView.requestFocus()
    }


    //Call for fragment become visible again
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only runs when the fragment is shown again, to restore the title, subtitle and hidden
        // bottom navigation that another screen may have changed.
        if (!hidden) {
            try {
                // A missing or non-DataBuku entry for imam, or a null mainActivity, throws here
                // and is only logged. The screen then keeps its previous title and subtitle.
                mainActivity!!.title = (MainActivity.haditsSetting[imam] as DataBuku).getJudul()+" - $noHadits"
                mainActivity!!.setSubtitle(mNoLain)
                mainActivity!!.hideBottomNavigation()
            } catch (e: Exception) {
                try {
                    e.printStackTrace()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }


}
