/*
 * Plain data holder for one book's page count, title, author and cover string, read and written
 * only through its getters and setters, with no validation.
 */
package dorralin.pro.data;

public class Book {
    /**
     * Defaults to 0 until setPages is called.
     */
    private int pages;
    private String title;
    private String author;
    private String cover;

    public int getPages() {
        return pages;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

}
