package app.mivonix

import java.net.URLEncoder

// Builds "?key=value&..." with URL-encoded values; empty map gives ""
fun Map<String, Any>.buildQueryString(): String
{
    if (isEmpty()) return ""
    // Only values are encoded, so "a b" becomes "a+b"; keys pass unchanged.
    return "?" + entries.joinToString(separator = "&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
}
