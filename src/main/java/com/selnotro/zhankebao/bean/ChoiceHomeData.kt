package com.selnotro.zhankebao.bean

/** Parts of the featured page. */
class ChoiceHomeData {
    /** A fixed label with its icon. */
    class Label {
        var photoIcon: Int? = null
        var title: String? = null
    }
}
