package com.generalplus.ffmpegLib;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GeneralPlus ffmpeg library (ffmpegWrapper): the GL renderer that draws the
 * GoPlus camera's decoded stream. This stand-in decodes nothing and clears the view to black.
 */
public class ffmpegWrapper implements GLSurfaceView.Renderer {
    private static final ffmpegWrapper INSTANCE = new ffmpegWrapper();

    public static ffmpegWrapper getInstance() {
        return INSTANCE;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
