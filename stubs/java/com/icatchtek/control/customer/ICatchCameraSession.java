package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.transport.ICatchINETTransport;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the control session with a camera and its clients.
 * A session opens while a {@link StandInCamera} is plugged in; its clients reach that camera.
 */
public class ICatchCameraSession {
    private final ICatchCameraControl control = new ICatchCameraControl();
    private final ICatchCameraInfo info = new ICatchCameraInfo();
    private final ICatchCameraProperty property = new ICatchCameraProperty();
    private final ICatchCameraState state = new ICatchCameraState();
    private final ICatchCameraPlayback playback = new ICatchCameraPlayback();

    public static ICatchCameraSession createSession() {
        return new ICatchCameraSession();
    }

    public static ICatchCameraAssist getCameraAssist(ICatchINETTransport transport) {
        return new ICatchCameraAssist();
    }

    public boolean prepareSession(ICatchINETTransport transport, boolean enablePtpIp) {
        // Ignores the transport and enablePtpIp, and opens whenever a camera is plugged in, even
        // if the transport was never prepared.
        return StandInCamera.current() != null;
    }

    public boolean destroySession() {
        return true;
    }

    public ICatchCameraControl getControlClient() {
        return control;
    }

    public ICatchCameraInfo getInfoClient() {
        return info;
    }

    public ICatchCameraProperty getPropertyClient() {
        return property;
    }

    public ICatchCameraState getStateClient() {
        return state;
    }

    public ICatchCameraPlayback getPlaybackClient() {
        return playback;
    }
}
