// Stand-in for the leanback library (android.support.v17.leanback): a presenter per item class.
package android.support.v17.leanback.widget;

import java.util.HashMap;
import java.util.Map;

public class ClassPresenterSelector extends PresenterSelector {
    private final Map<Class<?>, Presenter> presenters = new HashMap<>();

    public ClassPresenterSelector addClassPresenter(Class<?> cls, Presenter presenter) {
        presenters.put(cls, presenter);
        return this;
    }

    @Override
    public Presenter getPresenter(Object item) {
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Presenter presenter = presenters.get(cls);
            if (presenter != null) return presenter;
        }
        return null;
    }
}
