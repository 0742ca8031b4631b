// Written as the ViewBinding plugin would generate it for res/layout/ssidemenu_layout.xml
// (the plain Maven build has no binding generator).
package com.alletia.sbaseobjects.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class SsidemenuLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraint;

  @NonNull
  public final ImageView contentBackgroundImageView;

  @NonNull
  public final CardView contentCard;

  @NonNull
  public final FrameLayout fragmentContent;

  @NonNull
  public final View fragmentContentCloser;

  @NonNull
  public final View fragmentContentOpener;

  @NonNull
  public final LinearLayout menuContent;

  private SsidemenuLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraint, @NonNull ImageView contentBackgroundImageView,
      @NonNull CardView contentCard, @NonNull FrameLayout fragmentContent,
      @NonNull View fragmentContentCloser, @NonNull View fragmentContentOpener,
      @NonNull LinearLayout menuContent) {
    this.rootView = rootView;
    this.constraint = constraint;
    this.contentBackgroundImageView = contentBackgroundImageView;
    this.contentCard = contentCard;
    this.fragmentContent = fragmentContent;
    this.fragmentContentCloser = fragmentContentCloser;
    this.fragmentContentOpener = fragmentContentOpener;
    this.menuContent = menuContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SsidemenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SsidemenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ssidemenu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SsidemenuLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      ConstraintLayout constraint = (ConstraintLayout) rootView;

      id = R.id.contentBackgroundImageView;
      ImageView contentBackgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (contentBackgroundImageView == null) {
        break missingId;
      }

      id = R.id.contentCard;
      CardView contentCard = ViewBindings.findChildViewById(rootView, id);
      if (contentCard == null) {
        break missingId;
      }

      id = R.id.fragmentContent;
      FrameLayout fragmentContent = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContent == null) {
        break missingId;
      }

      id = R.id.fragmentContentCloser;
      View fragmentContentCloser = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContentCloser == null) {
        break missingId;
      }

      id = R.id.fragmentContentOpener;
      View fragmentContentOpener = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContentOpener == null) {
        break missingId;
      }

      id = R.id.menuContent;
      LinearLayout menuContent = ViewBindings.findChildViewById(rootView, id);
      if (menuContent == null) {
        break missingId;
      }

      return new SsidemenuLayoutBinding((ConstraintLayout) rootView, constraint,
          contentBackgroundImageView, contentCard, fragmentContent, fragmentContentCloser,
          fragmentContentOpener, menuContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
