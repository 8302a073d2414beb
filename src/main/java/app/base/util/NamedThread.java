/*
 * Thread base whose run() only calls vrun(), so subclasses put their work there and keep the
 * thread name.
 */
package app.base.util;

/**
 * A thread with a name for debugging; subclasses put their work in vrun(). It may also be handed
 * to an executor as a plain Runnable.
 */
public abstract class NamedThread extends Thread {

    public NamedThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        vrun();
    }

    public abstract void vrun();
}
