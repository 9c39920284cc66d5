/*
 * Holds direct references to the views of the hobbies_edit_screen layout, so callers read them as
 * fields instead of looking them up. These are a RelativeLayout root, one FlexboxLayout grid,
 * twenty-two CardView hobby tiles, twenty-two ImageView checkboxes with matching hobby names, and
 * two TextViews. An instance comes only from inflate or bind, since the constructor is private.
 * Both inflate overloads turn the layout into a view tree and pass its root to bind, which looks
 * up each id in a fixed order and stops at the first one absent, throwing NullPointerException
 * with that id's resource name. A returned binding therefore has every field set and non-null, and
 * the fields are final.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;
import com.google.android.flexbox.FlexboxLayout;

/**
 * Implements ViewBinding so code that knows only that interface can still call getRoot; the
 * override narrows the return type to RelativeLayout. The class is final and holds no state beyond
 * the view references.
 */
public final class HobbiesEditScreenBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its type is RelativeLayout because bind casts
   * the root it is given to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The twenty-two checkbox ImageViews are declared, passed to the constructor and looked up in
   * bind in the same alphabetical order, bicycling to yoga. Keeping the three lists in step makes
   * it easy to check that a new hobby was added to all of them.
   */
  @NonNull
  public final ImageView checkboxBicycling;

  @NonNull
  public final ImageView checkboxCooking;

  @NonNull
  public final ImageView checkboxDancing;

  @NonNull
  public final ImageView checkboxEating;

  @NonNull
  public final ImageView checkboxFishing;

  @NonNull
  public final ImageView checkboxGardening;

  @NonNull
  public final ImageView checkboxJewelry;

  @NonNull
  public final ImageView checkboxMartialArts;

  @NonNull
  public final ImageView checkboxMovies;

  @NonNull
  public final ImageView checkboxMusic;

  @NonNull
  public final ImageView checkboxPainting;

  @NonNull
  public final ImageView checkboxReading;

  @NonNull
  public final ImageView checkboxRunning;

  @NonNull
  public final ImageView checkboxShopping;

  @NonNull
  public final ImageView checkboxSinging;

  @NonNull
  public final ImageView checkboxSports;

  @NonNull
  public final ImageView checkboxTravelling;

  @NonNull
  public final ImageView checkboxTv;

  @NonNull
  public final ImageView checkboxVideoGames;

  @NonNull
  public final ImageView checkboxWoodworking;

  @NonNull
  public final ImageView checkboxWriting;

  @NonNull
  public final ImageView checkboxYoga;

  /**
   * A FlexboxLayout from the Flexbox library, not a platform view; bind resolves it after every
   * checkbox and before any card.
   */
  @NonNull
  public final FlexboxLayout hobbiesGrid;

  /**
   * Each CardView tile shares its suffix with a checkbox field, as hobbyYoga does with
   * checkboxYoga, but nothing in this class links them. Any pairing is up to the code that uses
   * the binding.
   */
  @NonNull
  public final CardView hobbyBicycling;

  @NonNull
  public final CardView hobbyCooking;

  @NonNull
  public final CardView hobbyDancing;

  @NonNull
  public final CardView hobbyEating;

  @NonNull
  public final CardView hobbyFishing;

  @NonNull
  public final CardView hobbyGardening;

  @NonNull
  public final CardView hobbyJewelry;

  @NonNull
  public final CardView hobbyMartialArts;

  @NonNull
  public final CardView hobbyMovies;

  @NonNull
  public final CardView hobbyMusic;

  @NonNull
  public final CardView hobbyPainting;

  @NonNull
  public final CardView hobbyReading;

  @NonNull
  public final CardView hobbyRunning;

  @NonNull
  public final CardView hobbyShopping;

  @NonNull
  public final CardView hobbySinging;

  @NonNull
  public final CardView hobbySports;

  @NonNull
  public final CardView hobbyTravelling;

  @NonNull
  public final CardView hobbyTv;

  @NonNull
  public final CardView hobbyVideoGames;

  @NonNull
  public final CardView hobbyWoodworking;

  @NonNull
  public final CardView hobbyWriting;

  @NonNull
  public final CardView hobbyYoga;

  /**
   * msgTxt and titleTxt are looked up last, so a missing one is reported only after all forty-five
   * other views were found.
   */
  @NonNull
  public final TextView msgTxt;

  @NonNull
  public final TextView titleTxt;

  /**
   * Private and called only from bind after every lookup has succeeded, so it stores its arguments
   * without checks. Many parameters share a type, so two ImageView or CardView arguments swapped
   * at the call site would still compile yet leave a field pointing at the wrong view. The call in
   * bind must keep the same order as this list.
   */
  private HobbiesEditScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView checkboxBicycling, @NonNull ImageView checkboxCooking,
      @NonNull ImageView checkboxDancing, @NonNull ImageView checkboxEating,
      @NonNull ImageView checkboxFishing, @NonNull ImageView checkboxGardening,
      @NonNull ImageView checkboxJewelry, @NonNull ImageView checkboxMartialArts,
      @NonNull ImageView checkboxMovies, @NonNull ImageView checkboxMusic,
      @NonNull ImageView checkboxPainting, @NonNull ImageView checkboxReading,
      @NonNull ImageView checkboxRunning, @NonNull ImageView checkboxShopping,
      @NonNull ImageView checkboxSinging, @NonNull ImageView checkboxSports,
      @NonNull ImageView checkboxTravelling, @NonNull ImageView checkboxTv,
      @NonNull ImageView checkboxVideoGames, @NonNull ImageView checkboxWoodworking,
      @NonNull ImageView checkboxWriting, @NonNull ImageView checkboxYoga,
      @NonNull FlexboxLayout hobbiesGrid, @NonNull CardView hobbyBicycling,
      @NonNull CardView hobbyCooking, @NonNull CardView hobbyDancing,
      @NonNull CardView hobbyEating, @NonNull CardView hobbyFishing,
      @NonNull CardView hobbyGardening, @NonNull CardView hobbyJewelry,
      @NonNull CardView hobbyMartialArts, @NonNull CardView hobbyMovies,
      @NonNull CardView hobbyMusic, @NonNull CardView hobbyPainting,
      @NonNull CardView hobbyReading, @NonNull CardView hobbyRunning,
      @NonNull CardView hobbyShopping, @NonNull CardView hobbySinging,
      @NonNull CardView hobbySports, @NonNull CardView hobbyTravelling, @NonNull CardView hobbyTv,
      @NonNull CardView hobbyVideoGames, @NonNull CardView hobbyWoodworking,
      @NonNull CardView hobbyWriting, @NonNull CardView hobbyYoga, @NonNull TextView msgTxt,
      @NonNull TextView titleTxt) {
    this.rootView = rootView;
    this.checkboxBicycling = checkboxBicycling;
    this.checkboxCooking = checkboxCooking;
    this.checkboxDancing = checkboxDancing;
    this.checkboxEating = checkboxEating;
    this.checkboxFishing = checkboxFishing;
    this.checkboxGardening = checkboxGardening;
    this.checkboxJewelry = checkboxJewelry;
    this.checkboxMartialArts = checkboxMartialArts;
    this.checkboxMovies = checkboxMovies;
    this.checkboxMusic = checkboxMusic;
    this.checkboxPainting = checkboxPainting;
    this.checkboxReading = checkboxReading;
    this.checkboxRunning = checkboxRunning;
    this.checkboxShopping = checkboxShopping;
    this.checkboxSinging = checkboxSinging;
    this.checkboxSports = checkboxSports;
    this.checkboxTravelling = checkboxTravelling;
    this.checkboxTv = checkboxTv;
    this.checkboxVideoGames = checkboxVideoGames;
    this.checkboxWoodworking = checkboxWoodworking;
    this.checkboxWriting = checkboxWriting;
    this.checkboxYoga = checkboxYoga;
    this.hobbiesGrid = hobbiesGrid;
    this.hobbyBicycling = hobbyBicycling;
    this.hobbyCooking = hobbyCooking;
    this.hobbyDancing = hobbyDancing;
    this.hobbyEating = hobbyEating;
    this.hobbyFishing = hobbyFishing;
    this.hobbyGardening = hobbyGardening;
    this.hobbyJewelry = hobbyJewelry;
    this.hobbyMartialArts = hobbyMartialArts;
    this.hobbyMovies = hobbyMovies;
    this.hobbyMusic = hobbyMusic;
    this.hobbyPainting = hobbyPainting;
    this.hobbyReading = hobbyReading;
    this.hobbyRunning = hobbyRunning;
    this.hobbyShopping = hobbyShopping;
    this.hobbySinging = hobbySinging;
    this.hobbySports = hobbySports;
    this.hobbyTravelling = hobbyTravelling;
    this.hobbyTv = hobbyTv;
    this.hobbyVideoGames = hobbyVideoGames;
    this.hobbyWoodworking = hobbyWoodworking;
    this.hobbyWriting = hobbyWriting;
    this.hobbyYoga = hobbyYoga;
    this.msgTxt = msgTxt;
    this.titleTxt = titleTxt;
  }

  /**
   * Returns the RelativeLayout given to bind; this is the view to attach to a window or container,
   * while the public fields all lie below it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached; this is the same as passing null and false.
   */
  @NonNull
  public static HobbiesEditScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HobbiesEditScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent, and that root can be handed to bind. When a parent is given, it still supplies
    // layout params. Attaching is done separately below.
    View root = inflater.inflate(R.layout.hobbies_edit_screen, parent, false);
    // Requires a non-null parent when attachToParent is true; with null, addView throws
    // NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached, so if a lookup fails the inflated tree has already
    // been added to parent even though no binding is returned.
    return bind(root);
  }

  /**
   * Accepts any view tree already inflated from this layout. The lookups search below rootView,
   * and rootView itself must be a RelativeLayout. Otherwise the cast at the end throws
   * ClassCastException, and only after all forty-seven lookups have passed.
   */
  @NonNull
  public static HobbiesEditScreenBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // Each step sets id before its lookup, so a break leaves id on the view that failed. For
      // example, if checkbox_cooking is absent, id stays R.id.checkbox_cooking, the bicycling
      // checkbox already found is discarded, and nothing later is searched.
      id = R.id.checkbox_bicycling;
      // findChildViewById returns null when no view carries the id. The target type comes from the
      // assignment, so a view of another class under this id throws ClassCastException here
      // instead of taking the break.
      ImageView checkboxBicycling = ViewBindings.findChildViewById(rootView, id);
      if (checkboxBicycling == null) {
        break missingId;
      }

      id = R.id.checkbox_cooking;
      ImageView checkboxCooking = ViewBindings.findChildViewById(rootView, id);
      if (checkboxCooking == null) {
        break missingId;
      }

      id = R.id.checkbox_dancing;
      ImageView checkboxDancing = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDancing == null) {
        break missingId;
      }

      id = R.id.checkbox_eating;
      ImageView checkboxEating = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEating == null) {
        break missingId;
      }

      id = R.id.checkbox_fishing;
      ImageView checkboxFishing = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFishing == null) {
        break missingId;
      }

      id = R.id.checkbox_gardening;
      ImageView checkboxGardening = ViewBindings.findChildViewById(rootView, id);
      if (checkboxGardening == null) {
        break missingId;
      }

      id = R.id.checkbox_jewelry;
      ImageView checkboxJewelry = ViewBindings.findChildViewById(rootView, id);
      if (checkboxJewelry == null) {
        break missingId;
      }

      id = R.id.checkbox_martial_arts;
      ImageView checkboxMartialArts = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMartialArts == null) {
        break missingId;
      }

      id = R.id.checkbox_movies;
      ImageView checkboxMovies = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMovies == null) {
        break missingId;
      }

      id = R.id.checkbox_music;
      ImageView checkboxMusic = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMusic == null) {
        break missingId;
      }

      id = R.id.checkbox_painting;
      ImageView checkboxPainting = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPainting == null) {
        break missingId;
      }

      id = R.id.checkbox_reading;
      ImageView checkboxReading = ViewBindings.findChildViewById(rootView, id);
      if (checkboxReading == null) {
        break missingId;
      }

      id = R.id.checkbox_running;
      ImageView checkboxRunning = ViewBindings.findChildViewById(rootView, id);
      if (checkboxRunning == null) {
        break missingId;
      }

      id = R.id.checkbox_shopping;
      ImageView checkboxShopping = ViewBindings.findChildViewById(rootView, id);
      if (checkboxShopping == null) {
        break missingId;
      }

      id = R.id.checkbox_singing;
      ImageView checkboxSinging = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSinging == null) {
        break missingId;
      }

      id = R.id.checkbox_sports;
      ImageView checkboxSports = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSports == null) {
        break missingId;
      }

      id = R.id.checkbox_travelling;
      ImageView checkboxTravelling = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTravelling == null) {
        break missingId;
      }

      id = R.id.checkbox_tv;
      ImageView checkboxTv = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTv == null) {
        break missingId;
      }

      id = R.id.checkbox_video_games;
      ImageView checkboxVideoGames = ViewBindings.findChildViewById(rootView, id);
      if (checkboxVideoGames == null) {
        break missingId;
      }

      id = R.id.checkbox_woodworking;
      ImageView checkboxWoodworking = ViewBindings.findChildViewById(rootView, id);
      if (checkboxWoodworking == null) {
        break missingId;
      }

      id = R.id.checkbox_writing;
      ImageView checkboxWriting = ViewBindings.findChildViewById(rootView, id);
      if (checkboxWriting == null) {
        break missingId;
      }

      id = R.id.checkbox_yoga;
      ImageView checkboxYoga = ViewBindings.findChildViewById(rootView, id);
      if (checkboxYoga == null) {
        break missingId;
      }

      // The order of lookups decides only which missing id is reported first when several are
      // absent; it does not change which layouts bind successfully.
      id = R.id.hobbies_grid;
      FlexboxLayout hobbiesGrid = ViewBindings.findChildViewById(rootView, id);
      if (hobbiesGrid == null) {
        break missingId;
      }

      // Cards are resolved in the same alphabetical order as the checkboxes, hobby_bicycling
      // through hobby_yoga.
      id = R.id.hobby_bicycling;
      CardView hobbyBicycling = ViewBindings.findChildViewById(rootView, id);
      if (hobbyBicycling == null) {
        break missingId;
      }

      id = R.id.hobby_cooking;
      CardView hobbyCooking = ViewBindings.findChildViewById(rootView, id);
      if (hobbyCooking == null) {
        break missingId;
      }

      id = R.id.hobby_dancing;
      CardView hobbyDancing = ViewBindings.findChildViewById(rootView, id);
      if (hobbyDancing == null) {
        break missingId;
      }

      id = R.id.hobby_eating;
      CardView hobbyEating = ViewBindings.findChildViewById(rootView, id);
      if (hobbyEating == null) {
        break missingId;
      }

      id = R.id.hobby_fishing;
      CardView hobbyFishing = ViewBindings.findChildViewById(rootView, id);
      if (hobbyFishing == null) {
        break missingId;
      }

      id = R.id.hobby_gardening;
      CardView hobbyGardening = ViewBindings.findChildViewById(rootView, id);
      if (hobbyGardening == null) {
        break missingId;
      }

      id = R.id.hobby_jewelry;
      CardView hobbyJewelry = ViewBindings.findChildViewById(rootView, id);
      if (hobbyJewelry == null) {
        break missingId;
      }

      id = R.id.hobby_martial_arts;
      CardView hobbyMartialArts = ViewBindings.findChildViewById(rootView, id);
      if (hobbyMartialArts == null) {
        break missingId;
      }

      id = R.id.hobby_movies;
      CardView hobbyMovies = ViewBindings.findChildViewById(rootView, id);
      if (hobbyMovies == null) {
        break missingId;
      }

      id = R.id.hobby_music;
      CardView hobbyMusic = ViewBindings.findChildViewById(rootView, id);
      if (hobbyMusic == null) {
        break missingId;
      }

      id = R.id.hobby_painting;
      CardView hobbyPainting = ViewBindings.findChildViewById(rootView, id);
      if (hobbyPainting == null) {
        break missingId;
      }

      id = R.id.hobby_reading;
      CardView hobbyReading = ViewBindings.findChildViewById(rootView, id);
      if (hobbyReading == null) {
        break missingId;
      }

      id = R.id.hobby_running;
      CardView hobbyRunning = ViewBindings.findChildViewById(rootView, id);
      if (hobbyRunning == null) {
        break missingId;
      }

      id = R.id.hobby_shopping;
      CardView hobbyShopping = ViewBindings.findChildViewById(rootView, id);
      if (hobbyShopping == null) {
        break missingId;
      }

      id = R.id.hobby_singing;
      CardView hobbySinging = ViewBindings.findChildViewById(rootView, id);
      if (hobbySinging == null) {
        break missingId;
      }

      id = R.id.hobby_sports;
      CardView hobbySports = ViewBindings.findChildViewById(rootView, id);
      if (hobbySports == null) {
        break missingId;
      }

      id = R.id.hobby_travelling;
      CardView hobbyTravelling = ViewBindings.findChildViewById(rootView, id);
      if (hobbyTravelling == null) {
        break missingId;
      }

      id = R.id.hobby_tv;
      CardView hobbyTv = ViewBindings.findChildViewById(rootView, id);
      if (hobbyTv == null) {
        break missingId;
      }

      id = R.id.hobby_video_games;
      CardView hobbyVideoGames = ViewBindings.findChildViewById(rootView, id);
      if (hobbyVideoGames == null) {
        break missingId;
      }

      id = R.id.hobby_woodworking;
      CardView hobbyWoodworking = ViewBindings.findChildViewById(rootView, id);
      if (hobbyWoodworking == null) {
        break missingId;
      }

      id = R.id.hobby_writing;
      CardView hobbyWriting = ViewBindings.findChildViewById(rootView, id);
      if (hobbyWriting == null) {
        break missingId;
      }

      id = R.id.hobby_yoga;
      CardView hobbyYoga = ViewBindings.findChildViewById(rootView, id);
      if (hobbyYoga == null) {
        break missingId;
      }

      // The two text views come last; once both are found, every lookup has succeeded.
      id = R.id.msg_txt;
      TextView msgTxt = ViewBindings.findChildViewById(rootView, id);
      if (msgTxt == null) {
        break missingId;
      }

      id = R.id.title_txt;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The arguments follow the constructor's parameter
      // order exactly: root first, then checkboxes, grid, cards and the two text views.
      return new HobbiesEditScreenBinding((RelativeLayout) rootView, checkboxBicycling,
          checkboxCooking, checkboxDancing, checkboxEating, checkboxFishing, checkboxGardening,
          checkboxJewelry, checkboxMartialArts, checkboxMovies, checkboxMusic, checkboxPainting,
          checkboxReading, checkboxRunning, checkboxShopping, checkboxSinging, checkboxSports,
          checkboxTravelling, checkboxTv, checkboxVideoGames, checkboxWoodworking, checkboxWriting,
          checkboxYoga, hobbiesGrid, hobbyBicycling, hobbyCooking, hobbyDancing, hobbyEating,
          hobbyFishing, hobbyGardening, hobbyJewelry, hobbyMartialArts, hobbyMovies, hobbyMusic,
          hobbyPainting, hobbyReading, hobbyRunning, hobbyShopping, hobbySinging, hobbySports,
          hobbyTravelling, hobbyTv, hobbyVideoGames, hobbyWoodworking, hobbyWriting, hobbyYoga,
          msgTxt, titleTxt);
    }
    // id still holds the last id tried, which is the missing one. getResourceName yields
    // package:type/entry, e.g. "com.teltetro.skyhighenglish:id/hobby_tv".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers of bind and inflate never get a partly
    // filled binding; the message is the fixed prefix followed by the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
