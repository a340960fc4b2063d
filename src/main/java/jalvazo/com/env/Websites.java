/*
 * Reads site URLs from the program settings and brings them to one form: each getter trims the
 * value, strips trailing slashes and gives "" when unset. The documents URLs can get "/" plus
 * Version.VERSION_OF_DOCUMENTS appended. titleWebsite normalizes its argument the same way and
 * compares it with each getter's result, so a URL matches with or without trailing slashes.
 */
package jalvazo.com.env;

import jalvazo.ver.Version;

/**
 * Website URLs from the settings (never null), and the fixed titles of the known sites.
 */
public final class Websites {

    private static final String PROP_DOCUMENTS_EN = "website_documents_en";
    private static final String PROP_DOCUMENTS_JP = "website_documents_jp";
    private static final String PROP_CHATBOT = "website_chatbot";
    private static final String PROP_NEURALMD_EN = "website_neuralmd_en";
    private static final String PROP_NEURALMD_JP = "website_neuralmd_jp";
    private static final String PROP_NEURALMD_FFDB = "website_neuralmd_ffdb";
    private static final String PROP_MATLANTIS = "website_matlantis";

    protected Websites() {
    }

    private String getWebsite(String key) {
        String url = stripSlashes(Environments.getProp().getProperty(key));
        // An unset key gives "" rather than null, so callers can concatenate and compare without
        // checks.
        return url == null ? "" : url;
    }

    /**
     * Trimmed, without trailing slashes; null stays null.
     */
    private static String stripSlashes(String url) {
        url = url == null ? null : url.trim();
        // Every trailing slash goes, so "a/b//" becomes "a/b"; the trim runs first so "a/ " also
        // loses its slash.
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    private String withVersion(String url, boolean withVersion) {
        // With no URL set, asking for the version gives "/" plus the version, not "".
        return withVersion ? url + "/" + Version.VERSION_OF_DOCUMENTS : url;
    }

    public String getDocumentsWebsiteEN(boolean withVersion) {
        return this.withVersion(this.getWebsite(PROP_DOCUMENTS_EN), withVersion);
    }

    public String getDocumentsWebsiteJP(boolean withVersion) {
        return this.withVersion(this.getWebsite(PROP_DOCUMENTS_JP), withVersion);
    }

    public String getAdvanceNanoLaboChatbotWebsite() {
        return this.getWebsite(PROP_CHATBOT);
    }

    public String getAdvanceNeuralMDWebsiteEN() {
        return this.getWebsite(PROP_NEURALMD_EN);
    }

    public String getAdvanceNeuralMDWebsiteJP() {
        return this.getWebsite(PROP_NEURALMD_JP);
    }

    public String getAdvanceNeuralMDFfdbWebsite() {
        return this.getWebsite(PROP_NEURALMD_FFDB);
    }

    public String getMatlantisWebsite() {
        return this.getWebsite(PROP_MATLANTIS);
    }

    /**
     * The fixed title of a known site, or null (the FFDB site and any other URL take their title
     * from the page).
     */
    public String titleWebsite(String url) {
        url = stripSlashes(url);
        // This check matters because an unset site yields "", which would otherwise match an empty
        // input and return a title.
        if (url == null || url.isEmpty()) {
            return null;
        }

        // Both forms are tried so a documents link with or without the version segment gets the
        // same title.
        if (url.equals(this.getDocumentsWebsiteEN(true)) || url.equals(this.getDocumentsWebsiteEN(false))) {
            return "Documents (EN)";
        } else if (url.equals(this.getDocumentsWebsiteJP(true)) || url.equals(this.getDocumentsWebsiteJP(false))) {
            return "Documents (JP)";
        } else if (url.equals(this.getAdvanceNanoLaboChatbotWebsite())) {
            return "Chatbot";
        } else if (url.equals(this.getAdvanceNeuralMDWebsiteEN())) {
            return "NeuralMD (EN)";
        } else if (url.equals(this.getAdvanceNeuralMDWebsiteJP())) {
            return "NeuralMD (JP)";
        } else if (url.equals(this.getMatlantisWebsite())) {
            return "Matlantis";
        }

        return null;
    }
}
