// Written as the ViewBinding plugin would generate it for res/layout/smorphbutton_layout.xml
// (the plain Maven build has no binding generator).
package com.alletia.sbaseobjects.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alletia.sbaseobjects.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

public final class SmorphbuttonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView button;

  @NonNull
  public final ConstraintLayout innerConstraint;

  @NonNull
  public final ConstraintLayout outerConstraint;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView text;

  private SmorphbuttonLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull CardView button,
      @NonNull ConstraintLayout innerConstraint, @NonNull ConstraintLayout outerConstraint,
      @NonNull ProgressBar progress, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.innerConstraint = innerConstraint;
    this.outerConstraint = outerConstraint;
    this.progress = progress;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmorphbuttonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmorphbuttonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.smorphbutton_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmorphbuttonLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.button;
      CardView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.innerConstraint;
      ConstraintLayout innerConstraint = ViewBindings.findChildViewById(rootView, id);
      if (innerConstraint == null) {
        break missingId;
      }

      ConstraintLayout outerConstraint = (ConstraintLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new SmorphbuttonLayoutBinding((ConstraintLayout) rootView, button, innerConstraint,
          outerConstraint, progress, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
