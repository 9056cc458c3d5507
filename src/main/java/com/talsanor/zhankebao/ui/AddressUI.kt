/*
 * Shows the address list from AddressPresenter and an inline edit form on the same screen. edit
 * fills the form and records editId, save checks the fields and sends an Address, and each success
 * reported through changeSuccess closes the form and reloads the list. Back closes an open form
 * before it leaves the screen. Whether a tapped row is handed back depends on the "Select" extra
 * set by start.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.AddressContract
import com.selnotro.zhankebao.mvp.presenter.AddressPresenter
import com.talsanor.zhankebao.bean.Address
import kotlinx.android.synthetic.main.ui_address.*

/**
 * The shipping-address book: list, add, edit, delete and set the default. In select mode a tapped
 * address goes back to the caller under "Event".
 */
class AddressUI : WhiteActionBarUI(), AddressContract.View {

    private val presenter by lazy { AddressPresenter() }
    private val adapter = Adapter()
    /** The id of the address in the form, null for a new one. */
    private var editId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_address)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, if (isSelect()) "选择收货地址" else "收货地址")
        setNightStatus()
        presenter.attachView(this)

        rvAddress.layoutManager = LinearLayoutManager(this)
        rvAddress.adapter = adapter
        // A null address opens an empty form for a new entry, with editId null and the default box
        // unticked.
        btnAdd.setOnClickListener { edit(null) }
        btnSave.setOnClickListener { save() }
        presenter.loadAddress()
    }

    private fun isSelect() = intent.getBooleanExtra("Select", false)

    private fun edit(address: Address?) {
        // editId is set each time the form opens, so an id left from an earlier edit never carries
        // into a new entry.
        editId = address?.id
        etName.setText(address?.userName)
        etPhone.setText(address?.phone)
        etProvince.setText(address?.province)
        etCity.setText(address?.city)
        etDistrict.setText(address?.district)
        etAddress.setText(address?.address)
        cbDefault.isChecked = address?.isDefault ?: false
        titleHelper.showTitle(true, if (address == null) "新增收货地址" else "编辑收货地址")
        editLayout.visibility = View.VISIBLE
    }

    private fun closeEdit() {
        editLayout.visibility = View.GONE
        titleHelper.showTitle(true, if (isSelect()) "选择收货地址" else "收货地址")
    }

    /** Every field is needed; the first empty one is named by its hint. */
    private fun save() {
        val fields = listOf<EditText>(etName, etPhone, etProvince, etCity, etDistrict, etAddress)
        // The return leaves save itself, so nothing is sent; for example, an empty phone field
        // shows etPhone's hint as the toast.
        fields.firstOrNull { it.text.toString().isBlank() }?.let {
            showToast(it.hint)
            return
        }
        val v = fields.map { it.text.toString().trim() }
        // Values go in the order of fields: name, phone, province, city, district, street address;
        // the id is null for a new address.
        presenter.save(Address(editId, v[0], v[1], v[2], v[3], v[4], v[5], cbDefault.isChecked))
    }

    override fun bindAddress(addressList: MutableList<Address>?) {
        adapter.resetNotify(addressList)
        tvEmpty.visibility = if (addressList.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    // Each success reported here closes the form, even when it was not open, and reloads the whole
    // list.
    override fun changeSuccess(msg: String) {
        showToast(msg)
        closeEdit()
        presenter.loadAddress()
    }

    override fun leftClick(v: View) {
        // The title's back arrow takes the same path as the system back key.
        onBackPressed()
    }

    override fun onBackPressed() {
        // With the form open, back closes it and keeps the screen.
        if (editLayout.visibility == View.VISIBLE) closeEdit() else super.onBackPressed()
    }

    private inner class Adapter : BaseRecyclerAdapter<Address>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Address) {
            val view = holder.itemView
            // Two spaces separate the name and the phone; the address line joins province, city,
            // district and street with no separator.
            view.findViewById<TextView>(R.id.tvName).text = "${bean.userName}  ${bean.phone}"
            view.findViewById<TextView>(R.id.tvAddress).text = "${bean.province}${bean.city}${bean.district}${bean.address}"
            view.findViewById<CheckBox>(R.id.cbDefault).run {
                isChecked = bean.isDefault
                // The current default's box is disabled, so it cannot be unticked; ticking another
                // address asks the server to make that one the default.
                isEnabled = !bean.isDefault
                setOnClickListener { presenter.setDefault(bean.id) }
            }
            view.findViewById<View>(R.id.btnEdit).setOnClickListener { edit(bean) }
            view.findViewById<View>(R.id.btnDelete).setOnClickListener {
                // Deletion asks for confirmation first; "取消" closes the dialog without a request.
                AlertDialog.Builder(this@AddressUI)
                    .setMessage("确定删除该地址吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除") { _, _ -> presenter.delete(bean.id) }
                    .show()
            }
            view.setOnClickListener {
                // Outside select mode a row tap does nothing.
                if (isSelect()) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("Event", bean))
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * 0x61 is 97, the request code every start call uses.
         */
        const val REQUEST_CODE = 0x61

        /** [select]: pick an address and hand it back to [activity]. */
        fun start(activity: Activity, select: Boolean) {
            activity.startActivityForResult(Intent(activity, AddressUI::class.java).putExtra("Select", select), REQUEST_CODE)
        }
    }
}
