/*
 * GPCamLib sends every callback as a Message to this Handler, on its own "goplus_status" thread.
 * handleMessage passes any answer other than NAK to the message handler for the current device,
 * then records the answer's type under its command index. A sender that called a GPCamLib command
 * passes the returned index to await, which blocks until that index appears or ANSWER_TIMEOUT
 * passes. An answer that arrives before await starts is already in the table, so it is not lost.
 */
package app.camera.gopluscmd;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import app.camera.gopluscmd.handler.GoPlusMessageHandler;
import app.camera.gopluscmd.model.StatusMessage;
import app.camera.remote.CommandRouter;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.camera.model.Device;

import generalplus.com.GPCamLib.CamWrapper;
import generalplus.com.GPCamLib.MsgObj;

/**
 * The GPCamLib link to the connected GoPlus (GeneralPlus, devApiType 7) camera. The camera's status callbacks
 * arrive on a thread of their own and go to the family's message handler (GoPlusMessageHandler) for the device;
 * the sender of a command waits here for the camera's answer to it (ACK, or NAK when refused).
 */
public class GoPlusLink extends Handler {
    public static final String TAG = "GoPlusLink";
    /** How long a command waits for its answer, in ms. */
    public static final long ANSWER_TIMEOUT = 3000;
    /**
     * This is the single link for the process, shared by the router and the sender.
     */
    private static GoPlusLink instance;

    public Device device;
    public final GoPlusMessageHandler messageHandler;
    /** Answer type (ACK/NAK) by command index, until its sender takes it. */
    private final SparseIntArray answers = new SparseIntArray();

    private GoPlusLink(Looper looper) {
        super(looper);
        // This looks up the message handler registered for the basic module and API type 7, and
        // casts it to GoPlusMessageHandler.
        messageHandler = (GoPlusMessageHandler) CommandRouter.getInstance().getHandler(CommandRouter.BASIC_MODULE, 7);
    }

    public static synchronized GoPlusLink getInstance() {
        // A new thread and instance are built when none exists or the old looper thread has died.
        // A dead thread could not deliver callbacks anymore.
        if (instance == null || !instance.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("goplus_status");
            thread.start();
            instance = new GoPlusLink(thread.getLooper());
        }
        return instance;
    }

    /** Opens the link to the device's camera; false when it does not answer. */
    public boolean connect(Device dev) {
        // The device is stored before connecting, so callbacks that arrive during the connect are
        // applied to it.
        device = dev;
        CamWrapper wrapper = CamWrapper.getComWrapperInstance();
        // This sends GPCamLib's callbacks to this Handler, and so to the goplus_status thread.
        wrapper.SetViewHandler(this, 0);
        // A negative return from GPCamLib means no connection; zero or above counts as connected.
        return wrapper.GPCamConnectToDevice(dev.ipAddrStr, CamWrapper.COMMAND_PORT) >= 0;
    }

    @Override
    public void handleMessage(Message msg) {
        // The Bundle's fields are copied into a MsgObj, the form the message handler reads.
        Bundle data = msg.getData();
        MsgObj obj = new MsgObj();
        obj.i32CMDIndex = data.getInt(CamWrapper.GPCALLBACKSTATUSTYPE_CMDINDEX);
        obj.i32Type = data.getInt(CamWrapper.GPCALLBACKSTATUSTYPE_CMDTYPE);
        obj.i32Mode = data.getInt(CamWrapper.GPCALLBACKSTATUSTYPE_CMDMODE);
        obj.i32CMDID = data.getInt(CamWrapper.GPCALLBACKSTATUSTYPE_CMDID);
        obj.i32DataSize = data.getInt(CamWrapper.GPCALLBACKSTATUSTYPE_DATASIZE);
        obj.pbyData = data.getByteArray(CamWrapper.GPCALLBACKSTATUSTYPE_DATA);
        // a refused command (NAK) changes nothing on the device
        if (obj.i32Type != CamWrapper.GPSOCK_TYPE_NAK && device != null) {
            StatusMessage status = new StatusMessage();
            status.msgObj = obj;
            status.data = device;
            // Status answers are handed over with a null first argument; the device travels in
            // StatusMessage.data.
            messageHandler.handleResponse(null, status);
        }
        // The type is recorded even for a NAK and even without a device, so a waiting sender
        // always learns of the answer.
        synchronized (answers) {
            answers.put(obj.i32CMDIndex, obj.i32Type);
            // All waiters are woken, and each one re-checks its own index.
            answers.notifyAll();
        }
    }

    /**
     * The camera's answer to the command sent with this index (the GPCamLib call's return): code 0 when done (ACK),
     * -1 when refused (NAK), not sent (index -1) or not answered in time.
     */
    public ApiResult await(int index) {
        // A negative index means GPCamLib did not send the command, so -1 is returned without
        // waiting.
        if (index < 0) {
            return new ApiResult(-1);
        }
        long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
        synchronized (answers) {
            try {
                // The loop guards against wakeups meant for other indexes and against spurious
                // wakeups, and it stops at the deadline.
                while (answers.indexOfKey(index) < 0 && System.currentTimeMillis() < end) {
                    // At least 1 ms is passed, because wait(0) would block with no time limit.
                    answers.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the method goes on to read whatever answer
                // is already there.
                Thread.currentThread().interrupt();
            }
            // A missing answer reads as -1, which is not ACK, so a timeout gives code -1.
            int type = answers.get(index, -1);
            // Removing the entry keeps the table small and stops a later command with the same
            // index from reading this answer.
            answers.delete(index);
            return new ApiResult(type == CamWrapper.GPSOCK_TYPE_ACK ? 0 : -1);
        }
    }
}
