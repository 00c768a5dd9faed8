/*
 * Same as ProductClickListener, but for AdapterPurchase: it sets the adapter's selected index
 * before the fragment's selected purchase.
 */
package com.talberex.hadits

class ProductClickListenerB(
        private val adapter: AdapterPurchase,
        private val purchase: FragmentPurchase) : AdapterPurchase.OnClickListener {
    override fun onClick(position: Int) {
        adapter.setSelectedIndex(position)
        purchase.setSelectedPurchase(position)
    }

}
