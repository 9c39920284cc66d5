/*
 * Holds the views of the topics_layout resource. inflate builds the view tree and passes its root
 * to bind, which looks up the title text, the topic list and the minimise button by ID. These are
 * kept in final fields next to the RelativeLayout root, so callers reach the widgets without
 * repeated lookups. If a view is missing, bind fails with the resource name of the first one it
 * cannot find.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class TopicsLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ListView topicsList;

  @NonNull
  public final ImageButton topicsMinimiseBtn;

  private TopicsLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView dialogTitle,
      @NonNull ListView topicsList, @NonNull ImageButton topicsMinimiseBtn) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.topicsList = topicsList;
    this.topicsMinimiseBtn = topicsMinimiseBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout parameters;
    // attaching is done separately below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.topics_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path while id still
    // holds the ID that was not found. For example, if topics_list is absent, id is
    // R.id.topics_list and the message names that resource.
    missingId: {
      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.topics_list;
      ListView topicsList = ViewBindings.findChildViewById(rootView, id);
      if (topicsList == null) {
        break missingId;
      }

      id = R.id.topics_minimise_btn;
      ImageButton topicsMinimiseBtn = ViewBindings.findChildViewById(rootView, id);
      if (topicsMinimiseBtn == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new TopicsLayoutBinding((RelativeLayout) rootView, dialogTitle, topicsList,
          topicsMinimiseBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
