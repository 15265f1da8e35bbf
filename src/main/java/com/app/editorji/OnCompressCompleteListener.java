package com.app.editorji;

/**
 * Receives the path of the converted video from CompressVideoTask.
 */
public interface OnCompressCompleteListener {
    void onCompleteListener(String compressedPath);
}
