/*
 * Holds four strings, a label, a value, an id and a kind, set once in the constructor and only
 * read through getters.
 */
package dorralin.pro.Widget.fetch;

public class ListEntry {


    private final String label;
    private final String value;
    private final String id;
    private final String kind;

    public ListEntry(String label, String value, String id, String kind) {
        this.label = label;
        this.value = value;
        this.id = id;
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }


}
