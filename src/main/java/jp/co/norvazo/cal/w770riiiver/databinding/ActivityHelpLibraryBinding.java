/*
 * Binds R.layout.activity_help_library, whose LinearLayout root must contain a PDFView from the
 * pdfviewer library under id library_pdf_view. inflate creates the tree unattached, passes it to
 * bind and adds it to the parent only when asked. bind throws a NullPointerException naming the id
 * if the view is missing, so a returned binding always holds a PDFView.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;

import jp.co.norvazo.cal.w770riiiver.R;

public final class ActivityHelpLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PDFView libraryPdfView;

  private ActivityHelpLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull PDFView libraryPdfView) {
    this.rootView = rootView;
    this.libraryPdfView = libraryPdfView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout's root, not the parent;
    // attaching then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_help_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpLibraryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.library_pdf_view;
      // The view with this id must be a PDFView or a subclass, or the implicit cast throws
      // ClassCastException.
      PDFView libraryPdfView = ViewBindings.findChildViewById(rootView, id);
      if (libraryPdfView == null) {
        break missingId;
      }

      // Unlike the RelativeLayout-rooted bindings, this root is cast to LinearLayout, matching
      // getRoot's return type; a different root class makes the cast throw.
      return new ActivityHelpLibraryBinding((LinearLayout) rootView, libraryPdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
