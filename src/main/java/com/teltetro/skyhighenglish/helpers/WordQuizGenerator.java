package com.teltetro.skyhighenglish.helpers;

import com.teltetro.skyhighenglish.models.WordModel;

import io.realm.RealmResults;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds three-option definition quizzes from words in the local database.
 */
public class WordQuizGenerator {

    DatabaseJobs dbj;

    public WordQuizGenerator() {
        dbj = new DatabaseJobs();
    }

    /**
     * Returns two different definitions from other words, or falls back to sample words when fewer
     * than 25 are stored. Returns null if the two cannot be found.
     */
    private JSONObject getWrongAnswers(String rightAnsWord) {
        try {
            JSONObject wrongAnswers = new JSONObject();
            wrongAnswers.put("wa1", "");
            wrongAnswers.put("wa2", "");

            // getting random words data
            RealmResults<WordModel> words = dbj.getRandomWords(rightAnsWord);

            // If there aren't enough words in the local database, use sample words instead
            if (words == null || words.size() < 25) {
                return new NetworkJobs().getSampleWords();
            }

            // Loop through words until we found two random wrong definitions
            for (int i = 0; i < words.size(); i++) {
                // get a random word
                int randNum = getRandomNumber(0, words.size() - 1);
                WordModel wordModel = words.get(randNum);

                if (wordModel == null)
                    continue;

                JSONObject word = new JSONObject(wordModel.getData());

                if (!word.has("results"))
                    continue;

                JSONArray definitions = word.getJSONArray("results");
                if (definitions.length() == 0)
                    continue;


                // Select a random definition from this random word
                int randDefPick = getRandomNumber(0, definitions.length() - 1);
                JSONObject randomDefOfRandomWord = definitions.getJSONObject(randDefPick);

                // Checking if selected definition is incorrect
                boolean isDefIncorrect = true;
                if (randomDefOfRandomWord.has("synonyms")) {
                    // If the correct answer is among the synonyms of this definition,
                    // it can't be used as a wrong answer
                    JSONArray synonyms = randomDefOfRandomWord.getJSONArray("synonyms");
                    for (int j = 0; j < synonyms.length(); j++) {
                        if (synonyms.getString(j).equals(rightAnsWord)) {
                            isDefIncorrect = false;
                            break;
                        }
                    }
                }

                if (!isDefIncorrect)
                    continue;


                // This is incorrect meaning, so this word can be used on quiz
                if (randomDefOfRandomWord.has("definition")) {
                    String definition = randomDefOfRandomWord.getString("definition");

                    if (wrongAnswers.getString("wa1").equals("")) {
                        wrongAnswers.put("wa1", definition);
                    } else if (!wrongAnswers.getString("wa1").equals(definition)) {
                        wrongAnswers.put("wa2", definition);
                        break;
                    }
                }

            }

            // If only one usable definition turned up, the whole lookup fails and getQuiz returns
            // null.
            if (wrongAnswers.getString("wa1").equals("") || wrongAnswers.getString("wa2").equals(""))
                return null;
            else
                return wrongAnswers;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Public method to get quiz from. It picks a quiz word from the local database, selects one of its
     * definitions and looks up two wrong definitions from other random words. After combining the right
     * and wrong answers, this will return a quiz as JSONObject
     * Example returning object:
     * <p>
     * {
     * "title":"glory",
     * "subTitle":"/ɡlôrē/   glo·ry",
     * "answer": 1,
     * "option_a": "A bright patch of mist that appears around the shadow of an airplane when the sun is directly behind the airplane.",
     * "option_b": "Praise and honor given by worshippers to a deity, as expressed in a hymn, ritual, etc.",
     * "option_c": "To glorify or praise"
     * }
     * <p>
     * The object also holds "examples" and the index of the shown definition as "showedDef".
     * Note that correct answer has no specific order. Answer order/position/index varies in each question
     * Checking the answer variable tells which option is correct answer
     */

    public JSONObject getQuiz() {
        try {
            JSONObject word = dbj.getQuizWord();

            if (word == null || !word.has("results"))
                return null;

            // The correct answer's slot: 1, 2 or 3 maps to option_a, option_b or option_c. The
            // same value is stored as "answer".
            int randAnswerPosition = getRandomNumber(1, 3);

            // getting definitions and selecting the correct and unseen/previously unseen definition
            JSONArray definitions = word.getJSONArray("results");

            int lastShowedDef = word.getInt("lastShowed");
            // Moves on from the last shown definition. With 3 definitions and lastShowed = 2, it
            // wraps back to 0.
            int showingDef = lastShowedDef + 1;

            if (showingDef >= definitions.length())
                showingDef = 0;

            String definition = "";

            if (definitions.optJSONObject(showingDef) != null)
                definition = definitions.getJSONObject(showingDef).optString("definition");

            // Unseen definitions was not found now, we are picking a random seen definition
            if (definition.isEmpty()) {
                // selecting a random definition for quiz
                showingDef = getRandomNumber(0, definitions.length() - 1);
                definition = definitions.getJSONObject(showingDef).getString("definition");
            }

            // Getting random 2 wrong answers
            JSONObject wrongAns = getWrongAnswers(word.getString("word"));

            // With no wrong answers there is no quiz, and the caller gets null.
            if (wrongAns == null)
                return null;

            String wa1 = wrongAns.getString("wa1");
            String wa2 = wrongAns.getString("wa2");

            // Creating quiz object
            JSONObject quiz = new JSONObject();

            switch (randAnswerPosition) {
                case 1:
                    quiz.put("option_a", definition);
                    quiz.put("option_b", wa1);
                    quiz.put("option_c", wa2);
                    break;
                case 2:
                    quiz.put("option_a", wa1);
                    quiz.put("option_b", definition);
                    quiz.put("option_c", wa2);
                    break;
                case 3:
                    quiz.put("option_a", wa1);
                    quiz.put("option_b", wa2);
                    quiz.put("option_c", definition);
                    break;
            }
            quiz.put("title", word.getString("word"));
            quiz.put("answer", randAnswerPosition);
            quiz.put("subTitle", getPronunciationTxt(word));
            quiz.put("examples", getExamples(definitions));
            quiz.put("showedDef", showingDef);

            return quiz;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Getting all examples of the word
    private String getExamples(JSONArray defs) {
        StringBuilder txt = new StringBuilder();
        try {
            for (int i = 0; i < defs.length(); i++) {
                if (!defs.getJSONObject(i).has("examples"))
                    continue;

                JSONArray examples = defs.getJSONObject(i).getJSONArray("examples");
                for (int j = 0; j < examples.length(); j++) {
                    // Each example is followed by a blank line. Definitions without "examples" add
                    // nothing, and an error keeps the text built so far.
                    txt.append(examples.getString(j)).append("\n\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt.toString();
    }

    // Creating pronunciation string
    private String getPronunciationTxt(JSONObject word) {
        String pronunciation = "";
        String syllables = "";

        try {
            if (word.has("pronunciation")) {
                JSONObject pronounceObj = word.getJSONObject("pronunciation");
                if (pronounceObj.has("all")) {
                    pronunciation = "/" + pronounceObj.getString("all") + "/";
                }
            }

            if (word.has("syllables")) {
                JSONArray syllablesArr = word.getJSONObject("syllables").getJSONArray("list");
                for (int i = 0; i < syllablesArr.length(); i++) {
                    if (i == 0)
                        syllables = syllablesArr.getString(i);
                    else
                        syllables += "-" + syllablesArr.getString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With "all" = "ɡlôrē" and list ["glo","ry"] this gives "/ɡlôrē/ glo-ry". When both parts
        // are missing, the result is a single space.
        return pronunciation + " " + syllables;
    }

    private int getRandomNumber(int minimum, int maximum) {
        // A negative minimum or a maximum of 0 or less returns 0. This also covers a one-element
        // range (0, 0).
        if (minimum < 0 || maximum <= 0)
            return 0;

        Random rand = new Random();
        // For (1, 3) this is nextInt(3) + 1, giving 1 to 3 inclusive at both ends.
        return rand.nextInt((maximum - minimum) + 1) + minimum;
    }
}
