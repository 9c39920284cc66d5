/*
 * Binds the system_txt_item layout, a RelativeLayout root containing one TextView with id
 * systemTxt. inflate produces the view tree and, when asked, adds it to a parent before handing it
 * to bind. bind finds the TextView or throws a NullPointerException carrying the missing id's
 * resource name.
 */
package com.teltetro.skyhighenglish.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltetro.skyhighenglish.R;

public final class SystemTxtItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView systemTxt;

  private SystemTxtItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView systemTxt) {
    this.rootView = rootView;
    this.systemTxt = systemTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemTxtItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemTxtItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.system_txt_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemTxtItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.systemTxt;
      TextView systemTxt = ViewBindings.findChildViewById(rootView, id);
      if (systemTxt == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException.
      return new SystemTxtItemBinding((RelativeLayout) rootView, systemTxt);
    }
    // Only reachable when systemTxt was not found, so id always equals R.id.systemTxt here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
