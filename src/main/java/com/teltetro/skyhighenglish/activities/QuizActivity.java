/*
 * Runs a three-choice vocabulary quiz built by WordQuizGenerator on a background thread. Each
 * resume creates the text-to-speech engine and the sound pool and loads a new quiz, and each pause
 * shuts both down again. Tapping an option locks further answers, records the result through
 * DatabaseJobs, and either zooms the right card and loads the next quiz or shakes the wrong card
 * and opens the word's lookup screen. Returning from that screen triggers onResume, which loads a
 * fresh quiz. A popup menu and the title let the user share, look up or define the current word.
 */
package com.teltetro.skyhighenglish.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.teltetro.skyhighenglish.R;
import com.teltetro.skyhighenglish.helpers.DatabaseJobs;
import com.teltetro.skyhighenglish.helpers.WordQuizGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    /**
     * The three option cards correspond to answer values 1, 2 and 3 in that order.
     */
    CardView option_a, option_b, option_c;
    TextView option_a_txt, option_b_txt, option_c_txt, title, subTitle, examples;
    ImageView option_a_img, option_b_img, option_c_img;
    View scrollView;
    ImageButton backBtn, speakerBtn, menuBtn;
    ProgressBar loadingIndicator;

    /**
     * Index of the correct card from the quiz JSON: 1 means option_a, 2 option_b and 3 option_c.
     */
    int answer;
    /**
     * speechRateFlip alternates speaker taps between normal and slow speech; answerLocked stops a
     * second tap from being scored for the same quiz.
     */
    boolean speechRateFlip = false, isSoundFxOn = true, answerLocked = false;
    String quizWord;

    /**
     * Sound IDs returned by SoundPool.load; they belong to the current pool and are reloaded
     * whenever the pool is rebuilt.
     */
    int failSound, successSound;
    private SoundPool soundPool;

    SharedPreferences prefs;

    TextToSpeech textToSpeech;

    /**
     * Value read from the quiz's "showedDef" field and passed back unchanged when the repeat count
     * is updated.
     */
    private int showedDef = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        title = findViewById(R.id.title);
        subTitle = findViewById(R.id.sub_title);
        title.setSelected(true);
        subTitle.setSelected(true);
        backBtn = findViewById(R.id.back_btn);
        menuBtn = findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(this);
        speakerBtn = findViewById(R.id.speaker_btn);
        backBtn.setOnClickListener(this);
        speakerBtn.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollview);
        loadingIndicator = findViewById(R.id.loading_indicator);

        option_a = findViewById(R.id.option_a);
        option_b = findViewById(R.id.option_b);
        option_c = findViewById(R.id.option_c);

        option_a_txt = findViewById(R.id.option_a_txt);
        option_b_txt = findViewById(R.id.option_b_txt);
        option_c_txt = findViewById(R.id.option_c_txt);

        option_a_img = findViewById(R.id.option_a_img);
        option_b_img = findViewById(R.id.option_b_img);
        option_c_img = findViewById(R.id.option_c_img);

        examples = findViewById(R.id.example_txt);

        option_a.setOnClickListener(this);
        option_b.setOnClickListener(this);
        option_c.setOnClickListener(this);

        title.setOnClickListener(this);

        // The sound-effects setting is read only once here, so a change made elsewhere takes
        // effect the next time this screen is created.
        isSoundFxOn = prefs.getBoolean(getString(R.string.pref_isSoundFxOn),true);
    }

    /**
     * The menu is rebuilt on each tap of the menu button; every item acts on the word of the quiz
     * currently shown.
     */
    private void showContextMenu(View view){
        PopupMenu popupMenu = new PopupMenu(this,view);
        popupMenu.setOnMenuItemClickListener(item -> {
            // Until the first quiz is shown there is no word to act on.
            if(quizWord==null) return true;
            final int id = item.getItemId();
            if(id==R.id.item_share) {
                shareWord(quizWord);
            }else if(id==R.id.item_cambridge){
                openCambridge(quizWord);
            }else if(id==R.id.item_view_definition){
                viewDefinition(quizWord);
            }
            return true;
        });
        popupMenu.inflate(R.menu.quiz_activity);
        popupMenu.show();
    }

    private void viewDefinition(String word) {
        startActivity(new Intent(this,LoadingScreenActivity.class)
                .putExtra(Intent.EXTRA_PROCESS_TEXT,word));
    }

    private void shareWord(String word) {
        Intent share = new Intent(Intent.ACTION_SEND);
        try {
            // The word is URL-encoded as UTF-8 so that spaces and symbols survive in the query
            // string; "ice cream" becomes "ice+cream". If encoding fails, the raw word is used.
            word = URLEncoder.encode(word, String.valueOf(StandardCharsets.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String url = "https://wordapp.example/word?word="+word;
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(share, getString(R.string.share_using)));
    }

    /**
     * Opens an online dictionary page in the in-app browser, with the word appended to the path as
     * is.
     */
    private void openCambridge(String word){
        startActivity(new Intent(this, BrowserActivity.class)
                .putExtra(Intent.EXTRA_PROCESS_TEXT,"https://dictionary.cambridge.org/dictionary/english/"+word));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // The engine is created only when none exists; onPause shuts it down and nulls the
            // field, so each resume builds a new one, and onInit then configures it.
            if(textToSpeech==null) textToSpeech = new TextToSpeech(this,this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The sound pool and a new quiz are both set up on every resume, which is how a new
        // question appears after returning from the lookup screen.
        createSoundPool();
        loadQuiz();
    }


    @Override
    public void onClick(View view) {
        if (view == backBtn) QuizActivity.this.finish();

        if (view == speakerBtn) {
            // The first tap speaks at normal speed, the second at 0.3 speed, and later taps keep
            // alternating.
            speakWord(speechRateFlip);
            speechRateFlip = !speechRateFlip;
        }

        if (view == option_a || view == option_b || view == option_c) {
            processAnswer(view);
        }

        // Tapping the title opens the lookup screen for the current word.
        if (view == title) fetchWord();
        if(view==menuBtn) showContextMenu(view);
    }

    private void fetchWord() {
        startActivity(new Intent(QuizActivity.this, LoadingScreenActivity.class)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, quizWord));
    }

    /**
     * Does nothing while the engine is absent. QUEUE_FLUSH cuts off any speech in progress, and
     * the current time serves as the utterance ID.
     */
    private void speakWord(boolean slow) {
        try {
            if(textToSpeech==null) return;
            if (slow) textToSpeech.setSpeechRate(0.3f);
            else textToSpeech.setSpeechRate(1);
            textToSpeech.speak(quizWord, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.tts_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(int res_id, int length){
        final String message = getString(res_id);
        // The toast is skipped once the activity is finishing.
        if(isFinishing()) return;
        Toast.makeText(this,message,length).show();
    }

    /**
     * Only the first tap after a quiz loads is scored; loadQuiz clears the lock for the next
     * question.
     */
    private void processAnswer(View view) {
        if(answerLocked) return;
        answerLocked = true;
        if((answer==1&&view==option_a)||(answer==2&&view==option_b)||(answer==3&&view==option_c)){
            processRightAnswer(view);
        }
        else processWrongAnswer(view);
    }

    /**
     * The database write runs on its own thread; isUp is true for a right answer and false for a
     * wrong one.
     */
    private void updateRepeatCount(boolean isUp){
        new Thread(() -> {
            DatabaseJobs dj = new DatabaseJobs();
            dj.updateRepeatCount(quizWord,showedDef,isUp);
        }).start();
    }

    /**
     * A right answer turns the card green, shows a thumbs-up and plays the zoom, and the end of
     * the zoom loads the next quiz.
     */
    private void processRightAnswer(View view) {
        Resources.Theme theme = getTheme();
        ((CardView) view).setCardBackgroundColor(getResources().getColor(R.color.success_color, theme));
        if (view == option_a) option_a_img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_thumb_up));
        if (view == option_b) option_b_img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_thumb_up));
        if (view == option_c) option_c_img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_thumb_up));
        zoomAnimation(view);
        if(isSoundFxOn&&soundPool!=null) soundPool.play(successSound, 1, 1, 1, 0, 1);
        updateRepeatCount(true);
    }

    /**
     * A wrong answer turns the card red, shows a thumbs-down and shakes it, and the end of the
     * shake opens the lookup screen for the word.
     */
    private void processWrongAnswer(View view) {
        if(isSoundFxOn&&soundPool!=null) soundPool.play(failSound, 1, 1, 1, 0, 1);
        updateRepeatCount(false);
        Resources.Theme theme = getTheme();
        ((CardView) view).setCardBackgroundColor(getResources().getColor(R.color.fail_color, theme));
        if (view == option_a) option_a_img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_thumb_down));
        if (view == option_b) option_b_img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_thumb_down));
        if (view == option_c) option_c_img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_thumb_down));
        view.startAnimation(shakeAnimation());
    }

    private void zoomAnimation(View view) {
        // Scales the card from 1.0 to 1.1 over 100 ms, then one reversed repeat brings it back to
        // 1.0, so the pulse takes 200 ms in total.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.1f);
        animator.setDuration(100);

        animator.addUpdateListener(updatedAnimator -> {
            view.setScaleX((Float) updatedAnimator.getAnimatedValue());
            view.setScaleY((Float) updatedAnimator.getAnimatedValue());
        });

        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the pulse there is a further 600 ms pause so the green result stays
                // visible before the next quiz replaces it.
                view.postDelayed(() -> loadQuiz(), 600);
            }
        });
        animator.start();
    }

    private TranslateAnimation shakeAnimation() {
        // Moves the card up to 10 pixels to the right; CycleInterpolator(3) makes it swing back
        // and forth three times within 400 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));

        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Waits 600 ms after the shake before opening the lookup screen, so the red card
                // is seen first.
                new Handler(Looper.getMainLooper()).postDelayed(() -> fetchWord(), 600);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return shake;
    }

    /**
     * Hides the quiz behind a loading state and unlocks answering, then builds the quiz off the
     * main thread and fills the views on the UI thread.
     */
    private void loadQuiz() {
        scrollView.setVisibility(View.INVISIBLE);
        speakerBtn.setVisibility(View.INVISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.loading));
        subTitle.setText("");
        answerLocked = false;

        new Thread(() -> {
            WordQuizGenerator quizGenerator = new WordQuizGenerator();
            final JSONObject quiz = quizGenerator.getQuiz();

            // If the screen is closing by the time the quiz is ready, nothing is posted to the UI.
            if(isFinishing())return;

            runOnUiThread(() -> {
                // With no quiz available, the screen shows an error and closes.
                if (quiz == null) {
                    showToast(R.string.error, Toast.LENGTH_LONG);
                    QuizActivity.this.finish();
                } else {
                    try {
                        showedDef = quiz.getInt("showedDef");
                        TypedValue typedValue = new TypedValue();
                        // The neutral card colour comes from the theme attribute and replaces the
                        // green or red colour left by the previous answer.
                        getTheme().resolveAttribute(R.attr.optionCardColor, typedValue, true);
                        int optionCardColor = typedValue.data;

                        option_a.setCardBackgroundColor(optionCardColor);
                        option_b.setCardBackgroundColor(optionCardColor);
                        option_c.setCardBackgroundColor(optionCardColor);

                        option_a_img.setImageDrawable(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_a));
                        option_b_img.setImageDrawable(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_b));
                        option_c_img.setImageDrawable(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_c));

                        quizWord = quiz.getString("title");

                        // The first letter is uppercased for display only, so "apple" shows as
                        // "Apple", while quizWord keeps the original form for speech, sharing and
                        // lookups.
                        String first = quizWord.substring(0, 1).toUpperCase();
                        String next = quizWord.substring(1);
                        String capitalizedTitle = first + next;

                        title.setText(capitalizedTitle);

                        option_a_txt.setText(quiz.getString("option_a"));
                        option_b_txt.setText(quiz.getString("option_b"));
                        option_c_txt.setText(quiz.getString("option_c"));

                        String examplesText = quiz.getString("examples");
                        // An empty examples string is replaced by a "no examples" message.
                        if (examplesText.equals("")) examplesText = getString(R.string.no_examples_found);
                        examples.setText(examplesText);

                        answer = quiz.getInt("answer");

                        // The subtitle is optional; without it the field stays empty from the
                        // reset in loadQuiz.
                        if(quiz.has("subTitle")){
                            subTitle.setText(quiz.getString("subTitle"));
                        }

                        // Auto-pronounce defaults to on when the preference has never been set.
                        if(prefs.getBoolean(getString(R.string.pref_autoPronounce),true)){
                            speakWord(false);
                        }

                    } catch (Exception e) {
                        // Any missing key, non-numeric value or empty title lands here, and the
                        // screen shows an error and closes.
                        e.printStackTrace();
                        showToast(R.string.error,Toast.LENGTH_SHORT);
                        finish();
                    }
                    // These lines run after the try block, so the views are shown again on both
                    // the success and the error path.
                    scrollView.setVisibility(View.VISIBLE);
                    speakerBtn.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Both the speech engine and the sound pool are released while the screen is paused and
        // rebuilt in onResume.
        super.onPause();
        try{
            textToSpeech.shutdown();
            textToSpeech = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        releaseSoundPool();
    }

    @Override
    public void onInit(int status) {
        // Speech is set to UK English, and the speaker button is disabled when the engine fails to
        // start or that language has missing data or is unsupported.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.UK);
            speakerBtn.setEnabled(result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED);
        } else speakerBtn.setEnabled(false);
    }

    private void createSoundPool(){
        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // With a maximum of one stream, at most one sound effect plays at a time.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttrib)
                .build();
        successSound = soundPool.load(this, R.raw.success, 1);
        failSound = soundPool.load(this,R.raw.error,1);
    }

    /**
     * Nulling the pool makes the soundPool checks before each play skip the sound until onResume
     * builds a new pool.
     */
    private void releaseSoundPool(){
        if(soundPool!=null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
