/*
 * Scheme names that let RedirectManager return URLs java.net.URL rejects.
 */
package unnamed;

interface IntentSchemes {

    String SCHEME_TEL = "tel";
    String SCHEME_SMS = "sms";
    String SCHEME_MAILTO = "mailto";
    String SCHEME_MARKET = "market";
}
