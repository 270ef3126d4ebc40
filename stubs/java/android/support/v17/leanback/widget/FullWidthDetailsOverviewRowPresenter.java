// Stand-in for the leanback library (android.support.v17.leanback): a DetailsOverviewRow as its
// image beside the description presenter's view and a line of action buttons.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FullWidthDetailsOverviewRowPresenter extends RowPresenter {
    public static abstract class Listener {
        public void onBindLogo(ViewHolder viewHolder) {
        }
    }

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final ImageView image;
        final Presenter.ViewHolder description;
        final LinearLayout actions;

        ViewHolder(View view, ImageView image, Presenter.ViewHolder description, LinearLayout actions) {
            super(view);
            this.image = image;
            this.description = description;
            this.actions = actions;
        }
    }

    private final Presenter detailsPresenter;
    private int backgroundColor;
    private Listener listener;
    private OnActionClickedListener onActionClickedListener;

    public FullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        this.detailsPresenter = detailsPresenter;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empty in this stub; in the library this decides whether the row joins the details page's
     * entrance transition.
     */
    public final void setParticipatingEntranceTransition(boolean participating) {
    }

    public final void setOnActionClickedListener(OnActionClickedListener listener) {
        onActionClickedListener = listener;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout view = new LinearLayout(context);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(backgroundColor);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setMaxHeight(pad * 16);
        image.setMaxWidth(pad * 16);
        view.addView(image);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, 0, 0, 0);
        Presenter.ViewHolder description = detailsPresenter.onCreateViewHolder(column);
        column.addView(description.view);
        LinearLayout actions = new LinearLayout(context);
        column.addView(actions);
        view.addView(column);
        return new ViewHolder(view, image, description, actions);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder holder = (ViewHolder) viewHolder;
        DetailsOverviewRow row = (DetailsOverviewRow) item;
        holder.image.setImageDrawable(row.getImageDrawable());
        detailsPresenter.onBindViewHolder(holder.description, row.getItem());
        holder.actions.removeAllViews();
        ObjectAdapter actions = row.getActionsAdapter();
        // The actions are read once per bind, so an action added to the adapter later appears only
        // after the row is bound again; the library's action list follows the adapter's changes.
        for (int i = 0; actions != null && i < actions.size(); i++) {
            final Action action = (Action) actions.get(i);
            Button button = new Button(holder.view.getContext());
            button.setText(action.getLabel2() == null ? action.getLabel1() : action.getLabel1() + "\n" + action.getLabel2());
            button.setFocusableInTouchMode(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionClickedListener != null) onActionClickedListener.onActionClicked(action);
                }
            });
            holder.actions.addView(button);
        }
        if (listener != null) listener.onBindLogo(holder);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        detailsPresenter.onUnbindViewHolder(((ViewHolder) viewHolder).description);
    }
}
