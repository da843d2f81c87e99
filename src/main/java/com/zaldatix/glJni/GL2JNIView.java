/*
 * Shows a face model, drawn by a native library on an OpenGL ES 1 surface, and turns touches into
 * gaze targets, random motions with sounds, and saved screenshots. The view and its nested
 * Renderer share static fields. The UI thread sets flags such as bShouldCreateFace,
 * bShouldLoadFace, bShouldSaveImage and shouldPerformAction, and onDrawFrame on the GL thread
 * clears each flag as it acts on it. Each frame may build or reload the face, then draws, then
 * saves and shares, and then, on at most one frame in ten, runs a pending motion and its sound.
 * The native library object, renderer, context and media player are static, so the most recently
 * constructed view replaces them for all callers.
 */
package com.zaldatix.glJni;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaldatix.main.Oldify;
import com.zaldatix.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.oldify.R;

/**
 * Implements Oldify's image-change callback so that a newly picked image reaches the renderer. The
 * SurfaceHolder.Callback methods come from GLSurfaceView itself.
 */
public class GL2JNIView extends GLSurfaceView implements Oldify.updateGlTextureForNewImage, SurfaceHolder.Callback{
	private static final String TAG = "GL2JNIView";
	/**
	 * This is static so that the static setters and the Renderer can reach it. It is reassigned by
	 * the view constructor and again by the Renderer constructor that init runs, so the Renderer's
	 * instance is the one left in use.
	 */
	static GL2JNILib gl2jniLib;
	static private Renderer mRenderer;
	private static Context context;
	/**
	 * At most one player is kept, because playSound releases the previous player before it creates
	 * a new one.
	 */
	static MediaPlayer mediaPlayer;
	static int count;
	private static String fileName;

	static boolean isPlayingAsset=false;
	static boolean isPlayingUri=false;
	static long curTime=0;
	static long prevTime=0;
	static boolean isMediaPlayerPlaying = false;
	/**
	 * This is 1 or 0 and is kept in step with the value passed to setCurrFace. toggleCurrFace
	 * flips it, and loadNewFace and createBlazarModel reset it to 1.
	 */
	public static int currentFace = 1;
	/**
	 * Marks an action as pending. A tap or toggleCurrFace sets it, and onDrawFrame clears it when
	 * it runs the action. While it is set, new presses are refused.
	 */
	static boolean shouldPerformAction = false;
	/**
	 * Chooses efct_out over efct_in for the sound that toggleCurrFace queues. It is true after a
	 * switch to face 0.
	 */
	static boolean isOutSound = true;
	private static String imgPath; 
	private static int effectMode = 3;


	public GL2JNIView(Context context) 
	{
		super(context);
		gl2jniLib = new GL2JNILib();
		// This writes the static field, so the last view constructed supplies the context used by
		// playSound, saveJPG and the Renderer's face loaders.
		this.context = context;
		Oldify.setListener(this);
		setEGLContextClientVersion(1);
		// imgPath and fileName are static and may still be null here. The Renderer keeps fileName
		// only until loadNewFace or createBlazarModel replaces it with the value from preferences.
		init(context, false, 0, 0, getImgPath(), getfileName());
	}

	public GL2JNIView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// Native and renderer setup is skipped in layout editors, where isInEditMode returns true.
		if( !isInEditMode()) {
			gl2jniLib = new GL2JNILib();
			this.context = context;
			Oldify.setListener(this);
			setEGLContextClientVersion(1);
			init(context, false, 0, 0, getImgPath(), getfileName());
		}
	}

	public GL2JNIView(Context context, boolean translucent, int depth, int stencil) 
	{
		super(context);
		init(context, translucent, depth, stencil, getImgPath(), getfileName());
	}
	
	private static ProgressDialog progressDialog = null;
	private static final Handler handler = new Handler();
	private static final Handler handlerForTeeth = new Handler();
	/**
	 * The dialog is built inside a post to the static handler, which was created with the looper
	 * of the thread that initialised the class. Any dialog already showing is dismissed first, so
	 * the static field holds only the newest dialog.
	 */
	public void showProgressDialog(final String msg) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						 dismissProgressDialog();
				         progressDialog = ProgressDialog.show(context, "", msg, true, true);
				         progressDialog.setCancelable(false);
				         progressDialog.show();
					}
				});
				
			}
		}).start();
    }
	
	/**
	 * Does nothing when no dialog is showing. Any exception thrown by dismiss is printed and
	 * swallowed, and the field is cleared only after a successful dismiss.
	 */
	public static void dismissProgressDialog() {
		try {
			if( progressDialog !=null && progressDialog.isShowing()) {
				 progressDialog.dismiss();
				 progressDialog = null;
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
	    
	}
	
    /**
     * These static setters forward straight to the shared native object from the caller's thread.
     * They need a view to have been constructed first, because only constructors assign gl2jniLib.
     */
    public static void setFatMode(int fatMode) {
		gl2jniLib.setFatMode(fatMode);
	}
    
    public static void setOldMode(int oldMode) {
    	gl2jniLib.setOldMode(oldMode); 
	}
    public static void setBaldMode(int baldMode) {
    	gl2jniLib.setBaldMode(baldMode); 
	}
    
    public static void toggleCurrFace() 
    {
    	// A negative currentAction, marked pending, makes the next action in onDrawFrame play the
    	// in or out sound rather than a motion.
    	currentAction = -1;
    	shouldPerformAction = true;
        if(currentFace == 1) {
    		currentFace = 0;
    		gl2jniLib.setCurrFace(0);
    		isOutSound = true;
    	} else {
    		currentFace = 1;
    		gl2jniLib.setCurrFace(1);
    		isOutSound = false;
    	}		
	}
	
	public static int getEffectMode() {
		return effectMode;
	}

	/**
	 * This writes the static field through this, so the mode is shared by all views and is read
	 * back by the static getEffectMode.
	 */
	public void setEffectMode(int mode) {
		this.effectMode = mode;
	}

	
	
	/**
	 * @return the fileName
	 */
	public String getfileName() {
		return fileName;
	}

	/**
	 * @param fileName the value to store as fileName
	 */
	public void setfileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		GL2JNIView.imgPath = imgPath;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void onDestroy() {
		onDetachedFromWindow();
	}
	/**
	 * Touch handling runs only while this is false. onResume is the only place that writes it, and
	 * it sets it to false.
	 */
	private boolean pauseState = false;
	@Override
	public void onResume() {
		pauseState = false;
		super.onResume();
		setLoadFace(true);
		this.gl2jniLib.setEditMode(0);
	}

	/**
	 * With the purchase, Math.random()*60 truncates to 0..59, and %6 then +5 gives 5..10, each
	 * equally likely. Without it, 0..39 %4 +5 gives 5..8, and 7 and 8 are then remapped to 9 and
	 * 10. For example, 0.51 gives 40*0.51=20.4, so 20, then 20%4=0, then 5. The free set is
	 * therefore {5,6,9,10}.
	 */
	private int getRandomAction(){
		boolean bPurchased = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("purchased_ultraold", false);
		int num;
		if(bPurchased){
			// calculate rand num
			num =  (int)((Math.random()*60))%6+5;
		}else{
			// when purchased_ultraold is not purchased
			num =  (int)((Math.random()*40))%4+5;
			if(num==7) num=9;
			else if(num==8) num=10;
		}
		return num;
	}

	/**
	 * Builds a resource Uri from the package name and the raw id, releases any earlier player, and
	 * prepares the new one synchronously. If setup throws, the player is reset and makeAction is
	 * skipped. onDrawFrame always passes action 0 and calls makeAction itself.
	 */
	public static void playSound(int resID, final int action){
		Uri uri = Uri.parse( "android.resource://ly.appt.oldify/" + resID);

		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		mediaPlayer = new MediaPlayer();
		
		try {
			mediaPlayer.setDataSource(context,uri);
		
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			
			if(action != 0){
				//말하기 기능만 호출하면 추가 모션 필요없음
				gl2jniLib.makeAction(action);
			}
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
		catch (SecurityException e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
		catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
		
	}

	/**
	 * Holds the action code for the next pending action: 5..10 from getRandomAction, or -1 from
	 * toggleCurrFace to play a sound only.
	 */
	static int currentAction = 5;

	/**
	 * Maps the touch point to normalised GL coordinates and passes down, move and up events to
	 * lookTapPosition. A down event also queues a random action.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) 
	{
		curTime=0;
		isMediaPlayerPlaying = true;
		prevTime=0;
		float view2glX, view2glY;
		float zoomX, zoomY;
		float screenWdt, screenHgt;
		float centerX, centerY;
		float zoomSize;
		float zoomCx, zoomCy;

		if(pauseState == false)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			screenWdt = mRenderer.screenWidth;
			screenHgt = mRenderer.screenHeight;
			centerX = 0.5f;
			centerY = 0.5f;
			zoomSize = 0.0f;
			zoomCx = 0.0f;
			zoomCy = 0.0f;

			// Convert view coordinates to GL coordinates
			view2glX = (float)x/screenWdt;
			// y is flipped because GL's origin is at the bottom. With a 480x800 display, a touch
			// at (240,200) gives x=0.5 and y=(800-200)/800=0.75.
			view2glY = (screenHgt-y)/screenHgt;
			// x is rescaled about the centre by width/height so that both axes are measured in
			// units of screen height. On 480x800, x=480 gives 1.0 and then 0.5+0.5*480/800=0.8.
			view2glX = centerX + (view2glX-centerX)*screenWdt/screenHgt;
			count++;

			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Returning false on the down event while an action is pending refuses the whole
				// gesture. Its move and up events then never arrive, and lookTapPosition sees none
				// of them.
				if(shouldPerformAction) return false;
				currentAction = getRandomAction();
				shouldPerformAction = true;

				gl2jniLib.lookTapPosition(MotionEvent.ACTION_DOWN, view2glX, view2glY);

			} 
			else if(event.getAction() == MotionEvent.ACTION_MOVE) 
			{
				gl2jniLib.lookTapPosition(MotionEvent.ACTION_MOVE, view2glX, view2glY);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				gl2jniLib.lookTapPosition(MotionEvent.ACTION_UP, view2glX, view2glY);
			} 
			else 
			{
				// Events other than down, move and up, such as cancel, are refused here.
				return false;
			}

			zoomX = zoomCx + (view2glX-centerX)*zoomSize;
			zoomY = zoomCy + (view2glY-centerY)*zoomSize;
		}
		// Keeping the press brings its move and release events here too.
		return true;
	}
	
	/**
	 * setEGLContextClientVersion in the constructors must come before the setRenderer call here,
	 * and the surface format must be chosen before the renderer starts.
	 */
	private void init(Context appContext, boolean translucent, int depth, int stencil, String path, String fileName) 
	{
		
		/* By default, GLSurfaceView() creates a RGB_565 opaque surface.
		 * If we want a translucent one, we should change the surface's
		 * format here, using PixelFormat.TRANSLUCENT for GL Surfaces
		 * is interpreted as any 32-bit surface with alpha by SurfaceFlinger.
		 */
		
		gl2jniLib.setGenMode(2);
		// This is the same library_image folder under the app files directory from which
		// loadNewFace and createBlazarModel read their meshes and textures.
		gl2jniLib.setLibraryImagePath(appContext.getFilesDir().getPath()+"/library_image");        
		mRenderer = new Renderer(appContext, path, fileName);
		if (translucent) 
		{
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
				
		setFocusableInTouchMode(true);
		setRenderer(mRenderer);
	}
	
	/**
	 * The next onDrawFrame consumes this flag. If a face creation is pending in that frame, the
	 * creation runs first and the load runs on the following frame.
	 */
	public void setLoadFace(boolean b) {
		mRenderer.bShouldLoadFace = b;
	}
	
	static public void setCreateFace(boolean b) {
		mRenderer.bShouldCreateFace = b;
	}
	
	/**
	 * The array is kept by reference until createBlazarModel passes it to faceInitializeRaw as a
	 * 512 by 512 image and then drops it.
	 */
	static public void setSrcImageArray(int []imageArray) {
		mRenderer.imageArray = imageArray;
	}

	/**
	 * bShouldSaveImage starts the JPEG save in onDrawFrame, and bShouldShareImage then opens the
	 * share menu after a successful save.
	 */
	public void setShareImage() {
		mRenderer.bShouldSaveImage = true;
		mRenderer.bShouldShareImage = true;
	}

	
	/**
	 * Reads the framebuffer rectangle, then swaps the red and blue channels and flips the rows to
	 * make an ARGB bitmap. On a little-endian device, red RGBA bytes FF 00 00 FF read as
	 * 0xFF0000FF. Then pb=0x00 and pr=0x00FF0000, so pix1=0xFFFF0000, which is ARGB red. GL row 0
	 * is the bottom row, so it becomes the bitmap's last row.
	 */
	static public Bitmap savePixels(int x, int y, int w, int h, GL10 gl){    
	    int b[]=new int[w*h];
	    int bt[]=new int[w*h];
	    IntBuffer ib=IntBuffer.wrap(b);
	    ib.position(0);
	    gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
	   
	    for(int i=0; i<h; i++) {//remember, that OpenGL bitmap is incompatible with Android bitmap
	                            //and so, some correction need.        
	        for(int j=0; j<w; j++){
	            int pix=b[i*w+j];
	            int pb=(pix>>16)&0xff;
	            int pr=(pix<<16)&0x00ff0000;
	            int pix1=(pix&0xff00ff00) | pr | pb;
	            bt[(h-i-1)*w+j]=pix1;
	        }
	    } 
	    return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Writes only when nothing exists yet at the root path plus fn, so an existing file is left
	 * unchanged.
	 */
	static public void savePNG( int x, int y, int w, int h, String fn,  GL10 gl){
	    File file = new File(FileUtil.getInstance().getRootPath()+fn);
	    if(!file.exists()){
	        try{
	            Bitmap bmp = savePixels(x, y, w, h, gl);
	            FileOutputStream fos;
	            if(bmp!=null){
	                fos = new FileOutputStream(FileUtil.getInstance().getRootPath()+fn);
	                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	                try{
	                    fos.flush();
	                    fos.close();
	                }
	                catch(IOException ioe){
	                    ioe.printStackTrace();
	                }
	            }
	        }catch(FileNotFoundException fnfe){
	            fnfe.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Replaces any existing file, writes a quality 100 JPEG, and inserts the bitmap into the media
	 * store with fn as its title. It returns false only when the output file cannot be opened. A
	 * failed flush or close is printed, and the method still returns true.
	 */
	public static boolean saveJPG(int x, int y, int w, int h, String fn,  GL10 gl){
	    File file = new File(FileUtil.getInstance().getRootPath()+fn);
	    if(file.exists()) file.delete();
	        try{
	            Bitmap bmp = savePixels(x, y, w, h, gl);
	            FileOutputStream fos;
	            if(bmp!=null){
	                fos = new FileOutputStream(FileUtil.getInstance().getRootPath()+fn);
	                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	                MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, fn, "");
	                try{
	                    fos.flush();
	                    fos.close();
	                }
	                catch(IOException ioe){
	                    ioe.printStackTrace();
	                }
	            }
	        }catch(FileNotFoundException fnfe){
	            fnfe.printStackTrace();
	            return false;
	        }
	        return true;
	}
	/**
	 * Hands the new pixels to the renderer and flags a face build, and createBlazarModel reads
	 * them on the next frame. createFace below does the same from a static context.
	 */
	@Override
	public void onImageChanged(String path, String filepath,
			final int[] imageArray) {
		setSrcImageArray(imageArray);
		setCreateFace(true);
	}
	
	public static void createFace(String path, String filepath, final int[] imageArray) {
		setSrcImageArray(imageArray);
		setCreateFace(true);
	}
	
	
	static class Renderer implements GLSurfaceView.Renderer 
	{
		
		boolean bShouldLoadFace = false;
		boolean bShouldCreateFace = false;
		boolean firstTime = true;
		public boolean bShouldSaveImage = false;
		public boolean bShouldShareImage = false;
		/**
		 * Counts frames and is reset to 0 each time it reaches 30. The action check therefore sees
		 * values 1..29 and 0, and passes on 10, 20 and 0, so a pending action waits at most ten
		 * frames.
		 */
		int stupidCounter = 0;
		Context appContext;
		public int screenWidth;
		public int screenHeight;
		/**
		 * Holds the base name for saved screenshots. loadNewFace and createBlazarModel replace it
		 * with the stored preference, and it becomes "sample" when no saved face is usable.
		 */
		private String fileName;
		
		int[] imageArray;
		/**
		 * The display size is read once, here. It drives the viewport, drawing, touch mapping and
		 * screenshot size for the Renderer's lifetime, because onSurfaceChanged does not update
		 * it.
		 */
		public Renderer(Context mContext, String path, String fileName) 
		{
			appContext = mContext;
			
			// Replaces the instance that the view constructor created, so the view's static
			// setters reach this one from now on.
			gl2jniLib = new GL2JNILib();
			this.fileName = fileName;
			WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			screenWidth = disp.getWidth();
			screenHeight = disp.getHeight();

		}	
		public void onDrawFrame(GL10 gl) 
		{
			// The viewport is set on every frame instead of in onSurfaceChanged, which is empty.
			gl2jniLib.setViewport(screenWidth, screenHeight);
            // Creation takes precedence over loading within one frame. A pending load stays
            // flagged and runs on a later frame.
            if(bShouldCreateFace == true)  {
            	bShouldCreateFace = false;
            	createBlazarModel();
				gl2jniLib.makeFatFace();
                
            } else {
				if(bShouldLoadFace == true) {
					bShouldLoadFace = false;
					loadNewFace();
				}
			}
                        
			++stupidCounter;
			// periodically reload the aging textures
			if (stupidCounter%30==0)
			{
				stupidCounter = 0;
				gl2jniLib.reloadTextures();
			}
			
			gl2jniLib.faceDraw(screenWidth, screenHeight);
			
			if(bShouldSaveImage)
			{
				bShouldSaveImage = false;
				// Saving happens after faceDraw on the GL thread, so the pixels read are those of
				// the frame just drawn.
				// Share is only reached together with a save that succeeds; setShareImage sets both
				// flags.
				if (!saveJPG(0, 0, screenWidth, screenHeight, fileName+".jpg" , gl)) bShouldShareImage = false;
				if(bShouldShareImage) {
					bShouldShareImage = false;
					handler.post(new Runnable()
					{
						@Override
						public void run() {
							Toast.makeText(appContext, "Image saved to the Photo Gallery.", Toast.LENGTH_LONG).show(); 
						}
					});
					((Oldify) appContext).launchShareMenu();
				}
			}
			// This runs on every frame, so a dialog from showProgressDialog lasts only until the
			// next frame is finished.
			dismissProgressDialog();
			((Oldify)appContext).setPlusButtonEnabled();
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			// The preference is cleared before the post, so the plus-button handler runs once for
			// each time the flag is set to true.
			final boolean shouldClickPlusButton = app_preferences.getBoolean("shouldClickPlusButton", false);
			if(shouldClickPlusButton) {
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putBoolean("shouldClickPlusButton", false);
				editor.commit();
				handler.post(new Runnable() {
					@Override
					public void run() {					
						((Oldify) appContext).handlePlusButton();	
					}
				});
			}

			// An action of -1 from toggleCurrFace only plays a sound, while codes 5..10 run a
			// motion here together with a matching sound.
			if(shouldPerformAction&&stupidCounter%10==0){

				shouldPerformAction = false;
				int action = currentAction;
				if(action<0){
					if(isOutSound){
						playSound(R.raw.efct_out, 0);
					}else{
						playSound(R.raw.efct_in, 0);
					}
				}else{
					gl2jniLib.makeAction(action);
					// Actions outside 5..10 run the motion with no sound. The motion is made here,
					// so each sound is played with no action of its own.
					if(action==5){
						playSound(R.raw.geppu2, 0);
					}else if(action==6){
						playSound(R.raw.sighm, 0);
					}else if(action==7){
						playSound(R.raw.yawnsm, 0);
					}else if(action==8){
						playSound(R.raw.onara, 0);
					}else if(action==9){
						playSound(R.raw.seki, 0);
					}else if(action==10){
						playSound(R.raw.coughm, 0);
					}
				}

			}
		}
		/**
		 * Left empty, because onDrawFrame sets the viewport each frame from the display size
		 * captured in the constructor.
		 */
		public void onSurfaceChanged(GL10 glUnused, final int width, final int height) 
		{			
		}
		/**
		 * initJNI runs here for each new GL surface, and again at the start of every face load or
		 * face build.
		 */
		public void onSurfaceCreated(GL10 glUnused, EGLConfig config) 
		{
			gl2jniLib.initJNI();
		}		
		/**
		 * Rebuilds the native face from stored files. Mesh and teeth assets always come from the
		 * app files directory. The per-face textures come from the root faces folders for the
		 * saved fileName, or from the bundled sample files when that name is null or empty, or
		 * when its main texture is missing. A zero result from faceInitialize is only logged.
		 */
		public void loadNewFace() {
			String filesPath = context.getFilesDir().getAbsolutePath()+"/";
			gl2jniLib.initJNI();
			gl2jniLib.loadmodify(filesPath+"face_modify",0);
			gl2jniLib.setDeviceParam(0);
			gl2jniLib.setDeviceParam3(screenWidth, screenHeight);				
			gl2jniLib.initACP();
			gl2jniLib.setOldMode(2);	
			
			gl2jniLib.setCurrFace(1);
			currentFace = 1;
			
		    Oldify.IAPState = 0;
		    
			FaceData faceData = new FaceData();
			faceData.setFace_mesh_path(filesPath+"library_image/face_mesh.bin");
			faceData.setFatb_mesh_path(filesPath+"library_image/brft_mesh.bin");
			faceData.setMrph_mesh_path(filesPath + "library_image/age_mrph_mesh.bin");
			faceData.setMrph_point_path(filesPath + "library_image/mrph_point.txt");
			faceData.setTeeth_texture_path(filesPath + "library_image/teeth.tga");
			faceData.setTeeth2_texture_path(filesPath+"library_image/teeth_old.tga");
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
			fileName = app_preferences.getString("fileName", null);
			if(fileName != null && fileName.length() > 0) {
				faceData.setFace_point_path(FileUtil.getInstance().getRootPath()+"faces/thumb/"+fileName+".txt");
				faceData.setFatb_texture_path(FileUtil.getInstance().getRootPath()+"faces/"+fileName+".tga");
				faceData.setFats_texture_path(FileUtil.getInstance().getRootPath()+"faces/thumb/"+fileName+".tga");
				faceData.setUfat_texture_path(FileUtil.getInstance().getRootPath()+"faces/thumbUltra/"+fileName+".tga");
				faceData.setWig2_texture_path(FileUtil.getInstance().getRootPath()+"faces/wig/"+fileName+".tga");
				faceData.setFace_texture_path(FileUtil.getInstance().getRootPath()+"faces/org/"+fileName+".tga");
			}
			else {
				fileName = "sample";
				faceData.setFace_point_path(filesPath+"library_image/face_point001.txt");
				faceData.setFatb_texture_path(filesPath+"library_image/agef001.tga");
				faceData.setFats_texture_path(filesPath+"library_image/agef_s001.tga");
				faceData.setUfat_texture_path(FileUtil.getInstance().getRootPath()+"faces/thumbUltra/"+fileName+".tga");
				faceData.setWig2_texture_path(FileUtil.getInstance().getRootPath()+"faces/wig/"+fileName+".tga");
				faceData.setFace_texture_path(filesPath+"library_image/orgf001.tga");
			}
			// Only the fatb texture's existence is checked, and the check runs after both
			// branches, including the sample one.
			File aTexture = new File(faceData.getFatb_texture_path());
			if(!aTexture.exists()) {
				// saved face is missing: clear it and fall back to the sample face
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("fileName", "");
				editor.commit();

				fileName = "sample";
				faceData.setFace_point_path(filesPath+"library_image/face_point001.txt");
				faceData.setFatb_texture_path(filesPath+"library_image/agef001.tga");
				faceData.setFats_texture_path(filesPath+"library_image/agef_s001.tga");
				faceData.setUfat_texture_path(FileUtil.getInstance().getRootPath()+"faces/thumbUltra/"+fileName+".tga");
				faceData.setWig2_texture_path(FileUtil.getInstance().getRootPath()+"faces/wig/"+fileName+".tga");
				faceData.setFace_texture_path(filesPath+"library_image/orgf001.tga");
			}				
			int isSuccess = gl2jniLib.faceInitialize(faceData.getFacemeshpath(), faceData.getFatb_mesh_path(), faceData.getMrph_mesh_path(), faceData.getMrph_point_path(), faceData.getTeeth_texture_path(), faceData.getFatb_texture_path(), faceData.getFats_texture_path(), faceData.getUfat_texture_path(), faceData.getWig2_texture_path(), faceData.getFace_texture_path(), faceData.getTeeth2_texture_path(), faceData.getFace_point_path());
			if(isSuccess == 0)
				Log.e(TAG, "Error in Initializing face");			
			gl2jniLib.initAnimate(1);			
			
		}
		/**
		 * Builds the face from the raw pixels in imageArray instead of a saved texture set. It
		 * passes them to faceInitializeRaw as 512 by 512 and then calls makeFatReq, after which
		 * onDrawFrame calls makeFatFace. The per-face file paths always come from the fileName
		 * preference, and old mode 2 is not set here.
		 */
		public void createBlazarModel(){
			String filesPath = context.getFilesDir().getAbsolutePath()+"/";
			
			gl2jniLib.initJNI();
			gl2jniLib.loadmodify(filesPath+"face_modify",0);
			gl2jniLib.setDeviceParam(0);
			gl2jniLib.setDeviceParam3(screenWidth, screenHeight);				
			gl2jniLib.initACP();
					
			gl2jniLib.setCurrFace(1);
			currentFace = 1;
			
		    Oldify.IAPState = 0;
		    
			FaceData faceData = new FaceData();
			faceData.setFace_mesh_path(filesPath+"library_image/face_mesh.bin");
			faceData.setFatb_mesh_path(filesPath+"library_image/brft_mesh.bin");
			faceData.setMrph_mesh_path(filesPath + "library_image/age_mrph_mesh.bin");
			faceData.setMrph_point_path(filesPath + "library_image/mrph_point.txt");
			faceData.setTeeth_texture_path(filesPath + "library_image/teeth.tga");
			faceData.setTeeth2_texture_path(filesPath+"library_image/teeth_old.tga");       
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
			fileName = app_preferences.getString("fileName", null);				
			faceData.setFace_point_path(FileUtil.getInstance().getRootPath()+"faces/thumb/"+fileName+".txt");
			faceData.setFatb_texture_path(FileUtil.getInstance().getRootPath()+"faces/"+fileName+".tga");
			faceData.setFats_texture_path(FileUtil.getInstance().getRootPath()+"faces/thumb/"+fileName+".tga");
			faceData.setUfat_texture_path(FileUtil.getInstance().getRootPath()+"faces/thumbUltra/"+fileName+".tga");
			faceData.setWig2_texture_path(FileUtil.getInstance().getRootPath()+"faces/wig/"+fileName+".tga");
			faceData.setFace_texture_path(FileUtil.getInstance().getRootPath()+"faces/org/"+fileName+".tga");
			int isSuccess = gl2jniLib.faceInitializeRaw(faceData.getFacemeshpath(), faceData.getFatb_mesh_path(), faceData.getMrph_mesh_path(), faceData.getMrph_point_path(), faceData.getTeeth_texture_path(), faceData.getFatb_texture_path(), faceData.getFats_texture_path(), faceData.getUfat_texture_path(), faceData.getWig2_texture_path(), faceData.getFace_texture_path(), faceData.getTeeth2_texture_path(), faceData.getFace_point_path(), imageArray, 512, 512);
			if(isSuccess == 0)
				System.out.print("Error faceInitializeRaw");
			// Dropping the reference lets the pixel array be collected. A new array must be
			// supplied through setSrcImageArray before the next build.
			imageArray = null;
			gl2jniLib.makeFatReq();
		}
		
	}
}
