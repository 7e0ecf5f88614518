/*
 * Helpers for storage roots, small file reads and writes, cache names and a download folder for
 * package files. getExternalStorageDirectory() supplies the root for every download path; when
 * storage is not mounted, it looks for a nearby directory whose name contains "sd". The download
 * helpers build Download/eoe under that root, creating directories as they go. Deletions of
 * downloaded files are posted to AsynchronousHandler's background thread. Cache names read
 * GlobalEnvirment.gAppContext, which must be set first.
 */
package com.oblarix.loginlib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
	/**
	 * Appended after "/Download/", which yields a doubled slash that java.io.File normalizes away.
	 */
	public static final String KDOWNLOADAPKPATH = "/eoe";

	static final String KFileSuffix = ".apk";
	static final String KTempFileSuffix = ".eoe";

	private static final int KREADLENGTH = 2000;

	public static File getExternalStorageDirectory() {
		File storage_file = Environment.getExternalStorageDirectory();

		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String storage_name = Environment.getExternalStorageDirectory()
					.getName();

			File p_file = Environment.getExternalStorageDirectory()
					.getParentFile();
			File f = getSDfile(p_file, storage_name);
			if (f != null) {
				storage_file = f;
			}
		}

		return storage_file;
	}

	/**
	 * Walks up from p_file and returns the first child, in listFiles order, whose lowercased name
	 * contains "sd" and is not storage_name. It returns null after passing the root, e.g.
	 * /storage/emulated checks its children, then /storage, then /.
	 */
	private static File getSDfile(File p_file, final String storage_name) {
		if (p_file == null) {
			return null;
		} else {
			File o_files[] = p_file.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (filename != null && !filename.equals(storage_name)
							&& filename.toLowerCase(Locale.getDefault()).contains("sd")) {
						return true;
					}

					return false;
				}
			});

			if (o_files != null && o_files.length > 0) {
				return o_files[0];
			}

			return getSDfile(p_file.getParentFile(), storage_name);
		}

	}

	/**
	 * Writes res to eoe_6_test/<type><time>1.0.txt under the storage root and returns false on any
	 * IOException. The time pattern uses 12-hour "hh" and no year, so writes twelve hours apart
	 * with the same type share a name, and FileWriter overwrites the earlier file.
	 */
	public static boolean string2File(String res, String type) {
		boolean flag = true;
		File dirfile = new File(getExternalStorageDirectory(), "eoe_6_test");
		if (!dirfile.exists()) {
			dirfile.mkdir();

		}
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日hh时mm分ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);

		File tofile = new File(dirfile.getAbsolutePath() + "/" + type + time
				+ "1.0" + ".txt");
		Log.e("tofile", "tofile" + tofile.getPath());
		if (!tofile.getParentFile().exists()) { // 目标文件所在目录是否存在
			tofile.getParentFile().mkdirs();// 创建目标文件所在目录
		}
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		try {
			// 读取传入字符串的字符流
			bufferedReader = new BufferedReader(new StringReader(res));
			// 同上  写文件的流
			bufferedWriter = new BufferedWriter(new FileWriter(tofile));
			char[] buf = new char[1024];
			int len;
			// 读写操作
			while ((len = bufferedReader.read(buf)) != -1) {
				bufferedWriter.write(buf, 0, len);
			}
			// 刷新关闭文件流
			bufferedWriter.flush();
			// The finally block closes both streams again; a second close on these buffered
			// streams does nothing.
			bufferedReader.close();
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		}finally {
			if(bufferedReader != null){
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bufferedWriter != null){
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * Decodes bytes with the platform default charset; the write result is discarded.
	 */
	public static void string2File(byte[] bytes, String filename) {
		try {
			string2File(new String(bytes), filename);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a malformed URL.
	 */
	public static String getCacheFileName(String url) {
		String s = null;

		try {
			URL fUrl = new URL(url);
			s = getCacheFileName(fUrl);


		} catch(MalformedURLException e) {
		}

		return s;
	}

	public static String getCacheFileName(URL url) {
		String host = url.getHost();
		String file = url.getFile();
		String s = null;
		String fileName;

		try  {
			// Encoding the host plus path and query flattens the URL into one file name, e.g. host
			// "a.com" and file "/x/y.png?v=1" give "a.com%2Fx%2Fy.png%3Fv%3D1".
			fileName = URLEncoder.encode(String.format("%s%s", host, file), "utf-8");
		} catch(UnsupportedEncodingException e) {
			return s;
		}

		s = String.format("%s/%s", GlobalEnvirment.gAppContext.getCacheDir(), fileName);

		// Full paths longer than 255 characters are rejected with null.
		if (s == null || s.length() > 255){
			s = null;
		}

		return s;
	}


	public static boolean fileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}


	/**
	 * Deletes depth-first, because a directory is removed only once it is empty. The
	 * non-short-circuit &= keeps trying every child after a failure, so the result is true only if
	 * every delete succeeded.
	 */
	public static final boolean deleteFile(File file) {
		boolean result = true;

		if (file.isDirectory()) {
			File[] children = file.listFiles();

			if (children != null) {
				for (int i = 0; i < children.length; ++ i)
					result &= deleteFile(children[i]);
			}
		}

		return result &= file.delete();
	}

	/**
	 * Returns false for null; otherwise works like the File overload, recursing through it.
	 */
	public static final boolean deleteFile(String fileName){
		if (fileName == null) {
			return false;
		}

		File file = new File(fileName);
		boolean result = true;

		if (file.isDirectory()) {
			File[] children = file.listFiles();

			if (children != null) {
				for (int i = 0; i < children.length; ++ i)
					result &= deleteFile(children[i]);
			}
		}

		return result &= file.delete();
	}

	public static boolean jsonStringValidate(String json) {
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			return false;
		}

		// An empty object "{}" counts as invalid, just like text that fails to parse.
		return jsonObject.length() != 0;
	}


	/**
	 * str is inserted as-is, without URL encoding, and encoded with the default charset.
	 */
	public static byte[] getFormatedPostData(String str) {
		String res = String.format("data=%s", str);
		return res.getBytes();
	}

	public static byte[] getFormatedPostData(byte[] bytes) {
		return bytes;
	}

	public static long getFileSize(String fileName) {
		return new File(fileName).length();
	}

	/**
	 * A null listFiles() (not a directory, or unreadable) throws inside the try and adds nothing.
	 * A failing subfolder returns 0 from its own call, so its siblings are still counted.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++)
			{
				if (fileList[i].isDirectory())
				{
					size = size + getFolderSize(fileList[i]);

				}
				else
				{
					size = size + fileList[i].length();

				}
			}
		}
		catch (Exception e)
		{ e.printStackTrace();

		}
		return size;

	}

	public static String getApkDownTempName(String pkgName) {
		return apkDownPath() + "/" + pkgName + KTempFileSuffix;
	}

	public static final String apkDownPathSystemStorage()
	{
		// mkdir creates only one level, so Download has to exist before eoe is created under it.
		File fileDownload = new File(getExternalStorageDirectory() + "/Download");
		if (!fileDownload.exists())
		{
			fileDownload.mkdir();
		}
		File file = new File(getExternalStorageDirectory() + "/Download/" + KDOWNLOADAPKPATH);



		if (!file.exists())
		{
			file.mkdir();
		}

		return file.getAbsolutePath();
	}

	/**
	 * Every call resolves through apkDownPathSystemStorage(), so it also creates the download
	 * directories.
	 */
	public static String apkDownPath()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		}
		return apkDownPathSystemStorage();
	}

	public static String getApkDownName(String pkgName) {
		return apkDownPath() + "/" + pkgName + KFileSuffix;
	}

	public static void deleteApkFileByPkName(String pkgName) {
		final String path = FileUtils.getApkDownName(pkgName);
		final File fApk = new File(path);
		if (fApk.exists()) {
			// Existence is checked on the caller's thread and the delete runs later on the
			// background thread.
			AsynchronousHandler.handlerUserThread().post(new Runnable() {

				@Override
				public void run() {
					fApk.delete();
				}
			});
		}
	}

	public static String getPkgNameFromTempApkName(String apkName) {
		String tempFileName = new File(apkName).getName();
		// Cuts the last four characters without checking the suffix, e.g. "/d/com.demo.eoe" gives
		// "com.demo". A name shorter than four characters throws StringIndexOutOfBoundsException.
		return tempFileName.substring(0, tempFileName.length() - KTempFileSuffix.length());
	}

	public static void deleteApkAndTempFileByPkName(String pkgName) {
		String path = FileUtils.getApkDownName(pkgName);
		final File fApk = new File(path);
		if (fApk.exists()) {
			AsynchronousHandler.handlerUserThread().post(new Runnable() {

				@Override
				public void run() {
					fApk.delete();
				}
			});
		}

		path = FileUtils.getApkDownTempName(pkgName);
		final File fEoe = new File(path);
		if (fEoe.exists()) {
			AsynchronousHandler.handlerUserThread().post(new Runnable() {

				@Override
				public void run() {
					fEoe.delete();
				}
			});
		}
	}


	/**
	 * 重命名临时文件名到另外一个
	 */
	public static void renameFile(String oldFileName, String newFileName) {
		// Removes an existing target first so it cannot block the rename; whether renameTo
		// succeeded is not reported.
		File newFile = new File(newFileName);
		if (newFile.exists()) {
			newFile.delete();
		}
		new File(oldFileName).renameTo(newFile);
	}


	/**
	 * 获取文件扩展名
	 */
	public static String getFileExtention(String name) {
		// Takes the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives an empty
		// string. Null or empty input, or no dot, gives null.
		String s = null;
		if (TextUtils.isEmpty(name) == false) {
			int index = name.lastIndexOf(".");
			if (index != -1) {
				s = name.substring(index + 1);
			}
		}
		return s;
	}
	/**
	 * 清除缓存信息。
	 */
	public static void cleanCache(Context context) {
		FileUtils.deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 删除指定目录下的文件，只删除文件，不能置空目录。
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Only direct children are deleted; a non-empty subdirectory stays, because File.delete
		// fails on it.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
	/**
	 * Creates the same two levels as apkDownPathSystemStorage(), in the same order, without
	 * returning the path.
	 */
	public static void ensureDownloadDir()
	{
		File fileDownload = new File(
				getExternalStorageDirectory()
						+ "/Download" + "/");

		if (!fileDownload.exists())
		{
			fileDownload.mkdir();
		}

		File file = new File(getExternalStorageDirectory()
				+ "/Download" + "/"
				+ KDOWNLOADAPKPATH + "/");

		if (!file.exists())
		{
			file.mkdir();
		}
	}

	/**
	 * Returns null if the file cannot be opened or a read fails. Otherwise it copies 2000-byte
	 * chunks into a buffer that starts at 4000 bytes and closes the input stream either way.
	 */
	public static byte[] readBytesFromFile(String fileName) {
		FileInputStream finStream = null;
		byte[] result = null;

		try {
			finStream = new FileInputStream(fileName);
		} catch (Exception e) {
			return null;
		}

		byte[] readingBuf = new byte[KREADLENGTH];
		int rLen;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(KREADLENGTH * 2);

		try {
			while ((rLen = finStream.read(readingBuf)) > 0) {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.write(readingBuf, 0, rLen);
				}
			}

			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.flush();
				result = byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
			}
		} catch (Exception e) {
			result = null;
		}

		if (finStream != null)
		{
			try {
				finStream.close();
			} catch (Exception e) {
			}
		}

		return result;
	}


	/**
	 * 将文件大小预格式化为字符串
	 */
	public static String  FormetFileSize(long fileS) {
		// Divides by powers of 1024 and keeps two decimals, e.g. 512 gives "512.00B" and 1536
		// gives "1.50KB". Zero or a negative size gives "0B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileS > 0) {
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			}
			else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024)+"KB";
			}
			else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			}
			else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}
}
