// Stand-in for the leanback library (android.support.v17.leanback): a row's header.
package android.support.v17.leanback.widget;

public class HeaderItem {
    private final String name;

    /**
     * The id is dropped here; the library's header keeps it.
     */
    public HeaderItem(long id, String name) {
        this.name = name;
    }

    public HeaderItem(String name) {
        this(-1, name);
    }

    public final String getName() {
        return name;
    }
}
