/*
 * Binds country_lang_edit_screen, a ScrollView containing a country code picker and a language
 * spinner, to typed fields. inflate feeds its root into bind, which finds the picker and then the
 * spinner. bind builds the binding only when both exist, and otherwise throws an exception
 * carrying the missing id's name.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;
import com.hbb20.CountryCodePicker;

public final class CountryLangEditScreenBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CountryCodePicker countryPicker;

  @NonNull
  public final Spinner languageSelector;

  private CountryLangEditScreenBinding(@NonNull ScrollView rootView,
      @NonNull CountryCodePicker countryPicker, @NonNull Spinner languageSelector) {
    this.rootView = rootView;
    this.countryPicker = countryPicker;
    this.languageSelector = languageSelector;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryLangEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryLangEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so root is the ScrollView rather than parent. The optional
    // attach follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.country_lang_edit_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryLangEditScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.country_picker;
      // CountryCodePicker comes from the hbb20 library. The view under this id must be of that
      // type, or the assignment throws ClassCastException.
      CountryCodePicker countryPicker = ViewBindings.findChildViewById(rootView, id);
      if (countryPicker == null) {
        break missingId;
      }

      id = R.id.language_selector;
      Spinner languageSelector = ViewBindings.findChildViewById(rootView, id);
      if (languageSelector == null) {
        break missingId;
      }

      // Both children were found; the root is cast to ScrollView, which matches the type that
      // getRoot returns.
      return new CountryLangEditScreenBinding((ScrollView) rootView, countryPicker,
          languageSelector);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
