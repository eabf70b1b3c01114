// Stand-in for the Fedo feedback API server, which can't be had here: a small in-memory HTTP
// server (JDK HttpServer, JSON via kotlinx.serialization) serving the routes the SDK's client
// calls under /api/. Every answer is computed from the state below; nothing is persisted.
package com.lanretro.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

data class StubUser(
    val externalId: String, val anonymous: Boolean, val displayName: String?,
    val email: String?, val properties: Map<String, String>,
)

data class StubComment(val id: String, val body: String, val authorExternalId: String, val createdAt: String)

data class StubFeedback(
    val id: String, val title: String, val body: String, val status: String,
    val authorExternalId: String, val votesCount: Int, val voters: Set<String>,
    val comments: List<StubComment>,
)

class FedoStubServer(port: Int = 8787, apiKeys: Set<String>) {
    /** Accepted values of the X-API-Key header; may be changed while running. */
    val apiKeys: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply { addAll(apiKeys) }

    /** The bound port (the real one once started, if 0 was asked for). */
    var port: Int = port
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    private class User(
        val externalId: String, val anonymous: Boolean, var displayName: String?,
        var email: String?, val properties: MutableMap<String, String>, var token: String?,
    )
    private class Comment(val id: String, var body: String, var author: String, val createdAt: Instant)
    private class Fb(
        val id: String, var title: String, var body: String, var status: String, var author: String,
        var extraVotes: Int, val createdAt: Instant,
        val voters: MutableSet<String> = linkedSetOf(), val comments: MutableList<Comment> = mutableListOf(),
    )
    private class Fail(val code: Int, msg: String) : RuntimeException(msg)
    /** A 2xx body is JSON, any other is plain text; null means an empty body. */
    private class Reply(val code: Int, val body: String? = null)

    private val lock = Any()
    private val users = LinkedHashMap<String, User>()
    private val issuedTokens = HashMap<String, String>() // every token ever issued -> externalId
    private val feedbacks = LinkedHashMap<String, Fb>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(): FedoStubServer = synchronized(lock) {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val ex = Executors.newCachedThreadPool()
        s.executor = ex
        s.createContext("/api/") { handle(it) }
        s.start()
        server = s; executor = ex; port = s.address.port
        this
    }

    fun stop() {
        val (s, ex) = synchronized(lock) { (server to executor).also { server = null; executor = null } }
        s?.stop(0)
        ex?.shutdownNow()
    }

    /** Forgets every user, token and feedback, as a new board has none. */
    fun reset(): Unit = synchronized(lock) {
        users.clear()
        issuedTokens.clear()
        feedbacks.clear()
    }

    /** Adds a feedback by a board user that no token can reach; [votes] are extra votes from nobody. */
    fun addFeedback(authorName: String, title: String, body: String, status: String = "in_review", votes: Int = 0): String =
        synchronized(lock) {
            requireStatus(status)
            val author = User("board:" + UUID.randomUUID(), false, authorName, null, mutableMapOf(), null)
            users[author.externalId] = author
            newFeedback(title, body, author.externalId, status, votes).id
        }

    fun setStatus(feedbackId: String, status: String): Unit = synchronized(lock) {
        requireStatus(status)
        (feedbacks[feedbackId] ?: throw NoSuchElementException("no feedback $feedbackId")).status = status
    }

    /** Signs the user in again as another device would: a new token, the older one goes stale. */
    fun authenticate(externalId: String): String = synchronized(lock) {
        issueToken(users[externalId] ?: throw NoSuchElementException("no user $externalId"))
    }

    fun user(externalId: String): StubUser? = synchronized(lock) {
        users[externalId]?.let { StubUser(it.externalId, it.anonymous, it.displayName, it.email, it.properties.toMap()) }
    }

    fun feedbacks(): List<StubFeedback> = synchronized(lock) {
        feedbacks.values.map { f ->
            StubFeedback(f.id, f.title, f.body, f.status, f.author, f.voters.size + f.extraVotes, f.voters.toSet(),
                f.comments.map { StubComment(it.id, it.body, it.author, TIME.format(it.createdAt)) })
        }
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path.removePrefix("/api/").trim('/')
            val parts = if (path.isEmpty()) emptyList() else path.split('/')
            val text = ex.requestBody.readBytes().decodeToString()
            synchronized(lock) { route(ex, ex.requestMethod.uppercase(), parts, text) }
        } catch (e: Fail) {
            Reply(e.code, e.message)
        } catch (e: IllegalArgumentException) { // malformed JSON
            Reply(400, "bad request: ${e.message}")
        } catch (e: Exception) {
            Reply(500, "server error: $e")
        }
        ex.use {
            val bytes = reply.body?.encodeToByteArray()
            if (bytes != null) it.responseHeaders.add("Content-Type", if (reply.code < 300) "application/json" else "text/plain; charset=utf-8")
            it.sendResponseHeaders(reply.code, bytes?.size?.toLong() ?: -1)
            bytes?.let(it.responseBody::write)
        }
    }

    private fun route(ex: HttpExchange, method: String, p: List<String>, text: String): Reply {
        // "METHOD path" with the ids replaced by *, e.g. "PUT feedbacks/*/comments/*"
        val key = method + " " + p.mapIndexed { i, s -> if (p[0] == "feedbacks" && i % 2 == 1) "*" else s }.joinToString("/")
        if (key == "POST board-users" || key == "POST board-users/authenticate") {
            if (ex.requestHeaders.getFirst("X-API-Key").let { it == null || it !in apiKeys }) throw Fail(401, "invalid API key")
            if (key.endsWith("users")) return createUser(json(text))
            return token(issueToken(users[json(text).str("externalId")] ?: throw Fail(404, "user not found")))
        }
        val known = setOf("PUT board-users", "POST board-users/merge", "GET feedbacks", "POST feedbacks", "PUT feedbacks/*",
            "DELETE feedbacks/*", "POST feedbacks/*/vote", "GET feedbacks/*/comments", "POST feedbacks/*/comments",
            "PUT feedbacks/*/comments/*", "DELETE feedbacks/*/comments/*")
        if (key !in known) throw Fail(404, "no such route: $key")
        val me = bearerUser(ex)
        when (key) {
            "PUT board-users" -> return updateUser(me, json(text))
            "POST board-users/merge" -> return merge(me, json(text).str("sourceBoardUserToken"))
            "GET feedbacks" -> return ok(JsonArray(feedbacks.values.sortedByDescending { it.createdAt }.map { fbJson(it, me) }))
            "POST feedbacks" -> json(text).let {
                return ok(fbJson(newFeedback(it.str("title"), it.str("body"), me.externalId, "in_review", 0), me))
            }
        }
        val f = feedbacks[p[1]] ?: throw Fail(404, "feedback not found")
        when (key) {
            "POST feedbacks/*/vote" -> { if (!f.voters.remove(me.externalId)) f.voters.add(me.externalId); return Reply(200) }
            "GET feedbacks/*/comments" -> return ok(JsonArray(f.comments.sortedByDescending { it.createdAt }.map { cJson(it, me) }))
            "POST feedbacks/*/comments" -> Comment(UUID.randomUUID().toString(), json(text).str("body"), me.externalId, now())
                .also { f.comments.add(it) }.let { return ok(cJson(it, me)) }
            "PUT feedbacks/*", "DELETE feedbacks/*" -> {
                if (f.author != me.externalId) throw Fail(403, "not your feedback")
                if (method == "DELETE") { feedbacks.remove(f.id); return Reply(200) }
                json(text).let { f.title = it.str("title"); f.body = it.str("body") }
                return ok(fbJson(f, me))
            }
        }
        val c = f.comments.find { it.id == p[3] } ?: throw Fail(404, "comment not found")
        if (c.author != me.externalId) throw Fail(403, "not your comment")
        if (method == "DELETE") { f.comments.remove(c); return Reply(200) }
        c.body = json(text).str("body")
        return ok(cJson(c, me))
    }

    private fun bearerUser(ex: HttpExchange): User {
        val t = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
            ?: throw Fail(401, "missing bearer token")
        return issuedTokens[t]?.let { users[it] }?.takeIf { it.token == t } ?: throw Fail(401, "invalid or stale token")
    }

    private fun createUser(o: JsonObject): Reply {
        val id = o.str("externalId")
        if (id in users) throw Fail(409, "board user already exists")
        val u = User(id, o.bool("anonymous"), o.optStr("displayName"), o.optStr("email"), o.props().toMutableMap(), null)
        users[id] = u
        return token(issueToken(u))
    }

    private fun updateUser(me: User, o: JsonObject): Reply {
        if (o.str("externalId") != me.externalId) throw Fail(403, "externalId is not the token's user")
        o.optStr("displayName")?.let { me.displayName = it }
        o.optStr("email")?.let { me.email = it }
        me.properties.putAll(o.props())
        return Reply(200)
    }

    private fun merge(me: User, sourceToken: String): Reply {
        val src = issuedTokens[sourceToken] ?: throw Fail(404, "source board user not found")
        if (src == me.externalId) return Reply(200)
        for (f in feedbacks.values) {
            if (f.author == src) f.author = me.externalId
            if (f.voters.remove(src)) f.voters.add(me.externalId)
            f.comments.filter { it.author == src }.forEach { it.author = me.externalId }
        }
        return Reply(200)
    }

    // ---- state helpers (called with lock held) ----

    private fun issueToken(u: User): String {
        val t = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "")
        u.token = t
        issuedTokens[t] = u.externalId
        return t
    }

    private var lastMs = 0L
    /** Strictly increasing millis, so "newest first" is well defined even for quick requests. */
    private fun now(): Instant = Instant.ofEpochMilli(maxOf(System.currentTimeMillis(), lastMs + 1).also { lastMs = it })

    private fun newFeedback(title: String, body: String, author: String, status: String, votes: Int) =
        Fb(UUID.randomUUID().toString(), title, body, status, author, votes, now()).also { feedbacks[it.id] = it }

    private fun ok(j: JsonElement) = Reply(200, j.toString())
    private fun token(t: String) = ok(buildJsonObject { put("token", t) })

    private fun authorFields(externalId: String): Triple<String, String, String> {
        val u = users[externalId]
        val name = u?.displayName?.takeIf { it.isNotBlank() } ?: if (u?.anonymous == true) "Anonymous" else "User"
        val initials = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.first().uppercase() }.ifEmpty { "?" }
        return Triple(name, initials, "#%06X".format(externalId.hashCode() and 0xFFFFFF))
    }

    private fun fbJson(f: Fb, me: User) = buildJsonObject {
        put("id", f.id); put("title", f.title); put("body", f.body)
        put("myFeedback", f.author == me.externalId); put("voted", me.externalId in f.voters)
        put("commentsCount", f.comments.size); put("votesCount", f.voters.size + f.extraVotes)
        val (n, i, c) = authorFields(f.author)
        putJsonObject("author") { put("name", n); put("initials", i); put("avatarColor", c) }
        put("status", f.status); put("createdAt", TIME.format(f.createdAt))
    }

    private fun cJson(c: Comment, me: User) = buildJsonObject {
        put("id", c.id); put("body", c.body); put("myComment", c.author == me.externalId)
        val (n, i, col) = authorFields(c.author)
        putJsonObject("author") { put("name", n); put("initials", i); put("avatarColor", col); put("isAdmin", false) }
        put("createdAt", TIME.format(c.createdAt))
    }

    private companion object {
        val STATUSES = setOf("in_review", "planned", "in_progress", "done", "closed")
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        fun requireStatus(s: String) = require(s in STATUSES) { "status must be one of $STATUSES" }

        fun json(text: String): JsonObject = Json.parseToJsonElement(text) as? JsonObject ?: throw Fail(400, "JSON object expected")
        fun JsonObject.optStr(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it.isString }?.content
        fun JsonObject.str(k: String): String = optStr(k) ?: throw Fail(400, "$k is required")
        fun JsonObject.bool(k: String): Boolean = (this[k] as? JsonPrimitive)?.booleanOrNull ?: false
        fun JsonObject.props(): Map<String, String> =
            (this["properties"] as? JsonObject)?.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.let { k to it } }?.toMap().orEmpty()
    }
}

fun main(args: Array<String>) {
    val server = FedoStubServer(args.getOrNull(0)?.toInt() ?: 8787, setOf(args.getOrNull(1) ?: "demo-api-key")).start()
    println(server.baseUrl)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
