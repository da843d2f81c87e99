package ly.appt.blazar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldatix.glJni.GL2JNILib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.newphoto.ProductInterstitialFragment;

public abstract class Model {

	protected static final String TAG = "BlazarModel";
	protected static final int SNAPSHOT_DELAY = 2000;
	protected static final float SNAPSHOT_POINT_X = 0;
	protected static final float SNAPSHOT_POINT_Y = 0;
	public boolean bBaldOn;
	public boolean bBaldOnOrg;
	public boolean bBeardOn;
	public boolean bBeardOnOrg;
	public boolean bBrowOn;
	public boolean bBrowOnOrg;
	public boolean bFatOn;
	public boolean bFatOnOrg;
	public boolean bOldOn;
	public boolean bOldOnOrg;
	public boolean bRobotOn;
	public boolean bRobotOnOrg;
	public boolean bSantaOn;
	public boolean bSantaOnOrg;
	public boolean bSketchOn;
	public boolean bSketchOnOrg;
	public boolean bStacheOn;
	public boolean bStacheOnOrg;
	public boolean bVampireOn;
	public boolean bVampireOnOrg;
	public boolean bWolfOn;
	public boolean bWolfOnOrg;
	public boolean bZombieOn;
	public boolean bZombieOnOrg;
	protected Context mContext = null;
	protected Engine engine;
	protected boolean doFilesExist = false;
	protected boolean isSetUp = true;
	protected boolean shouldResetEvent = true;
	public boolean shouldStartFullmoon = false;
	protected boolean mInitSnapshot = false;
	protected boolean mTakeSnapshot = false;
	protected boolean mTakeSnapshotForShare = false;
	protected boolean mHasTakenSnapshot = false;
	public boolean shouldLaunchShareMenu = false;
	int renderCount = 0;
	protected boolean mSaveVideo = false;
	public boolean isSavingVideo = false;
	// Whether the media store took the last exported video; set on the handler thread.
	boolean videoInGallery = false;
	protected boolean isMale = true;
	protected String imageDirPath;
	protected boolean shouldHideProgressBar = false;
	public boolean didEdit = false;
	public boolean shouldExitEditMode = false;
	boolean mSaveImageToGallery = false;
	protected CrossEffects mCrossEffects = new CrossEffects();
	protected ProductInterstitialFragment productInterstitialFragment;
	public boolean isShowingProductInterstitial = false;
	boolean wasShowingMixTab = false;
	public boolean shouldUpdateFace = true;
	protected Effect purchasingEffect, effect;

	static final String WIG2_NAME = File.separator + "wig2";
	static final String FACE_NAME = File.separator + "face";
	static final String UFAT_NAME = File.separator + "Ufat";
	static final String FATB_NAME = File.separator + "fatb";
	static final String FATS_NAME = File.separator + "fats";

	protected int currentVideoAction = 0;
	protected int currentVideoLength = 6000;
	protected int currentVideoDelay = 2000;
	protected int currentAudioDelay = 2000;

	public String currentJpegName = null;
	public String currentVideoName = null;

	public ProgressDialog progressDialog = null;
	private static final Handler handler = new Handler();

	/**
	 * engine must exist before resetCrossEffects, which calls into it.
	 */
	protected Model(Context ctx, String imageDirPath) {
		mContext = ctx;
		this.imageDirPath = imageDirPath;
		engine = new Engine(DataManager.getBlazarPath());
		resetCrossEffects();
	}

	protected void initializeCreate(Bitmap b) {
		GL2JNILib gl2JNILib = engine.getGl2jniLib();

		gl2JNILib.initJNI();
		gl2JNILib.setDeviceParam(0);
		gl2JNILib.initACP();

		gl2JNILib.setCurrFace(1);

		// Every cross-effect slot is set to -1 for a newly created face.
		for (int ii = 0; ii < mCrossEffects.crossEffects.length; ii++) {
			mCrossEffects.crossEffects[ii] = -1;
		}

		renderCount = 0;
	}

	public String getJPGName() {
		return mContext.getResources().getString(R.string.snapshot_image_name);
	}

	public String getVideoName() {
		return mContext.getResources().getString(R.string.video_name);
	}

	public boolean hasTakenSnapshot() {
		return mHasTakenSnapshot;
	}

	/**
	 * The dialog is created on the handler thread, and any earlier dialog is dismissed first so only
	 * one is held in progressDialog. It is posted before the caller sets the render flag, so a
	 * dismiss that render posts for that flag comes after it.
	 */
	public void showProgressDialog( final String msg ) {
		handler.post( new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				progressDialog = ProgressDialog.show(mContext, "",
						msg, true, true);
				// Made non-cancelable after creation, so only dismissProgressDialog closes
				// it.
				progressDialog.setCancelable( false );
				progressDialog.show();
			}
		});
	}

	public void dismissProgressDialog() {
		try {
			if ( progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void saveImageToGallery() {
		showProgressDialog(ZaldatixApplication.context().getString( R.string.saving_image_to_gallery ) );
		mSaveImageToGallery = true;
	}

	public void takeSnapshot() {
		showProgressDialog(ZaldatixApplication.context().getResources().getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = false;
		mTakeSnapshot = true;
	}

	public void takeSnapshotForShare() {
		showProgressDialog(ZaldatixApplication.context().getResources().getString(R.string.please_wait));
		mHasTakenSnapshot = false;
		mTakeSnapshotForShare = true;
		mTakeSnapshot = true;
	}

	/**
	 * Sound and native events are stopped before the save is flagged. The export itself happens on
	 * the next render call.
	 */
	public void saveVideo() {
		SoundEffects.stopSound();
		engine.getGl2jniLib().stopAllEvents();
		showProgressDialog( ZaldatixApplication.context().getString( R.string.saving_video_to_gallery ) );
		mSaveVideo = true;
	}

	protected void readEffectFile() {
		EffectFile tmp = EffectFile.read( imageDirPath + File.separator
				+ "effect");
		effect = tmp.effect;
		isMale = tmp.isMale;
	}

	protected void saveEffect(final Effect effect) {
		this.effect = effect;
		new EffectFile( effect, isMale ).writeFile( imageDirPath + File.separator + "effect" );
	}

	public void setEffect( final Effect effect ) {
		saveEffect( effect );
		mInitSnapshot = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	public void setEffectNoSave() {
		mInitSnapshot = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	public Effect getEffect() {
		return effect;
	}

	public boolean isMale() {
		return isMale;
	}

	public Engine getEngine() {
		return engine;
	}

	public void resetSnapshot() {
		mInitSnapshot = true;
		mTakeSnapshot = false;
		mHasTakenSnapshot = false;
	}

	public void writeFiles() { }

	/**
	 * Does nothing when bitmap is null. The bitmap is recycled at the end, so the caller must not
	 * use it afterwards.
	 */
	public void writeFiles(final Bitmap bitmap, final FaceVectors faceVector) {
		if (bitmap != null) {
			{
				final FaceVectorsFile faceVectorFile;
				// FaceCoordinates.txt is written before faceInitializeRaw, which is handed the
				// same path.
				faceVectorFile = FaceVectorsFile.CreateFromFaceVectors( faceVector, bitmap.getHeight() );
				faceVectorFile.writeFile( imageDirPath + File.separator
						+ "FaceCoordinates.txt" );
			}

			final int[] pixels = new int[ bitmap.getWidth() * bitmap.getHeight() ];
			bitmap.getPixels( pixels, 0, bitmap.getWidth(), 0, 0,
					bitmap.getWidth(), bitmap.getHeight() );

			final GL2JNILib gl2JNILib = engine.getGl2jniLib();
			int ret = gl2JNILib.faceInitializeRaw(
					engine.getFace_meshpath(),
					engine.getFatb_mesh_path(),
					engine.getMrph_mesh_path(),
					engine.getMrph_point_path(),
					engine.getTeeth_texture_path(),
					imageDirPath + FATB_NAME + ".png",
					imageDirPath + FATS_NAME + ".png",
					imageDirPath + UFAT_NAME + ".png",
					imageDirPath + WIG2_NAME + ".png",
					imageDirPath + FACE_NAME + ".png",
					engine.getTeeth2_texture_path(),
					imageDirPath + File.separator + "FaceCoordinates.txt",
					pixels, bitmap.getWidth(), bitmap.getHeight());
			// A zero result is only logged. makeFatReq still runs afterwards.
			if ( ret == 0 ) {
				Log.e( TAG, "Error in Creating Face" );
			}

			bitmap.recycle();
			
			gl2JNILib.makeFatReq();
		}
	}

	private int screenWidth;
	private int screenHeight;

	public void saveFeaturePoints() {
		GL2JNILib gl2JNILib = engine.getGl2jniLib();
		gl2JNILib.saveFeaturePoints( imageDirPath + File.separator + "FaceCoordinates.txt" );
	}
	public void initRenderer(int width, int height) {
		GL2JNILib gl2JNILib = engine.getGl2jniLib();
		screenWidth = width;
		screenHeight = height;
		gl2JNILib.setViewport(width, height);
		gl2JNILib.initJNI();
		gl2JNILib.loadmodify(engine.getFaceModifyPath(), 0);
		gl2JNILib.setDeviceParam(0);
		gl2JNILib.initACP();
		gl2JNILib.setCurrFace(1);
		gl2JNILib.initAnimate(1);

		// setEffect rewrites the effect file and marks the snapshot for re-initialisation on every
		// renderer init.
		setEffect( effect );
		if ( ALAppController.getGenMode() == 10 ) {
			gl2JNILib.setWolfMode( effect.getEffectMode( isMale ) );
		}
	}

	public void setUpRenderer( int width, int height ) {
		GL2JNILib gl2JNILib = engine.getGl2jniLib();
		screenWidth = width;
		screenHeight = height;

		gl2JNILib.setViewport( width, height );
		gl2JNILib.initJNI();
		gl2JNILib.loadmodify( engine.getFaceModifyPath(), 0 );
		gl2JNILib.setDeviceParam( 0 );
		gl2JNILib.initACP();
		gl2JNILib.setCurrFace( 1 );
		gl2JNILib.initAnimate( 1 );

		// fall back to .tga textures when no .png face exists
		String ext = ".png";
		if ( !new File(imageDirPath + FACE_NAME + ext).exists() ) {
			ext = ".tga";
		}

		int ret = gl2JNILib.faceInitialize(
				engine.getFace_meshpath(),
				engine.getFatb_mesh_path(),
				engine.getMrph_mesh_path(),
				engine.getMrph_point_path(),
				engine.getTeeth_texture_path(),
				imageDirPath + FATB_NAME + ext,
				imageDirPath + FATS_NAME + ext,
				imageDirPath + UFAT_NAME + ext,
				imageDirPath + WIG2_NAME + ext,
				imageDirPath + FACE_NAME + ext,
				engine.getTeeth2_texture_path(),
				imageDirPath + File.separator + "FaceCoordinates.txt" );
		if ( ret == 0 ) {
			Log.e( TAG, "Error in initializing existing face" );
		}

		if ( ALAppController.getGenMode() == 10 ) {
			gl2JNILib.setWolfMode( effect.getEffectMode( isMale ) );
		}
	}

	public void render(Context context, GL10 gl, int width, int height) {
		handleRevealActions();

		// The two setup paths are exclusive. setUpRenderer loads a face already on disk, while
		// initRenderer plus writeFiles builds a new one. Both leave isSetUp true so later frames
		// skip setup.
		if (!isSetUp) {
			isSetUp = true;
			shouldResetEvent = false;
			setUpRenderer( width, height );
			shouldDoAction = true;
		}
		else if (shouldResetEvent) {
			shouldResetEvent = false;
			isSetUp = true;
			initRenderer( width, height );
			writeFiles();
			shouldDoAction = true;
			// Touches were blocked with FLAG_NOT_TOUCHABLE during setup and are restored on the
			// handler thread once the new face is written.
			handler.post( new Runnable() {
				@Override
				public void run() {
					((NewPhotoActivity) mContext).getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
				}
			});
		}

		// The face is drawn before any snapshot or export below, so pixels read back in this frame
		// include the current effect.
		engine.getGl2jniLib().faceDraw(width, height);

		if (isSetUp) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);

			int w = metrics.widthPixels;
			int h = ((NewPhotoActivity) mContext).getEffectViewHeight();

			// A snapshot and a video save are never handled in the same frame. A pending video
			// waits until the snapshot frame has passed.
			if (mTakeSnapshot) {
				exportSnapshot(gl, w, h);
				mTakeSnapshot = false;
				mHasTakenSnapshot = true;

				handler.post( new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						((NewPhotoActivity) mContext).getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );
					}
				});
			}
			else if (mSaveVideo) {
				mSaveVideo = false;
				isSavingVideo = true;

				exportVideo(w, h);

				// Posted after exportVideo's own runnable, so videoInGallery is already set.
				handler.post( new Runnable() {
					@Override
					public void run() {
						Toast ts = Toast.makeText( mContext, videoInGallery ? mContext.getString( R.string.video_saved )
								: "Failed to save video.", Toast.LENGTH_LONG );
						ts.show();
					}
				});
			}

			if ( mSaveImageToGallery ){
				mSaveImageToGallery = false;

				final boolean saved = saveImageToGallery( gl, width, height );
				handler.post( new Runnable() {
					@Override
					public void run() {
						Toast ts = Toast.makeText( mContext, saved ? mContext.getString( R.string.image_saved )
								: "Failed to save image.", Toast.LENGTH_LONG );
						ts.show();
						dismissProgressDialog();
					}
				});
			}
			if (shouldLaunchShareMenu && renderCount > 30) {
				shouldLaunchShareMenu = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						NewPhotoActivity a = (NewPhotoActivity) mContext;
						a.mEffectsFragment.shouldLaunchShareMenu = false;
						a.mEffectsFragment.shareButtonClick();
					}
				});
			}

			// renderCount wraps through 0..99. A pending share menu therefore opens only on a
			// frame where the count is above 30, at least 31 frames after initializeCreate resets
			// it.
			renderCount ++;
			renderCount %= 100;
		}

		handlePostRenderingActions();
	}

	protected boolean shouldDoAction = false;
	void exportVideo( int w, int h ) {
		int w0 = 512;
		// Width is fixed at 512 and height is scaled to keep the aspect ratio. It is then forced
		// even, since yuv420p needs even dimensions. Example: w=1080, h=1500 gives 512/1080*1500 =
		// 711.1, truncated to 711, then 710.
		int h0 = (int) ((float) w0 / w * h);
		if (h0 % 2 != 0) {
			h0--;
		}
		int fps = 20;

		SimpleDateFormat cameraTimeaFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		String output_filename = cameraTimeaFormat.format(new Date()) + ".mp4";
		currentVideoName = output_filename;
		String output_dir = DataManager.getExportPath();
		final String output_path = output_dir + "/" + output_filename;
		File dstFile = new File(output_dir);
		dstFile.mkdirs();

		setCurrentVideoParameters( currentVideoAction );
		String soundPath = getVideoSoundPath( currentVideoAction );
		float audioDelay = (float) currentAudioDelay / 1000.0f;

		// ffmpeg arguments, one per line; raw frames are piped in on stdin
		String ffmpegCommand = new String("ffmpeg\n");
		ffmpegCommand += "-y\n";
		// -itsoffset delays only the input that follows it, the sound file, so it must stay
		// directly before that "-i". currentAudioDelay 2000 ms gives an offset of 2.0 seconds.
		ffmpegCommand += "-itsoffset\n" + audioDelay + "\n";
		ffmpegCommand += "-i\n" + soundPath + "\n";
		ffmpegCommand += "-r\n" + fps + "\n";
		ffmpegCommand += "-f\nrawvideo\n";
		ffmpegCommand += "-pix_fmt\nrgba\n";
		ffmpegCommand += "-s\n" + w0 + "x" + h0 + "\n";
		ffmpegCommand += "-i\n-\n";
		ffmpegCommand += "-preset\nultrafast\n";
		// The -r, -f, -pix_fmt and -s options above apply to the next input, the raw frames read
		// from stdin ("-i -"), so they must stay before this "-i". vflip turns the frames upright
		// because GL reads pixels bottom row first.
		ffmpegCommand += "-vf\nvflip\n";
		// This second -pix_fmt sits after both inputs, so it sets the output format, not the raw
		// input format.
		ffmpegCommand += "-pix_fmt\nyuv420p\n";
		ffmpegCommand += "-c:a\naac\n-strict\nexperimental\n";
		ffmpegCommand += "-async\n1\n";
		ffmpegCommand += output_path;

		engine.getGl2jniLib().ffmpegPipe( ffmpegCommand, w0, h0,
				currentVideoAction, currentVideoLength, currentVideoDelay, fps);

		// isSavingVideo stays true until this posted runnable has registered the file and closed
		// the dialog.
		handler.post( new Runnable() {
			@Override
			public void run() {
				videoInGallery = exportToGallery( output_path ) != null;
				dismissProgressDialog();
				isSavingVideo = false;
			}
		});
	}

	/**
	 * Duration is read from the written file. It falls back to 6000 ms when metadata is
	 * unavailable. A row the MediaStore refuses is logged and answered with null. The scan
	 * broadcast lets the gallery pick up the file.
	 */
	private Uri exportToGallery( String output_path ) {
		Context c = ZaldatixApplication.context();

		if (c == null) {
			Toast.makeText(mContext, "Failed to export video.", Toast.LENGTH_LONG).show();
			return null;
		}

		long timeInMillisec = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		final File videoFile = new File(output_path);

		if (retriever != null) {
			try (FileInputStream inputStream = new FileInputStream(videoFile.getAbsolutePath())) {
				retriever.setDataSource(inputStream.getFD());
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (time != null) {
				timeInMillisec = Long.parseLong( time );
			} else {
				timeInMillisec = 6000; // default length
			}
		} else timeInMillisec = 6000; // default length

		final String mimeType = "video/mp4";

		final ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.DATA, output_path);
		values.put(MediaStore.MediaColumns.SIZE, videoFile.length());
		values.put(MediaStore.Video.Media.DURATION, timeInMillisec);
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

		Uri u = null;
		try {
			u = c.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch ( Exception e ) {
			Log.e( TAG, "error: failed to insert URI" );
		}
		c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + output_path)));

		return u;
	}

	protected String getVideoSoundPath( int action ) {
		return "";
	}

	protected void setCurrentVideoParameters( int action ) {
		currentVideoLength = 6000;
		currentVideoDelay = 2000;
		currentAudioDelay = 2000;
	}

	public void handleRevealActions() {}

	/**
	 * Runs after faceDraw on each render call. UI work is posted to the handler rather than done
	 * on the rendering thread.
	 */
	void handlePostRenderingActions() {
		// Only in gen mode 10. startWolfifyFullMoon is called right after the posting thread
		// starts. The poll thread checks every 500 ms until the native side reports it finished,
		// then calls finishWolfifyTransformation on the handler thread. If the poll is interrupted
		// it stops waiting and still finishes.
		if ( ALAppController.getGenMode() == 10 && shouldStartFullmoon ) {
			shouldStartFullmoon = false;
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast ts = Toast.makeText( mContext, "Tap!", Toast.LENGTH_LONG );
								ts.setGravity( Gravity.CENTER, 0, 0 );
								ts.show();

								((NewPhotoActivity) mContext).prepareWolfifyTransformation();

								new Thread() {
									@Override
									public void run() {
										try {
											while ( !engine.getGl2jniLib().checkWolfifyFullMoonFinished() ) {
												Thread.sleep( 500 );
												Log.e( TAG, "Waiting to finish transformation" );
											}
										} catch ( Exception ignored ) {

										}
										handler.post(new Runnable() {
											@Override
											public void run() {
												if ( mContext != null ) {
													((NewPhotoActivity) mContext).finishWolfifyTransformation();
												}
											}
										});
									}
								}.start();
							}
						});
					}
				}).start();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			engine.getGl2jniLib().startWolfifyFullMoon();
		}

		if (shouldHideProgressBar) {
			shouldHideProgressBar = false;
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								((NewPhotoActivity) mContext).hideProgressBar();
								if ( shouldExitEditMode ) {
									shouldExitEditMode = false;
									exitEditMode();
								}
								((NewPhotoActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							}
						});
					}
				}).start();
			} catch (Exception ignored) { }

		}
	}

	public void showProgressBar() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post( new Runnable() {
					@Override
					public void run() {
						((NewPhotoActivity) mContext).showProgressBar();
					}
				});
			}
		}).start();
	}

	/**
	 * Nothing is hidden here. After 100 ms, shouldHideProgressBar is set on the handler thread, and the
	 * next render's handlePostRenderingActions does the hiding. So the bar disappears only after a
	 * frame has been drawn.
	 */
	public void hideProgressBar() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep( 100 );
				} catch ( Exception ignored ) {

				}
				handler.post( new Runnable() {
					@Override
					public void run() {
						shouldHideProgressBar = true;
					}
				});
			}
		}).start();
	}

	public void prepareEditMode() {
		ImageButton ib = (ImageButton) ((NewPhotoActivity) mContext).findViewById( R.id.shareButton );
		ib.setVisibility( View.INVISIBLE );
		ImageView iv = (ImageView) ((NewPhotoActivity) mContext).findViewById( R.id.edit_apply_button );
		iv.setBackgroundResource( R.drawable.oldify_kiosk_check_circle_bttn );
		((NewPhotoActivity) mContext).findViewById( R.id.edit_control_view ).setVisibility( View.VISIBLE );
		((NewPhotoActivity) mContext).findViewById(R.id.effect_tab).setVisibility(View.INVISIBLE);

		// Remembers whether the mix tab was open so exitEditMode can restore it.
		if ( ((NewPhotoActivity) mContext).findViewById( R.id.mix_scrolls ).getVisibility() == View.VISIBLE ) {
			wasShowingMixTab = true;
			((NewPhotoActivity) mContext).findViewById(R.id.effect_scrolls).setVisibility(View.VISIBLE);
			((NewPhotoActivity) mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		}

		GL2JNILib gl2JNILib = engine.getGl2jniLib();
		gl2JNILib.enterToEditMode();
	}

	public void exitEditMode() {
		ImageButton ib = (ImageButton) ((NewPhotoActivity) mContext).findViewById( R.id.shareButton );
		if ( ib != null ) {
			ib.setVisibility( View.VISIBLE );
		}
		// Views are null-checked here because this can run from a posted runnable after the layout
		// changes.
		View v = ((NewPhotoActivity) mContext).findViewById( R.id.edit_control_view );
		if ( v != null ) {
			v.setVisibility( View.INVISIBLE );
		}

		v = ((NewPhotoActivity) mContext).findViewById(R.id.effect_tab);
		if ( v != null ) {
			v.setVisibility( View.VISIBLE );
		}

		if ( wasShowingMixTab ) {
			wasShowingMixTab = false;
			v = ((NewPhotoActivity) mContext).findViewById(R.id.effect_scrolls);
			if ( v != null ) {
				v.setVisibility(View.GONE);
			}

			v = ((NewPhotoActivity) mContext).findViewById(R.id.mix_scrolls);
			if ( v != null ) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Marks the face files as present and a snapshot as already taken. Clearing shouldResetEvent
	 * keeps render from taking the initRenderer path.
	 */
	protected void setLoaded() {
		doFilesExist = true;
		mInitSnapshot = false;
		mTakeSnapshot = false;
		mHasTakenSnapshot = true;
		shouldResetEvent = false;
	}

	public void handleAction(Context context, MotionEvent event, float width, float height) {
		{
			// normalized coordinates, y flipped to GL orientation
			float mx = event.getX() / width;
			// Touch positions become 0..1 fractions of the view, with y measured from the bottom.
			// Example: (540, 300) in a 1080x1500 view gives mx 0.5, my 0.8.
			float my = 1.0f - event.getY() / height;

			int action = event.getAction();
			// Only down, up and move are forwarded. The native handler runs before the subclass
			// hook.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					engine.getGl2jniLib().handleActionDown(mx, my);
					handleActionDown();
					break;
				case MotionEvent.ACTION_UP:
					engine.getGl2jniLib().handleActionUp(mx, my);
					handleActionUp();
					break;
				case MotionEvent.ACTION_MOVE:
					engine.getGl2jniLib().handleActionMove(mx, my);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Writes no pixels. It only registers a MediaStore row for the file that exportSnapshot last
	 * named in currentJpegName, so a snapshot must have been exported first. Returns false when no
	 * name exists or the insert throws.
	 */
	public boolean saveImageToGallery(GL10 gl, int w, int h) {
		boolean result = false;

		String dir = DataManager.getExportPath();
		if ( currentJpegName == null ) {
			Log.e( TAG, "error: currentJpegName is null" );
		}
		else {
			final String mimeType = "image/jpeg";

			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
			values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.ImageColumns.DATA, dir + "/" + currentJpegName);

			ContentResolver cr = ZaldatixApplication.context().getContentResolver();

			try {
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				result = true;
			}
			catch ( Exception e ) {
				Log.e( TAG, "error: failed to insert URI" );
			}
		}

		return result;
	}

	public String exportSnapshot( GL10 gl, int width, int height ) {
		// Example: height 1500, width 1080 gives offsetX 210. A width larger than the height makes
		// it negative.
		final int offsetX = (height - width) / 2;
		int offsetY = 0;

		Bitmap bitmap;
		// Share snapshots go through getPixels, which adds the watermark. The share flag is
		// cleared here so the next plain snapshot has no watermark.
		if( mTakeSnapshotForShare ) {
			mTakeSnapshotForShare = false;
			bitmap = getPixels( offsetX, offsetY, width, height, gl );
		}
		else {
			bitmap = GLSnapshotHelper.savePixels( offsetX, offsetY, width, height, gl );
		}

		String path = DataManager.getExportPath() + "/";

		SimpleDateFormat cameraTimeaFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		// The name only has one-second resolution. Two snapshots in the same second reuse the
		// name, and the delete below makes the later one replace the earlier.
		currentJpegName = cameraTimeaFormat.format( new Date()) + ".jpg";

		String filename = currentJpegName;

		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, filename);
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 50. Returns null if writing fails, so callers must handle a missing
			// path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.close();
			return path + filename;
		} catch (Exception e) {
			Log.e( TAG, "Could not write the snapshot", e );
			return null;
		}
	}

	public Bitmap getPixels(int x, int y, int width, int height, GL10 gl10) {
		final Bitmap image = GLSnapshotHelper.savePixels( x, y, width, height, gl10 );

		Bitmap watermark = BitmapFactory.decodeResource(ZaldatixApplication.context().getResources(), R.drawable.watermark);
		if ( watermark != null ) {
            return GLSnapshotHelper.savePixels( x, y, width, height, gl10, image, watermark );
		}
        return image;
	}

	public static int getNumberOfPotions() {
		Context context = ZaldatixApplication.context();
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return app_preferences.getInt("PREFERENCE_WOLFIFY_POTION_NUM", 0);
	}

	public static void addNumberOfPotions(int numberOfPotions) {
		Context context = ZaldatixApplication.context();
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int currentNumberOfPotions = app_preferences.getInt("PREFERENCE_WOLFIFY_POTION_NUM", 0);

		SharedPreferences.Editor editor = app_preferences.edit();

		// A negative argument consumes potions. The stored count never goes below 0, e.g. 2 + (-5)
		// stores 0. commit writes synchronously.
		int newNumberOfPotions = currentNumberOfPotions + numberOfPotions;
		if(newNumberOfPotions < 0)
		{
			newNumberOfPotions = 0;
		}
		editor.putInt("PREFERENCE_WOLFIFY_POTION_NUM", newNumberOfPotions);
		editor.commit();
	}

	public void startFullMoon() {
		shouldStartFullmoon = true;
	}

	public void unlockEffect( Effect effect ) {
		String sku = "";

		// If getSKU throws FreeEffectException, sku keeps its initial value and is still written
		// to preferences.
		try {
			sku = effect.getSKU();
		} catch (FreeEffectException e) {
			e.printStackTrace();
		}

		if (sku.equals("")) {
			Log.e( "Model", "sku is null!" );
		}

		SharedPreferences app_preferences = ALAppController.getSharedPreference();
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putBoolean(sku, true);
		editor.commit();

		updateEffectsHorizontalScrollView();
	}

	// Cross effects
	public void resetCrossEffects()
	{
		GL2JNILib gl2JNILib = engine.getGl2jniLib();

		bSantaOn = false;
		bRobotOn = false;
		bSketchOn = false;
		bVampireOn = false;
		bWolfOn = false;
		bZombieOn = false;
		bBrowOn = false;
		bBeardOn = false;
		bStacheOn = false;
		bBaldOn = false;
		bOldOn = false;
		bFatOn = false;

		bSantaOnOrg = false;
		bRobotOnOrg = false;
		bSketchOnOrg = false;
		bVampireOnOrg = false;
		bWolfOnOrg = false;
		bZombieOnOrg = false;
		bBrowOnOrg = false;
		bBeardOnOrg = false;
		bStacheOnOrg = false;
		bBaldOnOrg = false;
		bOldOnOrg = false;
		bFatOnOrg = false;

		// Clears the same native cross-effect indices whose Java flags are reset above.
		gl2JNILib.setCrossEffect(2, false);
		gl2JNILib.setCrossEffect(0, false);
		gl2JNILib.setCrossEffect(1, false);
		gl2JNILib.setCrossEffect(6, false);
		gl2JNILib.setCrossEffect(4, false);
		gl2JNILib.setCrossEffect(13, false);
		gl2JNILib.setCrossEffect(10, false);
		gl2JNILib.setCrossEffect(5, false);
		gl2JNILib.setCrossEffect(15, false);
		gl2JNILib.setCrossEffect(8, false);
		gl2JNILib.setCrossEffect(3, false);
		gl2JNILib.setCrossEffect(14, false);
	}

	protected void showCrossEffectDialog(String title, String message, final String packageName) {
		new AlertDialog.Builder(mContext)
				.setTitle( title )
				.setMessage( message )
				.setPositiveButton(ZaldatixApplication.context().getString(R.string.filter_purchase_confirm_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showAppPage( packageName );
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel
					}
				})
				.create()
				.show();
		hideProgressBar();
	}

	/**
	 * When no store app handles the intent, the exception is swallowed and nothing opens.
	 */
	protected void showAppPage( String packageName ) {
		try {
			if (ZaldatixApplication.isAmazonApp()) {
				mContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName) ) );

			}
			else {
				mContext.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName) ) );
			}
		} catch (ActivityNotFoundException ignored) { }
	}

	public void handleActionDown() {}
	public void handleActionUp() {}

	public void onViewCreated() {}
	public void switchFragments() {}
	public void showEffectDemo(Effect effect) {}
	public void updateEffectsHorizontalScrollView() {}
	public boolean didChangeEffect() {return false;}
	/**
	 * Discards the native edit result as well as restoring the views.
	 */
	public void prepareToGoBackToScrollView() {
		exitEditMode();
		getEngine().getGl2jniLib().cancelEditResult();
		ALAppController.shouldShowInterstitial = true;
	}
	public void closeDetailView() {}
	public void consumeConsumableProducts() {}
	public void postAmazonBuy(String sku) {}
	public void setSelectedEffect() {}
	public boolean showProductInterstitial(Effect effect) {return false;}
	public boolean isShowingProductInterstitial() { return isShowingProductInterstitial; }
	public void scrollToStore() {}

	/**
	 * Purchase starts only for the yes button. The interstitial is popped off the back stack for
	 * any id.
	 */
	public void onFragmentInteraction(int id) {
		if (id == R.id.yesbutton) {
			((NewPhotoActivity) mContext).purchaseEffect(purchasingEffect);
		}
		((NewPhotoActivity) mContext).getFragmentManager().popBackStack();
		isShowingProductInterstitial = false;
	}

	public void effectRadioButtonTapped() {
		((NewPhotoActivity) mContext).findViewById(R.id.effect_scrolls).setVisibility(View.VISIBLE);
		((NewPhotoActivity) mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity) mContext).findViewById(R.id.video_scrolls).setVisibility(View.GONE);
		updateEffectsHorizontalScrollView();
	}

	public void crossEffectRadioButtonTapped() {
		((NewPhotoActivity) mContext).findViewById( R.id.effect_scrolls ).setVisibility( View.GONE );
		((NewPhotoActivity) mContext).findViewById( R.id.mix_scrolls ).setVisibility( View.VISIBLE );
		((NewPhotoActivity) mContext).findViewById( R.id.video_scrolls ).setVisibility( View.GONE );
		updateEffectsHorizontalScrollView();
	}

	public void videoEffectRadioButtonTapped() {
		((NewPhotoActivity) mContext).findViewById(R.id.effect_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity) mContext).findViewById(R.id.mix_scrolls).setVisibility(View.GONE);
		((NewPhotoActivity) mContext).findViewById(R.id.video_scrolls).setVisibility(View.VISIBLE);
		updateEffectsHorizontalScrollView();
	}

	public void updateEffectViews(int amount) {}

	public boolean didEditEnough() {
		GL2JNILib gl2JNILib = engine.getGl2jniLib();
		return gl2JNILib.didEditEnough();
	}

	public int getSmokingYears() {
		return 0;
	}
	public boolean isSmoking() {
		return false;
	}

	public String getCustomShareText() {return "";}

	/**
	 * Fixed at 10 slots. initializeCreate overwrites every slot.
	 */
	public static class CrossEffects implements Serializable {
		/**
		 * Serializable so the selection can be stored or passed as one object.
		 */
		public int[] crossEffects = new int[10];
	}
}
