/*
 * Holds typed references to the browser screen layout's views, so callers use fields instead of
 * repeated id lookups. An instance comes from inflate, which inflates the layout and hands its
 * root to bind, or from bind called directly on an already inflated root. bind is the only caller
 * of the private constructor. It looks up each required child by id, stops at the first one that
 * is absent and throws, so a returned object has every field set.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class ActivityBrowserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final TextView activityTitle;

  @NonNull
  public final ImageButton backBtn;

  /**
   * browserActivityRoot holds the same RelativeLayout object as rootView; it is public, while
   * rootView is reached only through getRoot.
   */
  @NonNull
  public final RelativeLayout browserActivityRoot;

  @NonNull
  public final ImageButton menuBtn;

  @NonNull
  public final WebView webView;

  @NonNull
  public final Button wordRecommendationBtn;

  private ActivityBrowserBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull TextView activityTitle,
      @NonNull ImageButton backBtn, @NonNull RelativeLayout browserActivityRoot,
      @NonNull ImageButton menuBtn, @NonNull WebView webView,
      @NonNull Button wordRecommendationBtn) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.activityTitle = activityTitle;
    this.backBtn = backBtn;
    this.browserActivityRoot = browserActivityRoot;
    this.menuBtn = menuBtn;
    this.webView = webView;
    this.wordRecommendationBtn = wordRecommendationBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root gets no layout params from a parent and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root rather than the
    // parent, which is what bind must search; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_browser, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowserBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.action_bar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.activity_title;
      TextView activityTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityTitle == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      // The root is not looked up by id but cast from the view passed in, so a root that is not a
      // RelativeLayout fails here with ClassCastException.
      RelativeLayout browserActivityRoot = (RelativeLayout) rootView;

      id = R.id.menu_btn;
      ImageButton menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.word_recommendation_btn;
      Button wordRecommendationBtn = ViewBindings.findChildViewById(rootView, id);
      if (wordRecommendationBtn == null) {
        break missingId;
      }

      return new ActivityBrowserBinding((RelativeLayout) rootView, actionBar, activityTitle,
          backBtn, browserActivityRoot, menuBtn, webView, wordRecommendationBtn);
    }
    // For example, if only back_btn is absent, action_bar and activity_title pass, id still holds
    // R.id.back_btn, and getResourceName yields a package:type/entry name ending in id/back_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
