/*
 * Gets a face photo from the system camera app, a gallery picker or an in-app camera fragment,
 * then moves through fragments in the content view until the effects screen is shown. Camera and
 * gallery results come back through onActivityResult, which decodes, rotates and squares the image
 * and passes it to the eyes-and-mouth fragment through setCurrentBitmap. The current bitmap and
 * its face vectors are shared state that the fragments read and write through the getters and
 * setters, and they are carried across recreation in the saved instance state. A back press goes
 * first to the ad SDK, then to the effects fragment's open panels, then to the fragment back
 * stack. Amazon purchase callbacks unlock effects by storing a per-SKU flag in shared preferences
 * and then refreshing the effect views.
 */
package ly.appt.newphoto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.amazon.sample.iap.entitlement.SampleIapManager;
import com.amazon.sample.iap.entitlement.SamplePurchasingListener;
import com.zaldatix.glJni.GL2JNILib;
import com.chartboost.sdk.Chartboost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.IAB.IABSupport;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.helper.ByteImageToSquareBitmapConverter;
import ly.appt.home.BaseActivity;
import ly.appt.home.MainActivity;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;

/**
 * Implements the interstitial fragment's listener by forwarding each interaction to the effects
 * model in onFragmentInteraction.
 */
public class NewPhotoActivity extends BaseActivity implements ProductInterstitialFragment.OnFragmentInteractionListener {

    /**
     * Static, so every instance shares it and other classes can read it without a reference; each
     * onCreate resets it to false.
     */
    public static boolean shouldGoHome = false;
    private static final String TAG = NewPhotoActivity.class.getSimpleName();

    /**
     * Only the presence of these keys is checked here, never their values: EXTRA_KEY_IMAGE opens
     * the effects screen directly, EXTRA_KEY_SHARE also requests the share menu, and
     * EXTRA_KEY_STORE makes the first window focus scroll to the store.
     */
    public static final String EXTRA_KEY_IMAGE = "load_image";
    public static final String EXTRA_KEY_SHARE = "share_image";
    public static final String EXTRA_KEY_STORE = "show_store";
    public static final String EXTRA_KEY_TRANSFORM = "transform";
    public static final String EXTRA_KEY_TRANSFORM_FULLMOON = "transform_fullmoon";

    /**
     * Null until the effects screen is created in onCreate or registered through
     * setEffectsFragment; onBackPressed, onWindowFocusChanged and the purchase callbacks check for
     * null before using it.
     */
    public EffectsFragment mEffectsFragment;
    /**
     * The working photo. setCurrentBitmap recycles the previous object when a different one is
     * passed in, so a caller must stop using a bitmap once it has been replaced.
     */
    private Bitmap mBitmap;
    /**
     * Face coordinates that belong to mBitmap; they are cleared whenever mBitmap is replaced by
     * another object, and they are saved together with it.
     */
    private FaceVectors mFaceVectors;
    private boolean mIsMale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature is only allowed before any content is added, so it runs ahead of
        // super.onCreate and ahead of every fragment transaction below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        IABSupport.getInstance().initialize();

        // Reads back what onSaveInstanceState wrote. The bitmap and face vectors exist only if the
        // bitmap was still live at save time, and the photo path may be null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bitmap")) {
                mBitmap = savedInstanceState.getParcelable("bitmap");
            }
            if (savedInstanceState.containsKey("coordinates")) {
                mFaceVectors = (FaceVectors) savedInstanceState.getSerializable("coordinates");
            }
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
        }

        // With an image extra the effects screen opens directly. Otherwise, on a first start, the
        // controller picks the gallery, the system camera app or the in-app camera. On API 23+,
        // both camera and storage permission must be granted first; the result resumes in
        // onRequestPermissionsResult. A restored activity keeps its restored screens, and a
        // pending camera app or gallery result still comes to onActivityResult.
        if (getIntent().hasExtra(EXTRA_KEY_IMAGE)) {
            mEffectsFragment = new EffectsFragment();
            // The share flag is set before the transaction commits, so it is already in place when
            // the fragment is created.
            if (getIntent().hasExtra(EXTRA_KEY_SHARE)) {
                mEffectsFragment.shouldLaunchShareMenu = true;
            }
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mEffectsFragment)
                    .commit();
        } else if (savedInstanceState == null) {
            // The device-camera branch either opens the gallery picker or fires the capture
            // intent; the other branch shows the in-app camera fragment. On API 23+ both branches
            // wait for permissions when either one is missing.
            if (ALAppController.shouldLaunchDeviceCamera()) {
                if (ALAppController.shouldLaunchPhotoGallery) {
                    galleryClicked();
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldAskCameraPermission()) {
                        askCameraPermission();
                    } else {
                        dispatchTakePictureIntent();
                    }
                }else{
                    dispatchTakePictureIntent();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldAskCameraPermission()) {
                        askCameraPermission();
                    } else {
                        launchCamera();
                    }
                }else{
                    launchCamera();
                }
            }
        }

        setupIAPOnCreate();

        if (ALAppController.getGenMode() == 13){
        }

        // Reset on every creation, including a restore.
        shouldGoHome = false;
    }

    /**
     * Replaces the content view with the camera2-based fragment on API 21+ unless the controller
     * opts out, and with the older camera fragment otherwise. No back stack entry is added, so
     * back does not return to the camera.
     */
    void launchCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !ALAppController.shouldNotUseCamera2()) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CameraFragment2()) // use camera2
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CameraFragment())
                    .commit();
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches; permissions asked with any other code
     * are ignored there.
     */
    public final static int ZALDATIX_PERMISSIONS_REQUEST = 99;
    @TargetApi(Build.VERSION_CODES.M)
    boolean shouldAskCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
         || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    void askCameraPermission() {
        // The answer arrives asynchronously in onRequestPermissionsResult. The two permissions
        // appear there at indexes 0 and 1, in the order of this array.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                ZALDATIX_PERMISSIONS_REQUEST);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ZALDATIX_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // The grants are checked by position, matching the order of the request. If
                    // either is denied, or the dialog is dismissed with empty arrays, nothing
                    // further is launched. User data folders are created only once storage access
                    // is known.
                    DataManager.mkdirsForUserData();
                    // permission was granted, yay!
                    if( ALAppController.shouldLaunchDeviceCamera() ) {
                        dispatchTakePictureIntent();
                    }else{
                        launchCamera();
                    }
                }
            }
        }
    }

    /**
     * Builds a chooser on ACTION_GET_CONTENT and adds an ACTION_PICK on the media store as an
     * extra initial choice, so both document providers and gallery apps are offered. The selection
     * returns to onActivityResult under SELECT_IMAGE.
     */
    public void galleryClicked() {
        try {
            Intent imgIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imgIntent.setType("image/*");

            Intent photoPicker = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPicker.setType("image/*");

            Intent chooser = Intent.createChooser(imgIntent, "Select Image");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { photoPicker });

            startActivityForResult(chooser, SELECT_IMAGE);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app can handle the chooser; the user gets a toast and the activity
            // stays as it is.
            Toast.makeText(this, "No gallery found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart by comparing
     * against these.
     */
    final static int REQUEST_TAKE_PHOTO = 1;
    final static int REWARD_VIDEO = 1;
    /**
     * Absolute path of the file the camera app writes into. createImageFile sets it, it is saved
     * and restored across recreation, and it is set back to null once the result has been
     * processed.
     */
    String mCurrentPhotoPath;
    private final static int SELECT_IMAGE = 2;
    
    /**
     * Starts the system camera app so that it writes a full-size photo into a new file. If no
     * camera app resolves the intent, nothing happens; if the file cannot be created, a toast is
     * shown and no capture starts.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                showMessage("Failed to get image.");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider".
                // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
                // outside the paths that provider is configured to share.
                String fileProviderName = ZaldatixApplication.context().getPackageName() + ".fileprovider";
                Uri photoURI = FileProvider.getUriForFile(this, fileProviderName, photoFile);
                
                Context context = ZaldatixApplication.context();
                
                // Grant read/write access to the output URI to every app that can handle the capture intent
                List<ResolveInfo> resInfoList = 
                      context.getPackageManager()
                           .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                // Without these grants the receiving camera app could neither write to nor read
                // from this app's content URI.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera app writes the image into the file rather than into the result
                // intent, which is why onActivityResult reads from mCurrentPhotoPath and not from
                // data.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }
    
    /**
     * Creates an empty .jpg in the app-specific pictures directory. createTempFile adds random
     * characters after the timestamp prefix, so two calls within the same second still produce
     * different names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        
        // The path lives in this field and in the saved instance state, so a photo taken after the
        // app was ended still finds it. onActivityResult decodes only when it is set, and clears
        // it after use.
        mCurrentPhotoPath = image.getAbsolutePath();
        
        return image;
    }
    
    /**
     * Decodes the captured file at reduced size, applies its EXIF rotation, deletes the file,
     * re-encodes the pixels as PNG bytes and turns them into a square bitmap for the
     * eyes-and-mouth step.
     */
    private void sendToEyesAndMouthView() {
        int targetW = 1024;
        int targetH = 1024;
        
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This bounds-only pass reads the width and height without allocating any pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        
        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        
        Bitmap photoBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        
        try {
            // EXIF orientation is read from the file on disk, so the rotation has to happen before
            // the file is deleted below.
            photoBitmap = rotateImageIfRequired(photoBitmap, mCurrentPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
            showMessage("Failed to get image.");
            return;
        }
        
        // When decoding fails, only a log entry is written: the file is kept and no fragment is
        // shown.
        if (photoBitmap == null) {
            Log.d(TAG, "ERROR: bitmap is null");
        } else {
            //delete photo in our folder
            new File(mCurrentPhotoPath).delete();
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument is ignored and no further loss is added
            // before the square conversion.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] resizedPhotoBytes = bos.toByteArray();

            // The rotation is 0 because the EXIF orientation has already been applied above.
            photoBitmap = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0f, resizedPhotoBytes);

            addNextFragment(photoBitmap);
        }
    }
    
    /**
     * Stores the bitmap as the current one first, so the eyes-and-mouth fragment can read it
     * through getCurrentBitmap. The replace is posted to this thread's looper, so it runs after
     * the current callback, such as onActivityResult, has returned.
     */
    private void addNextFragment(Bitmap bitmap) {
        setCurrentBitmap(bitmap);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new EyesAndMouthFragment())
                        .commit();
            }
        });
    }
    
    /**
     * Handles only the three plain rotation tags; mirrored or transposed orientations and a
     * missing tag leave the bitmap unchanged. The ExifInterface constructor throws IOException
     * when the file cannot be read.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, String path) throws IOException {
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                img = rotateImage(img, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                img = rotateImage(img, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                img = rotateImage(img, 270);
                break;
        }
        return img;
    }
    
    /**
     * Positive degrees turn clockwise; turning a 2016x1512 image by 90 gives 1512x2016. The input
     * is recycled, so callers must use only the returned bitmap.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }
    
    /**
     * Lets an effects fragment created outside onCreate register itself; the back, focus and
     * purchase paths reach it only through this field.
     */
    public void setEffectsFragment(EffectsFragment fragment) {
        mEffectsFragment = fragment;
    }

    public void checkRewardVideo() {
        return;
    }
    
    /**
     * Assumes the effects fragment is set and its view has been created.
     */
    public void selectMixTab() {
        mEffectsFragment.crossEffectRadioButton.setChecked(true);
    }

    /**
     * Hides the effect list and tabs during a transformation. finishWolfifyTransformation shows
     * them again, and onBackPressed calls it in gen mode 10 if the list is still hidden.
     */
    public void prepareWolfifyTransformation(){
        View v = findViewById(R.id.effects_scroll_view);
        v.setVisibility(View.INVISIBLE);
        findViewById(R.id.effect_tab).setVisibility(View.INVISIBLE);
    }
    
    public void finishWolfifyTransformation(){
        View v = findViewById(R.id.effects_scroll_view);
        v.setVisibility(View.VISIBLE);
        findViewById(R.id.effect_tab).setVisibility(View.VISIBLE);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Below API 14 an empty item that is always shown is added; on later versions the menu
        // stays empty. Returning true lets the menu be displayed either way.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            menu.add("").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restore also clears a stale path.
        outState.putString("photo_path", mCurrentPhotoPath);
        // The bitmap and its face vectors are saved only while the bitmap is live, since a
        // recycled bitmap cannot be parcelled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            outState.putParcelable("bitmap", mBitmap);
            outState.putSerializable("coordinates", mFaceVectors);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TAKE_PHOTO){
            if (resultCode == Activity.RESULT_OK) {
                // The path comes from createImageFile or from the restored state. It is cleared
                // right after decoding, so the deleted file's path is not used again.
                if (mCurrentPhotoPath != null) {
                    sendToEyesAndMouthView();
                    mCurrentPhotoPath = null;
                }
            } else {
                // A cancelled or failed capture ends the activity with RESULT_CANCELED and tells
                // the main screen not to scroll to the top.
                MainActivity.shouldScrollToTop = false;
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        }else if ( requestCode == SELECT_IMAGE){
            if (resultCode == Activity.RESULT_OK){
                try {
                    // The controller flag is set to false for a picked image before decoding
                    // starts.
                    ALAppController.isImageCaptured = false;
                    // The resolver stream is read fully into memory, and the bytes are then scaled
                    // and cropped into a square bitmap.
                    byte[] bytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(
                            getContentResolver().openInputStream(data.getData()));
                    Bitmap bitmap = ByteImageToSquareBitmapConverter.scaleAndCropBytes(bytes);

                    // For a picked URI the orientation comes from the media store's ORIENTATION
                    // column instead of EXIF, and the square bitmap is turned by that many
                    // degrees.
                    int orientation = getOrientation(this, data.getData());

                    addNextFragment(rotateBitmap(bitmap, orientation));

                } catch (FileNotFoundException e) {
                    // The URI can be valid (you can open it in a different app) but still
                    // this might fail. To be safe, we have to handle that crash.
                    Log.e(TAG, "Could not find file at URI: " + data.getData(), e);
                }
            } else if (ALAppController.shouldLaunchDeviceCamera() && ALAppController.shouldLaunchPhotoGallery ){
                // A cancelled pick ends the activity only when the gallery was the starting
                // screen; otherwise the user stays on the current screen.
                MainActivity.shouldScrollToTop = false;
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        // The ORIENTATION column holds degrees; anything other than exactly one row yields 0
        // (upright).
        if (cursor != null && cursor.getCount() == 1) {
            // For example, a row holding 90 returns 90, which rotateBitmap then applies clockwise.
            cursor.moveToFirst();
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }
        if (cursor != null) {
            cursor.close();
        }

        // At this point, either the photoUri isn't for an image, or the orientation is not
        // available in the ImageColumns. Either way the photo is taken as upright.
        return 0;
    }

    /**
     * Also called with 0 degrees. For a mutable input, createBitmap then still produces a copy,
     * and the input is recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Bitmap rotatedBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // On success the input is recycled, unless createBitmap answered the input itself (an
            // immutable bitmap turned by 0 degrees). On OutOfMemoryError the unrotated input is
            // returned instead, and on any other exception null is returned, so callers must
            // handle both cases.
            if (rotatedBitmap != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError ex) {
            rotatedBitmap = bitmap;
        } catch (Exception e) {
            rotatedBitmap = null;
        }

        return rotatedBitmap;
    }

    @Override
    public void onBackPressed() {

        // Back is handled in this order: the ad SDK may consume it; an open detail strip is
        // closed; edit mode is left with its result cancelled; the back stack is popped; and only
        // when nothing is popped does the effects fragment go back. Without an effects fragment,
        // the activity finishes as cancelled whatever the back stack holds.
        if (!Chartboost.onBackPressed()) {
            if (mEffectsFragment != null) {
                // These checks read the effects fragment's views, so they assume its view has
                // already been created.
                if (mEffectsFragment.mDetailHorizontalScrollView.getVisibility() == View.VISIBLE) {
                    mEffectsFragment.getModel().closeDetailView();
                    return;
                }
                // The edit control may be missing from the current layout, hence the null check
                // before its visibility is read.
                if (findViewById(R.id.edit_control_view) != null && findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
                    mEffectsFragment.getModel().getEngine().getGl2jniLib().cancelEditResult();
                    mEffectsFragment.getModel().exitEditMode();
                    return;
                }
            }
            FragmentManager mFragmentManager = getFragmentManager();
            int nBackStack = mFragmentManager.getBackStackEntryCount();
            // With a new face and the effects screen's own unnamed entry on top, the pop is
            // skipped and the effects fragment handles going back instead.
            if (mFragmentManager.getBackStackEntryCount() > 0 && mEffectsFragment != null && !(mEffectsFragment.isNewFace() && mFragmentManager.getBackStackEntryAt(nBackStack - 1).getName() == null)) {
                // In gen mode 10, a list still hidden by prepareWolfifyTransformation is shown
                // again before the pop.
                if (ALAppController.getGenMode() == 10) {
                    View v = findViewById(R.id.effects_scroll_view);
                    if (v != null && v.getVisibility() == View.INVISIBLE)
                        finishWolfifyTransformation();
                }
                mFragmentManager.popBackStack();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                // popBackStack only enqueues the pop, so findFragmentById still sees the fragment
                // that was on top before it. A fragment tagged save_image_fragment is removed by a
                // separate transaction.
                Fragment currentFrag = mFragmentManager.findFragmentById(android.R.id.content);
                if (currentFrag != null && currentFrag.getTag() != null && currentFrag.getTag().equals("save_image_fragment")) {
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.remove(currentFrag);
                    transaction.commit();
                }
                if (mEffectsFragment != null && mEffectsFragment.getModel() != null) {
                    // Leaving any stacked screen clears the model's interstitial flag.
                    mEffectsFragment.getModel().isShowingProductInterstitial = false;
                }
            } else {

                // Set before the work is handed to goBack; the direct-finish path below resets it
                // to false.
                ALAppController.shouldShowInterstitial = true;
                //TODO: Check if we need to switch between face swapping to face transformation
                //      or just going back to main fragment
                if (mEffectsFragment != null) {
                    mEffectsFragment.goBack();
                } else {
                    ALAppController.shouldShowInterstitial = false;
                    MainActivity.shouldScrollToTop = false;
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback forwards this activity to the ad SDK: start, resume, pause, stop
        // and destroy.
        Chartboost.onStart(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Chartboost.onDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In gen mode 15 the native background work is stopped on every resume.
        if (ALAppController.getGenMode() == 15) GL2JNILib.robotAllBgStop();
        Chartboost.onResume(this);

        // On the Amazon build, every resume reactivates the IAP manager and requests user data and
        // purchase updates again; passing false asks only for updates since the last request.
        if (ZaldatixApplication.isAmazonApp()) {
            sampleIapManager.activate();
            Log.d(TAG, "onResume: call getUserData");
            PurchasingService.getUserData();
            Log.d(TAG, "onResume: getPurchaseUpdates");
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Chartboost.onPause(this);

        if (ZaldatixApplication.isAmazonApp()) {
            // Balances the activate call in onResume, so the manager is inactive while the
            // activity is paused.
            sampleIapManager.deactivate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any playing sound effect stops when the activity is no longer visible.
        SoundEffects.stopSound();
        Chartboost.onStop(this);
    }

    /**
     * One-shot flag: the first focus gain after the effects fragment exists either scrolls to the
     * store or selects an effect, and later focus changes do nothing. Window focus arrives after
     * the first layout, so the fragment's views have sizes by then.
     */
    boolean didJustLoad = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mEffectsFragment != null && didJustLoad && hasFocus) {
            didJustLoad = false;
            if (getIntent().hasExtra(EXTRA_KEY_STORE)) {
                mEffectsFragment.getModel().scrollToStore();
            } else {
                mEffectsFragment.getModel().setSelectedEffect();
            }
        }
    }

    public void setCurrentFaceVectors(FaceVectors faceVectors) {
        mFaceVectors = faceVectors;
    }

    public FaceVectors getCurrentFaceVectors() {
        return mFaceVectors;
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        // Passing the same object again keeps both the bitmap and the face vectors. Passing null
        // recycles the old bitmap and leaves no current bitmap.
        if (mBitmap != null && mBitmap != currentBitmap) {
            //The new bitmap is a different object than our older one,
            //so ok to recycle previous one & softly null out old face vectors
            Log.i(TAG, "recycle");
            mBitmap.recycle();
            mFaceVectors = null;
        }
        mBitmap = currentBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return mBitmap;
    }

    public void setIsMale(boolean isMale) {
        mIsMale = isMale;
    }

    public boolean isMale() {
        return mIsMale;
    }

    /**
     * Null until createProgressBar finds the view, so show and hide do nothing before that call or
     * when the layout lacks the view.
     */
    ProgressBar progressBar;

    public void createProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progressbarLoadFace);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMoreApps() {
        // On the Amazon build, a missing store app is ignored silently; on other builds, the
        // Google Play web page is opened instead.
        if (ZaldatixApplication.isAmazonApp()) {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                        "amzn://apps/android?s=ly.appt")));
            } catch (android.content.ActivityNotFoundException anfe) {
                return;
            }
        } else {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                        "market://dev?id=YOUR_DEVELOPER_ID")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
            }
        }
    }

    public int getEffectViewWidth() {
        // Returns 0 before the placeholder view has been laid out.
        return mEffectsFragment.mPlaceHolder.getWidth();
    }

    public int getEffectViewHeight() {
        return mEffectsFragment.mPlaceHolder.getHeight();
    }

    /**
     * **********************Start Amazon IAP Setup **************************
     */
    // A SampleIapManager that wraps communication with the IapManager
    private SampleIapManager sampleIapManager;

    /**
     * During onCreate:
     * <p/>
     * Register the PurchasingListener Register a SamplePurchasingListener
     */
    private void setupIAPOnCreate() {

        // Create the SampleIapManager
        sampleIapManager = new SampleIapManager(this);
        // Activated here and again in each onResume, and deactivated in onPause. The listener is
        // registered with the application context rather than with the activity.
        sampleIapManager.activate();

        // Create the SamplePurchasingListener
        final SamplePurchasingListener purchasingListener = new SamplePurchasingListener(sampleIapManager);

        // Set up the Purchase Listener
        Log.d(TAG, "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(this.getApplicationContext(), purchasingListener);
    }

    public void startAmazonPurchase(final String sku) {

        // The purchase completes asynchronously: the outcome reaches the registered listener, not
        // this method, and the request id is only logged.
        final RequestId requestId = PurchasingService.purchase(sku);
        Log.d(TAG, "startAmazonPurchase: requestId (" + requestId + ")");
    }

    /* data to be saved */
    private Effect mEffect;
    private EffectView mEffectView;

    /**
     * Remembers the clicked effect and its view for enableEntitlementForSKU, then reports whether
     * that SKU is marked as owned. An effect whose SKU lookup throws counts as not entitled, and a
     * SKU that was never stored reads as false.
     */
    public boolean onEffectClick(Effect effect, EffectView effectView) {

        mEffect = effect;
        mEffectView = effectView;
        boolean entitled = false;

        String sku;
        try {
            sku = effect.getSKU();
        } catch (Exception e) {
            return entitled;
        }

        SharedPreferences app_preferences = ALAppController.getSharedPreference();
        entitled = app_preferences.getBoolean(sku, false);

        return entitled;
    }

    public void unlockAmazonSku(String sku) {

        // Stores the entitlement, then posts the UI refreshes to the main looper, so a caller on
        // another thread is supported. Both posts run in order on the main thread, and the second
        // one is queued only on the Amazon build.
        final String csku = sku;
        enableEntitlementForSKU(csku);
        Handler mainHandler = new Handler(this.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEffectsFragment != null) {
                    mEffectsFragment.getModel().updateEffectsHorizontalScrollView();
                    mEffectsFragment.getModel().updateEffectViews(-1);
                }
            }
        });

        if (ZaldatixApplication.isAmazonApp() && mEffectsFragment != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEffectsFragment.getModel().postAmazonBuy(csku);
                    return;
                }
            });
        }
    }

    public void onPurchaseUpdatesResponseFailed(final String requestId) {

        Log.i(TAG, "onPurchaseUpdatesResponseFailed: for requestId (" + requestId + ")");

        // TODO disable entitlement
        // TODO inform user that they may try again later
    }

    /**
     * commit writes synchronously, so the flag is on disk before any UI refresh is posted. Outside
     * the Amazon build, the view remembered by onEffectClick is rebound to the remembered effect.
     */
    private void enableEntitlementForSKU(final String sku) {
        // TODO update the UI to reflect the entitlement
        final SharedPreferences.Editor spe = ZaldatixApplication.context().getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), MODE_PRIVATE).edit();
        spe.putBoolean(sku, true);
        spe.commit();

        if (!ZaldatixApplication.isAmazonApp() && mEffectView != null) {
            Handler mainHandler = new Handler(this.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEffectView.setEffect(mEffect);
                    return;
                }
            });
        }

        // TODO in the meantime, inform the user that the entitlement succeeded
    }

    /**
     * **********************END Amazon IAP Setup **************************
     */

    @Override
    public void onFragmentInteraction(int viewId) {
        // Assumes the effects fragment and its model exist.
        mEffectsFragment.getModel().onFragmentInteraction(viewId);
    }

    public void purchaseEffect(Effect effect) {
        mEffectsFragment.purchaseEffect(effect);
    }

    public void showReviewPrompt() {
        if (mEffectsFragment != null) {
            mEffectsFragment.showReviewPrompt();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show() ;
    }
}
