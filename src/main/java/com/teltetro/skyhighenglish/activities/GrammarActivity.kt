/*
 * Shows a two-level expandable list of grammar topics and opens the chosen lesson page in
 * BrowserActivity. onCreate builds the ordered group titles first, then the map from each group
 * title to its child titles, and passes both to GrammarListAdapter; that order is required because
 * createCollection walks groupList. The same string constants serve as visible titles, as map keys
 * and as the keys launchActivity matches to pick an asset path. lastExpandedPosition is shared by
 * the expand listener and the back handler, so only one group stays open and Back collapses it
 * before it closes the screen.
 */
package com.teltetro.skyhighenglish.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.adapters.GrammarListAdapter

class GrammarActivity : AppCompatActivity() {
    /**
     * Maps each group title to its ordered child titles; createCollection fills it once, and
     * because it is lateinit it must not be read before that call.
     */
    private lateinit var grammarCollection: HashMap<String, List<String>>
    /**
     * Group titles in the order they are added; createCollection iterates this list, so
     * createGroupList must run first.
     */
    private lateinit var groupList: MutableList<String>
    /**
     * Scratch list that loadChild replaces for each group; after createCollection finishes it
     * still refers to the children of the last group, Other.
     */
    private lateinit var childList: MutableList<String>
    /**
     * Nullable because it is only assigned in onCreate; every use below goes through a safe call.
     */
    var listView: ExpandableListView? = null
    /**
     * Declared as the interface type, so getChild returns Any and the click handler converts the
     * child with toString before matching titles.
     */
    private var listAdapter: ExpandableListAdapter? = null
    /**
     * Position of the group the expand listener last opened, or -1 when none is recorded; only the
     * back callback resets it to -1, so a group collapsed by tapping its header stays recorded.
     */
    private var lastExpandedPosition = -1

    /**
     * Each constant is both a title shown in the list and the value launchActivity compares
     * against, so editing the text keeps label and lookup in step; if two constants held equal
     * text, the earlier matching when branch would win.
     */
    private val PARTS_OF_SPEECH = "Parts Of Speech"
    private val PARTS_OF_SPEECH_INTRO = "Parts Of Speech introduction"
    private val ADJECTIVE = "Adjective"
    private val ADVERB = "Adverb"
    private val CONJUNCTION = "Conjunction"
    private val INTERJECTIONS = "Interjections"
    private val NOUN = "Noun"
    private val PREPOSITION = "Preposition"
    private val PRONOUN = "Pronoun"
    private val VERB = "Verb"

    /**
     * Group title for the tense lessons; group titles like this have no branch in launchActivity,
     * because only child rows trigger a launch.
     */
    private val TENSES = "Tenses"
    private val SIMPLE_PAST = "Simple past"
    private val PAST_CONTINUOUS = "Past continuous"
    private val PAST_PERFECT = "Past perfect"
    private val PAST_PERFECT_CONTINUOUS = "Past perfect continuous"
    private val SIMPLE_PRESENT = "Simple present"
    private val PRESENT_CONTINUOUS = "Present continuous"
    private val PRESENT_PERFECT = "Present perfect"
    private val PRESENT_PERFECT_CONTINUOUS = "Present perfect continuous"
    private val SIMPLE_FUTURE = "Simple future"
    private val FUTURE_CONTINUOUS = "Future continuous"
    private val FUTURE_PERFECT = "Future perfect"
    private val FUTURE_PERFECT_CONTINUOUS = "Future perfect continuous"
    private val FOR_CHANGE = "For change"
    private val FOR_CONTINUING_SITUATION = "For continuing situation"
    private val FOR_EXPERIENCE = "For experience"

    private val ARTICLES = "Articles"
    private val INTRO_OF_ARTICLES = "Introduction of Articles"
    private val TYPE_OF_ARTICLES = "Type of Articles"
    private val USAGE_OF_ARTICLES = "Usage of Articles"

    private val IDIOMS = "Idioms"
    private val INTRO_OF_IDIOMS = "Introduction of Idioms"
    private val EXAMPLES_OF_IDIOMS = "Examples of Idioms"

    private val PHRASES = "Phrases"
    private val INTRO_OF_PHRASES = "Introduction of Phrases"
    private val TYPES_OF_PHRASES = "Types of Phrases"
    private val TYPES_OF_PHRASES_P2 = "Type of Phrases Part 2"

    /**
     * Used as both a group title and that group's only child title, so the single child row opens
     * Plurals.html.
     */
    private val PLURALS = "Plurals"

    private val INFINITIVES = "Infinitives"
    private val INFINITIVES_P1 = "Infinitives Part 1"
    private val INFINITIVES_P2 = "Infinitives Part 2"

    private val CONDITIONALS = "Conditionals"
    private val INTRO_OF_CONDITIONAL = "Introduction of Conditional"
    private val FIRST_CONDITIONAL = "The First Conditional"
    private val SECOND_CONDITIONAL = "The Second Conditional"
    private val THIRD_CONDITIONAL = "The Third Conditional"
    private val ZERO_CONDITIONAL = "The Zero Conditional"

    /**
     * Used as a group title and also as that group's first child, which launchActivity maps to the
     * introduction page.
     */
    private val ACTIVE_AND_PASSIVE_VOICE = "Active and Passive Voice"
    private val RULES_OF_ACTIVE_PASSIVE_VOICE = "Rules of Active and Passive Voice"
    private val EXAMPLES_OF_ACTIVE_PASSIVE_VOICE = "Examples of Active and Passive Voice"

    private val QUESTION_TAGS = "Question Tags"
    private val INTRO_OF_QUESTION_TAGS = "Introduction of Question tags"
    private val RULES_OF_QUESTION_TAGS = "Rules of Question tags"
    private val EXAMPLES_OF_QUESTION_TAGS = "Examples of Question tags"

    private val RELATIVE_CLAUSES = "Relative Clauses"
    private val INTRO_OF_RELATIVE_CLAUSES = "Introduction of Relative Clauses"
    private val DEFINING_RELATIVE_CLAUSES = "Defining Relative Clauses"
    private val NON_DEFINING_RELATIVE_CLAUSES = "Non-Defining Relative Clauses"
    private val WHERE_TO_PUT_PREPO_IN_REL_CLAUSES = "Where to put the preposition in a Relative clause"

    private val COMMON_MISTAKES = "Common Mistakes"
    private val HAVE_AND_HAS = "Have and Has"
    private val THEIR_THERE = "There, Their, They're"
    private val EFFECT_AFFECT = "Effect and Affect"
    private val CAN_AND_MAY = "Can and May"
    private val ACCEPT_EXCEPT = "Accept and Except"
    private val BOUGHT_BROUGHT = "Bought and Brought"

    /**
     * Group title whose children are the miscellaneous topics from NUMBER through HOMONYMS.
     */
    private val OTHER = "Other"
    private val NUMBER = "Number"
    private val GENDER = "Gender"
    private val CAPITALIZATION = "Capitalization"
    private val POSSESSIVE = "Possessive"
    private val ORDER_OF_ADJECTIVES = "Order of Adjectives"
    private val INDEPENDENT_AND_DEPENDENT_CLAUSES = "Independent and Dependent Clauses"
    private val SUBJECTS_VERBS_AND_OBJECTS = "Subjects, Verbs and Objects"
    private val THE_IMPERATIVE = "The imperative"
    private val USE_OF_LITTLE_FEW = "Use of Little, A Little and Few"

    private val USE_OF_SHALL = "Use of Shall"
    private val USE_OF_SHOULD = "Use of Should"
    private val USE_OF_UNLESS = "Use of Unless"
    private val USE_OF_HAD_BETTER = "Use of Had better"
    private val DEGREE_OF_COMPARISON = "Degree of Comparison"
    private val USED_TO = "Used to"

    private val TO_GET = "To Get"
    private val PUNCTUATION_RULES = "Punctuation Rules"
    private val HOMONYMS = "Homonyms"


    /**
     * Builds the list data, wires the list listeners and installs a back handler that collapses
     * one open group before leaving.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grammar)


        // findViewById returns null if the layout lacks this id; the safe calls below would then
        // skip the list setup without an error.
        listView = findViewById(R.id.grammar_list_view)
        // Order matters: groupList must exist before createCollection reads it, and both must be
        // filled before the adapter is built from them.
        createGroupList()
        createCollection()
        // The adapter takes groupList for the group order and grammarCollection for each group's
        // children.
        listAdapter = GrammarListAdapter(this, groupList, grammarCollection)

        // setting list adapter
        listView?.setAdapter(listAdapter)
        // Keeps only one group open: with group 2 recorded, expanding group 5 collapses 2 and
        // records 5; expanding the recorded group again collapses nothing.
        listView?.setOnGroupExpandListener {
            if (lastExpandedPosition != -1 && it != lastExpandedPosition) {
                listView?.collapseGroup(lastExpandedPosition)
            }
            lastExpandedPosition = it
        }
        // Looks up the clicked child's title and launches its page; with a null adapter the safe
        // call yields null, whose toString is "null", which reaches the else branch of
        // launchActivity.
        listView?.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            launchActivity(listAdapter?.getChild(groupPosition, childPosition).toString())
            // Returning true tells ExpandableListView the click was handled.
            true
        }

        // The toolbar back button closes the screen directly, without first collapsing an open
        // group.
        val backBtn = findViewById<ImageButton>(R.id.back_btn)
        backBtn.setOnClickListener {
            finish()
        }

        // The callback is enabled from the start and tied to this activity's lifecycle, so it
        // handles system back presses in place of the default finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The first press collapses the recorded group and clears the record; a press with
                // nothing recorded finishes. If the user already collapsed that group by tapping,
                // the first press only clears the record.
                if (lastExpandedPosition != -1) {
                    listView?.collapseGroup(lastExpandedPosition)
                    lastExpandedPosition = -1
                } else {
                    finish()
                }
            }
        })

    }

    /**
     * Starts BrowserActivity with the asset path for the given child title in EXTRA_PROCESS_TEXT,
     * plus premiumOnly and DISABLE_MENU set to true; how those extras are used depends on
     * BrowserActivity. The title must equal a constant exactly, including case and punctuation, or
     * the else branch's web address is sent instead.
     */
    private fun launchActivity(item: String) {
        startActivity(
            Intent(this, BrowserActivity::class.java)
                .putExtra("premiumOnly", true)
                .putExtra(
                    Intent.EXTRA_PROCESS_TEXT, when (item) {
                        // Folder and file names are passed as written, with spaces and commas
                        // unescaped; any title not listed, such as a group title, falls to the
                        // else branch.
                        PARTS_OF_SPEECH_INTRO -> "file:android_asset/Grammar/PartsOfSpeech/intro.html"
                        NOUN -> "file:android_asset/Grammar/PartsOfSpeech/Noun.html"
                        ADJECTIVE -> "file:android_asset/Grammar/PartsOfSpeech/Adjectives.html"
                        PRONOUN -> "file:android_asset/Grammar/PartsOfSpeech/Pronoun.html"
                        VERB -> "file:android_asset/Grammar/PartsOfSpeech/Verb.html"
                        ADVERB -> "file:android_asset/Grammar/PartsOfSpeech/Adverb.html"
                        PREPOSITION -> "file:android_asset/Grammar/PartsOfSpeech/Prepositions.html"
                        CONJUNCTION -> "file:android_asset/Grammar/PartsOfSpeech/Conjunction.html"
                        INTERJECTIONS -> "file:android_asset/Grammar/PartsOfSpeech/Interjections.html"
                        // Tense lessons are split into past, present and future folders under
                        // Tenses.
                        SIMPLE_PAST -> "file:android_asset/Grammar/Tenses/Past tense/Simple past.html"
                        PAST_CONTINUOUS -> "file:android_asset/Grammar/Tenses/Past tense/Past continuous tense.html"
                        PAST_PERFECT -> "file:android_asset/Grammar/Tenses/Past tense/Past perfect tense.html"
                        PAST_PERFECT_CONTINUOUS -> "file:android_asset/Grammar/Tenses/Past tense/Past perfect continuous.html"
                        SIMPLE_PRESENT -> "file:android_asset/Grammar/Tenses/Present tense/Simple present tense.html"
                        PRESENT_CONTINUOUS -> "file:android_asset/Grammar/Tenses/Present tense/Present continuous.html"
                        PRESENT_PERFECT -> "file:android_asset/Grammar/Tenses/Present tense/Present perfect tense.html"
                        PRESENT_PERFECT_CONTINUOUS -> "file:android_asset/Grammar/Tenses/Present tense/Present perfect continuous tense.html"
                        SIMPLE_FUTURE -> "file:android_asset/Grammar/Tenses/Future tense/Simple future tense.html"
                        FUTURE_CONTINUOUS -> "file:android_asset/Grammar/Tenses/Future tense/Future continuous tense.html"
                        FUTURE_PERFECT -> "file:android_asset/Grammar/Tenses/Future tense/Future perfect tense.html"
                        FUTURE_PERFECT_CONTINUOUS -> "file:android_asset/Grammar/Tenses/Future tense/Future perfect continuous tense.html"
                        // The three FOR_ topics live in the present tense folder, even though
                        // tensesChild lists them after the future tenses.
                        FOR_CHANGE -> "file:android_asset/Grammar/Tenses/Present tense/For change.html"
                        FOR_CONTINUING_SITUATION -> "file:android_asset/Grammar/Tenses/Present tense/For continuing situation.html"
                        FOR_EXPERIENCE -> "file:android_asset/Grammar/Tenses/Present tense/For experience.html"
                        INTRO_OF_ARTICLES -> "file:android_asset/Grammar/Articles/Introduction.html"
                        TYPE_OF_ARTICLES -> "file:android_asset/Grammar/Articles/Type_Of_Articles.html"
                        USAGE_OF_ARTICLES -> "file:android_asset/Grammar/Articles/Usage.html"
                        INTRO_OF_IDIOMS -> "file:android_asset/Grammar/Idioms/Introduction.html"
                        EXAMPLES_OF_IDIOMS -> "file:android_asset/Grammar/Idioms/Examples.html"
                        INTRO_OF_PHRASES -> "file:android_asset/Grammar/Phrases/Introduction.html"
                        TYPES_OF_PHRASES -> "file:android_asset/Grammar/Phrases/Types Of Phrases.html"
                        TYPES_OF_PHRASES_P2 -> "file:android_asset/Grammar/Phrases/Types Of Phrases Contd.html"
                        PLURALS -> "file:android_asset/Grammar/Plurals/Plurals.html"
                        INFINITIVES_P1 -> "file:android_asset/Grammar/Infinitives/Infinitives Part 1.html"
                        INFINITIVES_P2 -> "file:android_asset/Grammar/Infinitives/Infinitives Part 2.html"
                        INTRO_OF_CONDITIONAL -> "file:android_asset/Grammar/Conditionals/Introduction.html"
                        FIRST_CONDITIONAL -> "file:android_asset/Grammar/Conditionals/The First Conditional.html"
                        SECOND_CONDITIONAL -> "file:android_asset/Grammar/Conditionals/The Second Conditional.html"
                        THIRD_CONDITIONAL -> "file:android_asset/Grammar/Conditionals/The Third Conditional.html"
                        ZERO_CONDITIONAL -> "file:android_asset/Grammar/Conditionals/The Zero Conditional.html"
                        // The group-title constant doubles as the introduction child, so this
                        // branch serves that child row.
                        ACTIVE_AND_PASSIVE_VOICE -> "file:android_asset/Grammar/Active Or Passive Voice/Introduction.html"
                        RULES_OF_ACTIVE_PASSIVE_VOICE -> "file:android_asset/Grammar/Active Or Passive Voice/Rules.html"
                        EXAMPLES_OF_ACTIVE_PASSIVE_VOICE -> "file:android_asset/Grammar/Active Or Passive Voice/Examples.html"
                        INTRO_OF_QUESTION_TAGS -> "file:android_asset/Grammar/Question Tags/Introduction.html"
                        RULES_OF_QUESTION_TAGS -> "file:android_asset/Grammar/Question Tags/Rules.html"
                        EXAMPLES_OF_QUESTION_TAGS -> "file:android_asset/Grammar/Question Tags/Examples.html"
                        INTRO_OF_RELATIVE_CLAUSES -> "file:android_asset/Grammar/Relative Clauses/Introduction.html"
                        DEFINING_RELATIVE_CLAUSES -> "file:android_asset/Grammar/Relative Clauses/Defining Relative Clauses.html"
                        NON_DEFINING_RELATIVE_CLAUSES -> "file:android_asset/Grammar/Relative Clauses/Non-Defining Relative Clauses.html"
                        WHERE_TO_PUT_PREPO_IN_REL_CLAUSES -> "file:android_asset/Grammar/Relative Clauses/Where to put the preposition in a relative clause.html"
                        HAVE_AND_HAS -> "file:android_asset/Grammar/Common Mistakes/Have and Has.html"
                        // The file name drops the apostrophe that appears in the displayed title.
                        THEIR_THERE -> "file:android_asset/Grammar/Common Mistakes/There, Their and Theyre.html"
                        EFFECT_AFFECT -> "file:android_asset/Grammar/Common Mistakes/Effect and Affect.html"
                        CAN_AND_MAY -> "file:android_asset/Grammar/Common Mistakes/Can and May.html"
                        ACCEPT_EXCEPT -> "file:android_asset/Grammar/Common Mistakes/Accept and Except.html"
                        BOUGHT_BROUGHT -> "file:android_asset/Grammar/Common Mistakes/Bought and Brought.html"
                        // Every child of the Other group maps to a file in the Grammar/Other
                        // folder.
                        NUMBER -> "file:android_asset/Grammar/Other/Number.html"
                        GENDER -> "file:android_asset/Grammar/Other/Gender.html"
                        CAPITALIZATION -> "file:android_asset/Grammar/Other/Capitalization.html"
                        POSSESSIVE -> "file:android_asset/Grammar/Other/Possessive.html"
                        ORDER_OF_ADJECTIVES -> "file:android_asset/Grammar/Other/Order of Adjectives.html"
                        INDEPENDENT_AND_DEPENDENT_CLAUSES -> "file:android_asset/Grammar/Other/Independent and Dependent Clauses.html"
                        USE_OF_SHALL -> "file:android_asset/Grammar/Other/Shall.html"
                        USE_OF_SHOULD -> "file:android_asset/Grammar/Other/Should.html"
                        USE_OF_UNLESS -> "file:android_asset/Grammar/Other/Use Of Unless.html"
                        USE_OF_HAD_BETTER -> "file:android_asset/Grammar/Other/Had better.html"
                        DEGREE_OF_COMPARISON -> "file:android_asset/Grammar/Other/Degree Of Comparison.html"
                        SUBJECTS_VERBS_AND_OBJECTS -> "file:android_asset/Grammar/Other/Subjects, Verbs and Objects.html"
                        THE_IMPERATIVE -> "file:android_asset/Grammar/Other/The imperative.html"
                        USE_OF_LITTLE_FEW -> "file:android_asset/Grammar/Other/Use Of Little, A Little, Few, A Few.html"
                        USED_TO -> "file:android_asset/Grammar/Other/Used to.html"
                        TO_GET -> "file:android_asset/Grammar/Other/To Get.html"
                        PUNCTUATION_RULES -> "file:android_asset/Grammar/Other/Punctuation Rules.html"
                        HOMONYMS -> "file:android_asset/Grammar/Other/Homonyms.html"
                        else -> "https://google.com"
                    }
                )
                .putExtra("DISABLE_MENU", true)
        )
    }

    /**
     * Fills grammarCollection by giving each entry of groupList its child list; the arrays below
     * fix the display order of children within each group. Must run after createGroupList, since
     * it reads groupList.
     */
    private fun createCollection() {

        // The present-perfect usage topics come last, after the future tenses, and in the reverse
        // of their declaration order.
        val tensesChild: Array<String> = arrayOf(
            SIMPLE_PAST,
            PAST_CONTINUOUS,
            PAST_PERFECT,
            PAST_PERFECT_CONTINUOUS,
            SIMPLE_PRESENT,
            PRESENT_CONTINUOUS,
            PRESENT_PERFECT,
            PRESENT_PERFECT_CONTINUOUS,
            SIMPLE_FUTURE,
            FUTURE_CONTINUOUS,
            FUTURE_PERFECT,
            FUTURE_PERFECT_CONTINUOUS,
            FOR_EXPERIENCE,
            FOR_CONTINUING_SITUATION,
            FOR_CHANGE
        )
        val articlesChild: Array<String> = arrayOf(
            INTRO_OF_ARTICLES,
            TYPE_OF_ARTICLES,
            USAGE_OF_ARTICLES,
        )
        val idiomsChild: Array<String> = arrayOf(
            INTRO_OF_IDIOMS,
            EXAMPLES_OF_IDIOMS
        )
        val phrasesChild: Array<String> = arrayOf(
            INTRO_OF_PHRASES,
            TYPES_OF_PHRASES,
            TYPES_OF_PHRASES_P2
        )
        // A single child with the same text as its group, so the group expands to one row.
        val pluralsChild: Array<String> = arrayOf(
            PLURALS
        )
        val infinitivesChild: Array<String> = arrayOf(
            INFINITIVES_P1,
            INFINITIVES_P2
        )
        val conditionalChild: Array<String> = arrayOf(
            INTRO_OF_CONDITIONAL,
            FIRST_CONDITIONAL,
            SECOND_CONDITIONAL,
            THIRD_CONDITIONAL,
            ZERO_CONDITIONAL
        )
        // Starts with the group title itself, which launchActivity treats as the introduction
        // page.
        val activeAndPassiveVoiceChild: Array<String> = arrayOf(
            ACTIVE_AND_PASSIVE_VOICE,
            RULES_OF_ACTIVE_PASSIVE_VOICE,
            EXAMPLES_OF_ACTIVE_PASSIVE_VOICE
        )
        val questionTagsChild: Array<String> = arrayOf(
            INTRO_OF_QUESTION_TAGS,
            RULES_OF_QUESTION_TAGS,
            EXAMPLES_OF_QUESTION_TAGS
        )
        val relativeClausesChild: Array<String> = arrayOf(
            INTRO_OF_RELATIVE_CLAUSES,
            DEFINING_RELATIVE_CLAUSES,
            NON_DEFINING_RELATIVE_CLAUSES,
            WHERE_TO_PUT_PREPO_IN_REL_CLAUSES
        )
        val commonMistakesChild: Array<String> = arrayOf(
            HAVE_AND_HAS,
            THEIR_THERE,
            EFFECT_AFFECT,
            CAN_AND_MAY,
            ACCEPT_EXCEPT,
            BOUGHT_BROUGHT
        )
        // Eighteen miscellaneous topics; the type is inferred as Array<String>, like the other
        // arrays.
        val otherChild = arrayOf(
            NUMBER,
            GENDER,
            CAPITALIZATION,
            POSSESSIVE,
            ORDER_OF_ADJECTIVES,
            INDEPENDENT_AND_DEPENDENT_CLAUSES,
            USE_OF_SHALL,
            USE_OF_SHOULD,
            USE_OF_UNLESS,
            USE_OF_HAD_BETTER,
            DEGREE_OF_COMPARISON,
            SUBJECTS_VERBS_AND_OBJECTS,
            THE_IMPERATIVE,
            USE_OF_LITTLE_FEW,
            USED_TO,
            TO_GET,
            PUNCTUATION_RULES,
            HOMONYMS
        )
        val partsOfSpeechChild: Array<String> = arrayOf(
            PARTS_OF_SPEECH_INTRO,
            NOUN,
            ADJECTIVE,
            PRONOUN,
            VERB,
            ADVERB,
            PREPOSITION,
            CONJUNCTION,
            INTERJECTIONS,
        )

        // A fresh map on each call, so calling createCollection again rebuilds the map rather than
        // merging into it.
        grammarCollection = HashMap()

        // Each branch makes loadChild put a new list in childList, so every key gets its own list;
        // the map stores whatever childList holds after this chain, so a new group title needs its
        // own branch.
        for (group in groupList) {
            if (group == PARTS_OF_SPEECH) {
                loadChild(partsOfSpeechChild)
            } else if (group == TENSES) {
                loadChild(tensesChild)
            } else if (group == ARTICLES) {
                loadChild(articlesChild)
            } else if (group == IDIOMS) {
                loadChild(idiomsChild)
            } else if (group == PHRASES) {
                loadChild(phrasesChild)
            } else if (group == PLURALS) {
                loadChild(pluralsChild)
            } else if (group == INFINITIVES) {
                loadChild(infinitivesChild)
            } else if (group == CONDITIONALS) {
                loadChild(conditionalChild)
            } else if (group == ACTIVE_AND_PASSIVE_VOICE) {
                loadChild(activeAndPassiveVoiceChild)
            } else if (group == QUESTION_TAGS) {
                loadChild(questionTagsChild)
            } else if (group == RELATIVE_CLAUSES) {
                loadChild(relativeClausesChild)
            } else if (group == COMMON_MISTAKES) {
                loadChild(commonMistakesChild)
            } else if (group == OTHER) {
                loadChild(otherChild)
            }
            // Stores the list loadChild just built; the map is keyed by group title, so for
            // duplicate group titles only the last list would be kept.
            grammarCollection[group] = childList
        }
    }

    /**
     * Copies the array into a new ArrayList and stores it in childList, which createCollection
     * reads right after; the result is handed back through that shared field, not returned.
     */
    private fun loadChild(grammarArray: Array<String>) {
        childList = ArrayList()
        for (grammar in grammarArray) childList.add(grammar)
    }

    /**
     * Fixes the order of the thirteen groups; createCollection reads this list and the adapter
     * receives it.
     */
    private fun createGroupList() {
        groupList = ArrayList()
        groupList.add(PARTS_OF_SPEECH)
        groupList.add(TENSES)
        groupList.add(ARTICLES)
        groupList.add(IDIOMS)
        groupList.add(PHRASES)
        groupList.add(PLURALS)
        groupList.add(INFINITIVES)
        groupList.add(CONDITIONALS)
        groupList.add(ACTIVE_AND_PASSIVE_VOICE)
        groupList.add(QUESTION_TAGS)
        groupList.add(RELATIVE_CLAUSES)
        groupList.add(COMMON_MISTAKES)
        groupList.add(OTHER)
    }
}
