// Stand-in for the leanback library (android.support.v17.leanback): an action of a guided step.
package android.support.v17.leanback.widget;

public class GuidedAction extends Action {
    public GuidedAction() {
        super(0);
    }

    public CharSequence getTitle() {
        return getLabel1();
    }

    public static class Builder {
        private final GuidedAction action = new GuidedAction();

        public Builder id(long id) {
            action.setId(id);
            return this;
        }

        public Builder title(CharSequence title) {
            action.setLabel1(title);
            return this;
        }

        /**
         * Every call returns the same action that later id and title calls keep changing;
         * leanback's build makes a new action each time.
         */
        public GuidedAction build() {
            return action;
        }
    }
}
