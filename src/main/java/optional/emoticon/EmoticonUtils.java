/*
 * Helpers for the emoticon module: converting AlbumInfo and EmoticonInfo records into the Album
 * and Emoticon models, with each emoticon's local file path filled in from EmoticonManager; hex
 * MD5 of a string; extracting a zip into a directory while skipping entries that resolve outside
 * it; recursive deletion; and whole-file text reads and writes. The debugEnabled flag here is the
 * one Logger checks before printing.
 */
package optional.emoticon;

import android.text.TextUtils;

import com.bytedance.ttgame.module.emoticon.api.model.Album;
import com.bytedance.ttgame.module.emoticon.api.model.Emoticon;
import com.bytedance.ttgame.module.emoticon.model.AlbumInfo;
import com.bytedance.ttgame.module.emoticon.model.EmoticonInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EmoticonUtils {

  private static final String TAG = "Util";

  public static Gson gson = new Gson();

  public static boolean debugEnabled = false;

  /**
   * Returns null for null input; otherwise copies every field and converts the nested emoticon
   * list.
   */
  public static Album toAlbum(EmoticonManager manager, AlbumInfo albumInfo) {
    if (albumInfo == null) {
      return null;
    }
    Album album = new Album();
    album.albumId = albumInfo.albumId;
    album.albumVersion = albumInfo.albumVersion;
    album.albumCreateTime = albumInfo.albumCreateTime;
    album.albumUpdateTime = albumInfo.albumUpdateTime;
    album.albumType = albumInfo.albumType;
    album.albumNames = albumInfo.albumNames;
    album.albumDescs = albumInfo.albumDescs;
    album.albumCoverId = albumInfo.albumCoverId;
    album.albumExt = albumInfo.albumExt;
    album.albumOrder = albumInfo.albumOrder;
    // Never null: a null source list yields an empty list.
    album.albumEmoticons = toEmoticons(manager, albumInfo.albumEmoticons);
    return album;
  }

  /**
   * Null elements are dropped rather than kept as nulls, so the result may be shorter than the
   * input.
   */
  private static List<Emoticon> toEmoticons(EmoticonManager manager,
      List<EmoticonInfo> emoticonInfoList) {
    List<Emoticon> emoticonList = new ArrayList<>();
    if (emoticonInfoList != null) {
      for (EmoticonInfo emoticonInfo : emoticonInfoList) {
        Emoticon emoticon = toEmoticon(manager, emoticonInfo);
        if (emoticon != null) {
          emoticonList.add(emoticon);
        }
      }
    }
    return emoticonList;
  }

  public static Emoticon toEmoticon(EmoticonManager manager, EmoticonInfo emoticonInfo) {
    if (emoticonInfo == null) {
      return null;
    }
    Emoticon emoticon = new Emoticon();
    emoticon.emoticonId = emoticonInfo.emoticonId;
    emoticon.emoticonOrder = emoticonInfo.emoticonOrder;
    emoticon.emoticonWidth = emoticonInfo.emoticonWidth;
    emoticon.emoticonHeight = emoticonInfo.emoticonHeight;
    emoticon.emoticonFormat = emoticonInfo.emoticonFormat;
    emoticon.emoticonExt = emoticonInfo.emoticonExt;
    emoticon.emoticonNames = emoticonInfo.emoticonNames;
    emoticon.emoticonDescs = emoticonInfo.emoticonDescs;
    emoticon.emoticonKey = emoticonInfo.emoticonKey;
    emoticon.emoticonType = emoticonInfo.emoticonType;
    emoticon.albumId = emoticonInfo.albumId;
    // The manager must be non-null, since this call is made for every non-null record.
    emoticon.localPath = manager
        .getEmoticonPath(emoticonInfo.albumId, emoticonInfo.emoticonId, emoticonInfo.emoticonFormat);
    return emoticon;
  }


  /**
   * Empty or null input and a missing MD5 algorithm both give "", so callers cannot tell those
   * cases apart from the result.
   */
  public static String md5(String key) {
    if (TextUtils.isEmpty(key)) {
      return "";
    }
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] bytes = digest.digest(key.getBytes());
      String md5 = "";
      for (byte b : bytes) {
        // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead of a
        // sign-extended value.
        int digital = b & 0xFF;
        String hexString = Integer.toHexString(digital);
        // Zero-pads single digits, so 0x0a becomes "0a" and the result is always 32 characters.
        if (hexString.length() == 1) {
          hexString = "0" + hexString;
        }
        md5 += hexString;
      }
      return md5;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Delegates with the flag set to true.
   */
  public static boolean unZip(String unZipFilePath, String unZipTargetDirPath) {
    return unZip(unZipFilePath, unZipTargetDirPath, true);
  }

  /**
   * unzip file
   *
   * @param unZipFilePath       原始路径
   * @param unZipTargetDirPath  解压目标路径
   * @param deleteZipAfterUnzip unused
   * @return true if the zip file could be opened
   */
  synchronized public static boolean unZip(String unZipFilePath, String unZipTargetDirPath,
      boolean deleteZipAfterUnzip) {
    ZipFile zipFile = null;
    Enumeration<? extends ZipEntry> zipEntryList = null;
    try {
      Logger.info(TAG, "start to unZip file :" + unZipFilePath + ", to:" + unZipTargetDirPath);
      zipFile = new ZipFile(unZipFilePath);
      zipEntryList = zipFile.entries();
    } catch (Exception e) {
      Logger.error(TAG, "unZip Exception:" + e);
    }
    // Only a failure to open the zip or list its entries returns false; per-entry copy errors are
    // logged and extraction goes on.
    if (zipFile == null || zipEntryList == null) {
      return false;
    }
    //新建目标目录
    File unZipTargetDir = new File(unZipTargetDirPath);
    if (!unZipTargetDir.exists()) {
      unZipTargetDir.mkdirs();
    }

    while (zipEntryList.hasMoreElements()) {
      ZipEntry entry = zipEntryList.nextElement();
      // Plain concatenation, so the target path must end with a separator: "/data/x/" plus
      // "a/b.png" gives "/data/x/a/b.png".
      String entryPath = unZipTargetDirPath + entry.getName();

      //如果指定文件的目录不存在,则创建对应目录.
      File targetFile = new File(entryPath);
      // Entries whose names contain parts like "../" that resolve outside the target are skipped.
      if (!isInsideDir(unZipTargetDirPath, targetFile)) {
        Logger.error(TAG, "skip zipEntry outside target dir :" + entry.getName());
        continue;
      }
      if (!targetFile.getParentFile().exists()) {
        targetFile.getParentFile().mkdirs();
      }

      // Deleting first means a stale file is replaced; for a directory entry this only removes it
      // if it is empty.
      if (targetFile.exists()) {//删除已存在目标文件
        targetFile.delete();
      }

      if (entry.isDirectory()) {//如果是一个目录，不需要处理
        continue;
      }

      InputStream inputStream = null;
      FileOutputStream outputStream = null;
      try {
        inputStream = zipFile.getInputStream(entry);
        outputStream = new FileOutputStream(targetFile);
        byte buffer[] = new byte[1024 * 2];
        int realLength;
        while ((realLength = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, realLength);
        }
      } catch (IOException e) {
        // Removes the partial file so a half-written entry is not left behind.
        targetFile.delete();
        Logger.error(TAG, "copy zipEntry file error :" + e.toString());
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
          }
          if (outputStream != null) {
            outputStream.close();
          }
        } catch (Exception e) {
          Logger.error(TAG, e.toString());
        }
      }
    }
    try {
      zipFile.close();
    } catch (IOException e) {
      Logger.error(TAG, e.toString());
    }
    Logger.info(TAG, "unZip file complete");
    return true;
  }

  /**
   * Compares canonical paths so "..", "." and symlinks are resolved before the prefix check.
   */
  private static boolean isInsideDir(String dirPath, File file) {
    try {
      String base = new File(dirPath).getCanonicalPath();
      // Canonical paths drop the trailing separator, so "/data/x/" becomes "/data/x"; it is put
      // back when the given path had one, which stops "/data/xy/f" from matching.
      if (!base.endsWith(File.separator)
          && (dirPath.isEmpty() || dirPath.endsWith(File.separator))) {
        base += File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Depth-first: children are removed before their parent, because a non-empty directory cannot be
   * deleted.
   */
  public static void deleteRecursively(File file) {
    if (file.exists()) {
      if (file.isFile()) {
        file.delete();
        return;
      }
      if (file.isDirectory()) {
        File[] childFiles = file.listFiles();
        if (childFiles == null || childFiles.length == 0) {
          file.delete();
          return;
        }
        for (int i = 0; i < childFiles.length; i++) {
          deleteRecursively(childFiles[i]);
        }
        file.delete();
      }
    }
  }

  /**
   * Returns "" for a missing file and on read errors.
   */
  public static String readFile(String path) {
    BufferedReader bufferedReader = null;
    InputStream inputStream = null;
    try {
      File f = new File(path);
      if (!f.exists()) {
        return "";
      }
      inputStream = new FileInputStream(path);
      bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder stringBuilder = new StringBuilder();
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        // readLine strips line terminators, so the lines are joined with no separators in between.
        stringBuilder.append(line);
      }
      return stringBuilder.toString();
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
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return "";
  }

  /**
   * Writes to path + ".tmp" and then renames it over path, so the final file only appears once its
   * content has been written and flushed.
   */
  public static boolean writeFile(String path, String content) {
    BufferedWriter bufferedWriter = null;
    OutputStream outputStream = null;
    try {
      // Clears any leftover temporary file from an earlier write.
      File f = new File(path+".tmp");
      if(f.exists()){
        f.delete();
      }
      outputStream = new FileOutputStream(path+".tmp");
      bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
      bufferedWriter.write(content);
      bufferedWriter.flush();
      f.renameTo(new File(path));
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (bufferedWriter != null) {
        try {
          bufferedWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

}
