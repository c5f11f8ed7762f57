/*
 * A one-shot background job: subclasses supply doInBackground, callers set both listeners, call
 * execute() once, then may poll isComplete() or call abort(). The two volatile flags are the only
 * state shared between the worker thread and the caller.
 */
package tv.usa.megatv.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on its own thread. The result goes to the complete listener on the main
 * thread; an exception goes to the exception listener on the worker thread. Nothing is delivered
 * after abort().
 */
public abstract class NetworkTask<Params, Progress, Result> {

    private OnCompleteListener<Result> onCompleteListener;
    private OnGenericExceptionListener onGenericExceptionListener;
    private Thread thread;
    private volatile boolean complete;
    private volatile boolean aborted;

    public interface OnCompleteListener<Result> {
        void onComplete(Result result);
    }

    public interface OnGenericExceptionListener {
        void onGenericException(Exception e);
    }

    protected abstract Result doInBackground() throws Exception;

    public void setOnCompleteListener(OnCompleteListener<Result> onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setOnGenericExceptionListener(OnGenericExceptionListener onGenericExceptionListener) {
        this.onGenericExceptionListener = onGenericExceptionListener;
    }

    public void execute() {
        Handler handler = new Handler(Looper.getMainLooper());
        thread = new Thread(() -> {
            try {
                Result result = doInBackground();
                // complete is set before the post, so isComplete() can be true while the result is
                // still queued for the main thread.
                complete = true;
                handler.post(() -> {
                    // aborted is read on the main thread at delivery time, so an abort() that
                    // lands after the post but before it runs still suppresses the result.
                    if (!aborted) {
                        onCompleteListener.onComplete(result);
                    }
                });
            } catch (Exception e) {
                complete = true;
                if (!aborted) {
                    onGenericExceptionListener.onGenericException(e);
                }
            }
        });
        thread.start();
    }

    public void abort() {
        aborted = true;
        // Interrupting only ends doInBackground early if it blocks on or checks interruption;
        // abort() must follow execute(), because thread is assigned there.
        thread.interrupt();
    }

    public boolean isComplete() {
        return complete;
    }
}
