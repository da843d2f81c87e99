/*
 * Home screen listing the saved-photo folders from DataManager. The new-photo button and a row tap
 * both start NewPhotoActivity for a result, and a row passes its folder's absolute path as
 * EXTRA_KEY_IMAGE. Every return reloads the whole list, and the static shouldScrollToTop decides
 * whether the list jumps back to its first row.
 */
package ly.appt.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.oldify.R;

/**
 * The home: a new-photo button and the saved photos, newest first; a tap reopens one.
 */
public class MainActivity extends BaseActivity {

    /**
     * Sent with every start, but onActivityResult does not check it.
     */
    private static final int REQUEST_PHOTO = 1;

    // NewPhotoActivity clears this when the user backs out, so the list keeps its place.
    public static boolean shouldScrollToTop = true;

    private ListView mSavedImagesList;
    private SavedImagesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.new_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, NewPhotoActivity.class), REQUEST_PHOTO);
            }
        });

        mSavedImagesList = findViewById(R.id.saved_images_list);
        mSavedImagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the saved folders as File objects, so the item is cast
                // straight back.
                File savedDir = (File) parent.getItemAtPosition(position);
                Intent intent = new Intent(MainActivity.this, NewPhotoActivity.class);
                intent.putExtra(NewPhotoActivity.EXTRA_KEY_IMAGE, savedDir.getAbsolutePath());
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
        mAdapter = new SavedImagesAdapter();
        mAdapter.addAll(DataManager.getSavedImages());
        mSavedImagesList.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads in full on any request and result code, so rows added or removed in
        // NewPhotoActivity show up.
        mAdapter.clear();
        mAdapter.addAll(DataManager.getSavedImages());
        if (shouldScrollToTop) {
            mSavedImagesList.setSelection(0);
        }
        // Reset after each return, so a cleared flag affects only that one return.
        shouldScrollToTop = true;
    }

    /**
     * One row a saved photo's folder, showing its face.png.
     */
    private class SavedImagesAdapter extends ArrayAdapter<File> {

        SavedImagesAdapter() {
            super(MainActivity.this, R.layout.saved_image_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row if there is one; the row layout's root must be an ImageView
            // or the cast fails.
            ImageView view = (ImageView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.saved_image_item, parent, false));
            // Decodes the folder's face.png on every bind; decodeFile answers null for a missing
            // or unreadable file, which leaves the row blank.
            view.setImageBitmap(BitmapFactory.decodeFile(new File(getItem(position), "face.png").getPath()));
            return view;
        }
    }
}
