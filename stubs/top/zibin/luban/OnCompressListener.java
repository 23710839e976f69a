package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for Luban's OnCompressListener (the Luban compressor library, not served): the steps of
 * one compression, called on the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
