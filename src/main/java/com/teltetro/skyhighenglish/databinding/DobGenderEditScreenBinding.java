/*
 * Binds the dob_gender_edit_screen layout: a ScrollView root holding a DatePicker, a RadioGroup
 * and three RadioButtons. inflate creates the view tree and calls bind. bind looks up the five
 * views by id in a fixed order and constructs the binding only when all of them are found.
 * Otherwise it throws a NullPointerException naming the first id that was absent.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class DobGenderEditScreenBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final RadioGroup genderSelector;

  @NonNull
  public final RadioButton radioFemale;

  @NonNull
  public final RadioButton radioMale;

  @NonNull
  public final RadioButton radioOther;

  private DobGenderEditScreenBinding(@NonNull ScrollView rootView,
      @NonNull DatePicker datePicker, @NonNull RadioGroup genderSelector,
      @NonNull RadioButton radioFemale, @NonNull RadioButton radioMale,
      @NonNull RadioButton radioOther) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.genderSelector = genderSelector;
    this.radioFemale = radioFemale;
    this.radioMale = radioMale;
    this.radioOther = radioOther;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DobGenderEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DobGenderEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told false, so the root joins a parent only through the explicit
    // addView below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.dob_gender_edit_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DobGenderEditScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup writes its id into id before searching, so after a break id holds the id that
    // failed. For example, if both gender_selector and radio_male are absent, the block stops at
    // gender_selector and never checks the later ids.
    missingId: {
      id = R.id.date_picker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.gender_selector;
      RadioGroup genderSelector = ViewBindings.findChildViewById(rootView, id);
      if (genderSelector == null) {
        break missingId;
      }

      id = R.id.radio_female;
      RadioButton radioFemale = ViewBindings.findChildViewById(rootView, id);
      if (radioFemale == null) {
        break missingId;
      }

      id = R.id.radio_male;
      RadioButton radioMale = ViewBindings.findChildViewById(rootView, id);
      if (radioMale == null) {
        break missingId;
      }

      id = R.id.radio_other;
      RadioButton radioOther = ViewBindings.findChildViewById(rootView, id);
      if (radioOther == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast requires the root to be a
      // ScrollView.
      return new DobGenderEditScreenBinding((ScrollView) rootView, datePicker, genderSelector,
          radioFemale, radioMale, radioOther);
    }
    // getResourceName turns the int id into its full resource name, ending in id/gender_selector
    // in the example above, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
