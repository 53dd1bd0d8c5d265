package com.ixneren.content.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The chapter download service (ChapterDownloadManager) as its clients bind it. DownloadStub is the
 * service's side; asInterface gives a client the stub itself in the same process, or else a proxy
 * that sends each call through the Binder.
 */
public interface IDownloadService extends IInterface {
    int getDownloadStatus(String bookId) throws RemoteException;

    int removeTask(String bookId) throws RemoteException;

    int pauseTask(String bookId) throws RemoteException;

    int addTask(DownloadTask addTask) throws RemoteException;

    DownloadState getDownloadState(String bookId) throws RemoteException;

    int startDownload(String bookId, String bookName) throws RemoteException;

    int stopAll() throws RemoteException;

    int stopTask(String bookId, String chapterId) throws RemoteException;

    int addBackgroundTask(String bookId, String bookName, int reserveCount) throws RemoteException;

    int resumeTask(String bookId) throws RemoteException;

    abstract class DownloadStub extends Binder implements IDownloadService {
        /**
         * Interface token that Proxy writes and enforceInterface checks; both sides must use the
         * identical string.
         */
        private static final String DESCRIPTOR = "com.ixneren.content.aidl.IDownloadService";
        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION, and client and service must
         * agree, so a new method goes at the end and reordering breaks existing clients.
         */
        static final int GET_DOWNLOAD_STATUS = FIRST_CALL_TRANSACTION;
        static final int REMOVE_TASK = FIRST_CALL_TRANSACTION + 1;
        static final int PAUSE_TASK = FIRST_CALL_TRANSACTION + 2;
        static final int ADD_TASK = FIRST_CALL_TRANSACTION + 3;
        static final int GET_DOWNLOAD_STATE = FIRST_CALL_TRANSACTION + 4;
        static final int START_DOWNLOAD = FIRST_CALL_TRANSACTION + 5;
        static final int STOP_ALL = FIRST_CALL_TRANSACTION + 6;
        static final int STOP_TASK = FIRST_CALL_TRANSACTION + 7;
        static final int ADD_BACKGROUND_TASK = FIRST_CALL_TRANSACTION + 8;
        static final int RESUME_TASK = FIRST_CALL_TRANSACTION + 9;

        public DownloadStub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object directly within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            // In another process the binder is wrapped, so each call is marshalled through
            // transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range are left to Binder's own handling.
            if (code < GET_DOWNLOAD_STATUS || code > RESUME_TASK) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose token is not DESCRIPTOR before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            int result;
            switch (code) {
                case GET_DOWNLOAD_STATUS:
                    result = getDownloadStatus(data.readString());
                    break;
                case REMOVE_TASK:
                    result = removeTask(data.readString());
                    break;
                case PAUSE_TASK:
                    result = pauseTask(data.readString());
                    break;
                case ADD_TASK:
                    // A leading int says whether a task follows, with 0 meaning null, mirroring
                    // Proxy.addTask.
                    result = addTask(data.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(data) : null);
                    break;
                case GET_DOWNLOAD_STATE:
                    // The only call that returns an object writes its own reply (exception header,
                    // presence flag, state) and returns early.
                    DownloadState state = getDownloadState(data.readString());
                    reply.writeNoException();
                    if (state != null) {
                        reply.writeInt(1);
                        state.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case START_DOWNLOAD:
                    result = startDownload(data.readString(), data.readString());
                    break;
                case STOP_ALL:
                    result = stopAll();
                    break;
                case STOP_TASK:
                    result = stopTask(data.readString(), data.readString());
                    break;
                case ADD_BACKGROUND_TASK:
                    result = addBackgroundTask(data.readString(), data.readString(), data.readInt());
                    break;
                default:
                    // Only RESUME_TASK reaches default, because the range check above excludes
                    // every other code.
                    result = resumeTask(data.readString());
                    break;
            }
            // Every int call replies with an empty exception header and then the result, which
            // callInt reads in that order.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IDownloadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request starts with the token, then the strings in the given order; callers
             * append any int arguments after them.
             */
            private Parcel args(String... strings) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (String s : strings) {
                    data.writeString(s);
                }
                return data;
            }

            /**
             * Sends the call and returns the reply, positioned after its exception header.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply header.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is always recycled, so callers must not touch data after
                    // this.
                    data.recycle();
                }
            }

            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    // The reply is recycled even if readInt throws.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getDownloadStatus(String bookId) throws RemoteException {
                return callInt(GET_DOWNLOAD_STATUS, args(bookId));
            }

            @Override
            public int removeTask(String bookId) throws RemoteException {
                return callInt(REMOVE_TASK, args(bookId));
            }

            @Override
            public int pauseTask(String bookId) throws RemoteException {
                return callInt(PAUSE_TASK, args(bookId));
            }

            @Override
            public int addTask(DownloadTask addTask) throws RemoteException {
                // Token first, then the presence flag and the task fields, matching the ADD_TASK
                // case in onTransact.
                Parcel data = args();
                if (addTask != null) {
                    data.writeInt(1);
                    addTask.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return callInt(ADD_TASK, data);
            }

            @Override
            public DownloadState getDownloadState(String bookId) throws RemoteException {
                Parcel reply = call(GET_DOWNLOAD_STATE, args(bookId));
                try {
                    // A presence flag comes before the state; 0 means the service returned null.
                    return reply.readInt() != 0 ? DownloadState.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int startDownload(String bookId, String bookName) throws RemoteException {
                return callInt(START_DOWNLOAD, args(bookId, bookName));
            }

            @Override
            public int stopAll() throws RemoteException {
                return callInt(STOP_ALL, args());
            }

            @Override
            public int stopTask(String bookId, String chapterId) throws RemoteException {
                return callInt(STOP_TASK, args(bookId, chapterId));
            }

            @Override
            public int addBackgroundTask(String bookId, String bookName, int reserveCount) throws RemoteException {
                Parcel data = args(bookId, bookName);
                // reserveCount goes after both strings, matching the read order in onTransact.
                data.writeInt(reserveCount);
                return callInt(ADD_BACKGROUND_TASK, data);
            }

            @Override
            public int resumeTask(String bookId) throws RemoteException {
                return callInt(RESUME_TASK, args(bookId));
            }
        }
    }
}
