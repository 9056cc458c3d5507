package com.selnotro.zhankebao.enum_

/** Where the app's own goods come from: its mall, or a user's post in the community. */
enum class PlatformSource(val code: String) {
    YouMi("mall"),
    YouShe("cmty")
}
