/* Stand-in for SmartRefreshLayout 1.x's RefreshHeader: the stand-in layout draws no header, so it passes none. */
package com.scwang.smartrefresh.layout.api

interface RefreshHeader
