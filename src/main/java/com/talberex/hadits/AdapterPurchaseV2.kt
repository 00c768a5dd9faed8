/*
 * Renders a selectable list of subscription products as cards, each showing a plan title, a
 * current and a struck price, a start date and a savings line. The adapter holds the product list,
 * a JSON map of existing purchases keyed by product id, and the selected row index. On every bind,
 * the view holder colours the card by whether its position matches that index. It then branches on
 * the product id to fill the texts and compute a percentage. As a side effect, binding writes
 * `isEligible` or `isEligibleYearly` on the hosting activity, so those flags reflect whichever
 * matching row was bound last.
 */
package com.talberex.hadits

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProductDetails

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * `selected` seeds the highlighted row and `listPurchase` is looked up by product id to decide
 * whether an introductory offer still applies; `activity` may be null, in which case the
 * eligibility flags are simply not written.
 */
class AdapterPurchaseV2(private val selected: Int, private val listProduct: List<ProductDetails>, private val listPurchase: JSONObject, private val activity: MainActivity?) : RecyclerView.Adapter<AdapterPurchaseV2.ViewHolder>() {

    /**
     * Held by the adapter and handed to each holder on bind, so a listener set after rows are
     * shown only takes effect on their next bind.
     */
    private var onClickListener: OnClickListener? = null
    /**
     * Kept separate from `selected` so it can change after construction; it is compared against
     * each row's position to pick the highlighted styling.
     */
    private var selectedIndex: Int = selected

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Passes the current `selectedIndex` and listener on every bind, because the holder keeps
        // neither between binds.
        holder.bindTrending(listProduct[position], listPurchase, selectedIndex, position, activity, onClickListener)
    }

    /**
     * Every row is rebound, not just the old and new selection, so each card recomputes its
     * colours and texts and writes the activity's eligibility flags again.
     */
    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_purchase, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listProduct.size
    }

    /**
     * Replaces any previous listener; rows bound earlier keep the old one until they are rebound.
     */
    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Receives the adapter position that was current when the row was bound, not a position looked
     * up at click time.
     */
    interface OnClickListener {
        fun onClick(position: Int)
    }

    class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView)  {

        /**
         * These `lateinit` views are assigned only inside `bindTrending`, so reading them before
         * the first bind throws.
         */
        private lateinit var imgICircleO: ImageView
        private lateinit var imgILinearVertical: View
        private lateinit var mNewUser: LinearLayout
        private lateinit var mDate: LinearLayout

        /**
         * Selected rows take the primary colour; the others use the darker neutral shade.
         * `setTextColorN500` below follows the same rule with the lighter neutral shade.
         */
        private fun setTextColorN900(view: TextView, primary: Boolean) {
            val colorRes = if (primary) R.color.colorPrimaryDark else R.color.ufuq_neutral_900
            view.setTextColor(itemView.context.resources.getColor(colorRes))
        }

        private fun setTextColorN500(view: TextView, primary: Boolean) {
            val colorRes = if (primary) R.color.colorPrimaryDark else R.color.ufuq_neutral_500
            view.setTextColor(itemView.context.resources.getColor(colorRes))
        }

        /**
         * Looks up every view on each call instead of caching them, then applies the selection
         * styling and the product-specific texts in that order.
         */
        fun bindTrending(product: ProductDetails, listPurchase: JSONObject, selectedIndex: Int, position: Int, activity: MainActivity?, onClickListener: OnClickListener?) {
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
            Log.d("trackdiniapayapur", "pro $product")
            // For example, with `selectedIndex` 1, only the row at position 1 gets a checked radio
            // and primary colours; every other row gets neutral colours.
            val isSelected = selectedIndex == position
            radio.isChecked = isSelected
            setTextColorN900(tvFirst, isSelected)
            setTextColorN900(tvStart, isSelected)
            setTextColorN900(tvPriceNew, isSelected)
            setTextColorN900(tvDateEnd, isSelected)
            setTextColorN900(tvPriceOld, isSelected)
            setTextColorN500(tvSecond, isSelected)
            setTextColorN500(tvDateStart, isSelected)
            setTextColorN500(tvEnd, isSelected)
            setTextColorN500(tvCancel, isSelected)
            setTextColorN500(tvTax, isSelected)

            // Both branches set the same set of views, so a recycled row never keeps styling left
            // over from its previous position.
            if (selectedIndex == position) {
                tvInfo.setTextColor(itemView.context.resources.getColor(R.color.ufuq_shade_white))
                imgICircle.setImageResource(R.drawable.indicator_circle_primary)
                imgILinearVertical.background = itemView.context.resources.getDrawable(R.color.colorPrimaryDark)
                imgICircleO.setImageResource(R.drawable.indicator_circle_outlined_primary)
                imgILineFirst.setImageResource(R.drawable.indicator_line_primary)
                imgILineSecond.setImageResource(R.drawable.indicator_line_primary)
                mBackground.setBackgroundResource(R.drawable.bg_selected_upgrade_pro)
                mLinear.setBackgroundResource(R.drawable.bg_rounded_accenthome)
            } else {
                tvInfo.setTextColor(itemView.context.resources.getColor(R.color.ufuq_neutral_700))
                imgICircle.setImageResource(R.drawable.indicator_circle_neutral500)
                imgILinearVertical.background = itemView.context.resources.getDrawable(R.color.ufuq_neutral_500)
                imgICircleO.setImageResource(R.drawable.indicator_circle_outlined_neutral500)
                imgILineFirst.setImageResource(R.drawable.indicator_line_neutral500)
                imgILineSecond.setImageResource(R.drawable.indicator_line_neutral500)
                mBackground.setBackgroundResource(R.drawable.bg_bordered_rounded_ufuq_neutral_300)
                mLinear.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100)
            }

            // `position` is captured at bind time; the listener is looked up through the nullable
            // reference, so clicks do nothing while none is set.
            itemView.setOnClickListener {
                onClickListener?.onClick(position)
            }

            // Prices of the first pricing phase of offers 0 and 1
            val priceOffer0 = formattedPrice(product, 0, 0)
            // For the Android-only monthly product, offer 1 is never read and stays empty, so its
            // eligibility test compares the offer 0 price against an empty string.
            val priceOffer1 = if (product.productId != "com.talberex.hadits.android.pro.monthly") formattedPrice(product, 1, 0) else ""

            val bulan = itemView.context.resources.getString(R.string.date_util_unit_month)
            val tahun = itemView.context.resources.getString(R.string.date_util_unit_year)

            // The pattern uses the default locale, so month abbreviations follow the device
            // language. The same `calendar` is advanced later, but the start date has already been
            // formatted from `todayDate`.
            val sdf = SimpleDateFormat("dd MMM yyyy")
            val calendar = Calendar.getInstance()
            val todayDate = calendar.time

            tvDateStart.text = sdf.format(todayDate)
            // Defaults the end line to today; the eligible branches below overwrite it after
            // moving `calendar` forward.
            tvDateEnd.text = "Mulai ${sdf.format(todayDate)}"

            // Returns a phase price in micros as a Double, or 0.0 when the offer or phase is
            // absent, which is why each percentage below guards against a zero divisor. For
            // example, 15_000_000_000 micros divided by 1_000_000.0 gives 15000.0.
            fun priceMicros(offerIdx: Int, phaseIdx: Int): Double {
                val phases = product.subscriptionOfferDetails?.getOrNull(offerIdx)?.pricingPhases?.pricingPhaseList
                return phases?.getOrNull(phaseIdx)?.priceAmountMicros?.toDouble() ?: 0.0
            }

            when (product.productId) {
                "com.talberex.hadits.android.pro.monthly" -> {
                    tvFirst.text = itemView.context.getString(R.string.android_only)
                    tvSecond.text = itemView.context.getString(R.string.subscriptions_on_android)
                    tvInfo.text = itemView.context.getString(R.string.most_popular)
                    tvEnd.text = itemView.context.getString(R.string.first_2_months)
                    tvPriceOld.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$bulan" else ""

                    val params = imgICircle.layoutParams as LinearLayout.LayoutParams
                    val scale: Float = itemView.context.resources.displayMetrics.density
                    // Converts 3 dp to pixels with rounding; at density 2.0 this is 3 × 2 + 0.5 =
                    // 6.5, truncated to 6 px.
                    val pixels: Int = (3 * scale + 0.5f).toInt()
                    params.setMargins(0, pixels, 0, 0)
                    imgICircle.layoutParams = params

                    // The `let` yields true when a purchase entry exists, so the negation means no
                    // stored purchase for this id. Both conditions must hold: that, and offer 0
                    // and offer 1 formatted prices that differ.
                    if (!listPurchase.optJSONObject("com.talberex.hadits.android.pro.monthly").let { it != null } && priceOffer1 != priceOffer0) {
                        // Moves the shown start date two months ahead and marks the activity
                        // eligible for the monthly offer; the else branch shows the same offer 0
                        // price without moving the date.
                        calendar.add(Calendar.MONTH, 2)
                        tvDateEnd.text = "Mulai ${sdf.format(calendar.time)}"
                        tvPriceNew.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$bulan" else ""
                        activity?.isEligible = true
                    } else {
                        // Unlike the other products, this branch still shows the offer 0 price,
                        // and `tvInfo` keeps the most-popular text set above.
                        tvPriceNew.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$bulan" else ""
                        activity?.isEligible = false
                    }
                }
                "com.talberex.hadits.android.pro.yearly" -> {
                    tvFirst.text = itemView.context.getString(R.string.android_only)
                    tvSecond.text = itemView.context.getString(R.string.subscriptions_on_android)
                    tvEnd.text = itemView.context.getString(R.string.first_year)
                    // The struck price comes from offer 1 in every product branch except the
                    // Android-only monthly one, which uses offer 0.
                    tvPriceOld.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$tahun" else ""

                    // When eligible, the new price is offer 0 and the end date moves one year
                    // ahead. Otherwise both the new and the old price show offer 1.
                    if (!listPurchase.optJSONObject("com.talberex.hadits.android.pro.yearly").let { it != null } && priceOffer1 != priceOffer0) {
                        calendar.add(Calendar.YEAR, 1)
                        tvDateEnd.text = "Mulai ${sdf.format(calendar.time)}"
                        tvPriceNew.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$tahun" else ""
                        // The savings here is measured against the offer 0 price: with 300.0 and
                        // 200.0 the result is (300 − 200) / 200 × 100 = 50, shown as "50%".
                        val original = priceMicros(1, 0) / 1_000_000.0
                        val discount = priceMicros(0, 0) / 1_000_000.0
                        val percentage = if (discount > 0) ((original - discount) / discount) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligibleYearly = true
                    } else {
                        tvPriceNew.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$tahun" else ""
                        val originalMonthly = priceMicros(1, 0) / 1_000_000.0
                        val originalYearly = originalMonthly * 12
                        val discountYearly = priceMicros(1, 0) / 1_000_000.0
                        val percentage = if (originalYearly > 0) ((originalYearly - discountYearly) / originalYearly) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligibleYearly = false
                    }
                }
                "com.talberex.hadits.bundle.pro.monthly" -> {
                    tvFirst.text = itemView.context.getString(R.string.all_platforms)
                    tvSecond.text = itemView.context.getString(R.string.subscribe_all_platforms)
                    tvEnd.text = itemView.context.getString(R.string.first_2_months)
                    tvPriceOld.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$bulan" else ""

                    if (!listPurchase.optJSONObject("com.talberex.hadits.bundle.pro.monthly").let { it != null } && priceOffer1 != priceOffer0) {
                        calendar.add(Calendar.MONTH, 2)
                        tvDateEnd.text = "Mulai ${sdf.format(calendar.time)}"
                        tvPriceNew.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$bulan" else ""
                        // With an offer 1 price of 10.0 and an offer 0 price of 12.0, original is
                        // 10 × 3 × 12 / 12 = 30.0 and discount is 12 × 11 / 12 = 11.0. That gives
                        // (30 − 11) / 30 × 100 ≈ 63.3, shown as "63%".
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 3 * 12 / 12
                        val discount = (priceMicros(0, 0) / 1_000_000.0) * 11 / 12
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_bulan, "${Math.round(percentage)}%")
                        activity?.isEligible = true
                    } else {
                        tvPriceNew.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$bulan" else ""
                        // Both terms come from offer 1, so the result does not depend on the
                        // price: (3x − x) / 3x × 100 ≈ 66.7, rounded to "67%" whenever the price
                        // is non-zero, and "0%" when it is missing.
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 3
                        val discount = (priceMicros(1, 0) / 1_000_000.0)
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_bulan, "${Math.round(percentage)}%")
                        activity?.isEligible = false
                    }
                }
                "com.talberex.hadits.bundle.pro.yearly" -> {
                    tvFirst.text = itemView.context.getString(R.string.all_platforms)
                    tvSecond.text = itemView.context.getString(R.string.subscribe_all_platforms)
                    tvEnd.text = itemView.context.getString(R.string.first_year)
                    tvPriceOld.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$tahun" else ""

                    if (!listPurchase.optJSONObject("com.talberex.hadits.bundle.pro.yearly").let { it != null } && priceOffer1 != priceOffer0) {
                        calendar.add(Calendar.YEAR, 1)
                        tvDateEnd.text = "Mulai ${sdf.format(calendar.time)}"
                        tvPriceNew.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$tahun" else ""
                        // Offer 1 tripled is compared with offer 0; with 100.0 and 150.0, (300 −
                        // 150) / 300 × 100 = 50 gives "50%".
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 3
                        val discount = priceMicros(0, 0) / 1_000_000.0
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligibleYearly = true
                    } else {
                        tvPriceNew.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$tahun" else ""
                        // As in the bundle monthly fallback, both terms use offer 1, so any
                        // non-zero price yields "67%".
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 3
                        val discount = priceMicros(1, 0) / 1_000_000.0
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligibleYearly = false
                    }
                }
                "com.talberex.hadits.family.pro.monthly" -> {
                    tvFirst.text = itemView.context.getString(R.string.family_6_users)
                    tvSecond.text = itemView.context.getString(R.string.subscribe_family_6_users)
                    tvEnd.text = itemView.context.getString(R.string.first_2_months)
                    tvPriceOld.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$bulan" else ""

                    if (!listPurchase.optJSONObject("com.talberex.hadits.family.pro.monthly").let { it != null } && priceOffer1 != priceOffer0) {
                        calendar.add(Calendar.MONTH, 2)
                        tvDateEnd.text = "Mulai ${sdf.format(calendar.time)}"
                        tvPriceNew.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$bulan" else ""
                        // The multiplier is 6 × 3, so with an offer 1 price of 5.0 and an offer 0
                        // price of 12.0, original is 90.0 and discount is 11.0. That gives (90 −
                        // 11) / 90 × 100 ≈ 87.8, shown as "88%".
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 6 * 3 * 12 / 12
                        val discount = (priceMicros(0, 0) / 1_000_000.0) * 11 / 12
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligible = true
                    } else {
                        tvPriceNew.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$bulan" else ""
                        // Both terms use offer 1, so (18x − x) / 18x × 100 ≈ 94.4 rounds to "94%"
                        // for any non-zero price.
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 6 * 3
                        val discount = priceMicros(1, 0) / 1_000_000.0
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligible = false
                    }
                }
                "com.talberex.hadits.family.pro.yearly" -> {
                    tvFirst.text = itemView.context.getString(R.string.family_6_users)
                    tvSecond.text = itemView.context.getString(R.string.subscribe_family_6_users)
                    tvEnd.text = itemView.context.getString(R.string.first_year)
                    tvPriceOld.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$tahun" else ""

                    if (!listPurchase.optJSONObject("com.talberex.hadits.family.pro.yearly").let { it != null } && priceOffer1 != priceOffer0) {
                        calendar.add(Calendar.YEAR, 1)
                        tvDateEnd.text = "Mulai ${sdf.format(calendar.time)}"
                        tvPriceNew.text = if (priceOffer0.isNotEmpty()) "$priceOffer0/$tahun" else ""
                        // With offer 1 at 100.0 and offer 0 at 900.0, original is 1800.0, and
                        // (1800 − 900) / 1800 × 100 = 50 gives "50%". This case sets the yearly
                        // flag rather than the monthly one.
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 6 * 3
                        val discount = priceMicros(0, 0) / 1_000_000.0
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligibleYearly = true
                    } else {
                        tvPriceNew.text = if (priceOffer1.isNotEmpty()) "$priceOffer1/$tahun" else ""
                        // Both terms again come from offer 1, so any non-zero price shows "94%"
                        // here too. A product id not matched by any branch keeps only the colours
                        // and dates set above and leaves the activity flags untouched.
                        val original = (priceMicros(1, 0) / 1_000_000.0) * 6 * 3
                        val discount = priceMicros(1, 0) / 1_000_000.0
                        val percentage = if (original > 0) ((original - discount) / original) * 100 else 0.0
                        tvInfo.text = itemView.context.resources.getString(R.string.hemat_tahun, "${Math.round(percentage)}%")
                        activity?.isEligibleYearly = false
                    }
                }
            }
        }

        // Formatted price of the given pricing phase of the given offer, or empty when missing
        private fun formattedPrice(product: ProductDetails, offerIndex: Int, phaseIndex: Int): String =
            product.subscriptionOfferDetails
                ?.getOrNull(offerIndex)
                ?.pricingPhases?.pricingPhaseList
                ?.getOrNull(phaseIndex)
                ?.formattedPrice ?: ""
    }
}
