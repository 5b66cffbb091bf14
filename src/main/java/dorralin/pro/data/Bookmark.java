/*
 * Mutable holder for a bookmark's position, name and owning book id; bookId is a boxed Integer, so
 * it stays null until set, while position defaults to 0.
 */
package dorralin.pro.data;

public class Bookmark {
    private int position;
    private String name;
    private Integer bookId;

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

}
