/*
 * Shows the saved-face library through a GLLibraryView, with a trash button for delete mode. The
 * trash button toggles the view's delete mode and then sets its icon from deleteMode. A
 * confirmation dialog calls the view's deleteFace. The activity forwards pause and resume to the
 * view, and on back it plays a slide animation.
 */
package com.zaldatix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zaldatix.glJni.GLLibraryView;

import ly.appt.oldify.R;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class GalleryScreen extends Activity {

    private GLLibraryView mGalleryView;
    private ImageButton mTrashButton;
    public boolean deleteMode = false;

    @Override
    public void onPause() {
        // The view is paused and resumed together with the activity, right after the superclass
        // call.
        super.onPause();
        mGalleryView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mGalleryView.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This replaces the default exit animation with the slide pair for the back navigation
        // just started.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.gallery_screen_layout);
            mGalleryView = findViewById(R.id.gallery_list);
        } catch (Exception e) {
        }

        mTrashButton = findViewById(R.id.trash_button);
        mTrashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The view is toggled first; the icon then depends on deleteMode: trash_close when
                // true, trash when false.
                mGalleryView.toggleDeleteMode();
                if (deleteMode) {
                    mTrashButton.setImageDrawable(getResources().getDrawable(R.drawable.trash_close));
                } else {
                    mTrashButton.setImageDrawable(getResources().getDrawable(R.drawable.trash));
                }
            }
        });

        // The button is hidden when the view reports zero faces, and any other count shows it.
        if (mGalleryView.getFaceNum() == 0) {
            mTrashButton.setVisibility(View.INVISIBLE);
        } else {
            mTrashButton.setVisibility(View.VISIBLE);
        }
    }

    // Returns the button to its idle state: the default trash icon, hidden, with deleteMode set to
    // false.
    public void disableTrashButton() {
        mTrashButton.setImageDrawable(getResources().getDrawable(R.drawable.trash));
        mTrashButton.setVisibility(View.INVISIBLE);
        deleteMode = false;
    }

    // The dialog can't be dismissed by back or an outside touch; only Yes, which calls deleteFace,
    // or No, which cancels without deleting, closes it.
    public void showDeleteAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete face from your library?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mGalleryView.deleteFace();
                    }
                })
                .setNegativeButton("No, way", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }
}
