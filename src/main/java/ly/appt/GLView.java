/*
 * Hosts a Model in an OpenGL ES 1 surface. initRenderer creates the view's single renderer, the
 * view passes its size to that renderer on each layout change, and every touch goes to the same
 * Model. Sizes are written on the UI thread and read on the GL thread, so frames are skipped until
 * both sizes are set.
 */
package ly.appt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.blazar.Model;

public class GLView extends GLSurfaceView
{
    private static class Renderer implements GLSurfaceView.Renderer
    {
        private Model model = null;
        // Set on the UI thread and read on the GL thread.
        public volatile int screenWidth = 0;
        public volatile int screenHeight = 0;
        private Context context;

        public Renderer(Context context, Model model)
        {
            this.model = model;
            this.context = context;
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            // Nothing is drawn until both sizes have been recorded.
            if(screenWidth > 0 && screenHeight > 0)
            {
                model.render(context, gl, screenWidth, screenHeight);
            }
        }

        public void setScreenWidth(int newWidth) {
            this.screenWidth = newWidth;
        }

        public void setScreenHeight(int newHeight) {
            this.screenHeight = newHeight;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }
    }


    private Context context;
    private static String TAG = "GLView";

    public GLView(Context context)
    {
        super(context);
        this.context = context;

        // GLSurfaceView requires the client version to be set before setRenderer, so each
        // constructor sets it before initRenderer can run.
        setEGLContextClientVersion(1);
    }

    public GLView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        setEGLContextClientVersion(1);
    }


    public GLView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        this.context = context;;

        setEGLContextClientVersion(1);
    }


    private Renderer mRenderer;
    /**
     * GLSurfaceView accepts setRenderer only once per view, so a second call keeps the first
     * Model and ignores the new one.
     */
    public void initRenderer(Model model) {
        // setRenderer must run only once per view, and the null check makes later initRenderer
        // calls keep the first Model.
        if(mRenderer == null) {
            mRenderer = new Renderer(this.context, model);
            setRenderer(mRenderer);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // isInEditMode skips the update in layout preview tools, and a size change that arrives
        // before initRenderer is not stored.
        if(!isInEditMode() && mRenderer!= null) {
            mRenderer.setScreenHeight(h);
            mRenderer.setScreenWidth(w);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Uses the view's current size rather than the renderer's stored values, and returns true
        // so the view keeps getting the rest of each gesture.
        mRenderer.model.handleAction(context, event, this.getWidth(), this.getHeight());
        return true;
    }
}
