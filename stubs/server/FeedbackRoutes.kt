/* The stub server's feedback endpoints: the feedback types, and saving a feedback. */
package stub.server

import com.google.gson.JsonObject

class FeedbackRoutes(private val server: StubServer) {

    fun register() {
        server.route("feedback/types") { server.table("feedbackTypes") }
        // Keeps {type, content, photos}; each photo must be a file uploaded before.
        server.route("feedback/save") { call ->
            val type = call.required("type", "请选择反馈类型")
            if (server.rows("feedbackTypes").none { it.get("text").asString == type }) throw ApiError(400, "没有这个反馈类型")
            val content = call.required("content", "请填写反馈内容")
            val photos = call.string("photos")?.split(',').orEmpty()
            photos.firstOrNull { it !in server.files }?.let { throw ApiError(400, "图片不存在: $it") }
            server.table("feedbacks").add(JsonObject().apply {
                addProperty("userId", call.user?.get("id")?.asString)
                addProperty("type", type)
                addProperty("content", content)
                addProperty("photos", photos.joinToString(","))
            })
            Reply(null, "提交成功，感谢您的反馈")
        }
    }
}
