/*
 * Sponsor details decoded by ApiNews.parse; absent keys arrive as empty strings.
 */
package news.api

data class ApiNewsAttachment (
        val sponsor: String,
        val sponsorShort: String,
        val showImg: Boolean,
        val impression: String
)
