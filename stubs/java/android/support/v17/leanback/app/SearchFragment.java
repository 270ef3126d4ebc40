// Stand-in for the leanback library (android.support.v17.leanback): a search bar (text field and
// speech orb) over the result rows of a SearchResultProvider; the field's text feeds the provider.
package android.support.v17.leanback.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.R;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchFragment extends BrandedFragment {
    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    private SearchResultProvider provider;
    private SpeechRecognitionCallback speechRecognitionCallback;
    private EditText editor;

    public void setSearchResultProvider(SearchResultProvider provider) {
        this.provider = provider;
        showRows(provider.getResultsAdapter());
    }

    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        speechRecognitionCallback = callback;
    }

    public Intent getRecognizerIntent() {
        // This stub adds no EXTRA_PROMPT, whereas the library passes the search bar's hint to the
        // recognizer as its prompt.
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    }

    /** Takes the recognizer's best result as the query. */
    public void setSearchQuery(Intent intent, boolean submit) {
        ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches != null && !matches.isEmpty()) setSearchQuery(matches.get(0), submit);
    }

    public void setSearchQuery(String query, boolean submit) {
        // Here a null query, or a call before onCreateView, throws a NullPointerException; the
        // library ignores a null query and keeps one set before the view exists until the bar is
        // built.
        editor.setText(query);
        editor.setSelection(query.length());
        if (submit) submit();
    }

    /** The app's speech callback when set; without one, the text field takes the input. */
    public void startRecognition() {
        if (speechRecognitionCallback != null) {
            speechRecognitionCallback.recognizeSpeech();
        } else {
            // Without a callback the library starts its own speech recognizer; this stub only
            // moves the focus to the text field.
            editor.requestFocus();
        }
    }

    private void submit() {
        if (provider != null) provider.onQueryTextSubmit(editor.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setId(R.id.lb_search_bar);
        bar.setPadding(pad, pad, pad, pad);
        editor = new EditText(context);
        editor.setSingleLine(true);
        editor.setHint("Search");
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (provider != null) provider.onQueryTextChange(s.toString());
            }
        });
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER
                        && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) submit();
                return true;
            }
        });
        bar.addView(editor, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView orb = new TextView(context);
        orb.setId(R.id.lb_search_bar_speech_orb);
        orb.setText("Voice");
        orb.setPadding(pad, pad / 2, pad, pad / 2);
        orb.setBackgroundColor(context.getResources().getColor(R.color.lb_default_search_color, null));
        orb.setFocusable(true);
        orb.setFocusableInTouchMode(true);
        orb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecognition();
            }
        });
        bar.addView(orb);
        view.addView(bar);
        view.addView(createRowsView(context));
        editor.post(new Runnable() {
            @Override
            public void run() {
                editor.requestFocus();
            }
        });
        return view;
    }
}
