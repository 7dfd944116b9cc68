/*
 * Wraps a WebRTC SurfaceViewRenderer in a FrameLayout so a MediaStream can draw one of its video
 * tracks into an Android view. MediaStream.addVideoRenderer calls init with a shared EGL context,
 * then calls startRendering to get the VideoRenderer it hands to native code, and
 * removeVideoRenderer calls stopRendering and then dispose. The mirror and scaling fields are read
 * only inside startRendering, so a change takes effect on the next start. addSrc and removeSrc
 * just route back to the stream with this canvas.
 */
package io.zenlevik.Peer.Browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

public class Canvas extends FrameLayout implements RendererCommon.RendererEvents {
    public static final String TAG = "ZenleVikAndroid_" + Canvas.class.getSimpleName();

    public enum ScalingEnum {
        ASPECT_FIT,
        ASPECT_FILL,
        FILL
    };

    /**
     * Created by init and cleared by dispose; it is null before init, and the z-order setters
     * check for that.
     */
    public SurfaceViewRenderer viewRenderer;
    public VideoRenderer videoRenderer;
    /**
     * This canvas's own EGL base, created from the shared context in init and released last in
     * dispose.
     */
    public EglBase eglBase;

    public boolean mirror;
    public ScalingEnum scaling;

    public Canvas(Context context) {
        super(context);
        initDefaults();
    }

    public Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public Canvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults() {
        this.mirror = false;
        this.scaling = ScalingEnum.ASPECT_FIT;
    }

    /**
     * Maps the public enum to WebRTC scaling types, with FILL becoming SCALE_ASPECT_BALANCED. The
     * trailing return is needed because the switch has no default; a null argument throws
     * NullPointerException at the switch and never reaches it.
     */
    private RendererCommon.ScalingType getScalingType(ScalingEnum scaling) {
        switch (scaling) {
            case ASPECT_FIT:
                return RendererCommon.ScalingType.SCALE_ASPECT_FIT;
            case ASPECT_FILL:
                return RendererCommon.ScalingType.SCALE_ASPECT_FILL;
            case FILL:
                return RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
        }
        return RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    }

    // Canvas APIs
    public void addSrc(MediaStream stream, int idx) {
        stream.addVideoRenderer(this, idx);
    }

    public void dispose() {
        if (this.viewRenderer != null) {
            removeView(this.viewRenderer);
            this.viewRenderer.release();
            this.viewRenderer = null;
        }

        if (this.videoRenderer != null) {
            this.videoRenderer.dispose();
            this.videoRenderer = null;
        }

        // Released after the view renderer, whose init was given this EGL base's context.
        if (this.eglBase != null) {
            this.eglBase.release();
            this.eglBase = null;
        }
    }

    public VideoRenderer getVideoRenderer() {
        return this.videoRenderer;
    }

    public void init(final EglBase.Context sharedContext) {
        this.viewRenderer = new SurfaceViewRenderer(getContext());
        this.eglBase = EglBase.create(sharedContext);
        // Passing this registers the canvas for first-frame and resolution callbacks, which do
        // nothing here.
        this.viewRenderer.init(this.eglBase.getEglBaseContext(), this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(this.viewRenderer, lp);

        this.viewRenderer.requestLayout();
    }

    public void removeSrc(MediaStream stream, int idx) {
        stream.removeVideoRenderer(this, idx);
    }

    public void setZOrderMediaOverlay(boolean overlay) {
        SurfaceView view = this.viewRenderer;
        if (view == null) {
            return;
        }
        view.setZOrderMediaOverlay(overlay);
    }

    public void setZOrderOnTop(boolean onTop) {
        SurfaceView view = this.viewRenderer;
        if (view == null) {
            return;
        }
        view.setZOrderOnTop(onTop);
    }

    // RendererCommon.RendererEvents
    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    }

    /**
     * Requires init to have run, since the new VideoRenderer wraps viewRenderer. A renderer from
     * an earlier call is disposed first, so each canvas has at most one live renderer.
     */
    public VideoRenderer startRendering() {
        if (this.videoRenderer != null) {
            this.videoRenderer.dispose();
        }

        this.videoRenderer = new VideoRenderer(this.viewRenderer);

        // Set scaling settings
        this.viewRenderer.setScalingType(getScalingType(this.scaling));
        this.viewRenderer.setMirror(this.mirror);

        return this.videoRenderer;
    }

    public void stopRendering() {
        if (this.videoRenderer != null) {
            this.videoRenderer.dispose();
            this.videoRenderer = null;
        }
    }

}
