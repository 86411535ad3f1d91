package result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for a result callback. Writing it sends a binder, and reading it back yields
 * an interface to that binder.
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {

    IResultReceiver receiver;
    final boolean local = false;
    final Handler handler = null;

    ResultReceiver(Parcel in) {
        // A null binder leaves receiver null. writeToParcel then creates a local receiver.
        this.receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writes create one MyResultReceiver, so every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ResultReceiver.MyResultReceiver();
            }

            dest.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class MyResultReceiver extends IResultReceiver.Stub {
        MyResultReceiver() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            // handler is final and null, so onReceiveResult always runs on the calling thread.
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new MyRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }

        }
    }

    /**
     * Carries one result to onReceiveResult when posted to handler.
     */
    class MyRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        MyRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel source) {
            return new ResultReceiver(source);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
}
