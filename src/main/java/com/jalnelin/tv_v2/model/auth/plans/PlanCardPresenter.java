/*
 * Presents Plan items as cards inflated from vtn_plan_card. On each bind it fills the name, price
 * and validity text views from the plan's title, price and duration.
 */
package com.jalnelin.tv_v2.model.auth.plans;

import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.tv_v2.R;
import com.jalnelin.util.Logger;

public class PlanCardPresenter extends Presenter {

    /**
     * Static, shared by every instance and read again whenever a view holder is created.
     */
    private static int defaultColor;
    private static int selectedColor;

    private Drawable icon;

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Logger.logVendorVerbose("CardPlanPresenter", "onUnbindViewHolder");
        // vtn_plan_card is no ImageCardView and holds no images: nothing to release.
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Logger.logVendorVerbose("CardPlanPresenter", "onBindViewHolder");
        // Items that are not Plan objects fail this cast.
        Plan plan = (Plan) item;
        View plan_card = viewHolder.view;
        ((TextView)plan_card.findViewById(R.id.name)).setText(plan.getTitle());
        ((TextView)plan_card.findViewById(R.id.price)).setText(plan.getPrice());
        ((TextView)plan_card.findViewById(R.id.validity)).setText(plan.getDuration());
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        Logger.logVendorVerbose("CardPlanPresenter", "onCreateViewHolder");

        defaultColor  = parent.getResources().getColor(R.color.default_background);
        selectedColor = parent.getResources().getColor(R.color.selected_background);
        icon = parent.getResources().getDrawable(R.mipmap.ic_launcher);

        // The view takes layout parameters from the parent but is not attached, since the leanback
        // adapter adds the view itself.
        View plan_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vtn_plan_card, parent, false);
        // Focusable in both modes so a remote's D-pad can select and click each card.
        plan_view.setFocusable(true);
        plan_view.setFocusableInTouchMode(true);
        return new Presenter.ViewHolder(plan_view);
    }

}
