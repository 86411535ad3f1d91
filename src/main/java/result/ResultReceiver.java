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

    IResultReceiver d;
    final boolean b_4 = false;
    final Handler c = null;

    ResultReceiver(Parcel in) {
        // A null binder leaves d null. writeToParcel then creates a local receiver.
        this.d = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    protected void a(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writes create a single b_3, so every parcel carries the same
        // binder.
        synchronized (this) {
            if (this.d == null) {
                this.d = new ResultReceiver.b_3();
            }

            dest.writeStrongBinder(this.d.asBinder());
        }
    }

    class b_3 extends IResultReceiver.Stub {
        b_3() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            // c is final and null, so this branch always calls a directly on the calling thread.
            if (ResultReceiver.this.c != null) {
                ResultReceiver.this.c.post(ResultReceiver.this.new c_2(resultCode, resultData));
            } else {
                ResultReceiver.this.a(resultCode, resultData);
            }

        }
    }

    /**
     * Carries one result to a when posted to c.
     */
    class c_2 implements Runnable {
        final int b;
        final Bundle c;

        c_2(int resultCode, Bundle resultData) {
            this.b = resultCode;
            this.c = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.a(this.b, this.c);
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
