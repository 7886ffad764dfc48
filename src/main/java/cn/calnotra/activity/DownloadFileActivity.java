/*
 * Shows one remote file's name, size and source details, and lets the user download it, open it,
 * forward it, delete the local copy or jump to the linked chat. onCreate reads the launch Intent
 * once into fields and picks a FileLoaderOptions by file type. onResume, and each delete, rerun
 * initComponentValue, which asks FileLoader for the file's current status and sets the button,
 * progress bar and more icon to match. Downloads go through download(), which registers the
 * progress bar in ProgressBarCache under the URL and hands listeners to FileLoader.loadFile; those
 * listeners change the views only when the bar's tag equals the reported URL. hasDiscFile, set by
 * the status and completion callbacks, decides which FileOperationDialog variant the header's
 * right icon opens.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.dialog.FileOperationDialog;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.FileLoaderOptions;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesToJson;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

public class DownloadFileActivity extends SimbaBaseActivity implements View.OnClickListener
{
    /**
     * Intent extra keys; callers put values under these names and initData reads them back, with 0
     * as the default for the numeric ones.
     */
    public static final String URL = "url";
    public static final String FILENAME = "filename";
    public static final String FILESIZE = "filesize";
    public static final String FILETYPE = "filetype";
    public static final String CONTACTID = "contactid";
    public static final String CONTACTTYPE = "contactType";
    public static final String PARAM = "paramobject";

    private TextView mFileNameText;
    private TextView mFileSizeText;
    private Button downloadBtn;
    private NumberProgressBar mNumberProgressBar;
    private ImageView mFileIconImage;

    /**
     * True once the file is known to be on disk, from onAlreadyExists or a finished download;
     * reset at the start of each initComponentValue and read by the right-icon click to pick the
     * dialog type.
     */
    protected boolean hasDiscFile = false;

    private String mUrl;
    private String mFileName;
    /**
     * Size from the Intent; 0 means unknown and hides the size label until a local copy reports
     * its real length.
     */
    private long mFileSize;
    /**
     * Holds NOTICFILE, OFFLINEFILE or SHARESPACE; selects the loader options, the header text, the
     * detail line and which dialog actions apply.
     */
    private int mFileType;
    /**
     * Contact id from the CONTACTID extra; 0 means no chat is linked, which changes the dialog
     * type and makes openChat do nothing.
     */
    private int mSessionid;
    private int mContactType;

    /**
     * Values of the FILETYPE extra; any other value is treated like NOTICFILE when the loader
     * options are chosen.
     */
    public static final int NOTICFILE = 0;
    public static final int OFFLINEFILE = 1;
    public static final int SHARESPACE = 2;

    private TextView mTitleText;
    private TextView mFileDetailText;
    private ImageView mRightImg;
    private ImageView mLeftImg;

    /**
     * Lets onUnStart begin a download by itself on Wi-Fi; cleared after a delete so the
     * just-removed file is not fetched again on the refresh that follows.
     */
    private boolean isAutoDownLoad = true;
    /**
     * Where and how FileLoader stores and finds this file; stays on the notice options unless
     * initData picks another by file type.
     */
    public FileLoaderOptions fileLoaderOptions = SimbaApplication.noticeOptions;

    /**
     * Optional Serializable from the PARAM extra; only a Clanroom for share-space files or an
     * ImOfflineFilesToJson for offline files is used, to fill the detail line.
     */
    private Object paramObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadfile);
        initComponent();
        initEvent();
        // initData runs here so every field is set before onResume calls initComponentValue, which
        // reads them all.
        initData(getIntent());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The whole screen is rebuilt and the loader re-queried each time the activity comes to
        // the front, so the button shows the file's state at that moment.
        initComponentValue();
    }

    protected void initComponent()
    {
        super.initComponent();
        mFileNameText = (TextView) findViewById(R.id.downloadfile_text_filename);
        mFileSizeText = (TextView) findViewById(R.id.downloadfile_text_filesize);
        downloadBtn = (Button) findViewById(R.id.downloadfile_btn_download);
        mNumberProgressBar = (NumberProgressBar) findViewById(R.id.downloadfile_progressbar);
        mFileIconImage = (ImageView) findViewById(R.id.downloadfile_img_icon);
        mNumberProgressBar.setVisibility(View.VISIBLE);
        mTitleText = (TextView) findViewById(R.id.headertwo_tv_title);
        mRightImg = (ImageView) findViewById(R.id.headertwo_iv_right);
        mLeftImg = (ImageView) findViewById(R.id.headertwo_iv_left);
        mRightImg.setBackgroundResource(R.drawable.x_main_more_blue_bg);
        mTitleText.setTextColor(Color.BLACK);
        mLeftImg.setVisibility(View.VISIBLE);
        mTitleText.setText(R.string.filedetail);
        mFileDetailText = (TextView) findViewById(R.id.downloadfile_text_detail);
    }

    protected void initEvent()
    {
        super.initEvent();
        downloadBtn.setOnClickListener(this);
        mRightImg.setOnClickListener(this);
        mLeftImg.setOnClickListener(this);
    }

    /**
     * Copies the launch extras into fields; with a null Intent all fields keep their defaults,
     * including the notice options. A missing FILETYPE extra reads as 0, so it behaves as
     * NOTICFILE.
     */
    protected void initData(Intent data)
    {
        if (data != null)
        {
            mUrl = data.getStringExtra(URL);
            mFileName = data.getStringExtra(FILENAME);
            mFileSize = data.getLongExtra(FILESIZE, 0);
            mFileType = data.getIntExtra(FILETYPE, 0);
            mSessionid = data.getIntExtra(CONTACTID, 0);
            mContactType = data.getIntExtra(CONTACTTYPE, 0);
            paramObj = data.getSerializableExtra(PARAM);

            switch (mFileType)
            {
                case NOTICFILE :
                    fileLoaderOptions = SimbaApplication.noticeOptions;
                    break;
                case OFFLINEFILE :
                    fileLoaderOptions = SimbaApplication.offlineOptions;
                    break;
                case SHARESPACE :
                    fileLoaderOptions = SimbaApplication.shareSpaceOptions;
                    break;
                default :
                    fileLoaderOptions = SimbaApplication.noticeOptions;
                    break;
            }
        }
    }

    /**
     * Rebuilds every view from the fields, then asks FileLoader for the file's status; whichever
     * callback fires sets the button label, its visibility and the progress bar. deleteFile also
     * calls it so the screen falls back to the not-downloaded state.
     */
    protected void initComponentValue()
    {
        super.initComponentValue();
        SimbaImageLoader.displayFileTypeIcon(mFileIconImage, mFileName);
        // Without a name or URL the button starts disabled; download() also returns early in that
        // case.
        if (TextUtil.isEmpty(mFileName) || TextUtil.isEmpty(mUrl))
        {
            downloadBtn.setEnabled(false);
        }

        mFileNameText.setText(TextUtil.getFliteStr(mFileName));
        // A size of 0 hides the label with INVISIBLE, which keeps its space so the layout does not
        // shift.
        if (mFileSize != 0)
        {
            mFileSizeText.setText(FileUtils.getFileSize(mFileSize));
            mFileSizeText.setVisibility(View.VISIBLE);
        }
        else
        {
            mFileSizeText.setVisibility(View.INVISIBLE);
        }

        // Share-space files hide the more icon here; onAlreadyExists or a finished download shows
        // it again once a local copy exists.
        if (mFileType == SHARESPACE)
        {
            mRightImg.setVisibility(View.INVISIBLE);
            mTitleText.setText("共享空间文件");

            if (paramObj != null)
            {
                if (paramObj instanceof Clanroom)
                {
                    Clanroom clanroom = (Clanroom) paramObj;
                    mFileDetailText.setVisibility(View.VISIBLE);
                    mFileDetailText.setText(String.format("%s  来自%s(%s)", clanroom.showTime, clanroom.departName, clanroom.user_name));
                }
            }
        }
        else
            if (mFileType == OFFLINEFILE)
            {
                mTitleText.setText("离线文件");
                if (paramObj != null)
                {
                    if (paramObj instanceof ImOfflineFilesToJson)
                    {
                        ImOfflineFilesToJson offlineFile = (ImOfflineFilesToJson) paramObj;
                        mFileDetailText.setVisibility(View.VISIBLE);
                        // The offline file's send time, converted to a date and formatted through
                        // TimeUtils, is shown before the file's description.
                        mFileDetailText.setText(String.format("%s  %s", TimeUtils.parseDate(TimeUtils.getDate(offlineFile.getSendTime()), 3), offlineFile.getFileDis()));
                    }
                }
            }

        // Cleared before the status query so a file removed since the last check no longer counts
        // as on disk; onAlreadyExists sets it back.
        hasDiscFile = false;

        FileLoader.getInstance().fileLoadStatusCallBack(fileLoaderOptions, mUrl, mFileName, new FileLoadStatusListener()
        {
            @Override
            public void onUnStart()
            {
                downloadBtn.setEnabled(true);
                downloadBtn.setText(R.string.download);
                mNumberProgressBar.setVisibility(View.INVISIBLE);
                downloadBtn.setVisibility(View.VISIBLE);

                // Auto-start is limited to Wi-Fi; on other networks the user taps the button, and
                // showDownloadFile then asks for confirmation first.
                if (isAutoDownLoad && NetWorkUtils.isWifiNetWork(DownloadFileActivity.this))
                {
                    download();
                }
            }

            @Override
            public void onSdCardIsNotExist()
            {
                // With no storage available the button stays disabled and no progress bar is
                // shown.
                downloadBtn.setEnabled(false);
                mNumberProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFileWaitLoading()
            {
                // For a download that is already queued, download() is called again, which puts
                // this screen's progress bar in ProgressBarCache under the URL and passes
                // listeners bound to this activity; the bar then starts from the percentage cached
                // for the URL.
                download();
                downloadBtn.setEnabled(false);
                downloadBtn.setText(R.string.download);
                mNumberProgressBar.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.INVISIBLE);
                mNumberProgressBar.setProgress(ProgressBarCache.getInstance().getPerencet(mUrl));
            }

            @Override
            public void onFileLoading()
            {
                // Handled the same way as a queued download: rebind, hide the button and seed the
                // bar from the cache.
                download();
                downloadBtn.setEnabled(false);
                downloadBtn.setText(R.string.download);
                mNumberProgressBar.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.INVISIBLE);
                mNumberProgressBar.setProgress(ProgressBarCache.getInstance().getPerencet(mUrl));
            }

            @Override
            public void onAlreadyExists(String filePath)
            {
                downloadBtn.setEnabled(true);
                downloadBtn.setText(R.string.open);
                mNumberProgressBar.setVisibility(View.INVISIBLE);
                downloadBtn.setVisibility(View.VISIBLE);
                // With the file on disk, the icon is drawn from the local file through
                // SimbaImageLoader instead of the generic type icon.
                SimbaImageLoader.displaySDFileRoundImage(mFileIconImage, filePath, mFileName);

                File file = new File(filePath);
                // The real length on disk replaces the size from the Intent; a missing or empty
                // file leaves the label as it was.
                if (file != null && file.exists() && file.length() > 0)
                {
                    mFileSizeText.setText(FileUtils.getFileSize(file.length()));
                    mFileSizeText.setVisibility(View.VISIBLE);
                }
                hasDiscFile = true;
                mRightImg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Dispatches the header back icon, the header more icon and the download/open button.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.headertwo_iv_left :
                onBackPressed();
                break;
            case R.id.headertwo_iv_right :
                // The dialog type comes from two facts, local copy and linked contact: on disk
                // with a contact gives 4, not on disk with a contact 3, on disk without a contact
                // 2, neither 1. For example hasDiscFile true and mSessionid 0 gives 2. A
                // share-space file with no local copy opens no dialog.
                int type = 0;
                if (hasDiscFile && mSessionid != 0)
                {
                    type = 4;
                }
                else
                    if (!hasDiscFile && mSessionid != 0)
                    {
                        if (mFileType == SHARESPACE)
                        {
                            return;
                        }

                        type = 3;
                    }
                    else
                        if (hasDiscFile && mSessionid == 0)
                        {
                            type = 2;
                        }
                        else
                        {
                            if (mFileType == SHARESPACE)
                            {
                                return;
                            }
                            type = 1;
                        }

                FileOperationDialog dialog = new FileOperationDialog(DownloadFileActivity.this, type);
                dialog.setOperationListener(new FileOperationDialog.OperationListener()
                {
                    @Override
                    public void transpondFile()
                    {
                        // A share-space file is forwarded from its local copy, found through
                        // DiscUtil; if that copy is missing nothing happens. Other types are
                        // forwarded by URL.
                        if (mFileType == SHARESPACE)
                        {
                            File file = DiscUtil.getDiscFile(fileLoaderOptions.filePath, mUrl, mFileName);
                            if (file != null && file.exists())
                            {
                                String[] filenames = new String[]
                                {
                                    mFileName
                                };
                                String[] filepaths = new String[]
                                {
                                    file.getPath()
                                };
                                // One request id per file, built from the current time in
                                // milliseconds.
                                String[] requestids = new String[]
                                {
                                    System.currentTimeMillis() + ""
                                };
                                ActivityUtil.toTranspondLocalFileMsgActivity(DownloadFileActivity.this, filenames, filepaths, requestids);
                                // The activity closes only after handing over to the forward
                                // screen.
                                finish();
                            }
                        }
                        else
                        {
                            String[] filenames = new String[]
                            {
                                mFileName
                            };
                            String[] fileurls = new String[]
                            {
                                mUrl
                            };
                            String[] requestids = new String[]
                            {
                                System.currentTimeMillis() + ""
                            };

                            ActivityUtil.toTranspondOfflineFileMsgActivity(DownloadFileActivity.this, filenames, fileurls, requestids);
                            finish();
                        }
                    }

                    @Override
                    public void deleteFile()
                    {
                        // The local copy is located from the options' folder, the URL and the
                        // name, the same inputs the loader uses.
                        File file = DiscUtil.getDiscFile(fileLoaderOptions.filePath, mUrl, mFileName);
                        if (file != null && file.exists())
                        {
                            file.delete();
                            // Auto-download is switched off before the refresh; otherwise on Wi-Fi
                            // onUnStart would start fetching the file again right after it was
                            // deleted.
                            isAutoDownLoad = false;
                            initComponentValue();
                            ToastUtils.display(DownloadFileActivity.this, "文件删除成功");
                        }
                    }

                    @Override
                    public void openChat()
                    {
                        // A chat can be opened only with a linked contact; the ChatContactBean
                        // carries just its session id and contact type.
                        if (mSessionid != 0)
                        {
                            ChatContactBean contact = new ChatContactBean();
                            contact.sessionId = mSessionid;
                            contact.type = mContactType;
                            OpenChatActivityUtil.openChatActivityByContact(contact, DownloadFileActivity.this, "");
                            finish();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.downloadfile_btn_download :
                // The button's action is decided from the file's status at tap time: not started
                // leads to showDownloadFile, present opens the file, and while queued or loading
                // the tap does nothing.
                FileLoader.getInstance().fileLoadStatusCallBack(fileLoaderOptions, mUrl, mFileName, new FileLoadStatusListener()
                {
                    @Override
                    public void onUnStart()
                    {
                        showDownloadFile();
                    }

                    @Override
                    public void onSdCardIsNotExist()
                    {
                        ToastUtils.display(DownloadFileActivity.this, R.string.SD_card_is_not_available);
                    }

                    @Override
                    public void onFileWaitLoading()
                    {
                    }

                    @Override
                    public void onFileLoading()
                    {
                    }

                    @Override
                    public void onAlreadyExists(String filePath)
                    {
                        // Opens the file through FileLoader with the same options, URL and name
                        // that located it.
                        FileLoader.openFile(DownloadFileActivity.this, fileLoaderOptions, mUrl, mFileName);
                    }
                });
                break;
        }
    }

    /**
     * Starts a user-requested download: with no network it shows a toast and stops; on mobile data
     * it asks through SimbaAlertDialog and downloads only on confirm; on Wi-Fi it downloads at
     * once.
     */
    public void showDownloadFile()
    {
        if (!NetWorkUtils.isAvailable(this))
        {
            ToastUtils.display(this, R.string.network_disconnect);
            return;
        }
        if (!NetWorkUtils.isWifiNetWork(this))
        {
            Dialog dialog = new SimbaAlertDialog(this.getActivity(), getString(R.string.download_file), new SimbaAlertDialog.ClearBtnOnClickListener()
            {
                @Override
                public void onClick()
                {
                    download();
                }
            });
            dialog.show();
        }
        else
        {
            download();
        }
    }

    public void download()
    {
        // Both URL and name are needed; otherwise it returns without touching the views or the
        // cache.
        if (TextUtil.isEmpty(mUrl) || TextUtil.isEmpty(mFileName))
        {
            return;
        }

        // The bar is registered under the URL before loading so its percentage can be read back
        // from ProgressBarCache when the screen is rebuilt, as onFileLoading does.
        ProgressBarCache.getInstance().put(mNumberProgressBar,mUrl);

        FileLoader.getInstance().loadFile(mNumberProgressBar, mUrl, mFileName, new FileLoadingListener()
        {
            @Override
            public void onLoadingStarted(String fileUrl)
            {
                // Each callback acts only when the progress bar's tag is non-null and equals the
                // reported URL, so events for another file leave this screen unchanged.
                Object obj = mNumberProgressBar.getTag();
                if (obj != null)
                {
                    String url = (String) obj;
                    if (url != null && url.equals(fileUrl))
                    {
                        mNumberProgressBar.setVisibility(View.VISIBLE);
                        downloadBtn.setEnabled(false);
                        downloadBtn.setVisibility(View.INVISIBLE);
                        downloadBtn.setText(R.string.downloading);
                    }

                }
            }

            @Override
            public void onLoadingFailed(String fileUrl)
            {
                Object obj = mNumberProgressBar.getTag();
                if (obj != null)
                {
                    String url = (String) obj;
                    if (url != null && url.equals(fileUrl))
                    {
                        // On failure the screen returns to the not-started state so the user can
                        // retry with the download button.
                        downloadBtn.setEnabled(true);
                        downloadBtn.setText(R.string.download);
                        mNumberProgressBar.setVisibility(View.INVISIBLE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        ToastUtils.display(DownloadFileActivity.this, R.string.file_download_fail);
                    }

                }
            }

            @Override
            public void onLoadingComplete(String fileUrl, String filePath)
            {
                Object obj = mNumberProgressBar.getTag();
                if (obj != null)
                {
                    String url = (String) obj;
                    if (url != null && url.equals(fileUrl))
                    {
                        // On success the button becomes Open and the local file sets the icon, the
                        // real size, hasDiscFile and the more icon, as in onAlreadyExists.
                        downloadBtn.setEnabled(true);
                        downloadBtn.setText(R.string.open);
                        mNumberProgressBar.setVisibility(View.INVISIBLE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        SimbaImageLoader.displaySDFileRoundImage(mFileIconImage, filePath, mFileName);

                        File file = new File(filePath);
                        if (file != null && file.exists() && file.length() > 0)
                        {
                            mFileSizeText.setText(FileUtils.getFileSize(file.length()));
                            mFileSizeText.setVisibility(View.VISIBLE);
                        }
                        hasDiscFile = true;
                        mRightImg.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Cancellation leaves the views as they are.
            @Override
            public void onLoadingCancelled(String fileUrl)
            {
            }
        }, new FileLoadingProgressListener()
        {
            @Override
            public void onProgressUpdate(String fileUrl, long current, long total)
            {
                Object obj = mNumberProgressBar.getTag();
                if (obj != null)
                {
                    String url = (String) obj;
                    if (url != null && url.equals(fileUrl))
                    {
                        // Percent is current*100/total in long integer math, e.g. 512 of 2048
                        // bytes gives 51200/2048 = 25; a total of 0 skips the update so there is
                        // no division by zero.
                        if (fileUrl != null && fileUrl.equals(mUrl) && total != 0)
                        {
                            mNumberProgressBar.setProgress((int) ((current * 100) / total));
                        }

                        // Each progress event also reasserts the downloading layout: bar shown,
                        // button hidden and disabled.
                        mNumberProgressBar.setVisibility(View.VISIBLE);
                        downloadBtn.setEnabled(false);
                        downloadBtn.setVisibility(View.INVISIBLE);
                        downloadBtn.setText(R.string.downloading);
                    }
                }
            }
        }, fileLoaderOptions);

    }
}
