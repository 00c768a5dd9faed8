/*
 * Passes a clicked row position first to the AdapterPurchaseV2 selection, then to the fragment's
 * selected purchase.
 */
package com.talberex.hadits

class ProductClickListener(
        private val adapter: AdapterPurchaseV2,
        private val purchase: FragmentPurchase) : AdapterPurchaseV2.OnClickListener {
    override fun onClick(position: Int) {
        adapter.setSelectedIndex(position)
        purchase.setSelectedPurchase(position)
    }

}
