/*
 * Makes a model file available on external app storage and starts the background load that uses
 * it. Creating an instance starts an AssetInitTask at once, and that task calls getSpFilePath on a
 * worker thread. getSpFilePath deletes any old sp.dat and returns the path of sp1.dat. When
 * sp1.dat is missing, it first copies it from the assets root, using copyStream, and closes both
 * streams itself.
 */
package com.elvalia.beautylib;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetFileInitializer
{
    Context context;
    private IOException lastError;
    public AssetFileInitializer(final Context context)
    {
        this.context = context;
        // context is assigned before the task starts because the task reads it, through
        // getSpFilePath, on the worker thread.
        new AssetInitTask(this).execute();
    }

    final String getSpFilePath()
    {
        File tmpF = new File(context.getExternalFilesDir(null), "sp.dat");
        if (tmpF.exists())
            tmpF.delete();
        tmpF = new File(context.getExternalFilesDir(null), "sp1.dat");
        String sp = tmpF.getAbsolutePath();
        if (tmpF.exists())
            return sp;
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try
        {
            // Lists the root of the assets; if listing fails, files stays null and the path is
            // returned without any copy.
            files = assetManager.list("");
        }
        catch (IOException e)
        {
        }
        if (files != null)
        {
            for (String filename : files)
            {
                if (filename.equals("sp1.dat"))
                {
                    InputStream in = null;
                    OutputStream out = null;
                    try
                    {
                        in = assetManager.open(filename);
                        // If the file appeared meanwhile, the method returns early and the finally
                        // block still closes the asset stream.
                        if (tmpF.exists())
                            return sp;
                        out = new FileOutputStream(tmpF);
                        copyStream(in, out);
                    }
                    catch (IOException e)
                    {
                        // The error is kept and a partial copy deleted, so the next call copies
                        // again.
                        lastError = e;
                        // out is non-null only once the file was created, so a failure while
                        // opening the asset deletes nothing.
                        if (out != null)
                            tmpF.delete();
                    }
                    finally
                    {
                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException ex)
                            {
                            }
                        }
                        if (out != null)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                    }
                }

            }

        }
        // The path is returned whether or not the copy worked, so callers cannot assume the file
        // exists.
        return sp;
    }
    /**
     * Copies up to 1024 bytes per pass, writing only the count read; a 2500-byte asset goes as
     * 1024, 1024 and 452, ending when read returns -1.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }
}
