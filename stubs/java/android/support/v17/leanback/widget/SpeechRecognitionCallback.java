// Stand-in for the leanback library (android.support.v17.leanback): the app's own speech input.
package android.support.v17.leanback.widget;

public interface SpeechRecognitionCallback {
    void recognizeSpeech();
}
