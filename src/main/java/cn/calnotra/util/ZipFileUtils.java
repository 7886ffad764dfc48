/*
 * Extracts every file entry of a zip into folderPath, reading entry names as GBK, then deletes the
 * zip and returns the name of the last entry visited. Directory entries only make sure folderPath
 * exists; each file's parent folders are created when that file is written. The archive is closed
 * in a finally block, so an exception still closes it but skips the delete and propagates to the
 * caller.
 */
package cn.calnotra.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 资源包操作类
 */
public class ZipFileUtils
{
	public static final String ENCODE = "gbk";

	/**
	 * 解压缩资源文件到指定文件夹，返回最后一个条目名
	 * 
	 * @param zipFile为压缩的zip文件
	 * @param folderPath为解压缩到的指定文件夹
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws ZipException
	 */
	public static String unZipFile(File zipFile, String folderPath) throws IOException, FileNotFoundException, ZipException
	{ // 目标目录
		String unZipFirstFileName = null;
		// 首先创建ZipFile，读取zip压缩文件
		ZipFile zfile = new ZipFile(zipFile, ENCODE);
		try
		{
		Enumeration zList = zfile.getEntries();
		ZipEntry ze = null;
		byte[] buf = new byte[4096];

		// 循环遍历所有的文件
		while (zList.hasMoreElements())
		{
			ze = (ZipEntry) zList.nextElement();
			// This is set before the directory and outside-folder checks, so the returned name can
			// be a directory or a skipped entry; an empty archive returns null.
			unZipFirstFileName = ze.getName();
			if (ze.isDirectory())
			{ // 判断是否是目录
				File decompressDirFile = new File(folderPath);
				if (!decompressDirFile.exists())
				{ // 判断目录是否存在
					decompressDirFile.mkdirs(); // 创建目录
				}
				continue;
			} else
			{
				File fileDirFile = new File(folderPath);
				if (!fileDirFile.exists())
					fileDirFile.mkdirs();
				// 跳过会写到目标目录之外的条目
				File outFile = new File(folderPath, unZipFirstFileName);
				// The appended separator stops a sibling folder such as "outX" passing the prefix
				// test for "out", and an entry such as "../a" resolves above folderPath and is
				// skipped.
				if (!outFile.getCanonicalPath().startsWith(fileDirFile.getCanonicalPath() + File.separator))
					continue;
				outFile.getParentFile().mkdirs();
				BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(folderPath + "/" + unZipFirstFileName));
				try
				{
					BufferedInputStream is = new BufferedInputStream(zfile.getInputStream(ze));
					try
					{
						int readLen = 0;
						while ((readLen = is.read(buf)) != -1)
						{
							os.write(buf, 0, readLen);
						}
					} finally
					{
						is.close();
					}
				} finally
				{
					os.close();
				}
			}
		}
		} finally
		{
		if (zfile != null)
			zfile.close();
		}

		// 解压完成后删除压缩文件
		if (zipFile != null)
			zipFile.delete();

		return unZipFirstFileName;
	}
}
