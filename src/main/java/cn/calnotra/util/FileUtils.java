/*
 * Gathers static file helpers for external-storage paths, daily voip log files, stream copying,
 * size formatting, and listing and sorting directory entries. When its flag is true,
 * writeVoipExcToFile(boolean, String) feeds the private two-argument writer. That writer prunes
 * the voip directory, starts or truncates the daily file and appends one stamped entry.
 * write2SDFromInput is the only method using the instance field downLoadFileSize, and it reports
 * progress through sendMsg to a Handler. listFiles with CustomFileFilter and sortByName with
 * CustomComparator together give a listing without hidden entries, directories first.
 */
package cn.calnotra.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 文件操作类
 * 
 * @ClassName: FileUtils
 */
public class FileUtils
{
    private static final String TAG = "FileUtils";
    // sd卡根路径地址
    private static final String SDPATH = Environment.getExternalStorageDirectory() + "/";
    // 文件大小格式
    private static DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * Running byte count for write2SDFromInput; it is reset at the start of each call and shared
     * by every call made on the same instance.
     */
    private int downLoadFileSize;

    /**
     * 获取sd卡路径
     * 
     * @return
     */
    public String getSDPATH()
    {
        return SDPATH;
    }

    public static final String CHILD_FILE_NAME_voipdebug = "voipdebug";// debug日志文件名前缀
    public static final String CHILD_FILE_NAME_voiplog = "voiplog";// 常用日志文件名前缀
    public static final String CHILD_FILE_NAME_voipexception = "voipexc";// 异常日志文件名前缀

    public static synchronized void writeVoipDebugToFile(String all)
    {
    }

    public static synchronized void writeVoipLogToFile(String all)
    {
    }

    /**
     * 异常信息入文件
     */
    public static synchronized void writeVoipExcToFile(String all)
    {
    }
    
    /**
     * 异常信息入文件<br/>
     * isIgnoreRelease:为true时直接入文件
     */
    public static synchronized void writeVoipExcToFile(boolean isIgnoreRelease,String all){
        // With the flag false nothing is written at all.
        if(isIgnoreRelease){
            // Routes to the private two-argument writer with the exception prefix, so the entry
            // lands in that day's exception log file.
            writeVoipLogToFile(all, CHILD_FILE_NAME_voipexception);
        }
    }

    /**
     * 写入日志文件
     * 
     * @param all
     */
    private static void writeVoipLogToFile(String all, String childFileName)
    {
        // Checked and runtime exceptions alike, such as a missing current user, are caught below
        // and only printed, so a logging failure does not reach the caller.
        try
        {
            Date d = new Date();
            SimpleDateFormat sdf_yyMMdd = new SimpleDateFormat("yy-MM-dd");
            // 先清理掉2天前的文件
            File file_d = FileHelper.getVoipPath();
            if (file_d.isDirectory())
            {
                // Two days are 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms; every entry in the voip
                // directory last modified before now minus that is deleted, whatever its prefix.
                final long millis2days = 2 * 24 * 60 * 60 * 1000;// millis
                File[] fs = file_d.listFiles();
                // listFiles yields null when the directory cannot be read, and pruning is then
                // skipped.
                if (fs != null)
                    for (File f : fs)
                    {
                        if ((f.lastModified() + millis2days) < System.currentTimeMillis())
                        {
                            f.delete();
                        }
                    }
            }
            // One file per prefix and day: the prefix, then the two-digit year, month and day from
            // yy-MM-dd, then .txt, so the first write on a new day starts a new file.
            File file = new File(FileHelper.getVoipPath(), childFileName + sdf_yyMMdd.format(d) + ".txt");// 按每天生新的日志文件
            if (!file.exists())
            {
                file.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            // available() on a freshly opened file stream is taken as the file length in bytes.
            long total_B = fis.available();// b
            fis.close();

            float total_M = total_B / 1024.f / 1024.f;
            // Above 0.11 MB, about 115,343 bytes, the file is overwritten with the text clear log,
            // which keeps each daily file small; the new entry is then appended after that marker.
            if (total_M > 0.11)
            {
                FileWriter fw = new FileWriter(file);// 清空文件
                fw.write("clear log");
                fw.close();
            }

            // true代表在原文件上追加，默认false是重新创建文件
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), true)));

            // Each entry holds a start marker, the formatted current time, the current user's
            // simba id, the IM online flag, the message, an end marker and a newline.
            out.append("开始" + CommonUtil.getTime(System.currentTimeMillis()) + "simba=" + GlobalVarData.getInstance().getCurrentUser().simbaId);
            out.append("|im isOnline=" + AotImCom.getInstance().isOnLine()+"---");

            out.append(all + "结束\n");

            // Closing flushes the buffered entry to the file.
            out.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 在SD卡上创建文件
     * 
     * @param fileName 文件名(文件路径)
     * @return
     * @throws IOException
     */
    public static File creatSDFile(String fileName) throws IOException
    {
        File file = new File(SDPATH + "/" + fileName);
        // createNewFile returns false and keeps an existing file; an IOException, for example when
        // the parent directory is missing, reaches the caller.
        file.createNewFile();
        return file;
    }

    /**
     * 获取完整sd卡路径文件
     * 
     * @param name
     * @return
     */
    public static String getSDFilePath(String name)
    {
        // SDPATH already ends in a separator, so name is appended as given.
        return SDPATH + name;
    }

    /**
     * 获取sd卡根路径
     * 
     * @return
     */
    public static String getSDFilePath()
    {
        return SDPATH;
    }

    /**
     * 获取uuid
     * 
     * @return
     */
    public static String getUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * 
     * 在SD卡上创建目录
     * 
     * @param dirName
     * @return
     */
    public static File creatSDDir(String dirName)
    {
        File dir = new File(SDPATH + dirName);
        // mkdirs also creates missing parents; its result is ignored, so the returned File may not
        // exist if creation failed.
        dir.mkdirs();
        return dir;
    }

    public static File creatDir(String name)
    {
        File dir = new File(name);
        dir.mkdirs();
        return dir;
    }

    /**
     * 判断文件是否不存在
     * 
     * @param fileName
     * @return
     */
    public static boolean isFileDelete(String fileName)
    {
        File file = new File(fileName);
        if (!file.exists())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 删除已存在的文件，返回文件是否仍然存在
     * 
     * @param fileName
     * @return
     */
    public static boolean isFileExist(String fileName)
    {
        File file = new File(fileName);
        if (file.exists())
        {
            file.delete();
        }
        SimbaLog.v(TAG, "SDPATH + fileName : " + fileName);
        // The file is deleted first, so a true result means the delete did not succeed.
        return file.exists();
    }

    /**
     * 
     * 将一个InputStream里面的数据写入到输出流中
     * 
     * @param urlStr
     * @param fileSize
     * @param input
     * @param handler
     * @throws IOException
     */
    public void write2SDFromInput(String urlStr, int fileSize, InputStream input, Handler handler, OutputStream output) throws IOException
    {
        // Handler protocol: what 0 carries the expected size in arg1, what 1 carries bytes copied
        // so far in arg1, what 2 carries urlStr in obj once the copy is complete.
        downLoadFileSize = 0;
        sendMsg(0, fileSize, handler, "");
        // 缓冲数组
        byte[] buffer = new byte[4 * 1024];

        int numread;
        int downloadCount = 0;
        // Copying stops on end of stream (-1) or on a read that returns zero bytes.
        while ((numread = input.read(buffer)) > 0)
        {
            downloadCount++;
            output.write(buffer, 0, numread);
            downLoadFileSize += numread;

            // Progress goes out after reads 1, 5, 9 and so on, so with full 4 KB reads about every
            // 16 KB rather than for every chunk.
            if (downloadCount % (4) == 1)
            {
                sendMsg(1, downLoadFileSize, handler, "");
            }
        }
        // Completion is reported only when the copied count equals fileSize exactly; a shorter or
        // longer stream sends no what 2 message.
        if (fileSize == downLoadFileSize)
        {
            sendMsg(2, 0, handler, urlStr);
        }

    }

    public void sendMsg(int flag, int downLoadFileSize, Handler handler, String urlStr)
    {
        // A new Message is built per call: flag becomes what, the count arg1 and urlStr obj;
        // handler must not be null.
        Message msg = new Message();
        msg.arg1 = downLoadFileSize;
        msg.obj = urlStr;
        msg.what = flag;
        handler.sendMessage(msg);
    }

    public static void copyFile(File fromFile, File toFile) throws IOException
    {
        // A null source or target makes the copy a silent no-op.
        if (fromFile == null || toFile == null)
        {
            return;
        }
        // A missing source, an unopenable target and any other IOException propagate to the
        // caller.
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(fromFile);
            // Opening the target creates it, or truncates an existing one before any byte is
            // copied.
            out = new FileOutputStream(toFile);
            byte bt[] = new byte[1024 * 4];

            int ins = 0;

            // Copies in 4 KB chunks until read returns -1 at end of stream.
            while ((ins = in.read(bt)) != -1)
            {
                out.write(bt, 0, ins);
            }

            in.close();
            out.flush();
            out.close();
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            // Also runs after the normal closes, where closing again has no effect; when a read or
            // write throws, this is what releases the streams.
            if (in != null)
            {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (out != null)
            {
                try { out.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * 格式化文件的大小，传递进来的字节数，
     * 
     * @param fileSize 文件大小
     * 
     * @return
     */
    public static String getFileSize(long fileSize)
    {
        String fileLongSize;

        // 小于0的为异常文件
        if (fileSize <= 0)
        {
            return "0KB";
        }

        // 以KB为单位
        if (0 < fileSize && fileSize < (1024 * 1024))
        {
            // Up to 0.01 KB, that is 10 bytes or fewer, shows as 0.01KB; otherwise two decimals,
            // e.g. 1536 bytes gives 1.50KB.
            fileLongSize = (fileSize * 1.0 / 1024 <= 0.01) ? 0.01 + "KB" : df.format(fileSize * 1.0 / 1024) + "KB";
        }
        // 以MB为单位
        else if ((1024 * 1024) <= fileSize && fileSize < (1024 * 1024 * 1024))
        {
            // E.g. 5,242,880 bytes gives 5.00MB.
            fileLongSize = df.format(fileSize * 1.0 / (1024 * 1024)) + "MB";
        }
        // 以GB为单位
        else
        {
            // Covers 1,073,741,824 bytes and up, e.g. 1,610,612,736 bytes gives 1.50GB.
            fileLongSize = df.format((fileSize * 1.0 / (1024 * 1024 * 1024))) + "GB";
        }

        return fileLongSize;
    }

    /**
     * 列出当前目录下所有非隐藏的文件及文件夹
     * 
     * @param pDirectory
     * @return
     */
    public static File[] listFiles(File pDirectory)
    {
        // Returns null rather than an empty array for a null or non-directory argument, and
        // File.listFiles itself returns null on a read error.
        return ((pDirectory != null && pDirectory.isDirectory()) ? pDirectory.listFiles(new CustomFileFilter()) : null);
    }

    /**
     * 对文件列表按文件名进行排序
     * 
     * @param pFileList
     */
    public static void sortByName(List<File> pFileList)
    {
        if (pFileList != null)
        {
            // Sorts the caller's list in place; a null list is left untouched.
            Collections.sort(pFileList, new CustomComparator());
        }
    }

    /**
     * 
     * 自定义文件筛选类
     * 
     */
    public static class CustomFileFilter implements FileFilter
    {
        public boolean accept(File pFile)
        {
            if (pFile != null && pFile.getName() != null)
            {
                // Entries whose names start with a dot count as hidden and are rejected, as is a
                // null file.
                return !pFile.getName().startsWith(".");
            }
            return false;
        }
    }
    
 
    /**
     * 
     * 自定义文件名称排序器
     * 
     */
    public static class CustomComparator implements Comparator<File>
    {
        public int compare(File pFile1, File pFile2)
        {
            // Directories come before files, and within each group names compare
            // case-insensitively, e.g. docs precedes Music and both precede a.txt.
            int result = -1;
            if (pFile1 != null && pFile2 != null)
            {
                if (pFile1.isDirectory() && pFile2.isDirectory())
                {
                    result = pFile1.getName().compareToIgnoreCase(pFile2.getName());
                }
                else if (pFile1.isDirectory() && pFile2.isFile())
                {
                    result = -1;
                }
                else if (pFile1.isFile() && pFile2.isDirectory())
                {
                    result = 1;
                }
                else
                {
                    // Also reached when either entry is neither a directory nor a file, such as
                    // one that no longer exists.
                    result = pFile1.getName().compareToIgnoreCase(pFile2.getName());
                }
            }
            else if (pFile1 != null)
            {
                // A non-null pFile1 sorts after a null pFile2; a null pFile1 keeps the initial -1.
                result = 1;
            }
            return result;
        }
    }
   
  

}
