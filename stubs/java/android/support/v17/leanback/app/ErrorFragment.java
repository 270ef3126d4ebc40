// Stand-in for the leanback library (android.support.v17.leanback): an error screen with its title,
// image, message and one button.
package android.support.v17.leanback.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.R;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorFragment extends BrandedFragment {
    private Drawable imageDrawable;
    private CharSequence message;
    private boolean defaultBackground;
    private String buttonText;
    private View.OnClickListener buttonClickListener;
    private ViewGroup root;
    private ImageView image;
    private TextView messageView;
    private Button button;

    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
        update();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        update();
    }

    public void setDefaultBackground(boolean translucent) {
        defaultBackground = translucent;
        update();
    }

    public void setButtonText(String text) {
        buttonText = text;
        update();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
        update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(createTitleBar(inflater.getContext()));
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        image = new ImageView(inflater.getContext());
        messageView = new TextView(inflater.getContext());
        messageView.setGravity(Gravity.CENTER);
        button = new Button(inflater.getContext());
        button.setFocusableInTouchMode(true);
        content.addView(image);
        content.addView(messageView);
        content.addView(button);
        view.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root = view;
        update();
        return view;
    }

    private void update() {
        if (root == null) return;
        // When translucent is false this stub leaves the background uncolored; the library uses an
        // opaque error color then, and a translucent one when it is true.
        root.setBackgroundColor(defaultBackground ? getResources().getColor(R.color.lb_error_background, null) : 0);
        image.setImageDrawable(imageDrawable);
        image.setVisibility(imageDrawable == null ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
        button.setVisibility(buttonText == null ? View.GONE : View.VISIBLE);
        if (buttonText != null) {
            button.post(new Runnable() {
                @Override
                public void run() {
                    if (button != null) button.requestFocus();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        root = null;
        button = null;
        super.onDestroyView();
    }
}
