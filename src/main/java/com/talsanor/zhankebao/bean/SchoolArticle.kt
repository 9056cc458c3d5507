package com.talsanor.zhankebao.bean

/** An article of the members' college, read as a web page. */
class SchoolArticle(val title: String? = null, val summary: String? = null, val url: String? = null)
