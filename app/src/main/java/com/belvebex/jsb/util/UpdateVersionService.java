/*
 * Asks whether to install a newer version in a dialog that cannot be dismissed without choosing a
 * button. On "立即更新" the APK from the version's download URL is saved to MyApplication.Path as
 * jsb_<code>.apk on a worker thread. The system installer is then opened, or a failure toast is
 * shown, both on the main thread.
 */
package com.belvebex.jsb.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvebex.jsb.MyApplication;
import com.belvebex.jsb.model.VersionInfo;

import java.io.File;

/**
 * The update dialog of a newer app version: "立即更新" downloads the APK and asks to install it;
 * the other button runs the given listener.
 */
public class UpdateVersionService {

	private final Context context;
	private final VersionInfo info;
	/**
	 * Runs for "以后再说"; the dialog itself does nothing else on that choice.
	 */
	private final DialogInterface.OnClickListener laterListener;

	public UpdateVersionService(Context context, VersionInfo info, DialogInterface.OnClickListener laterListener) {
		this.context = context;
		this.info = info;
		this.laterListener = laterListener;
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.getCode())
				.setMessage("是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", laterListener)
				.setCancelable(false)
				.show();
	}

	private void downloadApk() {
		// Named after the version code, so a new version writes a new file while a retry of the
		// same version overwrites the old one.
		final File apk = new File(MyApplication.Path, "jsb_" + info.getCode() + ".apk");
		// Bound to the main looper so the toasts and startActivity below run on the UI thread even
		// though they are posted from the download thread.
		final Handler main = new Handler(Looper.getMainLooper());
		Utils.showToast(context, "正在下载新版本", Toast.LENGTH_SHORT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Utils.saveUrlFile(info.getDownloadUrl(), apk);
				} catch (Exception e) {
					e.printStackTrace();
					main.post(new Runnable() {
						@Override
						public void run() {
							Utils.showToast(context, "下载失败", Toast.LENGTH_SHORT);
						}
					});
					// Stops here so a partly written file is never offered to the installer.
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						Intent install = new Intent(Intent.ACTION_VIEW);
						// This MIME type makes the system package installer handle the file.
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// Needed because the context may not be an Activity, and starting an
						// activity from any other context requires a new task.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
				});
			}
		}).start();
	}
}
