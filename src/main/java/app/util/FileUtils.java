/*
 * Reads an asset or a file fully into a string, and writes a string to a file. I/O errors are
 * printed and swallowed rather than thrown. Both directions use the platform default charset, so
 * writes and reads of the same file share one encoding.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

  /**
   * A null context or an empty name gives the empty string. If an I/O error happens part way, the
   * bytes read before the error are decoded and returned.
   */
  public static String readAsset(Context ctx, String fileName) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (ctx == null || TextUtils.isEmpty(fileName)) {
      return bytes.toString();
    }
    InputStream inputStream = null;
    try {
      inputStream = ctx.getAssets().open(fileName);
      byte[] buffer = new byte[1024];
      int len;
      // The loop stops when read returns 0 or -1. The bytes are decoded once, at the end, with the
      // platform default charset, so a character split across two reads stays whole.
      while ((len = inputStream.read(buffer)) > 0) {
        bytes.write(buffer, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bytes.toString();
  }


  /**
   * A null or missing file gives the empty string, and a read error returns the bytes gathered so
   * far. As in readAsset, the bytes are decoded once at the end.
   */
  public static String readFile(File file) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (file == null || !file.exists()) {
      return bytes.toString();
    }
    FileInputStream inputStream = null;
    BufferedInputStream stream = null;
    try {
      inputStream = new FileInputStream(file);
      stream = new BufferedInputStream(inputStream);
      byte[] buffer = new byte[1024];
      int len;
      while ((len = stream.read(buffer)) > 0) {
        bytes.write(buffer, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bytes.toString();
  }

  /**
   * Creates the file if it is absent and otherwise truncates and overwrites it. Only IOException
   * is caught, so a null file or a null config throws to the caller.
   */
  public static void writeFile(File file, String config) {
    FileOutputStream fileOutputStream = null;
    BufferedOutputStream outputStream = null;
    try {
      fileOutputStream = new FileOutputStream(file);
      outputStream = new BufferedOutputStream(fileOutputStream);
      outputStream.write(config.getBytes());
      outputStream.flush();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
