/*
 * STAND-IN for Google's Gmail API (gmail.googleapis.com, v1) and the OAuth access tokens it takes,
 * which can't be had here: a mailbox per account, in memory, served under /gmail/v1/ by the cloud
 * stand-in's HTTP server. Google sign-in's stand-in (standin.gms.ShadowGoogleAuthUtil) gets its
 * tokens from grant(); deliver() puts a mail in an account's inbox (the start's "mail" step).
 *
 * Paths served (Authorization: Bearer <token> of the account; userId is that account or "me"):
 *   GET /gmail/v1/users/{userId}/messages?q=in:LABEL ...&maxResults=N   ids, newest first
 *   GET /gmail/v1/users/{userId}/messages/{id}?format=minimal|metadata|full&metadataHeaders=H
 *   GET /gmail/v1/users/{userId}/threads/{id}?format=...                 its messages, oldest first
 * An unknown or cleared token gets 401, another account's mailbox 403, an unknown id 404.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps mailboxes in memory and answers Gmail API reads over HTTP. grant maps new bearer tokens to
 * an account, and deliver appends mails. handle runs each request under one lock, checking the
 * token first, then the path and user, before listing or fetching messages and threads as Gson
 * JSON. Failures get Google-style error bodies.
 */
public class GmailServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SCOPE = "https://www.googleapis.com/auth/gmail";

    private static class Mail {
        String id, threadId, from, to, subject;
        long seq, internalDate;
        List<String> labels = new ArrayList<>(List.of("INBOX", "UNREAD"));
    }

    private final Map<String, List<Mail>> mailboxes = new LinkedHashMap<>();   // account -> mails, oldest first
    private final Map<String, String> tokens = new HashMap<>();                // access token -> account
    private long lastId = 0x18c0000000L;

    /** An access token for the account with that scope ("oauth2:" and blank-separated scopes), or null without a Gmail scope. */
    public synchronized String grant(String account, String scope) {
        if (scope == null || !scope.contains(SCOPE)) {
            return null;
        }
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        String token = "ya29." + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        // Tokens here never expire and end only by revoke, unlike Google access tokens, which
        // expire.
        tokens.put(token, account.toLowerCase(Locale.US));
        return token;
    }

    /** The token no longer works (sign-in's clearToken). */
    public synchronized void revoke(String token) {
        tokens.remove(token);
    }

    /** A new mail from FROM ("Name <addr>" or addr) in the account's inbox, now; returns its id. */
    public synchronized String deliver(String account, String from, String subject) {
        Mail m = new Mail();
        m.seq = ++lastId;
        m.id = Long.toHexString(m.seq);
        // Every mail is its own thread in this stub, while Gmail groups replies into one thread.
        m.threadId = m.id;
        m.to = account;
        m.from = from;
        m.subject = subject;
        m.internalDate = System.currentTimeMillis();
        mailboxes.computeIfAbsent(account.toLowerCase(Locale.US), k -> new ArrayList<>()).add(m);
        return m.id;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "INVALID_ARGUMENT", String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().replaceFirst("^/gmail/v1/users/", "").split("/");
        Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String account = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (account == null) {
            error(ex, 401, "UNAUTHENTICATED", "Request had invalid authentication credentials.");
            return;
        }
        // Only GET reads are served; Gmail's other calls, such as send, modify or trash, get 404
        // here.
        if (p.length < 2 || !ex.getRequestMethod().equals("GET")) {
            error(ex, 404, "NOT_FOUND", "Not found: " + ex.getRequestURI().getPath());
            return;
        }
        String user = URLDecoder.decode(p[0], StandardCharsets.UTF_8).toLowerCase(Locale.US);
        if (!user.equals("me") && !user.equals(account)) {
            error(ex, 403, "PERMISSION_DENIED", "Delegation denied for " + account);
            return;
        }
        List<Mail> box = mailboxes.getOrDefault(account, List.of());
        if (p.length == 2 && p[1].equals("messages")) {
            list(ex, box, first(q, "q"), first(q, "maxResults"));
            return;
        }
        String format = first(q, "format") == null ? "full" : first(q, "format");
        if (p.length == 3 && p[1].equals("messages")) {
            for (Mail m : box) {
                if (m.id.equals(p[2])) {
                    send(ex, 200, message(m, format, q.get("metadataHeaders")));
                    return;
                }
            }
        } else if (p.length == 3 && p[1].equals("threads")) {
            JsonArray messages = new JsonArray();
            long history = 0;
            for (Mail m : box) {
                if (m.threadId.equals(p[2])) {
                    messages.add(message(m, format, q.get("metadataHeaders")));
                    history = m.seq;
                }
            }
            if (messages.size() > 0) {
                JsonObject thread = new JsonObject();
                thread.addProperty("id", p[2]);
                thread.addProperty("historyId", String.valueOf(history));
                thread.add("messages", messages);
                send(ex, 200, thread);
                return;
            }
        }
        error(ex, 404, "NOT_FOUND", "Requested entity was not found.");
    }

    /** The mails whose labels match every "in:LABEL" term of q, newest first, at most maxResults (default 100). */
    private static void list(HttpExchange ex, List<Mail> box, String q, String maxResults) throws IOException {
        List<String> labels = new ArrayList<>();
        for (String term : q == null ? new String[0] : q.trim().split("\\s+")) {
            if (term.isEmpty()) {
                continue;
            }
            if (!term.toLowerCase(Locale.US).startsWith("in:")) {
                // Any query term but in:LABEL gives 400 here, unlike Gmail's full search syntax.
                throw new IllegalArgumentException("unsupported query term " + term);
            }
            labels.add(term.substring(3).toUpperCase(Locale.US));
        }
        // No nextPageToken is ever returned here, unlike Gmail, which pages results beyond
        // maxResults.
        int max = maxResults == null ? 100 : Integer.parseInt(maxResults);
        JsonArray messages = new JsonArray();
        for (int i = box.size() - 1; i >= 0 && messages.size() < max; i--) {
            Mail m = box.get(i);
            if (m.labels.containsAll(labels)) {
                JsonObject ref = new JsonObject();
                ref.addProperty("id", m.id);
                ref.addProperty("threadId", m.threadId);
                messages.add(ref);
            }
        }
        JsonObject r = new JsonObject();
        if (messages.size() > 0) {
            r.add("messages", messages);
        }
        r.addProperty("resultSizeEstimate", messages.size());
        send(ex, 200, r);
    }

    /** A message as the format asks: minimal without payload; metadata with the headers named (all if none); full with its text body. */
    private static JsonObject message(Mail m, String format, List<String> metadataHeaders) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("threadId", m.threadId);
        JsonArray labels = new JsonArray();
        m.labels.forEach(labels::add);
        o.add("labelIds", labels);
        // Snippet and body text are both the subject in this stub, and sizeEstimate is the
        // subject's length plus a fixed 200, not a measured size.
        o.addProperty("snippet", m.subject);
        o.addProperty("historyId", String.valueOf(m.seq));
        o.addProperty("internalDate", String.valueOf(m.internalDate));   // int64 as a JSON string
        o.addProperty("sizeEstimate", m.subject.length() + 200);
        if (format.equals("minimal")) {
            return o;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("From", m.from);
        headers.put("To", m.to);
        headers.put("Subject", m.subject);
        headers.put("Date", new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(m.internalDate)));
        JsonArray h = new JsonArray();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (!format.equals("metadata") || metadataHeaders == null || metadataHeaders.stream().anyMatch(e.getKey()::equalsIgnoreCase)) {
                JsonObject header = new JsonObject();
                header.addProperty("name", e.getKey());
                header.addProperty("value", e.getValue());
                h.add(header);
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("mimeType", "text/plain");
        payload.add("headers", h);
        if (format.equals("full")) {
            JsonObject body = new JsonObject();
            byte[] text = m.subject.getBytes(StandardCharsets.UTF_8);
            body.addProperty("size", text.length);
            body.addProperty("data", Base64.getUrlEncoder().encodeToString(text));
            payload.add("body", body);
        }
        o.add("payload", payload);
        return o;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>()).add(URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String first(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : null;
    }

    private static void error(HttpExchange ex, int code, String status, String message) throws IOException {
        JsonObject e = new JsonObject(), r = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("status", status);
        r.add("error", e);
        send(ex, code, r);
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] b = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
