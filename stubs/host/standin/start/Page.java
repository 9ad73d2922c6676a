/*
 * Fetches pages over HttpURLConnection, sending hosts under .example to hostsTo, and reads their
 * HTML with regular expressions: text gives the visible lines, forms and form find each form with
 * its fields and the text before it, link finds an href, and request sends a method, URL and
 * encoded form body.
 */
package standin.start;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the web browser's part of the start runner: one HTML page fetched over HTTP, read
 * as a browser shows it (its text, forms and links), and the requests a browser sends when a form
 * is submitted. Redirects are not followed here, so that the runner sees each Location.
 */
final class Page {
    private static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BUTTON = Pattern.compile("<button\\b([^>]*)>(.*?)</button>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<a\\b([^>]*)>(.*?)</a>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    final String url;
    final String html;

    Page(String url, String html) {
        this.url = url;
        this.html = html;
    }

    /** A form as the page offers it: where it goes, its fields and the text of its button. */
    static final class Form {
        String method = "GET", action, button = "", before = "";
        final Map<String, String> fields = new LinkedHashMap<>();

        String encoded() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
            return sb.toString();
        }
    }

    /** What the server answered: status, Location (resolved) and body. */
    static final class Response {
        int code;
        String location, body;
    }

    /** The cloud stand-in's base URL, where hosts under .example go, as the phone's hosts file has them. */
    static String hostsTo;

    static Response request(String method, String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(hosts(url)).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 15) standin-browser");
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        Response r = new Response();
        r.code = c.getResponseCode();
        String location = c.getHeaderField("Location");
        r.location = location == null ? null : resolve(url, location);
        InputStream in = r.code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                i.transferTo(body);
            }
        }
        r.body = body.toString(StandardCharsets.UTF_8);
        c.disconnect();
        return r;
    }

    /** The address a URL is fetched from: a host under .example is the cloud stand-in, same path and query. */
    static String hosts(String url) {
        URI u = URI.create(url);
        if (hostsTo == null || u.getHost() == null || !u.getHost().endsWith(".example")) {
            return url;
        }
        return hostsTo.replaceAll("/$", "") + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
    }

    static String resolve(String base, String ref) {
        try {
            return URI.create(base).resolve(ref.trim()).toString();
        } catch (IllegalArgumentException e) {
            return ref.trim();
        }
    }

    /** The page as a browser shows it: text without tags, one line per block. */
    String text() {
        String s = html.replaceAll("(?is)<(script|style|title)\\b.*?</\\1>", "")
                .replaceAll("(?i)<(br|p|h\\d|li|form|div|tr)\\b[^>]*>", "\n")
                .replaceAll("(?i)<input\\b[^>]*type=\"hidden\"[^>]*>", "");
        Matcher m = INPUT.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(" [" + attr(m.group(1), "name") + ": " + attr(m.group(1), "value") + "] "));
        }
        m.appendTail(sb);
        StringBuilder out = new StringBuilder();
        for (String line : unescape(sb.toString().replaceAll("<[^>]*>", " ")).split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    List<Form> forms() {
        List<Form> forms = new ArrayList<>();
        Matcher m = FORM.matcher(html);
        int end = 0;
        while (m.find()) {
            Form f = new Form();
            f.method = attr(m.group(1), "method").isEmpty() ? "GET" : attr(m.group(1), "method").toUpperCase();
            f.action = resolve(url, attr(m.group(1), "action").isEmpty() ? url : attr(m.group(1), "action"));
            f.before = plain(html.substring(end, m.start()));
            end = m.end();
            Matcher i = INPUT.matcher(m.group(2));
            while (i.find()) {
                String type = attr(i.group(1), "type");
                // A submit input only sets the button text; its name and value are never added to
                // fields, unlike a browser, which sends the pressed button's name and value.
                if (type.equalsIgnoreCase("submit")) {
                    f.button = attr(i.group(1), "value");
                } else if (!attr(i.group(1), "name").isEmpty()) {
                    // Every named input keeps its value attribute, checked or not, unlike a
                    // browser, which drops unchecked checkboxes and radios; textarea and select
                    // are never read.
                    f.fields.put(attr(i.group(1), "name"), attr(i.group(1), "value"));
                }
            }
            Matcher b = BUTTON.matcher(m.group(2));
            if (b.find()) {
                f.button = plain(b.group(2));
            }
            forms.add(f);
        }
        return forms;
    }

    /** The form whose button reads so, or that has a field of that name; {@code near} narrows to the item whose text holds it. */
    Form form(String button, String near) {
        for (Form f : forms()) {
            boolean match = button == null || f.button.equalsIgnoreCase(button) || f.fields.containsKey(button);
            if (match && (near == null || f.before.toLowerCase().contains(near.toLowerCase()))) {
                return f;
            }
        }
        return null;
    }

    /** The href of the link whose text (or id) holds the given text. */
    String link(String text) {
        Matcher m = LINK.matcher(html);
        while (m.find()) {
            if (plain(m.group(2)).toLowerCase().contains(text.toLowerCase()) || attr(m.group(1), "id").equals(text)) {
                return resolve(url, attr(m.group(1), "href"));
            }
        }
        return null;
    }

    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(attrs);
        if (!m.find()) {
            return "";
        }
        String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
        return unescape(v);
    }

    private static String plain(String html) {
        return unescape(html.replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
    }

    private static String unescape(String s) {
        // Only these five named entities are decoded, unlike a browser, which decodes every named
        // and numeric character reference.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
