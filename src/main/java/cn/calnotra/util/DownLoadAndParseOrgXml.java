/*
 * Downloads an XML document over HTTP in one of three forms chosen by orgorder (0 plain, 1 zipped,
 * 2 encrypted then zipped) and returns it ready for reading. download wraps the result in a SAX
 * InputSource decoded as GB2312, while download2 returns the raw byte stream and schedules its
 * temporary archive for deletion at JVM exit. For the zipped forms, getZipUrl rewrites the URL and
 * write2SDFromInput saves the body under FileHelper.getEntPath(). Form 2 then decrypts that file
 * into a second one, the archive is unzipped into the same directory, and the extracted file it
 * names is opened. Neither method reads xmlorder, and any orgorder other than 0 to 2 yields null.
 */
package cn.calnotra.util;

import cn.calnotra.com.http.HttpCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.com.http.Response;
import cn.calnotra.im.com.AotImFeatureCom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.xml.sax.InputSource;

/**
 *企业信息下载
 */
public class DownLoadAndParseOrgXml {
	private static final String TAG = "DownLoadAndParseOrgXml";

	/**
	 * Charset used to decode bytes into characters for the InputSource; download2 leaves decoding
	 * to its caller.
	 */
	public static final String ENCODE = "GB2312";

	/**
	 * HttpException and IOException are printed and rethrown, while other exceptions are only
	 * printed, so null comes back when they occur or when unzipping reports no file name.
	 */
	public static InputSource download(String urlPath, int orgorder, int xmlorder) throws HttpException, IOException {
		InputStream in = null;
		InputSource is = null;
		File zipFile = null;

		switch (orgorder) {
			case 0: // plain xml
				try {
					// The response stream is left open because the returned InputSource reads from
					// it afterwards.
					Response res = new HttpCom().get(urlPath);
					is = new InputSource(new BufferedReader(new InputStreamReader(res.asStream(), ENCODE)));
				} catch (HttpException e) {
					e.printStackTrace();
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1: // zipped xml
				try {
					// A millisecond timestamp names the local archive, e.g. a clock reading of 123
					// gives 123.zip.
					String fileName = System.currentTimeMillis() + ".zip";
					String zipUrlPath = getZipUrl(urlPath);
					in = new HttpCom().get(zipUrlPath).asStream();
					File path = FileHelper.getEntPath();
					zipFile = new File(path, fileName);
					zipFile.createNewFile();
					// The body must be fully written to disk before unZipFile reads the archive.
					write2SDFromInput(zipFile, in);

					// The returned entry name is resolved against the same directory the archive
					// was extracted into.
					String xmlFileName = ZipFileUtils.unZipFile(zipFile, path.getPath());
					if (xmlFileName != null) {
						File xmlFile = new File(path.getPath(), xmlFileName);
						InputStream xmlStream = new FileInputStream(xmlFile);
						is = new InputSource(new BufferedReader(new InputStreamReader(xmlStream, ENCODE)));
					}
				} catch (HttpException e) {
					e.printStackTrace();
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Only the HTTP stream is closed here; the extracted file's stream stays open
					// for the returned InputSource.
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 2: // encrypted, zipped xml
				try {
					String fileName = System.currentTimeMillis() + ".zip";
					String zipUrlPath = getZipUrl(urlPath);
					in = new HttpCom().get(zipUrlPath).asStream();
					File parentPath = FileHelper.getEntPath();
					File zipFile1 = new File(parentPath, fileName);
					zipFile1.createNewFile();
					write2SDFromInput(zipFile1, in); //encrypted zip file.

					String src = zipFile1.getPath();
					File desFile = new File(parentPath, System.currentTimeMillis() + ".zip");
					String des = desFile.getPath();
					// Decrypts the downloaded file into des, and the unzip step below reads des
					// rather than the download.
					AotImFeatureCom.FileDeCrypt(src, des, 1);

					String xmlFileName = ZipFileUtils.unZipFile(desFile, parentPath.getPath());
					if (xmlFileName != null) {
						File xmlFile = new File(parentPath.getPath(), xmlFileName);
						InputStream xmlStream = new FileInputStream(xmlFile);
						is = new InputSource(new BufferedReader(new InputStreamReader(xmlStream, ENCODE)));
					}
				} catch (HttpException e) {
					e.printStackTrace();
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				}
				break;
		}
		return is;
	}

	/**
	 * Applies the same three-way selection as download but returns undecoded bytes, and it
	 * rethrows HttpException and IOException without printing them.
	 */
	public static InputStream download2(String urlPath, int orgorder, int xmlorder) throws HttpException, IOException {
		InputStream in = null;
		InputStream xmlStream = null;
		File zipFile = null;
		switch (orgorder) {
			case 0: // plain xml
				try {
					Response res = new HttpCom().get(urlPath);
					xmlStream = res.asStream();
				} catch (HttpException e) {
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1: // zipped xml
				try {
					String fileName = System.currentTimeMillis() + ".zip";
					String zipUrlPath = getZipUrl(urlPath);
					in = new HttpCom().get(zipUrlPath).asStream();
					File path = FileHelper.getEntPath();
					zipFile = new File(path, fileName);
					zipFile.createNewFile();
					write2SDFromInput(zipFile, in);
					String xmlFileName = ZipFileUtils.unZipFile(zipFile, path.getPath());
					if (xmlFileName != null) {
						File xmlFile = new File(path.getPath(), xmlFileName);
						xmlStream = new FileInputStream(xmlFile);
					}
				} catch (HttpException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cleanup exceptions are swallowed so they cannot replace the stream being
					// returned.
					try {
						if (in != null) {
							in.close();
						}
						if (zipFile != null) {
							// deleteOnExit only schedules removal at JVM shutdown, so the archive
							// remains on disk while the caller reads the extracted XML.
							zipFile.deleteOnExit();
						}
					} catch (Exception ex) {
					}
				}
				break;
			case 2: // encrypted, zipped xml
				try {
					String fileName = System.currentTimeMillis() + ".zip";
					String zipUrlPath = getZipUrl(urlPath);
					in = new HttpCom().get(zipUrlPath).asStream();
					File parentPath = FileHelper.getEntPath();
					File zipFile1 = new File(parentPath, fileName);
					// zipFile first refers to the encrypted download and is then reassigned to the
					// decrypted copy, so the finally block schedules deletion of that copy.
					zipFile = zipFile1;
					zipFile1.createNewFile();
					write2SDFromInput(zipFile1, in); // encrypted zip file.

					String src = zipFile1.getPath();
					zipFile = new File(parentPath, System.currentTimeMillis() + ".zip");
					String des = zipFile.getPath();
					AotImFeatureCom.FileDeCrypt(src, des, 1);

					String xmlFileName = ZipFileUtils.unZipFile(zipFile, parentPath.getPath());
					if (xmlFileName != null) {
						File xmlFile = new File(parentPath.getPath(), xmlFileName);
						xmlStream = new FileInputStream(xmlFile);
					}
				} catch (HttpException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (zipFile != null) {
							zipFile.deleteOnExit();
						}
					} catch (Exception ex) {
					}
				}
				break;
		}

		return xmlStream;
	}

	/**
	 * Every ".xml" occurrence becomes ".dat", e.g. "a.xml" gives "a.dat"; a URL without ".xml" is
	 * returned unchanged.
	 */
	public static String getZipUrl(String url) {
		String zipUrl = url;
		if (url.contains(".xml")) {
			zipUrl = url.replace(".xml", ".dat");
		}
		return zipUrl;
	}

	/**
	 * Returns without writing when either argument is null. Errors are printed rather than
	 * propagated, and the input stream is left for the caller to close.
	 */
	public static void write2SDFromInput(File outPutfile, InputStream input) {
		if (outPutfile == null || input == null) {
			return;
		}
		OutputStream output = null;
		try {
			output = new FileOutputStream(outPutfile);
			byte buffer[] = new byte[1024];
			int temp = -1;
			// Copies up to 1024 bytes per read and stops when read returns 0 or -1.
			while ((temp = input.read(buffer)) > 0) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
