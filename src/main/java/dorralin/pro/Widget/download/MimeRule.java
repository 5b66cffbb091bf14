package dorralin.pro.Widget.download;

public class MimeRule {
    private String name;
    private String[] extensions;

    public MimeRule(String name, String[] extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    public String[] getExtensions() {
        return extensions;
    }

    public String getName() {
        return name;
    }
}
