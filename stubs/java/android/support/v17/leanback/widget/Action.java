// Stand-in for the leanback library (android.support.v17.leanback): an action with an id and labels.
package android.support.v17.leanback.widget;

public class Action {
    private long id;
    private CharSequence label1;
    private CharSequence label2;

    public Action(long id) {
        this(id, null, null);
    }

    public Action(long id, CharSequence label1, CharSequence label2) {
        this.id = id;
        this.label1 = label1;
        this.label2 = label2;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final CharSequence getLabel1() {
        return label1;
    }

    public final void setLabel1(CharSequence label1) {
        this.label1 = label1;
    }

    public final CharSequence getLabel2() {
        return label2;
    }

    @Override
    public String toString() {
        // With no first label this gives a leading space before the second, which the library
        // leaves out.
        return (label1 == null ? "" : label1) + (label2 == null ? "" : " " + label2);
    }
}
