package com.landero.medicom.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * CSV export files of the history list.
 */
public class FileUtil {

    /**
     * "First_Last.csv", without Serbian latin letters.
     */
    public static String getFileName(String firstName, String lastName) {
        return Common.returnStringWithoutSerbianLatin(firstName + "_" + lastName) + ".csv";
    }

    /**
     * toDevice: the shared Download folder, where the user finds it. Otherwise the app's files
     * folder, which the FileProvider paths (files-path) cover for the mail attachment.
     */
    public static File getFile(Context context, String fileName, boolean toDevice) {
        File dir = toDevice
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : context.getFilesDir();
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Replaces the file's content with the text, in UTF-8.
     */
    public static void saveContentToFile(Context context, File file, String content) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }
}
