package com.selnotro.zhankebao.http.download

/** Told how a download went; called on the main thread. */
interface DownloadListener {
    fun onSuccess(localPath: String)

    fun onFail(errorInfo: String)

    fun onProgress(progress: Long, max: Long)
}
