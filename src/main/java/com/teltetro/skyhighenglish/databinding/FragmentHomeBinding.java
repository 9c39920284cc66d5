/*
 * Gives typed access to the views of the fragment_home layout so that callers can use fields
 * instead of repeated id lookups. Either inflate overload builds R.layout.fragment_home and passes
 * its root to bind. bind finds each required descendant in a fixed order and then either builds
 * the binding through the private constructor or throws, naming the first id it could not find.
 * All fields are final and set once, so one binding always describes one inflated view tree.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdView;

/**
 * Instances come only from bind, because the constructor is private, so every instance has passed
 * the lookup of each required view. Any field can be read without a null check for as long as the
 * inflated tree is kept.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Holds the top of the inflated tree, which bind casts to RelativeLayout. A layout whose root is
   * another type fails with ClassCastException in bind before any instance exists.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final CardView buddyFinderCard;

  @NonNull
  public final TextView buddyFinderCardTxt;

  @NonNull
  public final ImageView buddyFinderIcon;

  @NonNull
  public final TextView buddySuggestionTitle;

  @NonNull
  public final TextView buddySuggestionViewAll;

  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final CardView grammarCard;

  @NonNull
  public final TextView grammarCardTxt;

  @NonNull
  public final ImageView grammarIcon;

  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final ShimmerFrameLayout homeShimmerLayout;

  @NonNull
  public final CardView letsTalkCard;

  @NonNull
  public final ImageView letsTalkIcon;

  @NonNull
  public final CardView myVocabularyCard;

  @NonNull
  public final TextView myVocabularyCardTxt;

  @NonNull
  public final ImageView myVocabularyIcon;

  @NonNull
  public final TextView openTalkCardTxt;

  /**
   * Refers to the same object as rootView, because bind casts the root to fill it rather than
   * searching for it. parent and getRoot() are therefore interchangeable.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final CardView podcastsCard;

  @NonNull
  public final TextView podcastsCardTxt;

  @NonNull
  public final ImageView podcastsIcon;

  @NonNull
  public final CardView premiumCard;

  @NonNull
  public final TextView premiumCardTxt;

  @NonNull
  public final ImageView premiumIcon;

  @NonNull
  public final ImageButton requestReceivedBtn;

  @NonNull
  public final EditText searchBox;

  @NonNull
  public final ImageButton searchBtn;

  @NonNull
  public final CardView suggestionBoxParent;

  @NonNull
  public final RecyclerView suggestionRecyclerView;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Stores each argument as given, in parameter order; bind passes the views it has already
   * checked, so no check is repeated here. If a view is added or removed, the parameter list and
   * the call in bind must change together, because the arguments are matched only by position.
   */
  private FragmentHomeBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull CardView buddyFinderCard, @NonNull TextView buddyFinderCardTxt,
      @NonNull ImageView buddyFinderIcon, @NonNull TextView buddySuggestionTitle,
      @NonNull TextView buddySuggestionViewAll, @NonNull LinearLayout cardContainer,
      @NonNull CardView grammarCard, @NonNull TextView grammarCardTxt,
      @NonNull ImageView grammarIcon, @NonNull NestedScrollView homeScroll,
      @NonNull ShimmerFrameLayout homeShimmerLayout, @NonNull CardView letsTalkCard,
      @NonNull ImageView letsTalkIcon, @NonNull CardView myVocabularyCard,
      @NonNull TextView myVocabularyCardTxt, @NonNull ImageView myVocabularyIcon,
      @NonNull TextView openTalkCardTxt, @NonNull RelativeLayout parent,
      @NonNull CardView podcastsCard, @NonNull TextView podcastsCardTxt,
      @NonNull ImageView podcastsIcon, @NonNull CardView premiumCard,
      @NonNull TextView premiumCardTxt, @NonNull ImageView premiumIcon,
      @NonNull ImageButton requestReceivedBtn, @NonNull EditText searchBox,
      @NonNull ImageButton searchBtn, @NonNull CardView suggestionBoxParent,
      @NonNull RecyclerView suggestionRecyclerView, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.adView = adView;
    this.buddyFinderCard = buddyFinderCard;
    this.buddyFinderCardTxt = buddyFinderCardTxt;
    this.buddyFinderIcon = buddyFinderIcon;
    this.buddySuggestionTitle = buddySuggestionTitle;
    this.buddySuggestionViewAll = buddySuggestionViewAll;
    this.cardContainer = cardContainer;
    this.grammarCard = grammarCard;
    this.grammarCardTxt = grammarCardTxt;
    this.grammarIcon = grammarIcon;
    this.homeScroll = homeScroll;
    this.homeShimmerLayout = homeShimmerLayout;
    this.letsTalkCard = letsTalkCard;
    this.letsTalkIcon = letsTalkIcon;
    this.myVocabularyCard = myVocabularyCard;
    this.myVocabularyCardTxt = myVocabularyCardTxt;
    this.myVocabularyIcon = myVocabularyIcon;
    this.openTalkCardTxt = openTalkCardTxt;
    this.parent = parent;
    this.podcastsCard = podcastsCard;
    this.podcastsCardTxt = podcastsCardTxt;
    this.podcastsIcon = podcastsIcon;
    this.premiumCard = premiumCard;
    this.premiumCardTxt = premiumCardTxt;
    this.premiumIcon = premiumIcon;
    this.requestReceivedBtn = requestReceivedBtn;
    this.searchBox = searchBox;
    this.searchBtn = searchBtn;
    this.suggestionBoxParent = suggestionBoxParent;
    this.suggestionRecyclerView = suggestionRecyclerView;
    this.topBar = topBar;
  }

  /**
   * Returns the narrower RelativeLayout type in place of View, so callers can use layout methods
   * without a cast; ViewBinding allows this covariant return.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container;
   * use the three-argument form when the result goes into a known ViewGroup.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // root's layout attributes without adding the view. With attach set to true, LayoutInflater
    // would return the parent rather than the new root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // Adding the view after inflation keeps root pointing at the inflated layout. That view is
    // what bind must receive.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and attachment are both done before any lookup, so a missing view throws only
    // after the view may already be in parent.
    return bind(root);
  }

  /**
   * Accepts a root that was inflated elsewhere, for example by a fragment or an adapter. rootView
   * must be a RelativeLayout holding every required id below it. The views are checked in a fixed
   * order, and only the first one that is missing gets reported.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A break out of this labelled block skips the return and falls through to the throw, with id
    // still holding the lookup that failed. Example: if grammarCard is absent, the eight lookups
    // before it succeed, id is left equal to R.id.grammarCard, and the message names that id.
    missingId: {
      id = R.id.adView;
      // The lookup searches the root's descendants and returns the first match, so if two views
      // share an id, the first one found is bound. The result is cast to the declared type as it
      // is assigned, so a view with the right id but the wrong class throws ClassCastException
      // rather than breaking out of the block.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        // Stops at the first gap, so later views are never searched; fixing one missing id can
        // reveal the next one on a later run.
        break missingId;
      }

      id = R.id.buddyFinderCard;
      CardView buddyFinderCard = ViewBindings.findChildViewById(rootView, id);
      if (buddyFinderCard == null) {
        break missingId;
      }

      id = R.id.buddyFinderCardTxt;
      TextView buddyFinderCardTxt = ViewBindings.findChildViewById(rootView, id);
      if (buddyFinderCardTxt == null) {
        break missingId;
      }

      id = R.id.buddyFinderIcon;
      ImageView buddyFinderIcon = ViewBindings.findChildViewById(rootView, id);
      if (buddyFinderIcon == null) {
        break missingId;
      }

      id = R.id.buddySuggestionTitle;
      TextView buddySuggestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (buddySuggestionTitle == null) {
        break missingId;
      }

      id = R.id.buddySuggestionViewAll;
      TextView buddySuggestionViewAll = ViewBindings.findChildViewById(rootView, id);
      if (buddySuggestionViewAll == null) {
        break missingId;
      }

      id = R.id.cardContainer;
      LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.grammarCard;
      CardView grammarCard = ViewBindings.findChildViewById(rootView, id);
      if (grammarCard == null) {
        break missingId;
      }

      id = R.id.grammarCardTxt;
      TextView grammarCardTxt = ViewBindings.findChildViewById(rootView, id);
      if (grammarCardTxt == null) {
        break missingId;
      }

      id = R.id.grammarIcon;
      ImageView grammarIcon = ViewBindings.findChildViewById(rootView, id);
      if (grammarIcon == null) {
        break missingId;
      }

      // The id is written with underscores while the field is camelCase, so a search for
      // homeScroll will not find the layout entry.
      id = R.id.home_scroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.homeShimmerLayout;
      ShimmerFrameLayout homeShimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeShimmerLayout == null) {
        break missingId;
      }

      id = R.id.letsTalkCard;
      CardView letsTalkCard = ViewBindings.findChildViewById(rootView, id);
      if (letsTalkCard == null) {
        break missingId;
      }

      id = R.id.letsTalkIcon;
      ImageView letsTalkIcon = ViewBindings.findChildViewById(rootView, id);
      if (letsTalkIcon == null) {
        break missingId;
      }

      id = R.id.myVocabularyCard;
      CardView myVocabularyCard = ViewBindings.findChildViewById(rootView, id);
      if (myVocabularyCard == null) {
        break missingId;
      }

      id = R.id.myVocabularyCardTxt;
      TextView myVocabularyCardTxt = ViewBindings.findChildViewById(rootView, id);
      if (myVocabularyCardTxt == null) {
        break missingId;
      }

      id = R.id.myVocabularyIcon;
      ImageView myVocabularyIcon = ViewBindings.findChildViewById(rootView, id);
      if (myVocabularyIcon == null) {
        break missingId;
      }

      id = R.id.openTalkCardTxt;
      TextView openTalkCardTxt = ViewBindings.findChildViewById(rootView, id);
      if (openTalkCardTxt == null) {
        break missingId;
      }

      // The root itself is the parent view, so it is cast rather than searched for; a search by id
      // looks only below rootView. The cast throws ClassCastException if the layout's root is not
      // a RelativeLayout.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.podcastsCard;
      CardView podcastsCard = ViewBindings.findChildViewById(rootView, id);
      if (podcastsCard == null) {
        break missingId;
      }

      id = R.id.podcastsCardTxt;
      TextView podcastsCardTxt = ViewBindings.findChildViewById(rootView, id);
      if (podcastsCardTxt == null) {
        break missingId;
      }

      id = R.id.podcastsIcon;
      ImageView podcastsIcon = ViewBindings.findChildViewById(rootView, id);
      if (podcastsIcon == null) {
        break missingId;
      }

      id = R.id.premiumCard;
      CardView premiumCard = ViewBindings.findChildViewById(rootView, id);
      if (premiumCard == null) {
        break missingId;
      }

      id = R.id.premiumCardTxt;
      TextView premiumCardTxt = ViewBindings.findChildViewById(rootView, id);
      if (premiumCardTxt == null) {
        break missingId;
      }

      id = R.id.premiumIcon;
      ImageView premiumIcon = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon == null) {
        break missingId;
      }

      // Here too the id, request_received_btn, differs in spelling from the field
      // requestReceivedBtn.
      id = R.id.request_received_btn;
      ImageButton requestReceivedBtn = ViewBindings.findChildViewById(rootView, id);
      if (requestReceivedBtn == null) {
        break missingId;
      }

      id = R.id.searchBox;
      EditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.search_btn;
      ImageButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.suggestionBoxParent;
      CardView suggestionBoxParent = ViewBindings.findChildViewById(rootView, id);
      if (suggestionBoxParent == null) {
        break missingId;
      }

      id = R.id.suggestionRecyclerView;
      RecyclerView suggestionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (suggestionRecyclerView == null) {
        break missingId;
      }

      id = R.id.topBar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // This is reached only when all 31 lookups have returned non-null views. rootView and parent
      // are passed as the same object.
      return new FragmentHomeBinding((RelativeLayout) rootView, adView, buddyFinderCard,
          buddyFinderCardTxt, buddyFinderIcon, buddySuggestionTitle, buddySuggestionViewAll,
          cardContainer, grammarCard, grammarCardTxt, grammarIcon, homeScroll, homeShimmerLayout,
          letsTalkCard, letsTalkIcon, myVocabularyCard, myVocabularyCardTxt, myVocabularyIcon,
          openTalkCardTxt, parent, podcastsCard, podcastsCardTxt, podcastsIcon, premiumCard,
          premiumCardTxt, premiumIcon, requestReceivedBtn, searchBox, searchBtn, suggestionBoxParent,
          suggestionRecyclerView, topBar);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so the
    // message shows which entry is missing rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException. Callers that catch it lose the binding
    // entirely, because no partly filled instance is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
