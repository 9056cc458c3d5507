/*
 * Builds one radio button per SKU from the details, keeps the picked SKU and a count within its
 * stock, and passes both to the callback. Picking a SKU re-clamps the count through setCount, so
 * every change to the count goes through one place. answer refuses to go on until a SKU is picked.
 * It then dismisses the dialog before calling back with "ShopCart" or "Buy".
 */
package com.selnotro.zhankebao.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.CommodityDetailsData

/**
 * Picks a SKU and a count (1 to its stock), then answers [callback] with "ShopCart" (加入购物车) or
 * "Buy" (立即购买). SKUs out of stock can't be picked.
 */
class SkuDialog(
    context: Activity,
    details: CommodityDetailsData?,
    private val callback: (type: String, count: Int, sku: CommodityDetailsData.Sku) -> Unit
) : Dialog(context) {

    /**
     * Null until a radio button is tapped. While it is null, the count is held at 1 and answer
     * only shows a toast.
     */
    private var sku: CommodityDetailsData.Sku? = null
    private var count = 1

    init {
        setContentView(R.layout.dialog_sku)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tvSkuName).text = details?.info?.name
        val group = findViewById<RadioGroup>(R.id.rgSku)
        details?.skus.orEmpty().forEach { item ->
            group.addView(RadioButton(context).apply {
                // Each button gets its own generated id, so the RadioGroup can tell them apart and
                // keep a single one checked.
                id = View.generateViewId()
                text = if (item.stock > 0) "${item.name}  ¥${item.price}" else "${item.name}（已售罄）"
                // SKUs with no stock are disabled, so pick never receives one.
                isEnabled = item.stock > 0
                setOnClickListener { pick(item) }
            })
        }
        findViewById<View>(R.id.btnMinus).setOnClickListener { setCount(count - 1) }
        findViewById<View>(R.id.btnPlus).setOnClickListener { setCount(count + 1) }
        findViewById<View>(R.id.btnShopCart).setOnClickListener { answer("ShopCart") }
        findViewById<View>(R.id.btnBuy).setOnClickListener { answer("Buy") }
        // With no SKU yet, the range is 1..1, so the count shows 1 and both buttons are disabled.
        setCount(1)
    }

    /** Leaves only 立即购买. */
    fun hintBtnShopCart(): SkuDialog {
        // Returns this so the call can be chained before show.
        findViewById<View>(R.id.btnShopCart).visibility = View.GONE
        return this
    }

    private fun pick(item: CommodityDetailsData.Sku) {
        sku = item
        findViewById<TextView>(R.id.tvSkuPrice).text = "¥${item.price}  库存${item.stock}"
        // Re-clamps the current count to the new SKU's stock. Example: a count of 5, then a SKU
        // with stock 3, gives 3.
        setCount(count)
    }

    private fun setCount(value: Int) {
        // The upper bound is raised to at least 1, so a stock of 0 gives 1..1 rather than an empty
        // range, for which coerceIn would throw. Example: stock 4 with value 6 gives 4; value 0
        // gives 1.
        count = value.coerceIn(1, (sku?.stock ?: 1).coerceAtLeast(1))
        findViewById<TextView>(R.id.tvCount).text = count.toString()
        findViewById<View>(R.id.btnMinus).isEnabled = count > 1
        // Plus stays enabled only while the count is below the stock, and below 1 when no SKU is
        // picked.
        findViewById<View>(R.id.btnPlus).isEnabled = count < (sku?.stock ?: 1)
    }

    private fun answer(type: String) {
        // With no SKU picked, it shows a toast and returns without dismissing the dialog.
        val picked = sku ?: return showToast(context, "请选择规格")
        // The dialog is dismissed before the callback runs, so the callback acts with the dialog
        // already closed.
        dismiss()
        callback(type, count, picked)
    }
}
