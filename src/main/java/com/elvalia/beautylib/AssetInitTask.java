package com.elvalia.beautylib;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import tool.beauty.plus.beautycamplus.R;

final class AssetInitTask extends AsyncTask<Void, Void, Void> {
    private AssetFileInitializer initializer;
    AssetInitTask(final AssetFileInitializer  initializer)
    {
        this.initializer = initializer;
    }

    @Override
    protected final Void doInBackground(Void... data)
    {
        // Makes the working directory that SkinSmoothTask later writes its temp files into.
        new File(Environment.getExternalStorageDirectory().toString() + initializer.context.getString(R.string.directory)).mkdirs();
        try {
            // On failure modelPath keeps its previous value, and loadModel is still called with it.
            BeautyActivity.modelPath = initializer.getSpFilePath();
        } catch (Throwable th) {
            th.printStackTrace();
        }

        System.out.println("INIT-1");
        // Must run after modelPath is set above, since the model path is read from it.
        PeopleDetector.loadModel(BeautyActivity.modelPath);
        System.out.println("INIT-2");

        return null;
    }
}
