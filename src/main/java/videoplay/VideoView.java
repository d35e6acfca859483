/*
 * Hosts an OpenGL ES 2.0 surface whose renderer hands each GL lifecycle callback to the MainForm
 * passed in: surface creation initializes it, size changes pass width and height, and each frame
 * calls its update, all on GLSurfaceView's render thread.
 */
package videoplay;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.vs98.vsclient.MainForm;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoView extends GLSurfaceView {
    private static final String TAG = "VideoView";

    private VideoRenderer mRenderer;

    private MainForm mClientSDK;

    public VideoView(Context context, MainForm activity) {
        super(context);

        mClientSDK = activity;

        // Set the Renderer for drawing on the GLSurfaceView
        setEGLContextClientVersion(2);
        // GLSurfaceView requires the client version above to be set before setRenderer, which also
        // starts the render thread.
        mRenderer = new VideoRenderer();
        setRenderer(mRenderer);
    }

    private void release() {
        mClientSDK.Surface_UnInitialize();
        mClientSDK = null;
    }

    /**
     * An inner class, so every callback reads the enclosing view's mClientSDK.
     */
    class VideoRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mClientSDK.Surface_Initialize();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mClientSDK.Surface_ChangeSize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            mClientSDK.Surface_Update();
        }
    }
}
