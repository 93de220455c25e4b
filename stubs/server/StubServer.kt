// A stand-in for the app's server (the TsdbApi endpoints at Constants.BASE_URL), for the tests and for
// starting the app without the real back end. Its state lives in memory, starts from seed.json and is
// changed by the calls. The sign-in (OTP) and the payment gateway are plain stand-ins inside it: OTPs
// are printed on this log and kept in otps; the gateway at PGURL pays only once a test sets pays.
package com.jalrezo.jdaaslive.stubs

import com.google.gson.*
import okhttp3.HttpUrl
import okhttp3.mockwebserver.*
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

class StubServer : Dispatcher() {
    val server = MockWebServer()
    /** Payment gateway: every payment fails until a test sets this true. */
    var pays = false
    /** The last OTP issued per mobile number. */
    val otps = mutableMapOf<String, String>()
    /** The parsed seed; the arrays below live in it and the calls change them in place. */
    val data: JsonObject = StubServer::class.java.getResourceAsStream("/seed.json")!!
        .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    var latestVersion = data.s("AppVersion")
    val users: JsonArray = data.getAsJsonArray("Users")
    val contests: JsonArray = data.getAsJsonArray("Contests")
    val videos: JsonArray = data.getAsJsonArray("Videos")
    val attempts: JsonArray = data.getAsJsonArray("Attempts")
    val subscriptions: JsonArray = data.getAsJsonArray("Subscriptions")
    val transactions: JsonArray = data.getAsJsonArray("Transactions")
    /** Registrations waiting for their OTP, by mobile number. */
    val pending = mutableMapOf<String, JsonObject>()
    /** SaveAppReg bodies as received (AppRegID, ReferrerCode, UserLoginID). */
    val appRegs = mutableListOf<JsonObject>()
    private val started = mutableMapOf<String, Long>()

    fun start(): String {
        System.setProperty("java.vm.name", "Dalvik")
        server.dispatcher = this
        server.start()
        return server.url("/").toString().also { System.setProperty("jdaaslive.baseUrl", it) }
    }

    /** MockWebServer calls this too, on its own thread, once it stops: that call is left alone. */
    override fun shutdown() { if (!Thread.currentThread().name.startsWith("MockWebServer")) server.shutdown() }

    fun user(id: Long) = users.objs().find { it.l("UserLoginID") == id }
    fun contest(id: Long) = contests.objs().find { it.l("ContestID") == id }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(404)
        fun q(n: String) = url.queryParameter(n) ?: ""
        fun js(n: String) = JsonParser.parseString(q(n))
        fun jo(n: String) = js(n).asJsonObject
        fun uid() = q("UserLoginID").toLongOrNull() ?: 0
        return try {
            when (url.pathSegments.filter { it != "{prm}" && it != "" }.joinToString("/")) {
                "mAuth/GetAppVersion" -> (url.queryParameter("AppVersion") != latestVersion).let {
                    reply(it, if (it) "Version $latestVersion is available." else "Up to date.")
                }
                "mAuth/SaveRegister" -> register(jo("strAuth"))
                "mAuth/GetOTP" -> jo("strAuth").s("MobileNo").let {
                    if (byMobile(it) != null || it in pending) reply(true, "OTP sent.", "OTP" to otp(it))
                    else no("Mobile number is not registered.", "OTP" to "")
                }
                "mAuth/VerifyOTP" -> verify(jo("strAuth"))
                "mAuth/GetProfile" -> user(jo("strAuth").l("UserLoginID"))
                    ?.let { ok("Profile" to profile(it)) } ?: no("User not found.")
                "mAuth/UpdateProfile" -> updateProfile(jo("strAuth"))
                "mAuth/GetTerms" -> ok("Terms" to data.s("Terms"))
                "mAuth/GetShare" -> ok("Share" to data.s("Share"))
                "mAuth/SaveAppReg" -> JsonParser.parseString(request.body.readUtf8()).asJsonObject.let {
                    appRegs += it
                    user(it.l("UserLoginID"))?.set("AppRegID", it.s("AppRegID"))
                    reply(true, "Saved.")
                }
                "mStudio/GetVideoList" -> videoList(jo("strVideoWatch"))
                "mContest/GetAllGameContest" -> ok("ContestList" to arr(contests.objs().map { contestFor(it, uid()) }))
                "mContest/GetContestQuestion" -> questions(jo("strContest"))
                "mContest/SaveContest" -> saveContest(js("strContest").asJsonArray.objs())
                "mContest/GetContestWinner" -> ok("WinnerList" to arr(ranked(q("ContestID").toLongOrNull() ?: 0)))
                "mContest/SubscribeContest" -> subscribe(jo("strContest"))
                "mWallet/GetWallet" -> wallet(user(uid()), url)
                "mWallet/GetWalletTrans" ->
                    ok("UserWalletList" to arr(transactions.objs().filter { it.l("UserLoginID") == uid() }.asReversed()))
                "mWallet/WalletWithdrawRequest" -> withdraw(jo("strWallet"))
                "pg/pay" -> pay(request, url)
                "pg/success.php" -> MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                    "<html><body><h3>Payment ${q("status").filter(Char::isLetterOrDigit)}</h3>" +
                        "<p>Reference: ${q("referenceNo").filter(Char::isLetterOrDigit)}</p></body></html>")
                else -> MockResponse().setResponseCode(404)
            }
        } catch (e: Exception) {
            no("Bad request: $e").setResponseCode(400)
        }
    }

    /** A new number waits in pending for its OTP. */
    private fun register(a: JsonObject): MockResponse {
        val m = a.s("MobileNo")
        return when {
            byMobile(m) != null -> no("Mobile number is already registered.", "AlreadyExist" to "EXIST")
            m.length < 10 || !m.all(Char::isDigit) -> no("Invalid mobile number.", "OTP" to "")
            else -> { pending[m] = a; reply(true, "OTP sent.", "OTP" to otp(m)) }
        }
    }

    private fun verify(a: JsonObject): MockResponse {
        val m = a.s("MobileNo")
        val u = if (otps[m] != null && otps[m] == a.s("OTP")) byMobile(m) ?: pending.remove(m)?.let(::newUser) else null
        return if (u == null) no("Wrong OTP.", "UserLoginID" to "0")
        else reply(true, "Verified.", "UserLoginID" to u.s("UserLoginID"), "ReferralURL" to data.s("ReferralURL") + u.s("ReferralCode"))
    }

    private fun newUser(p: JsonObject): JsonObject {
        val id = (users.objs().maxOfOrNull { it.l("UserLoginID") } ?: 0) + 1
        val ref = p.s("ReferrerCode")
        p.remove("OTP"); p["UserLoginID"] = id; p["ReferralCode"] = "JD%04d".format(id); p["WalletCode"] = "W%04d".format(1000 + id)
        p["RefUserLoginID"] = users.objs().find { ref != "" && it.s("ReferralCode") == ref }?.l("UserLoginID") ?: 0
        for (k in MONEY) p[k] = 0.0
        return p.also(users::add)
    }

    private fun updateProfile(a: JsonObject): MockResponse {
        val u = user(a.l("UserLoginID")) ?: return no("User not found.")
        val bank = listOf("AccountNo", "IFSCCode", "BankName").any { a.s(it) != u.s(it) }
        for (k in listOf("FirstName", "Email", "UIDAI", "PANNo", "AccountNo", "IFSCCode", "BankName")) if (a.has(k)) u[k] = a.s(k)
        if (bank) u["BankAccountStatusID"] = 1
        return reply(true, if (bank) "Profile saved. Bank Account details are under verification process." else "Profile saved.",
            "Profile" to profile(u))
    }

    /** Page n of size s: the portal's videos (n-1)*s until n*s, every VideoWatchList key filled. */
    private fun videoList(v: JsonObject): MockResponse {
        val n = v.l("CurrentIndex"); val s = v.l("PageSize")
        val page = videos.objs().filter { it.l("PortalID") == v.l("PortalID") }
            .filterIndexed { i, _ -> i >= (n - 1) * s && i < n * s }
            .map { o -> o.deepCopy().apply {
                for ((k, d) in data.getAsJsonObject("VideoDefaults").entrySet()) if (!has(k))
                    this[k] = d.asString.replace("{id}", o.s("VideoID")).replace("{title}", o.s("Title"))
                this["AppVersion"] = latestVersion
            } }
        return ok("VideoWatchList" to arr(page))
    }

    /** A contest as the user sees it: their subscription, attempt, rank and prize. */
    private fun contestFor(c: JsonObject, uid: Long): JsonObject {
        val id = c.l("ContestID"); val o = c.deepCopy().apply { remove("Questions"); remove("Prizes") }
        o["ContestSubscriptionID"] = subscription(id, uid)?.l("ContestSubscriptionID") ?: 0
        o["AttendedCount"] = attended(id)
        o["QuestionCount"] = c.getAsJsonArray("Questions").size()
        o["AppVersion"] = latestVersion
        o["InstructionURL"] = data.s("InstructionURL")
        val mine = ranked(id).find { it.l("UserLoginID") == uid }
        o["TestStatus"] = if (mine != null) "C" else "P"
        mine?.entrySet()?.forEach { (k, v) -> if (k != "FirstName") o.add(k, v) }
        return o
    }

    /** The contest's attempts by score, then the faster, with Position, name and prize (once over). */
    private fun ranked(id: Long): List<JsonObject> {
        val c = contest(id) ?: return emptyList(); val prizes = c.getAsJsonArray("Prizes") ?: JsonArray()
        return attempts.objs().filter { it.l("ContestID") == id }
            .sortedWith(compareBy({ -it.d("TestScore") }, { it.d("SubmitTime") }))
            .mapIndexed { i, a -> a.deepCopy().apply {
                this["Position"] = i + 1
                this["PrizeMoney"] = if (c.l("ContestStatusID") == 3L && i < prizes.size()) prizes[i].asDouble else 0.0
                this["FirstName"] = user(a.l("UserLoginID"))?.s("FirstName") ?: ""
            } }
    }

    private fun subscription(id: Long, uid: Long) = subscriptions.objs().find { it.l("ContestID") == id && it.l("UserLoginID") == uid }

    private fun attended(id: Long) = (subscriptions.objs() + attempts.objs()).filter { it.l("ContestID") == id }.map { it.l("UserLoginID") }.toSet().size

    /** Why the user may not play the contest, or null. */
    private fun blocked(c: JsonObject?, uid: Long): String? {
        val id = c?.l("ContestID") ?: return "Contest not found."
        return when {
            user(uid) == null -> "Please login to play."
            c.l("ContestStatusID") == 3L -> "This contest is over."
            attempts.objs().any { it.l("ContestID") == id && it.l("UserLoginID") == uid } -> "You have already attempted this contest."
            c.l("SubscriptionTypeID") in 2..3 && subscription(id, uid) == null -> "Please book a slot to play this contest."
            else -> null
        }
    }

    private fun questions(p: JsonObject): MockResponse {
        val c = contest(p.l("ContestID")); val uid = p.l("UserLoginID")
        blocked(c, uid)?.let { return no(it) }
        val id = c!!.l("ContestID")
        started["$id/$uid"] = System.currentTimeMillis()
        val list = c.getAsJsonArray("Questions").objs().mapIndexed { i, q ->
            val op = q.getAsJsonArray("OP")
            obj("DisplayOrder" to "${i + 1}", "QuestionID" to q.l("QuestionID"), "Question" to q.s("Question"),
                "Options" to op.size(), "QValue" to c.l("QValue"), "ContestID" to id, "ContestTitle" to c.s("ContestTitle"),
                "TestDateTime" to c.s("StartDateTime"), "Duration" to c.l("Duration"), "UserLoginID" to uid).apply {
                for (k in 1..4) { this["OP$k"] = if (k <= op.size()) op[k - 1].asString else ""; this["ROP$k"] = false }
            }
        }
        return ok("ContestQuestionList" to arr(list))
    }

    /** Scores the answers (a question counts when exactly its answer is ticked) and records the attempt. */
    private fun saveContest(items: List<JsonObject>): MockResponse {
        val f = items.firstOrNull() ?: return no("No answers.")
        val c = contest(f.l("ContestID")); val uid = f.l("UserLoginID")
        blocked(c, uid)?.let { return no(it) }
        val id = c!!.l("ContestID")
        val qs = c.getAsJsonArray("Questions").objs()
        var attempted = 0; var correct = 0
        for (q in qs) {
            val a = items.find { it.l("QuestionID") == q.l("QuestionID") } ?: continue
            val picked = (1..4).filter { a["ROP$it"]?.asBoolean == true }
            if (picked.isNotEmpty()) attempted++
            if (picked == listOf(q.l("A").toInt())) correct++
        }
        val score = correct * c.l("QValue")
        attempts.add(obj("ContestID" to id, "UserLoginID" to uid, "TestScore" to score, "AttemptCount" to attempted,
            "CorrectCount" to correct, "QuestionCount" to qs.size,
            "SubmitTime" to (started.remove("$id/$uid")?.let { (System.currentTimeMillis() - it) / 1000 } ?: 0)))
        return reply(true, "Thank you! Your score is $score ($correct of ${qs.size} correct).")
    }

    /** Takes the contest's fee from the deposit, then from the prize money, and books the slot. */
    private fun subscribe(p: JsonObject): MockResponse {
        val c = contest(p.l("ContestID")); val u = user(p.l("UserLoginID"))
        if (c == null || u == null) return no("Contest or user not found.")
        val id = c.l("ContestID"); val uid = u.l("UserLoginID"); val fee = c.d("JoiningFee")
        val dep = u.d("DepositMoney"); val prize = u.d("PrizeMoney"); val fromDep = minOf(dep, fee)
        when {
            subscription(id, uid) != null -> return no("Your slot is already booked.")
            c.l("ConstraintID") in 2..3 && attended(id) >= c.l("MaxLimit") -> return no("Max slots reached.")
            dep + prize < fee -> return no("Low wallet balance. Please add ₹${fee - dep - prize} to your deposit.")
        }
        u["DepositMoney"] = dep - fromDep; u["PrizeMoney"] = prize - (fee - fromDep)
        if (fee > 0) record(u, "Contest Fee", fee, c.s("ContestTitle"), "DR")
        val sid = (subscriptions.objs().maxOfOrNull { it.l("ContestSubscriptionID") } ?: 0) + 1
        subscriptions.add(obj("ContestSubscriptionID" to sid, "ContestID" to id, "UserLoginID" to uid))
        return reply(true, "Your slot is booked for ${c.s("ContestTitle")}.")
    }

    private fun wallet(u: JsonObject?, url: HttpUrl) = if (u == null) no("User not found.")
    else ok("UserWallet" to obj("WalletAmount" to u.d("DepositMoney") + u.d("PrizeMoney") + u.d("ShareEarnMoney"),
        "PGURL" to url.resolve("/pg/pay").toString()).apply { for (k in WALLET + "UserLoginID" + "FirstName") add(k, u[k]) })

    /** Moves the amount from the prize money to a pending withdrawal. */
    private fun withdraw(w: JsonObject): MockResponse {
        val u = users.objs().find { w.s("WalletCode") != "" && it.s("WalletCode") == w.s("WalletCode") } ?: return no("Wallet not found.")
        val amount = w.d("Amount")
        if (amount <= 0 || amount > u.d("PrizeMoney")) return no("Withdraw amount must be within your prize money.")
        u["PrizeMoney"] = u.d("PrizeMoney") - amount; u["WithdrawMoney"] = u.d("WithdrawMoney") + amount
        record(u, "Withdraw", amount, "Withdrawal request pending", "DR")
        return reply(true, "Your withdrawal request of ₹$amount is submitted.")
    }

    /** The payment gateway: credits the deposit only when pays is true; redirects to success.php with the result. */
    private fun pay(request: RecordedRequest, url: HttpUrl): MockResponse {
        val form = request.body.readUtf8().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val u = user(form["userLoginID"]?.toLongOrNull() ?: 0)
        val amount = form["amount"]?.toDoubleOrNull() ?: 0.0
        var query = "status=failed&referenceNo=0"
        if (pays && u != null && amount > 0) {
            val ref = "R%04d".format(1000 + transactions.size())
            u["DepositMoney"] = u.d("DepositMoney") + amount
            record(u, "Deposit", amount, "Payment ref $ref", "CR")
            query = "status=success&referenceNo=$ref"
        }
        return MockResponse().setResponseCode(302).setHeader("Location", url.resolve("success.php?$query").toString())
    }

    private fun record(u: JsonObject, type: String, amount: Double, remarks: String, drcr: String) = transactions.add(
        obj("UserLoginID" to u.l("UserLoginID"), "TransactionType" to type, "Amount" to amount, "Remarks" to remarks,
            "CreatedOn" to SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()), "DRCR" to drcr))

    private fun otp(mobile: String): String {
        val code = (100000 + Random.nextInt(900000)).toString()
        otps[mobile] = code
        println("StubServer: OTP for $mobile is $code")
        return code
    }

    private fun byMobile(m: String) = users.objs().find { m != "" && it.s("MobileNo") == m }
    private fun profile(u: JsonObject) = u.deepCopy().apply { for (k in WALLET) remove(k) }

    private fun ok(vararg kv: Pair<String, Any>) = reply(true, "", *kv)
    private fun no(message: String, vararg kv: Pair<String, Any>) = reply(false, message, *kv)
    private fun reply(ok: Boolean, message: String, vararg kv: Pair<String, Any>) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(obj("webResponse" to obj("Status" to ok, "Message" to message), *kv).toString())

    private fun obj(vararg kv: Pair<String, Any>) = JsonObject().apply { for ((k, v) in kv) this[k] = v }
    private operator fun JsonObject.set(k: String, v: Any) = when (v) {
        is JsonElement -> add(k, v); is Number -> addProperty(k, v); is Boolean -> addProperty(k, v); else -> addProperty(k, "$v")
    }
    private fun arr(list: List<JsonObject>) = JsonArray().apply { list.forEach(::add) }
    private fun JsonArray.objs() = map { it.asJsonObject }
    private fun JsonObject.s(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun JsonObject.d(k: String) = s(k).toDoubleOrNull() ?: 0.0
    private fun JsonObject.l(k: String) = d(k).toLong()

    private companion object {
        val MONEY = listOf("DepositMoney", "PrizeMoney", "ShareEarnMoney", "WithdrawMoney")
        val WALLET = MONEY + "WalletCode"
    }
}
