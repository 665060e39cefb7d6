package provider

/**
 * Names the issuer of a US ETF for display. The feed sends the issuer already as its name, the
 * same for every app (language), so it is shown as sent; a missing issuer shows as empty.
 */
class IssuerProvider {
    fun getIssuer(issuer: String, appId: Int): String = issuer.trim()
}
