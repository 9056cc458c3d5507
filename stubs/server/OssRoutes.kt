/*
 * The stub server's stand-in for the object storage: a short-lived upload credential for the
 * signed-in user, and uploads under it, kept in memory and served under /files/.
 */
package stub.server

import com.google.gson.JsonObject
import java.util.UUID

class OssRoutes(private val server: StubServer) {

    fun register() {
        server.route("oss/token") { call ->
            val userId = call.userId()
            val token = JsonObject().apply {
                addProperty("accessKeyId", "stub-$userId")
                addProperty("securityToken", UUID.randomUUID().toString())
                addProperty("expiration", System.currentTimeMillis() / 1000 + 3600)
            }
            server.table("ossTokens").add(token)
            token
        }
        // The body is the file; "dir" and "name" come in the query.
        server.route("oss/upload") { call ->
            val securityToken = call.headers["x-oss-security-token"]
            val valid = server.rows("ossTokens").any {
                it.get("securityToken").asString == securityToken &&
                    it.get("expiration").asLong > System.currentTimeMillis() / 1000
            }
            if (!valid) throw ApiError(403, "上传凭证无效")
            if (call.body.isEmpty()) throw ApiError(400, "文件为空")
            val dir = call.required("dir", "缺少目录")
            val extension = call.string("name")?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            val path = "$dir/${UUID.randomUUID()}" + (extension?.let { ".$it" } ?: "")
            server.files[path] = call.body
            JsonObject().apply {
                addProperty("ossPath", path)
                addProperty("url", "${call.host}/files/$path")
            }
        }
    }
}
