/*
 * Runs a loop that takes download tasks one at a time from the manager's waiting queue into the
 * shared currentDownload slot. Each task is fetched over HTTP into a ".tmp" file, which is renamed
 * to its final name once the task is finished. The manager supplies connections, file names and
 * paths, saving (saveDownloadInfo) and change notices; the worker sets the task status to PAUSED,
 * DOWNLOADING, FAIL or FINISH and calls these as the state moves. A resumed task skips its
 * already-downloaded byte count in the response stream and seeks the file to that same offset. The
 * loop stops when it finds the slot already filled or when the queue wait is interrupted.
 */
package com.cysanor.common.download;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.AppPaths;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;
import com.cysanor.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * <p>
 * 文件下载线程
 */
class DownloadWorker implements Runnable {

	/**
	 * Manager shared with this worker; its currentDownload, waitingQueue and pausedList are read
	 * and written here.
	 */
	final DownloadManager downloader;

	DownloadWorker(DownloadManager downloader) {
		this.downloader = downloader;
	}

	/**
	 * 只保留文件名部分，去掉其中的目录信息
	 */
	private static String baseName(String name) {
		// A null name passes straight through as null.
		if (name == null) {
			return null;
		}
		// Cuts after whichever separator comes last, '/' or '\\'; with neither, idx is -1 and the
		// whole name is kept, e.g. "a/b\\c.apk" gives "c.apk".
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(idx + 1);
		// A bare "." or ".." becomes empty, so the caller's isEmpty check keeps it off the task's
		// file name.
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	@Override
	public void run() {
		try {
			/***************************************************************
			 * 线程启动后，从任务队列中获得任务，并执行下载操作
			 **************************************************************/
			while (true) {

				// The slot is filled only when empty; finding a task already set at the top of the
				// loop ends the worker.
				if (downloader.currentDownload == null) {
					// 从队列中获得下载信息对象
					downloader.currentDownload = downloader.waitingQueue.take();
				} else {
					return;
				}

				// 检查网络是否可用
				if (!NetworkUtils.isNetworkAvailable(CommonApp.getAppContext())) {
					// Removing before adding keeps the task in the paused list at most once.
					if (downloader.pausedList.contains(downloader.currentDownload)) {
						downloader.pausedList.remove(downloader.currentDownload);
					}
					downloader.pausedList.add(downloader.currentDownload);
					// 通知界面端下载对象状态发生了变化
					downloader.currentDownload
							.setStatus(DownloadingConstants.DownloadStatus.PAUSED);
					downloader.saveDownloadInfo(downloader.currentDownload);

					downloader.sendDownloadingBroadcast(downloader.currentDownload);
					downloader.currentDownload = null;
					continue;
				}

				// 创建下载目录
				File dir = new File(AppPaths.DOWNLOAD_DIR);
				if (!dir.exists() || !dir.isDirectory()) {
					// 如果Download目录不存在
					dir.mkdirs();
				}

				/**
				 * 准备下载文件对：如果文件不完整,则验证下载链接的可用性，若可用则继续下载.
				 */
				boolean isUsable = true;
				// Usability is rechecked only for a task that does not currently need downloading;
				// otherwise it is taken as usable, and an unusable task is skipped with its slot
				// cleared at the end of the loop.
				if (!downloader.currentDownload.isNeedDownloading()) {
					isUsable = downloader.currentDownload.checkUsable();
				}
				if (isUsable) {
					/***********************************************************
					 * 1.获取待下载文件 2.获取输入流 3.获取输出流 4.循环，直到下载完成，否则，等待下载
					 ***********************************************************/
					
					HttpURLConnection conn = null;
					try {

						downloader.currentDownload
								.setStatus(DownloadingConstants.DownloadStatus.DOWNLOADING);
						downloader.sendDownloadingBroadcast(downloader.currentDownload);
						// A saved real URL, such as an earlier redirect target, is preferred over
						// the original URL.
						String url = downloader.currentDownload.getRealUrl();
						if (TextUtils.isEmpty(url)) {// 如果无获得地址
							url = downloader.currentDownload.getUrl();
						}

						conn = downloader.createConnection(url);

						conn.connect();

						// 判断是否开始下载
						int code = conn.getResponseCode();

						LogUtils.info(DownloadManager.TAG, "http code:" + code);

						// Only one redirect hop is followed; the first Location seen is saved as
						// the real URL only if none was stored yet.
						if (downloader.isRedirectCode(code)) {
							String location = conn.getHeaderField("Location");
							if (TextUtils.isEmpty(location))
								location = conn.getHeaderField("location");
							LogUtils.debug(DownloadManager.TAG, "location:" + location);
							if (!TextUtils.isEmpty(location)) {
								// 判断原连接是否是正常连接
								if (TextUtils.isEmpty(downloader.currentDownload.getRealUrl())) {
									downloader.currentDownload
											.setRealUrl(location);
									downloader.saveDownloadInfo(downloader.currentDownload);
								}

								conn.disconnect();
								conn = downloader.createConnection(location);
								conn.connect();
							}
						}

						// 更新URL地址
						if (TextUtils.isEmpty(downloader.currentDownload
								.getRealUrl())) {
							// Without a redirect the original URL becomes the real URL, so later
							// runs take it from the first branch.
							downloader.currentDownload
									.setRealUrl(downloader.currentDownload.getUrl());
							// 通知界面端下载对象状态发生了变化
							downloader.saveDownloadInfo(downloader.currentDownload);
						}

						if (downloader.currentDownload != null
								&& downloader.currentDownload.isNeedDownloading()) {
							// After a redirect this is the status of the second connection; the
							// whole body is requested, so resuming relies on skipping bytes rather
							// than on a partial response.
							int downloadCode = conn.getResponseCode();
							// Any code other than 200 marks the task failed; the worker goes on to the
							// next task.
							if (downloadCode != HttpURLConnection.HTTP_OK) {
								// 给界面发送下载失败消息
								downloader.currentDownload
										.setStatus(DownloadingConstants.DownloadStatus.FAIL);
								downloader.saveDownloadInfo(downloader.currentDownload);
								downloader.notifyDownloadChanged(downloader.currentDownload);
								downloader.currentDownload = null;
								continue;
							}
							// 获得内容大小,小于0或者不等于新的数据大小
							long length = conn.getContentLength();
							downloader.notifyDownloadChanged(downloader.currentDownload);
							long localLength = downloader.currentDownload.getTotalSize();
							LogUtils.info(
									DownloadManager.TAG,
									"new Length=" + length
											+ ", last Length="
											+ localLength);
							// A size that differs from the stored total restarts the task, e.g.
							// stored 5,000,000 against a new 5,200,000 resets downloaded to 0,
							// total to 5,200,000 and deletes the partial file.
							if (length != localLength) {// 长度校验不通过，重新下载
								downloader.currentDownload
										.setDownloadedSize(0);
								downloader.currentDownload
										.setTotalSize(length);
								downloader.saveDownloadInfo(downloader.currentDownload);
								// 删除文件
								if (!TextUtils.isEmpty(downloader.currentDownload
										.getFilePath())) {
									File oldFile = new File(
											downloader.currentDownload
													.getFilePath());
									if (oldFile.isFile() && oldFile.exists()) {
										oldFile.delete();
									}
								}
								// 通知页面信息更新
								downloader.notifyDownloadChanged(downloader.currentDownload);
							}

							String filePath = null;
							String fileName = null;

							// A name and path are chosen only for a task with no stored path, so a
							// resumed task keeps writing to the same file.
							if (TextUtils.isEmpty(downloader.currentDownload
									.getFilePath())) {
								fileName = baseName(downloader.getFileName(conn));

								LogUtils.debug(DownloadManager.TAG, "filename=" + fileName);
								if (TextUtils.isEmpty(downloader.currentDownload
										.getFileName())
										&& !TextUtils.isEmpty(fileName)) {
									downloader.currentDownload
											.setFileName(fileName);
									downloader.saveDownloadInfo(downloader.currentDownload);
									downloader.sendDownloadingBroadcast(downloader.currentDownload);
								}

								filePath = downloader.getFilePath(fileName);
								LogUtils.debug(DownloadManager.TAG, "filepath=" + filePath);
								downloader.currentDownload
										.setFilePath(filePath);
							}
							filePath = downloader.currentDownload.getFilePath();

							// The ".tmp" suffix is appended once and marks the file as partial
							// until it is renamed.
							if (!filePath.endsWith(".tmp")) {
								filePath += ".tmp";
							}
							downloader.currentDownload
									.setFilePath(filePath);

							if (downloader.currentDownload.isNeedDownloading()) {
								// 更新页面上的信息
								downloader.saveDownloadInfo(downloader.currentDownload);

								// 下载文件
								File file = new File(filePath);
								InputStream bis = conn.getInputStream();
								RandomAccessFile raf = new RandomAccessFile(file,
										"rw");

								byte[] buffer = new byte[1024 * 50];
								int offset = 0;

								if (downloader.currentDownload.getDownloadedSize() > 0) {
									// 跳到该去的地方,从断点处下载。
									long skip = 0;
									// InputStream.skip may skip fewer bytes than asked, so it
									// repeats until the saved offset is reached or the task stops
									// needing download.
									while (skip < downloader.currentDownload.getDownloadedSize()) {
										if (!downloader.currentDownload.isNeedDownloading()) {
											break;
										}
										skip += bis.skip(downloader.currentDownload.getDownloadedSize() - skip);
									}
									LogUtils.debug(this, "from:" + downloader.currentDownload.getDownloadedSize()
											+ ", skip:" + skip);

									if (downloader.currentDownload.isNeedDownloading()) {
										raf.seek(downloader.currentDownload.getDownloadedSize());
									}
								}

								long total = downloader.currentDownload.getDownloadedSize();

								// 记录开始时间，控制进度通知的频率
								long start = System.currentTimeMillis();

								// Any change that makes isNeedDownloading false, such as a pause
								// or cancel, ends the loop after the current chunk.
								while (downloader.currentDownload.isNeedDownloading()) {
									offset = bis.read(buffer);
									// At end of stream read returns -1, which adds nothing; the
									// finish check compares total with the value just stored, so
									// it only tests offset < 0.
									total += Math.max(offset, 0);
									downloader.currentDownload.setDownloadedSize(total);
									long end = System.currentTimeMillis();
									// A stream that ends short of its known length was cut off.
									if (offset < 0 && length > 0 && total < length) {
										throw new IOException("stream ended at " + total + " of " + length);
									}
									// 读到流末尾，下载完成
									if (offset < 0 && total == downloader.currentDownload.getDownloadedSize()) {
										downloader.currentDownload
												.setStatus(DownloadingConstants.DownloadStatus.FINISH);
										downloader.currentDownload.setFinishTime(end);
										downloader.saveDownloadInfo(downloader.currentDownload);
										// Progress is saved after every chunk, but change notices
										// go out at most once per 300 ms.
										if (end - start >= 300) {
											downloader.notifyDownloadChanged(downloader.currentDownload);
										}
										break;
									}
									raf.write(buffer, 0, offset);
									downloader.saveDownloadInfo(downloader.currentDownload);

									if (end - start >= 300) {

										downloader.notifyDownloadChanged(downloader.currentDownload);
										// 重置时间
										start = end;
									}

								}

								// 关闭打开的文件
								raf.close();
								bis.close();

								// Only a finished task is renamed; the ".tmp" suffix is stripped
								// and any file already at the final path is deleted first.
								if (downloader.currentDownload.isFinished()) {
									// 将文件更名为原名字
									String orgFilePath = downloader.currentDownload
											.getFilePath();
									if (orgFilePath.endsWith(".tmp")) {
										orgFilePath = orgFilePath.substring(0,
												orgFilePath.length()
														- ".tmp".length());
									}
									// 删除已存在的文件
									File orgFile = new File(orgFilePath);
									if (orgFile.exists()) {
										orgFile.delete();
									}
									// 改名
									file.renameTo(orgFile);

									downloader.currentDownload
											.setFilePath(orgFilePath);
									downloader.saveDownloadInfo(downloader.currentDownload);
									downloader.notifyDownloadChanged(downloader.currentDownload);

									// When the manager asks for it, its handler gets the finished
									// file's Uri to open.
									if (downloader
											.shouldOpenFile(orgFilePath)) {
										// 通知下载完成
										Message msg = Message.obtain();
										msg.what = DownloadManager.MSG_OPEN_FILE;
										msg.obj = Uri.fromFile(orgFile);
										downloader.handler.sendMessage(msg);
									}

								} else {
									// A canceled task's partial file is deleted.
									if (downloader.currentDownload.isCanceled()) {
										if (!TextUtils.isEmpty(downloader.currentDownload
												.getFilePath())) {
											FileUtils
													.deleteFile(downloader.currentDownload
															.getFilePath());

										}

									}
								}
							}
						}

					} catch (IOException e) {
						// A cancel during the transfer only deletes the file; otherwise network
						// availability decides between FAIL and a return to the paused list.
						if (downloader.currentDownload.isCanceled()) {
							if (!TextUtils.isEmpty(downloader.currentDownload
									.getFilePath())) {
								FileUtils.deleteFile(downloader.currentDownload
										.getFilePath());

							}

						} else {
							if (NetworkUtils.isNetworkAvailable(CommonApp.getAppContext())) {
								// 变为下载错误状态
								downloader.currentDownload
										.setStatus(DownloadingConstants.DownloadStatus.FAIL);
							} else {
								// 回退到暂停队列
								downloader.currentDownload
										.setStatus(DownloadingConstants.DownloadStatus.PAUSED);
								// Removing first keeps the task in the paused list at most once; the
								// other paused tasks stay.
								if (downloader.pausedList.contains(downloader.currentDownload)) {
									downloader.pausedList.remove(downloader.currentDownload);
								}
								downloader.pausedList
										.add(downloader.currentDownload);
							}
							downloader.saveDownloadInfo(downloader.currentDownload);
							downloader.notifyDownloadChanged(downloader.currentDownload);
						}

						e.printStackTrace();

					} finally {
						// The finally block also runs on the continue after a non-200 response, so
						// that connection is closed too.
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
				// Clearing the slot lets the next pass take a new task from the queue.
				downloader.currentDownload = null;
			}
		} catch (InterruptedException e) {

			e.printStackTrace();

		}
	}

}
