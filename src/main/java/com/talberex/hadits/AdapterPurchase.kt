/*
 * Renders a list of subscription products as selectable rows and highlights the one at the current
 * selected index. Each row's data comes from a JSONObject in listProduct. The listPurchase object,
 * looked up by product ID, decides whether a row shows the introductory offer or the regular
 * price. Binding picks a branch by productId to fill labels, prices, start and end dates and a
 * savings percentage, and it writes eligibility flags back onto MainActivity. A click only reports
 * its position through OnClickListener; the highlight moves only when setSelectedIndex is called.
 */
package com.talberex.hadits

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * The selected argument is the initial highlighted position. Every listProduct element must be a
 * JSONObject. The activity may be null, in which case the eligibility flags are simply not
 * written.
 */
class AdapterPurchase(private val selected: Int, private val listProduct: List<Any?>, private val listPurchase: JSONObject, private val activity: MainActivity?) : RecyclerView.Adapter<AdapterPurchase.ViewHolder>() {
    /**
     * Stays null until setOnClickListener is called, and it is read at bind time. Rows bound while
     * it is null ignore clicks until they are bound again.
     */
    private var onClickListener: OnClickListener? = null
    /**
     * Compared against each bound position. An index outside 0 until itemCount, such as -1, leaves
     * every row unselected.
     */
    private var selectedIndex = selected
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null or non-JSONObject element makes this cast throw, so listProduct must hold only
        // product objects.
        holder.bindTrending(listProduct[position] as JSONObject, listPurchase, selectedIndex, position, activity, onClickListener)
    }

    /**
     * Rebinds every row, not just the old and new selections, so each radio button and color set
     * follows the new index.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_purchase, parent, false))
    }

    override fun getItemCount(): Int {
        return listProduct.size
    }

    /**
     * Rows that are already bound keep the listener they captured until they are rebound.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }

    /**
     * Holds no cached data between bindings. Views are looked up again on every bind, and the two
     * indicator views are stored in fields.
     */
    class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        private var mNewUser: LinearLayout? = null
        private var mDate: LinearLayout? = null
        private var imgILinearVertical: View? = null
        private var imgICircleO: ImageView? = null
        /**
         * Applies selected or unselected styling first, wires the click, then sets the dates and
         * fills the product-specific texts. A productId that matches none of the branches below
         * leaves the labels, prices and info text as the holder's previous binding left them. Only
         * the two dates are refreshed in that case.
         */
        fun bindTrending(product: JSONObject, listPurchase: JSONObject, selected: Int, position: Int, activity: MainActivity?, onClickListener: OnClickListener?) {
            val mBackground = itemView.findViewById<LinearLayout>(R.id.mBackground)
            mNewUser = itemView.findViewById(R.id.mNewUser)
            mDate = itemView.findViewById(R.id.mDate)
            val mLinear = itemView.findViewById<LinearLayout>(R.id.mLinear)
            val tvFirst = itemView.findViewById<TextView>(R.id.tvFirst)
            val tvSecond = itemView.findViewById<TextView>(R.id.tvSecond)
            val tvStart = itemView.findViewById<TextView>(R.id.tvStart)
            val tvPriceNew = itemView.findViewById<TextView>(R.id.tvPriceNew)
            val tvEnd = itemView.findViewById<TextView>(R.id.tvEnd)
            val tvDateStart = itemView.findViewById<TextView>(R.id.tvDateStart)
            val tvDateEnd = itemView.findViewById<TextView>(R.id.tvDateEnd)
            val tvPriceOld = itemView.findViewById<TextView>(R.id.tvPriceOld)
            val tvCancel = itemView.findViewById<TextView>(R.id.tvCancel)
            val tvTax = itemView.findViewById<TextView>(R.id.tvTax)
            val tvInfo = itemView.findViewById<TextView>(R.id.tvInfo)
            val imgICircle = itemView.findViewById<ImageView>(R.id.imgICircle)
            imgILinearVertical = itemView.findViewById(R.id.imgILineVertical)
            imgICircleO = itemView.findViewById(R.id.imgICircleO)
            val imgILineFirst = itemView.findViewById<ImageView>(R.id.imgILineFirst)
            val imgILineSecond = itemView.findViewById<ImageView>(R.id.imgILineSecond)
            val radio = itemView.findViewById<RadioButton>(R.id.mRadio)
            Log.d("trackdiniapayapur", "pro " + product)
            // The same comparison, selected == position, drives the radio button, every text color
            // and the drawables below.
            radio.isChecked = selected == position
            setTextColorN900(tvFirst, selected == position)
            setTextColorN900(tvStart, selected == position)
            setTextColorN900(tvPriceNew, selected == position)
            setTextColorN900(tvDateEnd, selected == position)
            setTextColorN900(tvPriceOld, selected == position)
            setTextColorN500(tvSecond, selected == position)
            setTextColorN500(tvDateStart, selected == position)
            setTextColorN500(tvEnd, selected == position)
            setTextColorN500(tvCancel, selected == position)
            setTextColorN500(tvTax, selected == position)
            // Both branches set the same set of views, so a recycled holder never keeps the
            // opposite state's drawables or colors.
            if (selected == position) {
                tvInfo.setTextColor(itemView.context.resources.getColor(R.color.ufuq_shade_white))
                imgICircle.setImageResource(R.drawable.indicator_circle_primary)
                imgILinearVertical!!.background = itemView.context.resources.getDrawable(R.color.colorPrimaryDark)
                imgICircleO!!.setImageResource(R.drawable.indicator_circle_outlined_primary)
                imgILineFirst.setImageResource(R.drawable.indicator_line_primary)
                imgILineSecond.setImageResource(R.drawable.indicator_line_primary)
                mBackground.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
                mLinear.setBackgroundResource(R.drawable.bg_rounded_accenthome)
            } else {
                tvInfo.setTextColor(itemView.context.resources.getColor(R.color.ufuq_neutral_700))
                imgICircle.setImageResource(R.drawable.indicator_circle_neutral500)
                imgILinearVertical!!.background = itemView.context.resources.getDrawable(R.color.ufuq_neutral_500)
                imgICircleO!!.setImageResource(R.drawable.indicator_circle_outlined_neutral500)
                imgILineFirst.setImageResource(R.drawable.indicator_line_neutral500)
                imgILineSecond.setImageResource(R.drawable.indicator_line_neutral500)
                mBackground.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
                mLinear.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
            }
            // The lambda captures the position passed at bind time. If items move without a
            // rebind, a click reports that older position.
            itemView.setOnClickListener { v: View? -> onClickListener?.onClick(position) }
            // Both price and priceShow read "price". The first is compared against introPrice to
            // choose the offer branch, and the second is what gets displayed.
            val price = product.optString("price")
            val priceShow = product.optString("price")
            val introPrice = product.optString("introductoryPrice")
            val priceCurrency = product.optString("price_currency_code")
            val formatMonth = itemView.context.resources.getString(R.string.date_util_unit_month)
            val formatYear = itemView.context.resources.getString(R.string.date_util_unit_year)
            // The month abbreviation comes from the device's default locale, because no Locale is
            // passed.
            @SuppressLint("SimpleDateFormat") val simpleDateFormat = SimpleDateFormat("dd MMM yyyy")
            val calendar = Calendar.getInstance()
            // The start date is always today. The end label starts as the literal prefix "Mulai "
            // plus today and is moved forward only in the offer branches.
            tvDateStart.text = simpleDateFormat.format(calendar.time)
            tvDateEnd.text = "Mulai " + simpleDateFormat.format(calendar.time)
            // Six exact productId matches choose labels and period units. Monthly products write
            // activity.isEligible and yearly products write activity.isEligibleYearly. The value
            // left on the activity comes from the last bound row of each kind.
            if (product.optString("productId") == "com.talberex.hadits.android.pro.monthly") {
                tvFirst.text = itemView.context.getString(R.string.android_only)
                tvSecond.text = itemView.context.getString(R.string.subscriptions_on_android)
                tvInfo.text = itemView.context.getString(R.string.most_popular)
                tvEnd.text = itemView.context.getString(R.string.first_2_months)
                tvPriceOld.text = priceShow + "/" + formatMonth
                val pm = imgICircle.layoutParams as LinearLayout.LayoutParams
                // Converts 3 dp to pixels, rounding by adding 0.5 before truncation. For example,
                // density 2.0 gives 6.5, which becomes 6 px. Only this branch sets this margin.
                pm.setMargins(0, (3 * itemView.context.resources.displayMetrics.density + 0.5f).toInt(), 0, 0)
                imgICircle.layoutParams = pm
                // The offer is shown only when listPurchase has no object under this product ID
                // and the price string differs from the introductory price string.
                if (listPurchase.optJSONObject("com.talberex.hadits.android.pro.monthly") == null && price != introPrice) {
                    // Calendar.add clamps the day of month. For example, 31 Dec plus 2 months
                    // gives the last day of February.
                    calendar.add(Calendar.MONTH, 2)
                    tvDateEnd.text = "Mulai " + simpleDateFormat.format(calendar.time)
                    tvPriceNew.text = introPrice + "/" + formatMonth
                    // The activity reads this flag. It is rewritten every time this row is bound,
                    // including after a scroll.
                    activity?.isEligible = true
                } else {
                    tvPriceNew.text = priceShow + "/" + formatMonth
                    activity?.isEligible = false
                }
            } else if (product.optString("productId") == "com.talberex.hadits.android.pro.yearly") {
                tvFirst.text = itemView.context.getString(R.string.android_only)
                tvSecond.text = itemView.context.getString(R.string.subscriptions_on_android)
                tvEnd.text = itemView.context.getString(R.string.first_year)
                tvPriceOld.text = priceShow + "/" + formatYear
                if (listPurchase.optJSONObject("com.talberex.hadits.android.pro.yearly") == null && price != introPrice) {
                    calendar.add(Calendar.YEAR, 1)
                    tvDateEnd.text = "Mulai " + simpleDateFormat.format(calendar.time)
                    tvPriceNew.text = introPrice + "/" + formatYear
                    // Gives the fraction saved, (price − intro) / price. For example, 120,000,000
                    // and 60,000,000 micros give 0.5, shown as "50%". A missing micros field
                    // yields NaN, and Math.round turns NaN into 0.
                    val percent = (product.optDouble("price_amount_micros") - product.optDouble("introductoryPriceAmountMicros")) / 1_000_000.0 / (product.optDouble("price_amount_micros") / 1_000_000.0)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligibleYearly = true
                } else {
                    tvPriceNew.text = priceShow + "/" + formatYear
                    // The price cancels out, so this is always 11/12, about 0.9167, shown as
                    // "92%".
                    val percent = (product.optDouble("price_amount_micros") * 12 / 1_000_000.0 - product.optDouble("price_amount_micros") / 1_000_000.0) / (product.optDouble("price_amount_micros") * 12 / 1_000_000.0)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligibleYearly = false
                }
            } else if (product.optString("productId") == "com.talberex.hadits.bundle.pro.monthly") {
                tvFirst.text = itemView.context.getString(R.string.all_platforms)
                tvSecond.text = itemView.context.getString(R.string.subscribe_all_platforms)
                tvEnd.text = itemView.context.getString(R.string.first_2_months)
                tvPriceOld.text = priceShow + "/" + formatMonth
                if (listPurchase.optJSONObject("com.talberex.hadits.bundle.pro.monthly") == null && price != introPrice) {
                    calendar.add(Calendar.MONTH, 2)
                    tvDateEnd.text = "Mulai " + simpleDateFormat.format(calendar.time)
                    tvPriceNew.text = introPrice + "/" + formatMonth
                    // The double micros divided by a Float literal stays Double. For example, a
                    // price of 10 and an intro of 6 (in units) give (30 − 5.5) / 30 ≈ 0.8167,
                    // shown as "82%".
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 3 * 12 / 12 - product.optDouble("introductoryPriceAmountMicros") / 1_000_000f * 11 / 12) / (product.optDouble("price_amount_micros") / 1_000_000f * 3 * 12 / 12)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_bulan, Math.round(percent * 100).toString() + "%")
                    activity?.isEligible = true
                } else {
                    tvPriceNew.text = priceShow + "/" + formatMonth
                    // The price cancels out, giving (3 − 1) / 3 ≈ 0.667, shown as "67%" for every
                    // price.
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 3 - product.optDouble("price_amount_micros") / 1_000_000f) / (product.optDouble("price_amount_micros") / 1_000_000f * 3)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_bulan, Math.round(percent * 100).toString() + "%")
                    activity?.isEligible = false
                }
            } else if (product.optString("productId") == "com.talberex.hadits.bundle.pro.yearly") {
                tvFirst.text = itemView.context.getString(R.string.all_platforms)
                tvSecond.text = itemView.context.getString(R.string.subscribe_all_platforms)
                tvEnd.text = itemView.context.getString(R.string.first_year)
                tvPriceOld.text = priceShow + "/" + formatYear
                if (listPurchase.optJSONObject("com.talberex.hadits.bundle.pro.yearly") == null && price != introPrice) {
                    calendar.add(Calendar.YEAR, 1)
                    tvDateEnd.text = "Mulai " + simpleDateFormat.format(calendar.time)
                    tvPriceNew.text = introPrice + "/" + formatYear
                    // For example, a price of 100 and an intro of 60 give (300 − 60) / 300 = 0.8,
                    // shown as "80%".
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 3 - product.optDouble("introductoryPriceAmountMicros") / 1_000_000f) / (product.optDouble("price_amount_micros") / 1_000_000f * 3)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligibleYearly = true
                } else {
                    tvPriceNew.text = priceShow + "/" + formatYear
                    // The same formula as the monthly bundle's regular branch, so it is always
                    // "67%" regardless of price.
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 3 - product.optDouble("price_amount_micros") / 1_000_000f) / (product.optDouble("price_amount_micros") / 1_000_000f * 3)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligibleYearly = false
                }
            } else if (product.optString("productId") == "com.talberex.hadits.family.pro.monthly") {
                tvFirst.text = itemView.context.getString(R.string.family_6_users)
                tvSecond.text = itemView.context.getString(R.string.subscribe_family_6_users)
                tvEnd.text = itemView.context.getString(R.string.first_2_months)
                tvPriceOld.text = priceShow + "/" + formatMonth
                if (listPurchase.optJSONObject("com.talberex.hadits.family.pro.monthly") == null && price != introPrice) {
                    calendar.add(Calendar.MONTH, 2)
                    tvDateEnd.text = "Mulai " + simpleDateFormat.format(calendar.time)
                    tvPriceNew.text = introPrice + "/" + formatMonth
                    // For example, a price of 10 and an intro of 6 give (180 − 5.5) / 180 ≈ 0.969,
                    // shown as "97%".
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3 * 12 / 12 - product.optDouble("introductoryPriceAmountMicros") / 1_000_000f * 11 / 12) / (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3 * 12 / 12)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligible = true
                } else {
                    tvPriceNew.text = priceShow + "/" + formatMonth
                    // The price cancels out, giving 17/18 ≈ 0.944, shown as "94%" for every price.
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3 - product.optDouble("price_amount_micros") / 1_000_000f) / (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligible = false
                }
            } else if (product.optString("productId") == "com.talberex.hadits.family.pro.yearly") {
                tvFirst.text = itemView.context.getString(R.string.family_6_users)
                tvSecond.text = itemView.context.getString(R.string.subscribe_family_6_users)
                tvEnd.text = itemView.context.getString(R.string.first_year)
                tvPriceOld.text = priceShow + "/" + formatYear
                if (listPurchase.optJSONObject("com.talberex.hadits.family.pro.yearly") == null && price != introPrice) {
                    calendar.add(Calendar.YEAR, 1)
                    tvDateEnd.text = "Mulai " + simpleDateFormat.format(calendar.time)
                    tvPriceNew.text = introPrice + "/" + formatYear
                    // For example, a price of 100 and an intro of 600 give (1800 − 600) / 1800 ≈
                    // 0.667, shown as "67%".
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3 - product.optDouble("introductoryPriceAmountMicros") / 1_000_000f) / (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligibleYearly = true
                } else {
                    tvPriceNew.text = priceShow + "/" + formatYear
                    // This is the same 17/18 ratio as the family monthly regular branch, so it
                    // always displays "94%".
                    val percent = (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3 - product.optDouble("price_amount_micros") / 1_000_000f) / (product.optDouble("price_amount_micros") / 1_000_000f * 6 * 3)
                    tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, Math.round(percent * 100).toString() + "%")
                    activity?.isEligibleYearly = false
                }
            }
        }

        /**
         * Selected rows share colorPrimaryDark with setTextColorN500. Unselected rows differ only
         * in the neutral shade, 900 here versus 500 there.
         */
        private fun setTextColorN900(textView: TextView, selected: Boolean) {
            textView.setTextColor(itemView.context.resources.getColor(if (selected) R.color.colorPrimaryDark else R.color.ufuq_neutral_900))
        }

        /**
         * This is the lighter counterpart, used for the secondary texts on unselected rows.
         */
        private fun setTextColorN500(textView: TextView, selected: Boolean) {
            textView.setTextColor(itemView.context.resources.getColor(if (selected) R.color.colorPrimaryDark else R.color.ufuq_neutral_500))
        }

    }

}
