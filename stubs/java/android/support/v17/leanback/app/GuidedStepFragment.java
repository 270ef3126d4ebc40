// Stand-in for the leanback library (android.support.v17.leanback): a guided step, its guidance
// (breadcrumb, title, description, icon) over a list of actions.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GuidedStepFragment extends Fragment {
    private final List<GuidedAction> actions = new ArrayList<>();

    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    }

    public void onGuidedActionClicked(GuidedAction action) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actions.clear();
        onCreateActions(actions, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(pad, pad, pad, pad);
        GuidanceStylist.Guidance guidance = onCreateGuidance(savedInstanceState);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(guidance.getIconDrawable());
        view.addView(icon);
        String[] texts = {guidance.getBreadcrumb(), guidance.getTitle(), guidance.getDescription()};
        float[] sizes = {14, 26, 16};
        for (int i = 0; i < texts.length; i++) {
            TextView text = new TextView(context);
            text.setText(texts[i]);
            text.setTextSize(sizes[i]);
            view.addView(text);
        }
        for (final GuidedAction action : actions) {
            TextView item = new TextView(context);
            // Only the action's title is shown in this stub; the library's action list also shows
            // the action's description under it.
            item.setText(action.getTitle());
            item.setTextSize(18);
            item.setPadding(0, pad / 2, 0, pad / 2);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGuidedActionClicked(action);
                }
            });
            item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    v.setBackgroundColor(hasFocus ? 0x40FFFFFF : 0);
                }
            });
            view.addView(item);
        }
        if (!actions.isEmpty()) {
            final View first = view.getChildAt(4);
            first.post(new Runnable() {
                @Override
                public void run() {
                    first.requestFocus();
                }
            });
        }
        return view;
    }
}
