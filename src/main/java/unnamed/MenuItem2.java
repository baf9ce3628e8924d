/*
 * Value object for one menu row: a title, an icon resource, an id and a divider flag; only the
 * divider flag can change after construction.
 */
package unnamed;

public class MenuItem2 {
    /**
     * MenuAdapter shows the row's divider only when this is 1.
     */
    private int dividerState;
    private String title;
    private int id;
    private int iconRes;

    public MenuItem2(int dividerState, String title, int id, int iconRes) {
        this.dividerState = dividerState;
        this.title = title;
        this.id = id;
        this.iconRes = iconRes;
    }

    public int getDividerState() {
        return dividerState;
    }

    public void setDividerState(int dividerState) {
        this.dividerState = dividerState;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }
}
