/*
 * Runs a paged profile editor: a ViewPager of six or seven inflated screens collects name, photo,
 * date of birth with gender, country with language, hobbies and an about text into the user object
 * held by ProfileEditorViewModel. The page indices are decided once in inflatePageLayouts, from an
 * intent extra, before any other setup; every later lookup, validation and button label relies on
 * them. Each page selection and each user LiveData emission go through updateUI, which refreshes
 * only the visible page and then the buttons and dots. Photo changes go from picker to UCrop to
 * upload, and every network call runs on a plain Thread that returns to the UI thread unless the
 * activity is finishing. Saving validates all fields, sends the profile, then opens HomeActivity
 * in a fresh task.
 */
package com.teltetro.skyhighenglish.activities

import android.content.Context
import android.content.Intent
import android.icu.util.Calendar
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teltetro.skyhighenglish.MyApplication
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.adapters.WelcomePagerAdapter
import com.teltetro.skyhighenglish.databinding.ActivityWelcomeBinding
import com.teltetro.skyhighenglish.helpers.NetworkJobs
import com.teltetro.skyhighenglish.viewModels.ProfileEditorViewModel
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.hbb20.CountryCodePicker
import com.yalantis.ucrop.UCrop

import java.io.File

/**
 * Editable fields mostly write straight into viewModel.user.value, so that object is what
 * validation reads and what saveProfile sends.
 */
class WelcomeActivity : AppCompatActivity() {

    /**
     * View binding for the activity layout; set in onCreate before anything reads it.
     */
    private lateinit var binding: ActivityWelcomeBinding
    /**
     * Photo preview on the photo page, filled by Glide in setDpImageView.
     */
    private lateinit var dp:ImageView
    private lateinit var dpEditBtn:ImageButton
    private lateinit var nameBox: EditText
    private lateinit var aboutBox: EditText
    /**
     * The page indices are vars because inflatePageLayouts overwrites them, either 0..6 or -1
     * followed by 0..5; the defaults here describe the welcome flow.
     */
    private var WELCOME_PAGE = 0
    private var NAME_EDIT_PAGE = 1
    private var DP_EDIT_PAGE = 2
    private var DOB_PAGE = 3
    private var COUNTRY_EDIT_PAGE = 4
    private var HOBBY_EDIT_PAGE = 5
    private var ABOUT_EDIT_PAGE = 6
    /**
     * Picker views are found in initUI from the inflated page layouts, so they are usable only
     * after inflatePageLayouts has run.
     */
    private lateinit var datePicker:DatePicker
    private lateinit var countryBox: CountryCodePicker
    private lateinit var languageSpinner: Spinner
    private lateinit var genderMenu: RadioGroup
    private lateinit var googlePhotoBox:CheckBox
    private lateinit var viewModel: ProfileEditorViewModel
    private lateinit var pagerAdapter: WelcomePagerAdapter
    /**
     * One listener shared by the navigation buttons and the photo controls; it tells them apart by
     * comparing the clicked view.
     */
    private lateinit var clickListener:View.OnClickListener
    /**
     * Pages in pager order, indexed by the page index fields; its size also defines the last page
     * and the number of dots.
     */
    private lateinit var layouts:Array<View>

    /**
     * Resolves a theme attribute, following references, and returns TypedValue.data, which holds
     * the packed colour when the attribute resolves to a colour.
     */
    private fun getThemeColor(attrResId:Int):Int{
        val typedValue = TypedValue()
        theme.resolveAttribute(attrResId, typedValue, true)
        return typedValue.data
    }

    // launch gallery from an activity
    private val imagePickerResultLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) {
        // The GetContent result is null when the user backs out of the picker.
        if (it == null){
            showToast(R.string.error)
        }
        else {
            // The crop result always goes to the same dp.jpg in the cache directory, so each new
            // crop replaces the previous file.
            val output = Uri.fromFile(File(cacheDir, "dp.jpg"))
            val uCropOptions = UCrop.Options()
            uCropOptions.setToolbarColor(getThemeColor(R.attr.mainUIColor))
            uCropOptions.setStatusBarColor(getThemeColor(R.attr.mainUIColor))
            uCropOptions.setToolbarWidgetColor(getThemeColor(R.attr.uiElementColor))

            // A 1:1 aspect ratio with a 512 by 512 cap gives a square image of at most 512 pixels
            // per side for the circular preview.
            val uCrop = UCrop.of(it, output)
                .withAspectRatio(1F,1F)
                .withOptions(uCropOptions)
                .withMaxResultSize(512, 512)
            // The crop screen is started through a second launcher so its result comes back to
            // uCropResultLauncher.
            val intent = uCrop.getIntent(this)
            uCropResultLauncher.launch(intent)
        }
    }

    /**
     * Like the picker launcher, this is registered as a property initializer, so registration
     * happens while the activity is constructed, before it is started.
     */
    private val uCropResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Reads the cropped Uri only when UCrop reported RESULT_OK and returned data; a cancel or
        // a crop error leaves it null.
        val croppedImageUri = if(it.resultCode == RESULT_OK && it.data != null){
            UCrop.getOutput(it.data!!)
        } else null

        // A null result covers a user cancel as well as a crop failure, and both give the same
        // error toast.
        if (croppedImageUri != null)
            uploadDP(croppedImageUri)
        else showToast(R.string.image_picker_error)
    }

    /**
     * Uploads the cropped file and, on success, stores the returned URL in the view model; it does
     * not call saveDpUrl.
     */
    private fun uploadDP(uri:Uri){
        // The Uri comes from Uri.fromFile in the picker callback, so its path is the local cache
        // file path.
        val imageFile = uri.path?.let { File(it) }
        if (imageFile == null){
            showToast(R.string.dp_upload_error)
            return
        }

        // Disables the Next button while the upload runs, so the user cannot move on or save
        // during it.
        showBusy(true) // show progress
        // The network call blocks, so it runs on its own thread; UI work goes back through
        // runOnUiThread.
        val uploadWork = Thread {
            val dpUrl = NetworkJobs().uploadDP(imageFile)
            // If the activity is finishing when the upload returns, the result is dropped and no
            // UI is touched.
            if (isFinishing) return@Thread
            runOnUiThread{
                showBusy(false)// hide progress
                // A null or blank URL counts as a failed upload.
                if (dpUrl != null && dpUrl.trim().isNotEmpty()) {
                    viewModel.setDP(dpUrl) // update viewModel with new image url
                    showToast(R.string.dp_updated) // show success message
                }
                else showToast(R.string.dp_upload_error) // show error message
            }
        }
        // Nothing keeps a handle to this thread, so it cannot be cancelled and it finishes even if
        // the user leaves the page.
        uploadWork.start()

    }

    /**
     * Puts the app's no-photo URL in the view model and then pushes it to the server, which runs
     * its own busy state and toasts.
     */
    private fun removePhoto(){
        viewModel.setDP(MyApplication.NO_DP_URL)
        saveDpUrl()
    }

    /**
     * The gallery pick replaces any Google photo, so the Google checkbox is cleared as soon as the
     * picker starts.
     */
    private fun launchImagePicker(){
        imagePickerResultLauncher.launch("image/*")
        googlePhotoBox.isChecked = false
    }

    /**
     * Has to run before every other setup step, because the page index fields and layouts it fills
     * decide where initUI finds each view.
     */
    private fun inflatePageLayouts() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // welcome page is shown only if the activity is started with the "show welcome" flag
        val showWelcome = intent.getStringExtra(getString(R.string.SH_ACTIVITY_FLAG)) == getString(R.string.SH_ACTIVITY_SHOW_WELCOME)
        // In the welcome flow the welcome screen is page 0 and the editors follow from 1 to 6.
        // Otherwise WELCOME_PAGE is set to -1, which no pager position can equal, and the editors
        // start at 0.
        if (showWelcome){
            // various page numbers in ViewPagers used in buttons, animations, etc.
            WELCOME_PAGE = 0
            NAME_EDIT_PAGE = 1
            DP_EDIT_PAGE = 2
            DOB_PAGE = 3
            COUNTRY_EDIT_PAGE = 4
            HOBBY_EDIT_PAGE = 5
            ABOUT_EDIT_PAGE = 6
            // inflate the layout for various ViewPager pages
            layouts = arrayOfNulls<View>(7).apply {
                // Each page is inflated with the pager as parent for layout params but not
                // attached, because the pager adapter adds the views itself.
                this[WELCOME_PAGE] = inflater.inflate(R.layout.welcome_screen, binding.welcomePager, false)
                this[NAME_EDIT_PAGE] = inflater.inflate(R.layout.name_edit_screen, binding.welcomePager, false)
                this[DP_EDIT_PAGE] = inflater.inflate(R.layout.dp_edit_screen, binding.welcomePager, false)
                this[DOB_PAGE] = inflater.inflate(R.layout.dob_gender_edit_screen, binding.welcomePager, false)
                this[COUNTRY_EDIT_PAGE] = inflater.inflate(R.layout.country_lang_edit_screen, binding.welcomePager, false)
                this[HOBBY_EDIT_PAGE] = inflater.inflate(R.layout.hobbies_edit_screen, binding.welcomePager, false)
                this[ABOUT_EDIT_PAGE] = inflater.inflate(R.layout.about_edit_screen, binding.welcomePager, false)
            }.requireNoNulls()
        } else {
            // various page numbers in ViewPagers used in buttons, animations, etc.
            WELCOME_PAGE = -1
            // Without the welcome screen every editor moves down one place, so ABOUT_EDIT_PAGE (5)
            // is still layouts.size - 1, the last page.
            NAME_EDIT_PAGE = 0
            DP_EDIT_PAGE = 1
            DOB_PAGE = 2
            COUNTRY_EDIT_PAGE = 3
            HOBBY_EDIT_PAGE = 4
            ABOUT_EDIT_PAGE = 5
            // inflate the layout for various ViewPager pages
            layouts = arrayOfNulls<View>(6).apply {
                // Slot -1 is never written; requireNoNulls below throws if any of the six slots
                // were left empty.
                this[NAME_EDIT_PAGE] = inflater.inflate(R.layout.name_edit_screen, binding.welcomePager, false)
                this[DP_EDIT_PAGE] = inflater.inflate(R.layout.dp_edit_screen, binding.welcomePager, false)
                this[DOB_PAGE] = inflater.inflate(R.layout.dob_gender_edit_screen, binding.welcomePager, false)
                this[COUNTRY_EDIT_PAGE] = inflater.inflate(R.layout.country_lang_edit_screen, binding.welcomePager, false)
                this[HOBBY_EDIT_PAGE] = inflater.inflate(R.layout.hobbies_edit_screen, binding.welcomePager, false)
                this[ABOUT_EDIT_PAGE] = inflater.inflate(R.layout.about_edit_screen, binding.welcomePager, false)
            }.requireNoNulls()
        }
    }

    /**
     * Called when the Google photo checkbox is clicked; the checkbox state is then set from the
     * result and not left to the click.
     */
    private fun setGooglePhoto(){
        // getLastSignedInAccount returns null when no Google account is signed in, which leads to
        // the error branch.
        val googleAccount = GoogleSignIn.getLastSignedInAccount(this)
        val googlePhotoUrl = googleAccount?.photoUrl
        // A URL made only of spaces or control characters (all at or below ' ') counts as missing.
        if (googlePhotoUrl !=null && googlePhotoUrl.toString().trim { it <= ' ' }.isNotEmpty()){
            googlePhotoBox.isChecked = true
            viewModel.setDP(googlePhotoUrl.toString())
            saveDpUrl()
        }
        else {
            googlePhotoBox.isChecked = false
            Toast.makeText(this, getString(R.string.google_dp_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Order matters: the binding must exist before initUI, and viewModel is assigned right after
     * initUI. The initUI listeners read it only when they fire later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Inflates the pages, finds their views and wires the listeners, but fills no field,
        // because the user data comes later through the observer.
        initUI()
        // The view model is scoped to this activity, so the provider returns the existing instance
        // after a configuration change.
        viewModel = ViewModelProvider(this)[ProfileEditorViewModel::class.java]
        // A new user value refreshes only the page showing at that moment; other pages are filled
        // when they are selected.
        viewModel.user.observe(this){
            // update fields on the UI with user's profile data retrieved from the server
            updateUI()
        }
        // Drives the same busy bar that showBusy uses, but leaves the Next button as it is.
        viewModel.loading.observe(this){ loading ->
            if (loading) binding.busyBar.visibility = View.VISIBLE
            else{
                binding.busyBar.visibility = View.GONE
                // The end of loading with no user value is taken as a failed load, so the retry
                // dialog opens.
                if (viewModel.user.value == null) showLoadError()
            }
        }

        // Replaces the default back action, so back never closes the activity without a prompt.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                // WELCOME_PAGE is 0 only in the welcome flow. There back steps through the pages,
                // and showPrevPage asks before exiting from page 0. In the other flow back goes
                // straight to the exit dialog.
                if (WELCOME_PAGE == 0) showPrevPage() // move to previous page (exit dialog on the first page)
                else showExitDialog() // show warning dialog
            }
        })
    }

    /**
     * Retry asks the view model to reload, which sets off the loading observer again; Cancel
     * closes the activity.
     */
    private fun showLoadError(){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.error_short)
        dialog.setMessage(R.string.server_error)
        // The dialog can be dismissed without choosing either button, and then nothing reloads.
        dialog.setPositiveButton(R.string.retry){ _, _ -> viewModel.reload()}
        dialog.setNegativeButton(R.string.cancel){_,_ -> finish()}
        dialog.show()
    }

    /**
     * Selects the radio button that matches the stored gender; any other value, or null, leaves
     * the selection unchanged.
     */
    private fun updateGender(){
        // Each check call fires the gender listener set in initUI, which writes the gender back
        // into the user object.
        when(viewModel.user.value?.gender){
            "female" -> genderMenu.check(R.id.radio_female)
            "other" -> genderMenu.check(R.id.radio_other)
            "male" -> genderMenu.check(R.id.radio_male)
        }
    }

    /**
     * Sets the picker's displayed country name text to the stored country; only the label changes,
     * not the picker's selection.
     */
    private fun updateCountry(){
        countryBox.textView_selectedCountry.text = viewModel.user.value?.country
    }

    /**
     * Loads the stored birth date into the date picker and copies each user change back to the
     * view model as epoch milliseconds.
     */
    private fun setupDOB(){
        val calendar:Calendar = Calendar.getInstance()
        // With no stored date the calendar uses 0 ms, the epoch, so the picker opens on a 1970
        // date in most time zones, which validateDOB rejects.
        calendar.timeInMillis = viewModel.user.value?.dob?:0
        val dobYear = calendar.get(Calendar.YEAR)
        val dobMonth = calendar.get(Calendar.MONTH)
        val dobDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Calling init again on each visit to the page replaces the previous change listener
        // instead of adding another one.
        datePicker.init(dobYear, dobMonth, dobDay){view,year,month,day ->
            calendar.set(Calendar.DAY_OF_MONTH, day)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.YEAR, year)
            // Only the day, month and year are replaced, so the time of day left from the stored
            // value stays in the saved milliseconds.
            viewModel.setDOB(calendar.timeInMillis)
        }
    }

    /**
     * Fills the name box from the user and puts the cursor at the end of the text.
     */
    private fun updateName(){
        nameBox.setText(viewModel.user.value?.name ?: "")
        // setText triggers the TextWatcher, which writes the same text back to user.name.
        nameBox.setSelection(nameBox.length())
    }
    private fun updateAbout(){
        aboutBox.setText(viewModel.user.value?.about ?: "")
        aboutBox.setSelection(aboutBox.length())
    }

    /**
     * Called on every page selection and every user emission. It fills only the current page's
     * widgets from the model, so a page is refreshed each time it is shown.
     */
    private fun updateUI(){
        // While the user is null the page widgets are left as they are, but the buttons and dots
        // below are still updated.
        if (viewModel.user.value != null){ // update UI only if data is available
            // if DP is loaded, invoke function to update DP View
            if (getCurrentPage() == DP_EDIT_PAGE) setDpImageView()
            // if name is loaded, invoke function to update name on screen
            else if (getCurrentPage() == NAME_EDIT_PAGE) updateName()
            // if dob is loaded, invoke function to update dob on screen
            else if (getCurrentPage() == DOB_PAGE){
                setupDOB()
                updateGender()
            }
            // if country is loaded, update active country
            else if (getCurrentPage() == COUNTRY_EDIT_PAGE) {
                updateCountry()
                setupLanguageMenu()
            }
            // update the "about" text
            else if (getCurrentPage() == ABOUT_EDIT_PAGE) updateAbout()
            // update hobbies card
            else if (getCurrentPage() == HOBBY_EDIT_PAGE) updateHobbies()
        }
        // Button labels and the dot row rely on the current page, so they are refreshed even when
        // no user data has arrived yet.
        updateButtons()
        addBottomDots(getCurrentPage())
    }

    /**
     * Finds every editable view and attaches the listeners. The listeners work through
     * getCurrentPage and the page index fields, so these must be final before any of them fires.
     */
    private fun initUI(){
        // Must come first: layouts and the page indices are unset until this returns.
        inflatePageLayouts()

        // shared OnClickListener for the navigation buttons and the DP controls
        clickListener = View.OnClickListener { view ->
            if (view == dp) showDpMenu()
            else if (view == dpEditBtn) showDpMenu()
            else if (view == googlePhotoBox) setGooglePhoto()
            else if (view == binding.btnBack) showPrevPage()
            else if (view == binding.btnNext) {
                // ABOUT_EDIT_PAGE is always the last page, so Next on it saves the profile, after
                // all fields are validated, instead of paging on.
                if (getCurrentPage() == ABOUT_EDIT_PAGE) saveProfile() // save profile on server if this is the last page
                else showNextPage() // move to next page
            }
        }
        // find child Views on the pages
        nameBox = layouts[NAME_EDIT_PAGE].findViewById(R.id.name_box)   // name box
        // Every lookup goes through the page index fields, so the same code works in both flows.
        dp = layouts[DP_EDIT_PAGE].findViewById(R.id.dp)  // DP
        dpEditBtn = layouts[DP_EDIT_PAGE].findViewById(R.id.dp_edit_btn) //DP Edit menu
        googlePhotoBox = layouts[DP_EDIT_PAGE].findViewById(R.id.useGoogleDpBox) // checkbox to use the Google account photo as DP
        countryBox = layouts[COUNTRY_EDIT_PAGE].findViewById(R.id.country_picker) // Country picker box
        datePicker = layouts[DOB_PAGE].findViewById(R.id.date_picker)  // Date picker box
        languageSpinner = layouts[COUNTRY_EDIT_PAGE].findViewById(R.id.language_selector) // Spoken language picker
        aboutBox = layouts[ABOUT_EDIT_PAGE].findViewById(R.id.about_box) // EditText to write about user
        genderMenu = layouts[DOB_PAGE].findViewById(R.id.gender_selector) // Radio group for Gender selection


        // setup WelcomePagerAdapter and add it to binding.welcomePager ViewPager
        pagerAdapter = WelcomePagerAdapter(layouts)
        // WelcomePagerAdapter gets the inflated views and shows them in array order.
        binding.welcomePager.adapter = pagerAdapter
        // setup a click listener on Continue/Next button at the bottom on the screen
        binding.btnNext.setOnClickListener(clickListener)
        binding.btnBack.setOnClickListener(clickListener)
        // refresh the UI whenever a new page is selected
        binding.welcomePager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only the selection event is used; the scroll callbacks are left empty.
            override fun onPageSelected(position: Int) {
                updateUI() // update the UI with named on editor, Dp, Country, DOB on respective pages
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        dp.setOnClickListener(clickListener) // show DP edit menu when DP imageView is clicked
        dpEditBtn.setOnClickListener(clickListener) // show DP edit menu when "Change" button is clicked
        googlePhotoBox.setOnClickListener(clickListener)

        // update the country in ViewModel when user picks a new country from the dropdown menu in Country section
        countryBox.setOnCountryChangeListener { viewModel.setCountry(countryBox.selectedCountryEnglishName) }

        // update "name" in ViewModel when user types a new name. This way name can be validated directly from the variable
        nameBox.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Assigns the field on the current user object directly; nothing is posted to
            // viewModel.user, and a null user makes this a no-op.
            override fun afterTextChanged(s: Editable?) {
                viewModel.user.value?.name = s.toString()
            }
        })
        // Works like the name watcher: the typed text goes straight into user.about, where
        // validateAbout reads it.
        aboutBox.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Without this, validateAbout and saveProfile would see the about text from when the
            // user object was loaded.
            override fun afterTextChanged(s: Editable?) {
                viewModel.user.value?.about = s.toString()
            }
        })
        // Stores the lowercased text of the gender string resource matching the checked button.
        genderMenu.setOnCheckedChangeListener{_, id ->
            when (id){
                // Any id other than female or male, including a cleared group, is stored as other.
                R.id.radio_female -> viewModel.user.value?.gender = getString(R.string.gender_female).lowercase()
                R.id.radio_male -> viewModel.user.value?.gender = getString(R.string.gender_male).lowercase()
                else -> viewModel.user.value?.gender = getString(R.string.gender_other).lowercase()
            }
        }
    }

    /**
     * Draws one bullet per page in layouts; the dot at currentPage gets the active colour.
     * Example: in the welcome flow on page 3 there are 7 dots and the fourth is active.
     */
    private fun addBottomDots(currentPage: Int) {
        // One dot per page, rebuilt from scratch on every call. &#8226; renders as a bullet.
        val dots = arrayOfNulls<TextView>(layouts.size)
        // Old dots are removed first, so repeated calls never pile up extra dots.
        binding.layoutDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]?.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            dots[i]?.textSize = 26f
            if (i == currentPage)
                dots[i]?.setTextColor(getColor(R.color.dot_active))
            else dots[i]?.setTextColor(getColor(R.color.dot_inactive))
            binding.layoutDots.addView(dots[i])
        }
    }

    /**
     * Moves forward one page only when the current page passes its validator.
     */
    private fun showNextPage(){
        val currentIndex = getCurrentPage()
        // The current item is always below layouts.size, so this check always passes and
        // validation decides alone.
        if (currentIndex < layouts.size){
            if (validateCurrentPage())
                binding.welcomePager.currentItem = currentIndex + 1
        }
    }

    /**
     * Only the name, birth date, language and about pages have validators; the welcome, photo and
     * hobby pages always pass.
     */
    private fun validateCurrentPage():Boolean{
        val currentIndex = getCurrentPage()
        if (currentIndex == NAME_EDIT_PAGE) {
            if (!validateName()) return false
        }
        else if (currentIndex == DOB_PAGE) {
            if (!validateDOB()) return false
        }
        else if (currentIndex == COUNTRY_EDIT_PAGE){
            if (!validateLanguage()) return false
        }
        else if (currentIndex == ABOUT_EDIT_PAGE){
            if (!validateAbout()) return false
        }
        return true
    }

    /**
     * The pager's current item is the page index compared against the page index fields everywhere
     * in the class.
     */
    private fun getCurrentPage():Int{
        return binding.welcomePager.currentItem
    }

    /**
     * Steps back one page, and on page 0 asks before leaving instead of going below zero.
     */
    private fun showPrevPage(){
        if (getCurrentPage() != 0) binding.welcomePager.currentItem = getCurrentPage() - 1
        // on the first page, ask before exiting
        else showExitDialog()
    }

    /**
     * Exit closes the activity without saving; Cancel just dismisses the dialog.
     */
    private fun showExitDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.exit_confirmation)
        dialog.setMessage(R.string.changes_not_saved)
        dialog.setPositiveButton(R.string.exit){ _, _ -> finish() }
        dialog.setNegativeButton(R.string.cancel){_, _ ->  }
        dialog.show()
    }

    /**
     * Sets the back button, dots and Next label for the current page.
     */
    private fun updateButtons(){
        val currentPage = getCurrentPage()
        // In the flow without a welcome screen WELCOME_PAGE is -1 and never matches, so the back
        // button and dots are always shown.
        if (currentPage == WELCOME_PAGE) {
            // Hide back button and bottom dots on welcome page
            binding.btnBack.visibility = View.GONE
            binding.layoutDots.visibility = View.GONE
            binding.btnNext.text = getString(R.string.continue_registration)
        } else {
            // Show back button and bottom dots on all pages except the welcome page
            binding.btnBack.visibility = View.VISIBLE
            binding.layoutDots.visibility = View.VISIBLE
            // change text of "Continue" button to "Save" on last page
            if (currentPage == layouts.size - 1) binding.btnNext.text = getString(R.string.save)
            else binding.btnNext.text = getString(R.string.next)
        }
    }

    /**
     * Fills the language spinner, selects the stored language and writes each new choice into
     * user.language.
     */
    private fun setupLanguageMenu(){
        // list of the most spoken languages in the world
        val languageList = arrayOf("-Not set-",
            "Algerian Arabic",
            "Amharic",
            "Arabic",
            "Assamese",
            "Bavarian",
            "Bengali",
            "Bhojpuri",
            "Burmese",
            "Cebuano",
            "Chhattisgarhi",
            "Chinese",
            "Chittagonian",
            "Czech",
            "Deccan",
            "Dutch",
            "Eastern Punjabi",
            "Egyptian Arabic",
            "English",
            "French",
            "Gan Chinese",
            "German",
            "Greek",
            "Gujarati",
            "Hakka Chinese",
            "Hausa",
            "Hejazi Arabic",
            "Hindi",
            "Hungarian",
            "Igbo",
            "Indonesian",
            "Iranian Persian",
            "Italian",
            "Japanese",
            "Javanese",
            "Jin Chinese",
            "Kannada",
            "Kazakh",
            "Khmer",
            "Kinyarwanda",
            "Korean",
            "Magahi",
            "Maithili",
            "Malayalam",
            "Malaysian",
            "Mandarin Chinese",
            "Marathi",
            "Mesopotamian Arabic",
            "Min Bei Chinese",
            "Min Dong Chinese",
            "Min Nan Chinese",
            "Moroccan Arabic",
            "Nepali",
            "Nigerian Fulfulde",
            "North Levantine Arabic",
            "Northern Kurdish",
            "Northern Pashto",
            "Northern Uzbek",
            "Odia",
            "Polish",
            "Portuguese",
            "Punjabi",
            "Romanian",
            "Rundi",
            "Russian",
            "Sanaani Spoken Arabic",
            "Saraiki",
            "Saʽidi Arabic",
            "Sindhi",
            "Sinhalese",
            "Somali",
            "South Azerbaijani",
            "South Levantine Arabic",
            "Southern Pashto",
            "Spanish",
            "Sudanese Arabic",
            "Sunda",
            "Sylheti",
            "Tagalog",
            "Tamil",
            "Taʽizzi Adeni Arabic",
            "Telugu",
            "Thai",
            "Tunisian Arabic",
            "Turkish",
            "Ukrainian",
            "Urdu",
            "Uyghur",
            "Vietnamese",
            "Western Punjabi",
            "Wu Chinese",
            "Xiang Chinese",
            "Yoruba",
            "Yue Chinese",
            "Zulu")
        // ArrayAdapter used to add language names as "TextView" items in the Spinner (language picker) dropdown menu
        val languageAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_item, languageList)
        // Uses the platform's built-in spinner item layouts, so no custom item layout is needed.
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        languageSpinner.adapter = languageAdapter
        // indexOf returns -1 when the stored language is null or not in the list.
        languageSpinner.setSelection(languageList.indexOf(viewModel.user.value?.language)) // set the current selected language in the profile as the default in the language spinner
        // The listener is set after setSelection, so this initial selection is not reported to it.
        languageSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A later pick writes the chosen name into the user object; picking "-Not set-"
                // makes validateLanguage fail.
                viewModel.user.value?.language = languageList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Nothing selected is stored as the "-Not set-" entry, the same value
                // validateLanguage rejects.
                viewModel.user.value?.language = languageList[0]
            }
        }
    }

    // show or hide the check mark of a hobby card
    private fun updateHobbyCheckBox(view:CardView){
        // Finds the card's check image and label by type among its children; if a card has more
        // than one of a type, the last one found is used.
        var checkImage:ImageView?= null
        var hobbyName:TextView? = null
        // Only direct children of the card are scanned, so the image and label must sit right
        // inside the CardView.
        view.children.forEach {
            if (it is ImageView) checkImage = it // hobby checkbox
            if (it is TextView) hobbyName = it // name of the hobby
        }
        // assign "View.VISIBLE" property (make checkbox visible) to checkImage if the hobby exists in profile, else hide the checkbox
        if (viewModel.user.value?.hobbies?.contains(hobbyName?.text) == true) checkImage?.visibility = View.VISIBLE
        else checkImage?.visibility = View.GONE
    }

    // called when user clicks a hobby card
    private fun toggleHobby(view:CardView){
        // Each TextView child's text is the hobby name: it is removed from user.hobbies if already
        // there and added if not, so two clicks restore the list.
        view.children.forEach {
            if (it is TextView){
                val selectedHobby = it.text.toString()
                // With a null user or a null hobbies list, neither branch changes anything.
                if (viewModel.user.value?.hobbies?.contains(selectedHobby) == true) viewModel.user.value?.hobbies?.remove(selectedHobby)
                else viewModel.user.value?.hobbies?.add(selectedHobby)
            }
        }
        // Re-reads the hobby list after the toggle, so the check mark matches what the model now
        // holds.
        updateHobbyCheckBox(view)
    }

    /**
     * Called every time the hobby page is shown: it sets each card's check mark from the profile
     * and sets its click listener again.
     */
    private fun updateHobbies(){
        // This local listener shadows the clickListener field and only handles hobby cards.
        val clickListener = View.OnClickListener { view ->
            toggleHobby(view as CardView)
        }

        // assign click listeners to hobby CardViews and display hobby checkboxes if the hobby is present in profile
        val hobbiesGrid = layouts[HOBBY_EDIT_PAGE].findViewById<FlexboxLayout>(R.id.hobbies_grid)
        // Every child of the hobbies grid is cast to CardView, so anything else placed in the grid
        // throws ClassCastException.
        hobbiesGrid.children.forEach {
            updateHobbyCheckBox(it as CardView)
            it.setOnClickListener(clickListener)
        }

    }

    /**
     * Shows or hides the busy bar and enables or disables Next to match, so no save or page change
     * can start during a network call.
     */
    private fun showBusy(busy:Boolean){
        if (busy){
            binding.busyBar.visibility = View.VISIBLE
            binding.btnNext.isEnabled = false
        }
        else {
            binding.busyBar.visibility = View.GONE
            binding.btnNext.isEnabled = true
        }
    }

    /**
     * Sends the whole user object to the server; a reply containing updatedUser counts as success.
     */
    private fun saveProfile(){
        // The thread is created here but started only if all fields pass validation below.
        val saveWork = Thread {
            val response = NetworkJobs().updateProfile(viewModel.user.value)
            // If the activity is finishing when the reply arrives, nothing is shown and no
            // navigation happens.
            if (isFinishing) return@Thread
            runOnUiThread{
                showBusy(false)// hide progress
                // A null reply or one without updatedUser counts as failure; the user stays on the
                // last page and can try again.
                if (response != null && response.has("updatedUser")) {
                    showToast(R.string.profile_saved) // show success message
                    // Stores the saved name under pref_userName in the default shared preferences,
                    // where other screens can read it without a network call.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.pref_userName), viewModel.user.value?.name).apply()
                    // Open the HomeActivity
                    val home = Intent(this@WelcomeActivity, HomeActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                    // NEW_TASK together with CLEAR_TASK starts Home in a fresh task and removes
                    // this activity and everything under it from the back stack.
                    startActivity(home)
                    finish()
                } else showToast(R.string.error)  // show error message
            }
        }

        // The first failing validator jumps to its page and shows its toast, and then nothing is
        // sent.
        if (validateAllFields()) {
            showBusy(true)
            saveWork.start()
        }
    }

    /**
     * Loads the user's photo URL into the circular preview, with a circle drawable shown while
     * loading.
     */
    private fun setDpImageView(){
        val dpUrl = viewModel.user.value?.dpUrl
        // The Glide request is tied to this activity, so it is dropped when the activity is
        // destroyed.
        val dpLoader = Glide.with(this)
            .load(dpUrl)
            .placeholder(R.drawable.circle)
            .apply(RequestOptions.circleCropTransform())
        dpLoader.into(dp)
    }

    /**
     * Shows a two-item menu: the first item opens the gallery picker, the second removes the
     * photo.
     */
    private fun showDpMenu(){
        val builder = AlertDialog.Builder(this)
        builder.setItems( arrayOf(getString(R.string.choose_from_gallery), getString(R.string.remove))
        ) { _, which ->
            when (which) {
                // Item indices follow the order of the array passed to setItems above.
                0 -> launchImagePicker() // pick a new photo from the gallery
                1 -> removePhoto() // remove the current photo
            }
        }
        val dpMenu = builder.create()
        dpMenu.show()

    }

    /**
     * Sends the current photo URL from the view model to the server, showing the busy state until
     * the reply comes back.
     */
    private fun saveDpUrl(){
        val saveWork = Thread {
            // The URL is read on the worker thread from the current user object, after setDP has
            // already stored the new value.
            val response = NetworkJobs().setDP(viewModel.user.value?.dpUrl)
            if (isFinishing) return@Thread
            runOnUiThread{
                showBusy(false)// hide progress
                // Only a reply whose status field is exactly saved counts as success; optString
                // returns an empty string when the field is missing.
                if (response != null && response.optString("status") == "saved")
                    showToast(R.string.dp_updated) // show success message
                else showToast(R.string.dp_upload_error)  // show error message
            }
        }
        // Busy is set before the thread starts, so the Next button is already disabled when the
        // request goes out.
        showBusy(true)
        saveWork.start()
    }

    /**
     * Rejects short names and names holding reserved words or link and handle characters; on
     * failure it shows a toast and jumps to the name page.
     */
    private fun validateName():Boolean{
        // A null name makes the !! below throw; the catch turns that into false.
        val isValid = try {
            val input = viewModel.user.value?.name?.trim()?.lowercase()
            // Checks run on the trimmed, lowercased name. Example: " Al " becomes "al", length 2,
            // and fails; "Mike Teacher" fails on "teacher"; "Ann Lee" passes.
            input!="" && input!!.length > 2 && !input.contains("@") && !input.contains("..") &&  !input.contains("#") && !input.contains("/") && !input.contains("www.") && !input.contains("english") && !input.contains("buddy") && !input.contains("admin") && !input.contains("trainer") && !input.contains("teacher")
        } catch (e: Exception){
            // Any exception in the checks, not only the null case, marks the name as invalid.
            false
        }
        // On failure the pager is moved to the name page, which matters when this runs from
        // validateAllFields on the last page.
        if (!isValid){
            showToast(R.string.invalid_name)
            binding.welcomePager.currentItem = NAME_EDIT_PAGE
        }
        return isValid
    }

    /**
     * Reads the year from the date picker widget, not from the stored DOB in the view model.
     */
    private fun validateDOB():Boolean{
        // The range is inclusive: 1902 and 2010 pass, 1901 and 2011 fail.
        val isValid = datePicker.year in 1902..2010
        if (!isValid){
            showToast(R.string.invalid_dob)
            binding.welcomePager.currentItem = DOB_PAGE
        }
        return isValid
    }

    /**
     * Only the exact placeholder "-Not set-" fails; any other value, including a null language,
     * passes.
     */
    private fun validateLanguage():Boolean{
        // The placeholder string must match the first entry of the list in setupLanguageMenu.
        val isValid = viewModel.user.value?.language != "-Not set-"
        if (!isValid){
            showToast(R.string.select_language)
            binding.welcomePager.currentItem = COUNTRY_EDIT_PAGE
        }
        return isValid
    }

    /**
     * Fails only when the about text trims to the empty string; for example "   " fails and "Hi"
     * passes.
     */
    private fun validateAbout():Boolean{
        // The trim removes whitespace only, so text with any visible character passes.
        val isValid = viewModel.user.value?.about?.trim() != ""
        if (!isValid){
            showToast(R.string.invalid_about)
            binding.welcomePager.currentItem = ABOUT_EDIT_PAGE
        }
        return isValid
    }

    /**
     * Clears the busy state first, then runs the page validators in page order and stops at the
     * first failure.
     */
    private fun validateAllFields():Boolean{
        showBusy(false)
        // Because && short-circuits, only the first failing validator shows its toast and moves
        // the pager, so the user lands on the earliest bad page.
        return validateName() && validateDOB() && validateLanguage() && validateAbout()
    }

    /**
     * Shows a short toast with the given string resource id. Callers use it from UI-thread
     * callbacks after background work.
     */
    private fun showToast(msg: Int){
        // A worker thread may finish after the user has left, so no toast is shown while the
        // activity is finishing.
        if (isFinishing) return
        Toast.makeText(this, getString(msg), Toast.LENGTH_SHORT).show()
    }
}
