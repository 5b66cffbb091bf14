/*
 * Plain holder for one row of an ItemTable, which maps each field to the column of the same name.
 * The field names do not match what they hold; the comments on the fields say what each one
 * carries.
 */
package dorralin.pro.data;

/**
 * One favourite (ItemStore); ItemV2 is the watch-history row of the same shape.
 */
public class Item {
    /**
     * Set by the caller, not by the database; ItemTable orders rows by it, and update and
     * deleteByIds select rows by it.
     */
    private int id;
    private String label; // title, the key of the row
    private String name; // detail page url
    private String code; // cover url
    private String extra; // page id
    private String type; // source
    private String value; // episode
    private String note; // last play url
    private String url; // headers of the play url, as JSON

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
