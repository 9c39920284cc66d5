/*
 * Shows a list of words passed in as a JSON array string in the "wordsArray" extra. Each entry is
 * turned into plain text for a simple list, and tapping a word opens the lookup screen for it. The
 * back button closes the screen.
 */
package com.teltetro.skyhighenglish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltetro.skyhighenglish.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendedWordsActivity extends AppCompatActivity implements View.OnClickListener {

    ListView listView;
    ImageButton backBtn,menuBtn;
    String wordsArrayString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_words);
        backBtn = findViewById(R.id.back_btn);
        menuBtn = findViewById(R.id.menu_btn);
        listView = findViewById(R.id.listView);
        backBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        loadWords();
    }

    private void loadWords(){
        // The extra holds a serialized JSON array, not a Java list, and is parsed below.
        wordsArrayString = getIntent().getStringExtra("wordsArray");
        final List<String> wordsArray = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(wordsArrayString);
            for (int i = 0; i <jsonArray.length() ; i++) {
                // toString turns each element into text, so numbers or nested values still show as
                // strings.
                wordsArray.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            // If the string is not a valid JSON array, the list is shown empty rather than closing
            // the screen.
            e.printStackTrace();
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.simple_list_item,R.id.list_item_txt,wordsArray);
        listView.setAdapter(adapter);

        // The tapped position indexes the same list that backs the adapter, so the lookup always
        // gets the word that is displayed.
        listView.setOnItemClickListener((adapterView, view, position, id) -> startActivity(new Intent(
                RecommendedWordsActivity.this,
                LoadingScreenActivity.class).putExtra(Intent.EXTRA_PROCESS_TEXT,wordsArray.get(position))));
    }

    @Override
    public void onClick(View view) {
        if(view==backBtn)RecommendedWordsActivity.this.finish();
    }
}
