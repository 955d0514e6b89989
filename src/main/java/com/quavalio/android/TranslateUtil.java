/*
 * Starts speech recognition for an Activity and translates text through the translate library,
 * either synchronously or in a TranslateTask. The constructor caches the recognizer activities
 * once. voiceRecognition checks them before starting recognition for a result, and the caller's
 * onActivityResult hands the returned Intent to getRecognitionValue(s). TranslateTask calls
 * translate on a background thread and passes the result and a caller tag to the listener in
 * onPostExecute.
 */
package com.quavalio.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;
import com.quavalio.android.extend.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TranslateUtil {

    Activity mActivity;

    List<ResolveInfo> mActivities;
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    
    public TranslateUtil(Activity activity) {
        mActivity = activity;

        PackageManager pm = mActivity.getPackageManager();

        // Resolved once, when the object is built. An empty list means no recognizer is installed,
        // which voiceRecognition checks later.
        mActivities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        
        Translate.setHttpReferrer("http://google.com");
    }

    /**
     * 음성 인식 시작
     */
    public void voiceRecognition() {
        if (mActivities.size() == 0) {
            Toast.makeText(mActivity, "Recognizer not present", Toast.LENGTH_SHORT).show();
        } else {
            startVoiceRecognitionActivity();
        }
    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        // Results come back in the Activity's onActivityResult with
        // VOICE_RECOGNITION_REQUEST_CODE.
        mActivity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
    
    public ArrayList<String> getRecognitionValues(Intent data) {
        return data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    }
    
    public String getRecognitionValue(Intent data) {
        // Takes the first entry of EXTRA_RESULTS, the list of recognition candidates.
        return getRecognitionValues(data).get(0);
    }
    
    /**
     * 기기 기본 언어로 번역한다.
     * 
     * @param text
     * @return
     */
    public String translate(String text){
        String retText = text;
        try{
            @SuppressWarnings("deprecation")
            Language language = Language.valueOf(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toUpperCase());
            
             retText = Translate.execute(text, Language.AUTO_DETECT, language);
        }catch(Exception e){
            e.printStackTrace();
        }
        return retText;
    }
    
    public String translate(String text, Language from, Language to){
        String retText = text;
        try{
             // On any exception the input text comes back unchanged, so the caller cannot tell a
             // failure from an identical translation.
             retText = Translate.execute(text, from, to);
        }catch(Exception e){
            e.printStackTrace();
        }
        return retText;
    }

    public interface OnTranslateListener {
        public void complete(String result, String tag);
    }

    /**
     * 번역을 백그라운드에서 실행하고 리스너를 호출
     * 
     * @param text
     * @param listener
     */
    public void translateTask(String text, OnTranslateListener listener) {
        translateTask(text, null, listener);
    }
    
    public void translateTask(final String text, String tag, OnTranslateListener listener) {
        // The tag is passed through to the listener so the caller can tell concurrent results
        // apart.
        new TranslateTask(listener, tag).executeOnThreadPool(text);
    }

    public class TranslateTask extends AsyncTask<String, Void, String> {

        OnTranslateListener translateListener;
        String translateTag;

        private TranslateTask(OnTranslateListener listener, String tag) {
            translateListener = listener;
            translateTag = tag;
        }

        @Override
        protected String doInBackground(String... text) {

            return translate(text[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the listener may update views. The listener
            // must not be null.
            translateListener.complete(result, translateTag);
        }

    }
}
