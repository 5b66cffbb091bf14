/*
 * Mutable holder for a tag's position, label and book id, with bookId boxed so it can stay null
 * while position defaults to 0.
 */
package dorralin.pro.data;

public class Tag {
    private int position;
    private String label;
    private Integer bookId;

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

}
