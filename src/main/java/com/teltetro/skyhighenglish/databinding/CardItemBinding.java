/*
 * Exposes the views of card_item, a CardView that carries a definition text, a part-of-speech
 * label and containers for antonyms, synonyms, derivations, type-of entries and examples. inflate
 * hands the new root to bind, and bind can also be called on a root that already exists. bind
 * resolves all twelve children by id in a fixed order and creates the binding only when every
 * lookup succeeds; otherwise a NullPointerException names the first id that was absent. The fields
 * are final and public, so callers reach each view directly through them.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout antonymContainer;

  @NonNull
  public final TextView antonymTitle;

  /**
   * cardItem is a LinearLayout found by id below the CardView root, and it is a separate view from
   * rootView.
   */
  @NonNull
  public final LinearLayout cardItem;

  @NonNull
  public final TextView definitionTxt;

  @NonNull
  public final TextView derivationTitle;

  @NonNull
  public final LinearLayout derivationsContainer;

  @NonNull
  public final LinearLayout examplesContainer;

  @NonNull
  public final TextView partOfSpeech;

  @NonNull
  public final LinearLayout synonymContainer;

  @NonNull
  public final TextView synonymTitle;

  @NonNull
  public final LinearLayout typeOfContainer;

  @NonNull
  public final TextView typeOfTitle;

  private CardItemBinding(@NonNull CardView rootView, @NonNull LinearLayout antonymContainer,
      @NonNull TextView antonymTitle, @NonNull LinearLayout cardItem,
      @NonNull TextView definitionTxt, @NonNull TextView derivationTitle,
      @NonNull LinearLayout derivationsContainer, @NonNull LinearLayout examplesContainer,
      @NonNull TextView partOfSpeech, @NonNull LinearLayout synonymContainer,
      @NonNull TextView synonymTitle, @NonNull LinearLayout typeOfContainer,
      @NonNull TextView typeOfTitle) {
    this.rootView = rootView;
    this.antonymContainer = antonymContainer;
    this.antonymTitle = antonymTitle;
    this.cardItem = cardItem;
    this.definitionTxt = definitionTxt;
    this.derivationTitle = derivationTitle;
    this.derivationsContainer = derivationsContainer;
    this.examplesContainer = examplesContainer;
    this.partOfSpeech = partOfSpeech;
    this.synonymContainer = synonymContainer;
    this.synonymTitle = synonymTitle;
    this.typeOfContainer = typeOfContainer;
    this.typeOfTitle = typeOfTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so root is the CardView and not parent. Attaching happens
    // afterwards by hand and only when attachToParent is set, which then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.antonym_container;
      // Lookups run in a fixed order, so if antonym_container and type_of_title were both missing,
      // only antonym_container would be reported.
      LinearLayout antonymContainer = ViewBindings.findChildViewById(rootView, id);
      if (antonymContainer == null) {
        break missingId;
      }

      id = R.id.antonym_title;
      TextView antonymTitle = ViewBindings.findChildViewById(rootView, id);
      if (antonymTitle == null) {
        break missingId;
      }

      id = R.id.card_item;
      LinearLayout cardItem = ViewBindings.findChildViewById(rootView, id);
      if (cardItem == null) {
        break missingId;
      }

      id = R.id.definition_txt;
      TextView definitionTxt = ViewBindings.findChildViewById(rootView, id);
      if (definitionTxt == null) {
        break missingId;
      }

      id = R.id.derivation_title;
      TextView derivationTitle = ViewBindings.findChildViewById(rootView, id);
      if (derivationTitle == null) {
        break missingId;
      }

      id = R.id.derivations_container;
      LinearLayout derivationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (derivationsContainer == null) {
        break missingId;
      }

      id = R.id.examples_container;
      // examplesContainer is the only one of the five containers with no matching title field.
      LinearLayout examplesContainer = ViewBindings.findChildViewById(rootView, id);
      if (examplesContainer == null) {
        break missingId;
      }

      id = R.id.part_of_speech;
      TextView partOfSpeech = ViewBindings.findChildViewById(rootView, id);
      if (partOfSpeech == null) {
        break missingId;
      }

      id = R.id.synonym_container;
      LinearLayout synonymContainer = ViewBindings.findChildViewById(rootView, id);
      if (synonymContainer == null) {
        break missingId;
      }

      id = R.id.synonym_title;
      TextView synonymTitle = ViewBindings.findChildViewById(rootView, id);
      if (synonymTitle == null) {
        break missingId;
      }

      id = R.id.type_of_container;
      LinearLayout typeOfContainer = ViewBindings.findChildViewById(rootView, id);
      if (typeOfContainer == null) {
        break missingId;
      }

      id = R.id.type_of_title;
      TextView typeOfTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeOfTitle == null) {
        break missingId;
      }

      // This line is reached only after all twelve lookups returned non-null views. The root is
      // cast to CardView without a check, so a different root type throws ClassCastException here.
      return new CardItemBinding((CardView) rootView, antonymContainer, antonymTitle, cardItem,
          definitionTxt, derivationTitle, derivationsContainer, examplesContainer, partOfSpeech,
          synonymContainer, synonymTitle, typeOfContainer, typeOfTitle);
    }
    // Turns the failing id into its package:type/name form; for example, a missing type_of_title
    // gives a message ending in id/type_of_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
