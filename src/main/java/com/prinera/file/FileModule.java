/*
 * Exposes to JavaScript, under the name FileController, a check of whether a file exists and how
 * many bytes it holds, and resolves a promise with status and size.
 */
package com.prinera.file;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileModule extends ReactContextBaseJavaModule {

    public FileModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FileController";
    }

    @ReactMethod
    public void checkFile(final String filePath, final Promise promise) {
        // These are the values reported when the file is missing: status false and size 0.
        boolean status = false;
        int size = 0;
        // strip the "file://" prefix
        String newPath = filePath.substring(7);
        File file = new File(newPath);
        if (file.exists()) {
            status = true;
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    // For a local file that has just been opened, available() gives its length in
                    // bytes.
                    size = fis.available();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        WritableMap params = Arguments.createMap();
        params.putBoolean("status", status);
        params.putInt("size", size);
        // Errors while opening or reading the file are only logged: the promise still resolves,
        // with size 0 and with status true if the file exists.
        promise.resolve(params);
    }

}
