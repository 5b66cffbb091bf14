/*
 * Pairs an extension name, compared against a lower-cased extension, with the MIME types that
 * count as that media; the first type is reported when the extension alone matches.
 */
package dorralin.pro.Widget.download;

public class MimeRule {
    private String name;
    private String[] mimeTypes;

    public MimeRule(String name, String[] mimeTypes) {
        this.name = name;
        this.mimeTypes = mimeTypes;
    }

    public String[] getMimeTypes() {
        return mimeTypes;
    }

    public String getName() {
        return name;
    }
}
