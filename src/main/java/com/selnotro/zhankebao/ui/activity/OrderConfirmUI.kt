/*
 * onCreate loads the address list and the confirm data for the SKUs in the "Skus" extra.
 * bindAddress picks an address unless the user already chose one, and bindConfirm fills the goods
 * and totals. Submit creates the order once. createSuccess keeps the order, sets the cart caller's
 * result and opens the pay-mode dialog. payResult then opens the success page or shows the
 * message, and closes the screen either way.
 */
package com.selnotro.zhankebao.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.glide.GlideApp
import com.glide.loadRound
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pay.PayEvent
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OrderConfirmData
import com.selnotro.zhankebao.bean.OrderCreateData
import com.selnotro.zhankebao.bean.ShopCartStore
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.AddressContract
import com.selnotro.zhankebao.mvp.contract.OrderConfirmContract
import com.selnotro.zhankebao.mvp.contract.PayModeContract
import com.selnotro.zhankebao.mvp.presenter.AddressPresenter
import com.selnotro.zhankebao.mvp.presenter.OrderConfirmPresenter
import com.selnotro.zhankebao.mvp.presenter.PayModePresenter
import com.talsanor.zhankebao.bean.Address
import com.talsanor.zhankebao.ui.AddressUI
import kotlinx.android.synthetic.main.ui_order_confirm.*
import java.io.Serializable

/**
 * Checkout of the mall's goods: the address, the goods and totals and a note; submitting creates
 * the unpaid order and asks for its payment.
 */
open class OrderConfirmUI : WhiteActionBarUI(), OrderConfirmContract.View, AddressContract.View, PayModeContract.View {

    /** "1" the mall's orders, "2" the community's. */
    open val orderSource = "1"

    /**
     * All three presenters are attached in onCreate before any request, so their callbacks find
     * this view.
     */
    private val mPresenter by lazy { OrderConfirmPresenter() }
    private val addressPresenter by lazy { AddressPresenter() }
    private val payPresenter by lazy { PayModePresenter() }
    private val adapter = GoodsAdapter()
    /**
     * The chosen address. While it is null, submit only shows a toast.
     */
    private var address: Address? = null
    /** The order made by the first submit; a later submit pays it instead of making another. */
    private var order: OrderCreateData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_order_confirm)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "确认订单")
        mPresenter.attachView(this)
        addressPresenter.attachView(this)
        payPresenter.attachView(this)
        rvGoods.layoutManager = LinearLayoutManager(this)
        rvGoods.isNestedScrollingEnabled = false
        rvGoods.adapter = adapter
        addressLayout.setMultipleClick { AddressUI.start(this, true) }
        btnSubmit.setMultipleClick { submit() }
        addressPresenter.loadAddress()
        mPresenter.loadConfirm(skus())
    }

    /**
     * Rebuilt from the intent on each call, so confirm and create send the same list:
     * [SkuOrder("a", 2)] becomes [{"skuId":"a","amount":2}].
     */
    private fun skus() = JsonArray().apply {
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra("Skus") as List<SkuOrder>).forEach {
            add(JsonObject().apply { addProperty("skuId", it.skuId); addProperty("amount", it.amount) })
        }
    }

    private fun submit() {
        // Once an order exists, submit only reopens the pay dialog, so a second tap does not
        // create a second order.
        order?.let { return payPresenter.showPayModeDialog(this, "GoodsPay", it) }
        // The address check comes after, so paying an existing order needs no address.
        if (address == null) return showToast(this, "请选择收货地址")
        // The note is trimmed, and the cart flag is the one start put in the intent.
        mPresenter.createOrder(skus(), address?.id, etRemark.text.toString().trim(), orderSource, intent.getBooleanExtra("FromCart", false))
    }

    override fun bindAddress(addressList: MutableList<Address>?) {
        // A late list load does not overwrite an address already picked in AddressUI.
        // getOneAddress chooses which entry of the list to show.
        if (address == null) showAddress(addressPresenter.getOneAddress(addressList))
    }

    private fun showAddress(address: Address?) {
        this.address = address
        // Name and phone are separated by two spaces. Without an address the prompt is shown.
        tvAddressName.text = address?.let { "${it.userName}  ${it.phone}" } ?: "请选择收货地址"
        // Null parts become empty strings and are joined with no separator. Without an address the
        // text is set to null.
        tvAddress.text = address?.let { listOf(it.province, it.city, it.district, it.address).joinToString("") { s -> s.orEmpty() } }
    }

    override fun bindConfirm(data: OrderConfirmData?) {
        // A null reply empties the list and shows ¥0.00 for each total.
        adapter.resetNotify(data?.goods)
        tvGoodsMoney.text = "¥${data?.orderMoney ?: "0.00"}"
        tvFreight.text = "¥${data?.freightMoney ?: "0.00"}"
        tvPayMoney.text = "合计：¥${data?.payMoney ?: "0.00"}"
    }

    override fun createSuccess(order: OrderCreateData) {
        this.order = order
        // Set when the order is created, not when it is paid, so the cart caller gets RESULT_OK
        // even if payment later fails.
        if (intent.getBooleanExtra("FromCart", false)) setResult(Activity.RESULT_OK)
        payPresenter.showPayModeDialog(this, "GoodsPay", order)
    }

    /** Paid: the success page; otherwise the order stays unpaid in the order list. */
    override fun payResult(payEvent: PayEvent, order: OrderCreateData) {
        // resultCode 0 means paid. Any other code shows the pay event's message.
        if (payEvent.resultCode == 0) PaySuccessUI.startUI(this, order) else showToast(this, payEvent.message)
        // The screen finishes in both cases, so a failed payment does not return to this form.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the address screen's OK result is handled. The chosen Address arrives as the
        // "Event" Parcelable, and a missing one clears the address and shows the prompt again.
        if (requestCode == AddressUI.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showAddress(data?.getParcelableExtra("Event"))
        }
    }

    /**
     * Binds each good's photo with rounded corners, its name, SKU, price and amount, shown as
     * "x2".
     */
    private class GoodsAdapter : BaseRecyclerAdapter<ShopCartStore.ShopCartGood>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_confirm_goods, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShopCartStore.ShopCartGood) {
            GlideApp.with(holder.itemView).loadRound(bean.goodsPhoto, holder.itemView.findViewById(R.id.ivImage))
            holder.itemView.findViewById<TextView>(R.id.tvGoodsName).text = bean.goodsName
            holder.itemView.findViewById<TextView>(R.id.tvSku).text = bean.skuName
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "¥${bean.price}"
            holder.itemView.findViewById<TextView>(R.id.tvNum).text = "x${bean.amount}"
        }
    }

    /** One SKU to buy, [amount] times. */
    open class SkuOrder(val skuId: String?, val amount: Int) : Serializable

    companion object {
        /**
         * Used only when a cart launch from an Activity waits for a result.
         */
        const val REQUEST_CODE = 0x62

        /** [fromCart]: the goods come from the cart, which the order empties of them (the caller gets RESULT_OK). */
        fun startUI(context: Context, skus: MutableList<SkuOrder>, fromCart: Boolean = false) {
            // start takes the class to open, so another screen in the module can be launched with
            // the same extras.
            start(context, OrderConfirmUI::class.java, skus, fromCart)
        }

        internal fun start(context: Context, cls: Class<*>, skus: List<SkuOrder>, fromCart: Boolean) {
            // The list is copied into an ArrayList, which is Serializable, before it goes into the
            // intent.
            val intent = Intent(context, cls).putExtra("Skus", ArrayList(skus)).putExtra("FromCart", fromCart)
            // Only a cart launch from an Activity waits for a result. Any other launch starts
            // plainly, and the caller receives no RESULT_OK.
            if (fromCart && context is Activity) context.startActivityForResult(intent, REQUEST_CODE) else context.startActivity(intent)
        }
    }
}
