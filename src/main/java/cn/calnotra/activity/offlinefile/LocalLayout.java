/*
 * Lists the files of one folder in a ListView so the user can select several and then delete,
 * forward or send them, depending on the mode. initDataAndEvent must run once after construction:
 * it stores the start folder, the app-records flag and the mode, then binds the child views, fills
 * the shared files list, creates the LocalFileAdapter and wires the click handlers. Later calls
 * such as refreshFiles, resetPhoneFiles and setStateEdit expect that adapter to exist already.
 * When no start folder is given and the flag is off, browsing starts at the parent of the external
 * storage directory. In that case currentFile and filesRootDir let the path bar step back up.
 * After a reload or a selected-size update, the attached FileOperationListener gets
 * fileSelect(true) so the host can update its select-all label.
 */
package cn.calnotra.activity.offlinefile;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.adapter.LocalFileAdapter;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件界面
 */
public class LocalLayout extends FrameLayout {
    /**
     * Child views, all looked up in initView; they stay null until initDataAndEvent runs.
     */
    ListView listView;
    LocalFileAdapter mAdapter;
    View mSendFileLayout;
    View mFileOperatorLayout;
    View mTranspondText;
    TextView mDeleteText;
    TextView mtv_selecedsize;
    TextView mSendFileText;
    ViewGroup mTranspondLayout;
    ViewGroup mDeleteLayout;
    TextView mtv_currentPath;

    /**
     * Entries of the folder shown now. initData, refreshFiles and resetPhoneFiles clear and refill
     * it, and the first adapter is built on this same list.
     */
    List<File> files = new ArrayList<File>();
    /**
     * Copy of the top-level entries from initPhoneRootDir. backToParentFile compares the open
     * folder against it to decide when going up means returning to the top-level list.
     */
    List<File> filesRootDir = new ArrayList<File>();
    /**
     * One of the MineOfflineFileActivity FileSource constants. It picks the bottom bar in
     * refreshBottomUI, gates the send button and is copied into the adapter.
     */
    int currentMode = MineOfflineFileActivity.FileSource_local;
    Context mContext;
    /**
     * When true, only non-directory entries are listed, the path bar is hidden and delete can be
     * enabled.
     */
    public boolean isOnlyShowAppRecFile = false;
    /**
     * Start folder from initDataAndEvent; the delete handler reloads it from disk.
     */
    File initPath = null;
    /**
     * Folder opened by resetPhoneFiles, or null at the top level; backToParentFile returns false
     * while it is null.
     */
    File currentFile = null;
    FileOperationListener fileOperationListener;

    /**
     * Each constructor inflates layout_local into this view, but no child view is bound until
     * initDataAndEvent.
     */
    public LocalLayout(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_local, this, true);
    }

    public LocalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_local, this, true);
    }

    public LocalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_local, this, true);
    }

    /**
     * Order matters: initView reads the flag set just above and binds the views that initData and
     * initEvent use, and initData creates the adapter the click handlers read.
     */
    public void initDataAndEvent(File path, boolean isOnlyShowAppRecFile, int modevalue) {
        this.initPath = path;
        this.isOnlyShowAppRecFile = isOnlyShowAppRecFile;
        this.currentMode = modevalue;
        initView(mContext);
        initData(path);
        initEvent();
    }

    /**
     * Copies the mode into the adapter and redraws it, then recomputes the size label, the bottom
     * bar and the button states.
     */
    public void setStateEdit() {
        // 更新listview
        if (mAdapter != null) {
            mAdapter.currentMode = currentMode;
            mAdapter.notifyDataSetChanged();
        }
        setSelectedSize();
        refreshBottomUI();
        displayBtnEnable();
    }

    /**
     * 根据是否展示app文件记录来决定布局
     */
    private void refreshBottomUI() {

        // With app-records only, local mode shows the delete/forward bar and phone mode shows the
        // send bar, each only if the adapter has rows; an empty list shows the no-data panel,
        // which also hides both bars.
        if (isOnlyShowAppRecFile) {
            switch (currentMode) {
                case MineOfflineFileActivity.FileSource_local:
                    if (mAdapter.getCount() > 0) {
                        mFileOperatorLayout.setVisibility(View.VISIBLE);
                        mSendFileLayout.setVisibility(View.GONE);
                    } else {
                        showHasData(false);
                    }
                    break;
                case MineOfflineFileActivity.FileSource_phone:
                    if (mAdapter.getCount() > 0) {
                        mSendFileLayout.setVisibility(View.VISIBLE);
                        mFileOperatorLayout.setVisibility(View.GONE);
                    } else {
                        showHasData(false);
                    }
                    break;
            }
        } else {
            // In full browsing the list itself stays visible even when empty. Local mode shows the
            // operator bar with delete disabled, phone mode keeps the bar initView chose, and any
            // other mode changes nothing.
            switch (currentMode) {
                case MineOfflineFileActivity.FileSource_local:
                    if (mAdapter.getCount() > 0) {
                        mFileOperatorLayout.setVisibility(View.VISIBLE);
                        mSendFileLayout.setVisibility(View.GONE);
                        mDeleteText.setEnabled(false);
                    } else {
                        showHasData(true);
                    }
                    break;
                case MineOfflineFileActivity.FileSource_phone:
                    showHasData(true);
                    break;
            }
        }
    }

    private void initView(Context mContext) {
        listView = (ListView) findViewById(R.id.layoutLocal_lv);
        mFileOperatorLayout = findViewById(R.id.layoutLocal_viewgroup_bottom);
        mTranspondText = findViewById(R.id.layoutLocal_text_transpond);
        mTranspondLayout = (ViewGroup) findViewById(R.id.layoutLocal_layout_transpond);
        mDeleteLayout = (ViewGroup) findViewById(R.id.layoutLocal_layout_delete);
        mDeleteText = (TextView) findViewById(R.id.layoutLocal_text_delete);
        mtv_currentPath = (TextView) findViewById(R.id.layoutLocal_tv_currentpath);
        mtv_selecedsize = (TextView) findViewById(R.id.layoutLocal_tv_selectSize);
        mSendFileText = (TextView) findViewById(R.id.layoutLocal_tv_sendFiles);
        mSendFileLayout = findViewById(R.id.layoutLocal_viewgroup_bottom_ForSendFile);
        // App-records mode starts with the operator bar and no path or send bar; full browsing
        // starts with the path bar and send bar.
        if (isOnlyShowAppRecFile) {
            mSendFileLayout.setVisibility(View.GONE);
            mtv_currentPath.setVisibility(View.GONE);
            mFileOperatorLayout.setVisibility(View.VISIBLE);
        } else {
            mtv_currentPath.setVisibility(View.VISIBLE);
            mFileOperatorLayout.setVisibility(View.GONE);
            mSendFileLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 刷新本地文件界面
     *
     * @param path 目标文件夹
     */
    public void refreshFiles(File path) {
        files.clear();
        if (path != null && path.exists()) {
            File[] fs = path.listFiles();
            // listFiles returns null for a non-directory or on an I/O error, so the loop then adds
            // nothing.
            for (File f : fs != null ? fs : new File[0]) {
                // Same listing rule as initData, but this method keeps the existing adapter and
                // does not touch the bottom bar.
                if (isOnlyShowAppRecFile) {
                    if (!f.isDirectory()) {
                        files.add(f);
                    }
                } else {
                    files.add(f);
                }
            }

            if (files.size() > 0) {
                showHasData(true);
            } else {
                showHasData(false);
            }
        }

        // With no folder, full browsing lists the storage root entries; app-records mode leaves
        // the list empty without changing visibility.
        if (path == null) {
            if (!isOnlyShowAppRecFile) {
                initPhoneRootDir();
            }
        }
        mAdapter.resetData(files);
        displayBtnEnable();
        if (fileOperationListener != null) {
            fileOperationListener.fileSelect(true);
        }
    }

    /**
     * 是否展示数据
     *
     * @param isHaveData true有数据 false无数据
     */
    private void showHasData(boolean isHaveData) {
        if (isHaveData) {
            listView.setVisibility(VISIBLE);
            findViewById(R.id.layoutLocal_ll_nodata).setVisibility(GONE);
        } else {
            // Hiding the list also hides both bottom bars, so no action is offered on an empty
            // folder.
            listView.setVisibility(GONE);
            findViewById(R.id.layoutLocal_ll_nodata).setVisibility(VISIBLE);
            mFileOperatorLayout.setVisibility(GONE);
            mSendFileLayout.setVisibility(GONE);
        }
    }

    /**
     * Full reload: lists the folder like refreshFiles, builds the adapter on the first call or
     * resets its data later, then recomputes the size label and bottom bar.
     */
    private void initData(File path) {
        files.clear();
        if (path != null && path.exists()) {
            File[] fs = path.listFiles();
            for (File f : fs != null ? fs : new File[0]) {
                if (isOnlyShowAppRecFile) {
                    if (!f.isDirectory()) {
                        files.add(f);
                    }
                } else {
                    files.add(f);
                }
            }

            if (files.size() > 0) {
                showHasData(true);
            } else {
                showHasData(false);
            }
        }

        if (path == null) {
            if (!isOnlyShowAppRecFile) {
                initPhoneRootDir();
            }
        }

        // The adapter is created once, gets this layout and the shared files list, and is only
        // reset afterwards.
        if (mAdapter == null) {
            mAdapter = new LocalFileAdapter(this.getContext(), files, this);
            mAdapter.currentMode = currentMode;
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.resetData(files);
        }
        setSelectedSize();
        refreshBottomUI();

        if (fileOperationListener != null) {
            fileOperationListener.fileSelect(true);
        }
    }

    /**
     * Opens a folder while browsing: it becomes currentFile, its absolute path is shown after a
     * tap-to-go-up prompt, and every entry, folders included, is listed through
     * FileUtils.listFiles and sorted with FileUtils.sortByName.
     */
    public void resetPhoneFiles(File path) {
        files.clear();
        currentFile = path;
        if (path != null && path.exists()) {
            mtv_currentPath.setText("点击回上级" + path.getAbsolutePath());
            File[] fs = FileUtils.listFiles(path);
            if (fs != null) {
                for (File f : fs) {
                    files.add(f);
                }
            }
            FileUtils.sortByName(files);
        }

        // A null path goes back to the top level, with the path text cleared and the storage root
        // listed again.
        if (path == null) {
            if (!isOnlyShowAppRecFile) {
                mtv_currentPath.setText("");
                initPhoneRootDir();
            }
        }

        mAdapter.resetData(files);
        // Refreshes the adapter mode, size label, bottom bar and buttons for the new list.
        setStateEdit();

        if (fileOperationListener != null) {
            fileOperationListener.fileSelect(true);
        }
    }

    public File getCurrentFile() {
        return currentFile;
    }

    /**
     * Lists the parent of the external storage directory: a storage directory /x/y gives the
     * entries of /x. Entries are appended to files, so callers clear it first, and the result is
     * copied into filesRootDir.
     */
    private void initPhoneRootDir() {
        File fileSD = Environment.getExternalStorageDirectory().getParentFile();
        File[] fileSDs = fileSD.listFiles();

        if (fileSDs != null) {
            for (int i = 0; i < fileSDs.length; i++) {
                files.add(fileSDs[i]);
            }
        }
        filesRootDir.clear();
        filesRootDir.addAll(files);
    }

    /**
     * Returns false when no folder is open. Example with /x/a at the top level: from /x/a/b/c one
     * call opens /x/a/b, the next opens /x/a, and the next returns to the top list with
     * currentFile null.
     */
    public boolean backToParentFile() {
        boolean isDir = false;
        if (currentFile != null) {
            File f = currentFile;
            for (int i = 0; i < filesRootDir.size(); i++) {
                String path = filesRootDir.get(i).getAbsolutePath();
                if (f.getAbsolutePath().equals(path)) {
                    resetPhoneFiles(null);
                    isDir = true;
                    break;
                }
            }
            if (!isDir) {
                resetPhoneFiles(f.getParentFile());
            }
            return true;
        } else {
            return false;
        }
    }

    private void initEvent() {
        mDeleteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes each selected path and reloads initPath from disk so removed entries
                // leave the list. The selection is cleared before displayBtnEnable, so the buttons
                // end up disabled.
                if (mAdapter.getSelectedSize() > 0) {
                    for (String sfile : mAdapter.getSelects()) {
                        File file = new File(sfile);
                        file.delete();
                    }

                    initData(initPath);
                    // 刷新布局
                    setStateEdit();

                    ToastUtils.display(mContext, "文件删除成功");

                    // 清空数据
                    mAdapter.clearSelected();
                    displayBtnEnable();
                }
            }
        });

        mTranspondLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                transpondFiles();
            }
        });
        mSendFileText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Phone mode only: returns at most the first 8 selected paths through
                // ActivityUtil.fileCatalogActivitySetResult and finishes the host, which must be
                // an Activity. For example, 11 selected paths give a result of 8.
                if (currentMode == MineOfflineFileActivity.FileSource_phone) {
                    // 结果返回
                    String[] sendFiles = mAdapter.getSelects();
                    int length = sendFiles.length > 8 ? 8 : sendFiles.length;
                    String[] result = new String[length];
                    for (int i = 0; i < length; i++) {
                        result[i] = sendFiles[i];
                    }
                    ActivityUtil.fileCatalogActivitySetResult(((Activity) getContext()), result);
                    ((Activity) getContext()).finish();
                    if (result.length >= 8) {
                        ToastUtils.display(mContext, "一次最多只能发送8个文件!");
                    }
                }
            }
        });

        // The path bar doubles as an up button, matching the prompt set in resetPhoneFiles.
        mtv_currentPath.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backToParentFile();
            }
        });
    }

    /**
     * 文件转发
     */
    private void transpondFiles() {
        // Passes at most the first 8 selected paths, in adapter order, to
        // ActivityUtil.toTranspondLocalFileMsgActivity and finishes the host; with no selection
        // nothing happens.
        String[] array = mAdapter.getSelects();
        if (array != null && array.length > 0) {
            // 转发文件不能超过8个
            int length = array.length > 8 ? 8 : array.length;
            String[] arrayTemp = new String[length];
            for (int i = 0; i < length; i++) {
                arrayTemp[i] = array[i];
            }

            ActivityUtil.toTranspondLocalFileMsgActivity(mContext, arrayTemp);

            ((Activity) getContext()).finish();
        }
    }

    /**
     * 设置已选size
     */
    public void setSelectedSize() {
        // Sums File.length over the selected paths (a missing file counts 0) and formats the total
        // with FileUtils.getFileSize; with no selection the label keeps only its prefix.
        long filesize = 0;
        String[] array = mAdapter.getSelects();
        if (array != null && array.length > 0) {

            for (String str : array) {
                File f = new File(str);
                filesize += f.length();
            }

            mtv_selecedsize.setText("已选：" + FileUtils.getFileSize(filesize));
        } else {
            mtv_selecedsize.setText("已选：");
        }
        displayBtnEnable();
        // Notifying here keeps the host's select-all label in step with each selection change that
        // reaches this method.
        if (fileOperationListener != null) {
            fileOperationListener.fileSelect(true);
        }
    }

    public void onSelectAllFile() {
        mAdapter.onSelectAll();
    }

    /**
     * 清除所有已选文件
     */
    public void clearAllSelectFile() {
        mAdapter.clearSelectAll();
    }

    /**
     * 0:当前页未有数据,1:全选,2:非全选
     */
    public int getSelectStatus() {
        int status = 0;
        // An empty list gives 0 whatever is selected. Otherwise 5 rows with 5 selected give 1, and
        // 5 rows with 3 selected give 2.
        if (mAdapter.getCount() == 0) {
            status = 0;
        } else {
            if (mAdapter.getCount() == mAdapter.getSelectedSize()) {
                status = 1;
            } else {
                status = 2;
            }
        }

        return status;
    }

    /**
     * 文件操作监听
     */
    public void setFileOperationListener(FileOperationListener fileOperationListener) {
        this.fileOperationListener = fileOperationListener;
    }

    /**
     * 按钮是否可用
     */
    public void displayBtnEnable() {
        // No selection disables send, forward and delete. With a selection, send and forward turn
        // on, but delete turns on only in app-records mode, so it stays off while browsing the
        // whole phone.
        if (mAdapter.getSelectedSize() == 0) {
            mSendFileText.setEnabled(false);
            mTranspondText.setEnabled(false);
            mDeleteText.setEnabled(false);
            mTranspondLayout.setEnabled(false);
            mDeleteLayout.setEnabled(false);
        } else {
            mSendFileText.setEnabled(true);
            mTranspondText.setEnabled(true);
            mTranspondLayout.setEnabled(true);
            if (isOnlyShowAppRecFile) {
                mDeleteText.setEnabled(true);
                mDeleteLayout.setEnabled(true);
            } else {
                mDeleteText.setEnabled(false);
                mDeleteLayout.setEnabled(false);
            }

        }
    }
}
