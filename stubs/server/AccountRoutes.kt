/* The stub server's account endpoints: login, the payment password and the payment code. */
package stub.server

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class AccountRoutes(private val server: StubServer) {

    fun register() {
        server.route("user/login") { call ->
            val phone = call.required("phone", "请输入手机号")
            val password = call.required("password", "请输入密码")
            val user = server.rows("users").firstOrNull { it.get("phone").asString == phone }
            if (user == null || user.get("password").asString != password) throw ApiError(1001, "账号或密码错误")
            Reply(server.signIn(phone), "登录成功")
        }
        server.route("user/payPassword/alter") { call ->
            val user = call.requireUser()
            if (user.get("payPassword").asString != call.string("oldPassword")) throw ApiError(1002, "原支付密码错误")
            user.addProperty("payPassword", newPayPassword(call))
            Reply(null, "支付密码修改成功")
        }
        server.route("user/payPassword/reset") { call ->
            val user = call.requireUser()
            if (user.get("password").asString != call.string("password")) throw ApiError(1003, "登录密码错误")
            user.addProperty("payPassword", newPayPassword(call))
            Reply(null, "支付密码已重设")
        }
        // The signed-in user's payment code: a QR code of the address that pays this user.
        server.route("user/payCode") { call ->
            val userId = call.userId()
            val path = "payCode/$userId.png"
            server.files.getOrPut(path) { qrCode("zhankebao://pay?userId=$userId") }
            "files/$path"
        }
    }

    private fun newPayPassword(call: Call): String =
        call.string("newPassword")?.takeIf { it.matches(Regex("\\d{6}")) }
            ?: throw ApiError(400, "支付密码须为6位数字")

    private fun qrCode(text: String): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
