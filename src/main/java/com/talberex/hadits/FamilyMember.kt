/*
 * Lists the user's family members and lets the user add one by email. Both the list fetch and the
 * add request go through MainActivity methods that report back through CallbackContext.
 * getListMember clears mLayoutList and adds one member_item row per JSON object in the result.
 * addMember shows a dialog that cannot be cancelled by touching outside it. When the reply to a
 * submitted email is "success", the list is reloaded and the dialog is closed.
 */
package com.talberex.hadits

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText

import org.json.JSONArray
import org.json.JSONObject

class FamilyMember : Fragment() {

    /**
     * The container for member rows, shared by getListMember and addItem.
     */
    private var mLayoutList: LinearLayout? = null
    private var popupIconView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sets the Material theme on the context before inflating, so the layout's widgets use it.
        requireContext().setTheme(R.style.AppThemeMaterial)
        val mainView = inflater.inflate(R.layout.fragment_family_member, container, false)

        val bAdd = mainView.findViewById<Button>(R.id.bAdd)
        bAdd.setOnClickListener {
            addMember()
        }

        mLayoutList = mainView.findViewById<LinearLayout>(R.id.mListMember)
        getListMember()

        return mainView
    }

    fun getListMember(){
        (activity as MainActivity).getListMember(object : CallbackContext() {
            override fun success(result: JSONArray?) {
                // Clearing the container first keeps a reload from duplicating rows.
                mLayoutList?.removeAllViews()
                // A null result throws here.
                for (i in 0 until result!!.length()) {
                    val item = result.getJSONObject(i)
                    addItem(item)
                }
            }
        })
    }

    fun addItem(item: JSONObject){
        val inflater = (activity as MainActivity).applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = inflater.inflate(R.layout.member_item, null)
        val mTitle: TextView = customView.findViewById(R.id.lTitle)
        val mSubtitle: TextView = customView.findViewById(R.id.lSubtitle)

        // optString does not throw when "nama" or "memberuser" is missing from the item.
        mTitle.text = item.optString("nama")
        mSubtitle.text = item.optString("memberuser")

        mLayoutList?.addView(customView)
    }

    fun addMember() {
        val layoutInflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The scroll view is passed as the parent so the layout gets layout params, but the view
        // is not attached to it.
        popupIconView = layoutInflater.inflate(R.layout.add_family_member, (activity as MainActivity).scrollView, false)
        val alertDialogBuilder = AlertDialog.Builder(activity as MainActivity)
        alertDialogBuilder.setView(popupIconView)
        // With cancelling turned off, only the Cancel button closes the dialog.
        alertDialogBuilder.setCancelable(false)
        val dialog = alertDialogBuilder.create()
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()

        val textInputEditText = popupIconView!!.findViewById<TextInputEditText>(R.id.etEmail)
        val cancel = popupIconView!!.findViewById<TextView>(R.id.bCancel)
        cancel.setOnClickListener {
            dialog.cancel()
        }
        val submit = popupIconView!!.findViewById<TextView>(R.id.bSubmit)
        submit.setOnClickListener {
            // Only an empty field is rejected; text made of spaces alone is still submitted.
            if (textInputEditText.text!!.length == 0) {
                (activity as MainActivity).showAlert("Anggota Keluarga","Email tidak boleh kosong.")
            } else {
                (activity as MainActivity).addMember(textInputEditText.text.toString(), object : CallbackContext() {
                    override fun success(result: String?) {
                        // Any other result leaves the dialog open and the list as it was.
                        if (result == "success") {
                            getListMember()
                            dialog.dismiss()
                        }
                    }
                })
            }
        }
        // Focuses the email field so the visible keyboard types into it.
        textInputEditText.requestFocus()
    }
}
