/*
 * Checks a server for a different app version, prompts the user, and downloads the new APK to a
 * file either with a progress dialog or through a status-bar notification. checkUpdate sends the
 * installed version code, and its response goes to queryVersion, which fills the fields (version
 * name, URL, mode, length, remark) that the dialog and download methods read later, so a check
 * must run first on the same instance. isFromSettings, set through setFrom before the user
 * confirms, picks the path: downloadNewVersionAPK for the notification, downloadDialog for the
 * dialog. Both paths delete any existing file at savePath and then call download. Stages are
 * reported through the UpgradeCompltedListener. isCompate and mSureTextView carry the dialog's
 * state between download callbacks.
 */
package com.garvito.www.hx.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elrolix.www.api.Api;
import com.cylelio.utils.AppUtils;
import com.cylelio.utils.CurstomUtils;
import com.belbevel.Util.SharePreferenceUtils;
import com.belbevel.www.R;
import com.belbevel.www.widget.NumberProgressBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App升级工具类
 */
public final class UpgradeUtils {

    /**
     * Receives each stage of the check and the download; it is replaced on every checkUpdate call,
     * and most call sites test it for null first.
     */
    private UpgradeCompltedListener listener;
    private String versionApp;
    private String appUrl = "";
    private String savePath = "";
    private NumberProgressBar numPro;
    /**
     * Server-supplied LENGTH value; it is the first maximum of the progress bar and the final
     * progress of the notification, while running progress is tracked as a percentage.
     */
    private int appLength;
    private String remark;
    /**
     * Assigned only when the remark contains "##"; on a fresh instance it stays null otherwise,
     * and the dialog then shows the remark unsplit.
     */
    private String[] splitRemarks;
    /**
     * A value of 1 shows the prompt even when the user turned update notices off, and changes the
     * cancel labels to exit wording; the value is handed to onCancel.
     */
    private int updateMode;
    /**
     * Confirm button of the progress dialog; download's failure callback relabels it to the resume
     * text, and its click handler checks for that text to restart.
     */
    private TextView mSureTextView;
    /**
     * Set true only by a successful download in dialog mode; after that the confirm button calls
     * onCompleted instead of showing a wait toast.
     */
    private boolean isCompate;
    private boolean isFromSettings;
    //通知栏
    private NotificationManager notiMgr;
    private Notification notification;
    /**
     * Every notify and cancel uses this id, so each progress update replaces the same notification
     * instead of adding a new one.
     */
    private int NOTIFICATION_UPDATE = 555;

    public boolean isFrom() {
        return isFromSettings;
    }

    public void setFrom(boolean isFrom) {
        this.isFromSettings = isFrom;
    }


    /**
     * Stores savePath for the later download and sends the installed version code; a response that
     * arrives after the activity has started finishing is not parsed, so no dialog is built on a
     * closing activity.
     */
    public void checkUpdate(final Activity context, String savePath, UpgradeCompltedListener l) {
        listener = l;
        this.savePath = savePath;
        if (listener != null)
            listener.onStartCheck();
        Api.getInstance().updateAppVersion(AppUtils.getInstance().getAppVersion(context), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (listener != null)
                    listener.onServerResponse();
                // 请求成功
                // 查看是否有最新版
                if (!context.isFinishing())
                    queryVersion(context, response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onError();
            }
        });
    }

    /**
     * 解析版本信息
     *
     * @param response 网络返回结果
     */
    protected void queryVersion(Context context, String response) {
        // Expects Result plus a Data value that is read as text and parsed again; a missing key or
        // bad JSON throws JSONException and ends in onError.
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean result = jsonObject.getBoolean("Result");
            if (result) {
                String jsonData = jsonObject.getString("Data");
                JSONObject dataObject = new JSONObject(jsonData);
                versionApp = dataObject.getString("VERSION_NAME");// 服务器中的app的版本名
                int versionCode = dataObject.getInt("VERSION_CODE");// 服务器中的app的版本号
                appUrl = dataObject.getString("URL");
                updateMode = dataObject.getInt("UPDATE_MODE");// 要不要强制升级
                appLength = dataObject.getInt("LENGTH");// 下载长度
                remark = dataObject.getString("REMARK"); // 更新内容
                int appVersionCode = AppUtils.getInstance().getAppVersion(context);// 获取手机上的App版本号
                // Example: "Intro##Fix A##Fix B" splits into three parts; the first becomes the
                // intro and the rest become numbered update items.
                if (remark.contains("##")) {
                    splitRemarks = remark.split("##");
                }


                // Any difference counts as a new version, not only a higher server code; the
                // newVersion flag is saved either way so other code can read the result.
                if (appVersionCode != versionCode) {// 版本号不同
                    SharePreferenceUtils.getInstance().saveBooleanPreference(context, "app_setting_share_path", "newVersion", true);
                    // The prompt appears when the user's notice setting is on, or when mode 1
                    // forces it; otherwise the caller gets onNotToUpdate.
                    if (updateVersionNotify(context) || updateMode == 1) {// 显示提示框(发现新版本、更新内容。。。)
                        showUpdateDialog(context);
                    } else {
                        listener.onNotToUpdate();
                    }
                } else {
                    SharePreferenceUtils.getInstance().saveBooleanPreference(context, "app_setting_share_path", "newVersion", false);
                    listener.onNotToUpdate();
                }
            } else if (listener != null) {
                listener.onError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onError();
        }
    }

    /**
     * 是否有开启更新服务
     *
     * @param context
     * @return true开启，false关闭
     */
    private boolean updateVersionNotify(Context context) {
        // Defaults to true, so a user who never changed the setting still sees the prompt.
        boolean isNotify = SharePreferenceUtils.getInstance().readBooleanPreference(context, "app_setting_share_path", "updateNotify", true);
        return isNotify;
    }

    /**
     * 展示信息dialog
     *
     * @param context
     */
    private void showUpdateDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version_info, null);
        TextView mTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        mTitle.setText("检测到" + versionApp);
        StringBuffer sb = new StringBuffer();
        // Example: for ["Intro","Fix A","Fix B"] the text is the intro heading, "Intro", the
        // update heading, then "1.Fix A" and "2.Fix B" on separate lines; index 0 is never
        // numbered.
        if ((splitRemarks != null) && !TextUtils.isEmpty(remark)) {
            for (int i = 0, size = splitRemarks.length; i < size; i++) {
                if (i == 0) {
                    sb.append("版本简介:\n" + splitRemarks[i] + "\n\n更新:\n");
                } else {
                    sb.append(i + "." + splitRemarks[i]);
                    if (i != splitRemarks.length) {
                        sb.append("\n");
                    }
                }
            }
        } else {
            sb.append(remark);
        }


        tv_content.setText(sb);
        String cancelStr;
        if (updateMode == 1) {
            cancelStr = "退出";
        } else {
            cancelStr = "取消";
        }
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setText(cancelStr);
        // Dialog样式（自定义）
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Dialog width is 90% of the device width, e.g. 1080 px gives 972 px.
        int width = (CurstomUtils.getInstance().getDeviceWidth(context) * 90) / 100;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.addContentView(view, params);
        // Outside touches are ignored, and the key listener below consumes every key including
        // back, so only the two buttons close the prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 屏蔽按键，不允许返回键关闭
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent event) {
                return true;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 关闭
                if (listener != null) {
                    // Passing updateMode lets the caller tell a forced update apart from an
                    // optional one.
                    listener.onCancel(updateMode);
                }
            }
        });
        view.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses the prompt before the download starts; isFromSettings picks the
                // notification path or the progress dialog.
                dialog.dismiss();
                // 下载
                if (isFromSettings) {
                    //后台
                    downloadNewVersionAPK(context);

                } else {
                    // 前台
                    downloadDialog(context);
                }
            }
        });
    }

    /**
     * 下载UI
     *
     * @param context
     */
    private void downloadDialog(final Context context) {
        // Builds a progress dialog that cannot be closed with keys and starts the download
        // immediately at the end.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_hint, null);
        int width = (CurstomUtils.getInstance().getDeviceWidth(context) * 90) / 100;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.addContentView(view, params);
        dialog.setCanceledOnTouchOutside(false);
        // 屏蔽按键，不允许返回键关闭
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent event) {
                return true;
            }
        });
        dialog.show();
        numPro = (NumberProgressBar) view.findViewById(R.id.numberbar1);
        // Uses the byte length only until the first progress callback, which resets the maximum to
        // 100 for percentages.
        numPro.setMax(appLength);
        TextView mCancelTextView = (TextView) view.findViewById(R.id.tv_cancel);
        if (updateMode == 0) {
            mCancelTextView.setText("暂不更新");
        } else {
            mCancelTextView.setText("退出应用");
        }
        mSureTextView = (TextView) view.findViewById(R.id.tv_commit);
        mSureTextView.setText("立即更新");
        mSureTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before completion, a click does something only when onFailure has set the resume
                // label: it checks the network, restarts the download, and restores the label. Any
                // other click just shows a wait toast. After success, a click reports onCompleted.
                if (!isCompate) {
                    if (mSureTextView.getText().toString().equals("继续下载")) {
                        boolean netWorking = CurstomUtils.getInstance().isNetWorking(context);
                        if (!netWorking) {
                            CurstomUtils.getInstance().showToast(context, "没有网络，请检查网络！");
                        } else {
                            download(context);
                            mSureTextView.setText("立即更新");
                        }
                    } else {
                        CurstomUtils.getInstance().showToast(context, "正在下载，请稍后！");
                    }
                } else {
                    listener.onCompleted();
                }
            }
        });
        mCancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only works in dialog mode; it dismisses the dialog and reports updateMode the
                // same way the prompt's cancel button does.
                if (!isFromSettings) {
                    dialog.dismiss();
                    listener.onCancel(updateMode);
                }
            }
        });
        // Removing an earlier file means the resumable download starts from zero rather than
        // continuing a stale file.
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        download(context);
    }

    /**
     * 下载
     *
     * @param context
     */
    private void download(final Context context) {
        HttpUtils httpUtils = new HttpUtils();
        // Downloads appUrl into savePath with resume turned on and renaming turned off, so a retry
        // after failure continues the same file.
        httpUtils.download(appUrl, savePath, true, false, new RequestCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Example: 2,500,000 of 10,000,000 bytes gives 25; the multiplication is done in
                // long before the cast.
                int progressNum = (int) (current * 100 / total);
                if (isFromSettings) {
                    // 后台
                    notification.contentView.setProgressBar(R.id.progressBar1, 100, progressNum, false);
                    notification.contentView.setTextViewText(R.id.textView2, progressNum + "%");
                    notiMgr.notify(NOTIFICATION_UPDATE, notification);
                } else {
                    // 前台
                    numPro.setMax(100);
                    numPro.setProgress(progressNum);
                }
                if (listener != null)
                    listener.onDownloading();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (isFromSettings) {
                    // 后台
                    notification.contentView.setProgressBar(R.id.progressBar1, appLength, appLength, false);
                    notification.contentView.setTextViewText(R.id.textView1, "下载完成，点击更新！");
                    // Tapping the finished notification opens the saved file with the APK MIME
                    // type; the new-task flag is needed because a PendingIntent starts it from
                    // outside an activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent ci = PendingIntent.getActivity(context, 0, intent, 0);
                    notification.contentIntent = ci;
                    notiMgr.notify(NOTIFICATION_UPDATE, notification);
                    CurstomUtils.getInstance().showToast(context, "下载完成，点击通知栏更新！");
                    if (listener != null)
                        listener.onCompleted();
                } else {
                    // 前台
                    isCompate = true;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CurstomUtils.getInstance().showToast(context, "当前网络不稳定,请网络稍好后继续下载!");
                // 后台下载时没有下载对话框
                if (mSureTextView != null) {
                    // The notification path has no dialog button, so only the toast appears there.
                    mSureTextView.setText("继续下载");
                }
            }
        });
    }

    /**
     * 下载新版apk
     */
    private void downloadNewVersionAPK(Context context) {
        // The manager and notification are created once and reused on later downloads from the
        // same instance.
        if (notiMgr == null) {
            notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notification == null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_update_layout);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Auto-cancel removes the notification when the user taps it.
            builder.setContent(views).setSmallIcon(R.drawable.selector_btn_arrow).setAutoCancel(true);
            notification = builder.build();
        }
        // Shows the notification before any progress arrives, then clears old data and starts the
        // download.
        notiMgr.notify(NOTIFICATION_UPDATE, notification);
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        download(context);
    }

    //取消通知
    public void cancelNotify() {
        // notiMgr is set only by downloadNewVersionAPK, so this must follow a download on the
        // notification path.
        notiMgr.cancel(NOTIFICATION_UPDATE);
    }
}
