/*
 * Fetches chapter content for one book over HTTP, parses the binary response, saves each chapter
 * through Chapter.saveChapterContent and returns it as ChapterData. A caller gets an instance from
 * obtain, which reuses a pooled loader or makes a new one and binds the book id, then makes one
 * fetch call. openContentStream opens the gzip-aware response and keeps the client in a field.
 * After the streams are closed, release shuts that client down, clears the book id and puts the
 * instance back in the pool, so each obtained instance serves exactly one fetch.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ChapterData;
import com.ixneren.readerapi.entity.Chapter;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 通过不同的方式获取章节的内容数据
 */

public class ChapterContentLoader {

	private String bookId;
	/**
	 * Shared by all threads and guarded by synchronizing on the list itself. It starts empty and
	 * grows by one each time release runs.
	 */
	private static List<ChapterContentLoader> pool = new ArrayList<>(2);
	/**
	 * Kept so that release can shut down the connection manager after the caller has finished
	 * reading the response stream.
	 */
	private DefaultHttpClient httpClient;

	private ChapterContentLoader() {
	}

	/**
	 * Takes the first pooled instance when one exists. Otherwise it creates a new one. The book id
	 * is set inside the lock so no other thread can take the same instance before it is bound.
	 */
	public static ChapterContentLoader obtain(String bookId) {
		synchronized (pool) {
			ChapterContentLoader instance = null;
			if(pool == null || pool.isEmpty()) {
				instance = new ChapterContentLoader();
			}else {
				instance = pool.remove(0);
			}
			instance.setBookId(bookId);
			return instance;
		}
	}

	private void setBookId(String bookId) {
		this.bookId = bookId;
	}

	private void checkNetwork() throws NetErrorException {
		if (!NetworkUtils.isNetworkAvailable(GlobalApp.getApp())) {
			throw new NetErrorException("网络不可用，请检查网络状态");
		}
	}

	/**
	 * Reads a status int. On 0 it reads a count, then for each entry a long chapter id, a long
	 * length and that many bytes. On -1 it reads a long length and a UTF-8 message, then throws
	 * that message. Any other status returns null.
	 */
	public List<ChapterData> fetchChapterContents(String[] chapterIds) throws ErrorMsgException {

		// Also trips when the instance was already released, because release sets bookId to null.
		if (TextUtils.isEmpty(bookId) || chapterIds == null) {
			throw new ErrorMsgException("无效的参数");
		}
		Pair<String, String> pairUrl = UrlManager.getChapterContentUrl(bookId,
				chapterIds);
		InputStream contentStream = null;
		DataInputStream dis = null;

		List<ChapterData> result = null;
		try {
			contentStream = openContentStream(pairUrl.first, pairUrl.second);

			if (contentStream == null) {
				return null;
			}
			dis = new DataInputStream(contentStream);
			switch (dis.readInt()) {
			case 0:
				int chapterContentCount = dis.readInt();
				LogUtils.debug(ReaderApiClient.class, "get chapter content count:"
						+ chapterContentCount);
				if (chapterContentCount > 0) {
					// The value is only the initial capacity. For example, a count of 5 with 3
					// requested ids gives a capacity of 3, and the list still grows to hold all 5
					// entries.
					result = new ArrayList<ChapterData>(Math.min(chapterContentCount, chapterIds.length));
					ChapterData chapterData = null;
					for (int i = 0; i < chapterContentCount; i++) {
						String chapterId = String.valueOf(dis.readLong());
						LogUtils.debug(ReaderApiClient.class,
								"get chapter content id:" + chapterId);
						long dataLen = dis.readLong();
						LogUtils.debug(ReaderApiClient.class,
								"get chapter content len:" + dataLen);
						// Entries with a zero length are still read from the stream but are
						// neither saved nor added.
						if (dataLen > 0) {
							chapterData = new ChapterData();
							chapterData.setChapterTitle(bookId);
							chapterData.setChapterId(chapterId);
							byte[] dataContent = readBytes(dis, dataLen);
							chapterData.setData(dataContent);
							Chapter.saveChapterContent(chapterData);
							result.add(chapterData);
						}
					}
				}
				break;
			case -1:

				long strLen = dis.readLong();
				byte[] bs = readBytes(dis, strLen);
				String errMsg = new String(bs, "UTF-8");
				if (errMsg == null) {
					errMsg = "未知错误";
				}
				throw new ErrorMsgException(errMsg);
			}


		} catch (IOException e) {
			// The error is swallowed here, so the caller gets whatever was parsed so far: null, or
			// a partial list.
			e.printStackTrace();
		}finally {
			try {
				if(dis != null) {
					dis.close();
				}
				if(contentStream != null) {
					contentStream.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on every path, including the thrown error message, so the instance always goes
			// back to the pool.
			release();
		}
		return result;

	}
	
	/**
	 * The status decides the payload. 0 followed by marker 100 carries the content bytes, and 1
	 * followed by marker 101 carries a UTF-8 file path. -1 carries an error message, which is
	 * thrown.
	 */
	public ChapterData fetchChapterContent(String chapterId) throws ErrorMsgException {

		if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
			throw new ErrorMsgException("无效的参数");
		}

		ChapterData chapterData = null;

		Pair<String, String> pairUrl = UrlManager.getChapterContentUrl(bookId,
				chapterId);

		InputStream contentStream = null;
		DataInputStream dis = null;
		String errMsg = null;
		try {
			contentStream = openContentStream(pairUrl.first, pairUrl.second);
			
			if (contentStream != null) {
				dis = new DataInputStream(contentStream);
				
				int code = dis.readInt();
				LogUtils.debug(ReaderApiClient.class, "get chapter content: code:" + code);
				byte[] data = null;
				String filePath = null;
				switch (code) {
				case -1:
					
						long len = dis.readLong();
						LogUtils.debug(ReaderApiClient.class, "get chapter content: len:" + len);
						byte[] bs = readBytes(dis, len);

							errMsg = new String(bs, "UTF-8");
							LogUtils.debug(ReaderApiClient.class, "get chapter content: error:" + errMsg);
						if(errMsg == null) {
							errMsg = "未知错误";
						}
						throw new ErrorMsgException(errMsg);
					
				case 0:
					int marker = dis.readInt();
					if (marker == 100) {
						len = dis.readLong();
						LogUtils.debug(ReaderApiClient.class, "get chapter content: len:" + len);
						data = readBytes(dis, len);
					}
					break;
				case 1:
					marker = dis.readInt();
					if (marker == 101) {
						len = dis.readLong();
						LogUtils.debug(ReaderApiClient.class, "get chapter content: len:" + len);
						byte[] pathBytes = readBytes(dis, len);
						filePath = new String(pathBytes, "UTF-8");
					}
					break;
				}
				// For any other status or marker, data and filePath stay null, but the record is
				// still built and saved.
				chapterData = new ChapterData();
				chapterData.setChapterTitle(bookId);
				chapterData.setChapterId(chapterId);
				chapterData.setData(data);
				chapterData.setFilePath(filePath);
				Chapter.saveChapterContent(chapterData);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Unlike the batch method, a read failure here is reported to the caller.
			throw new ErrorMsgException("数据解析错误");
		}finally {
			try {
				if(dis != null) {
					dis.close();
				}
				if(contentStream != null) {
					contentStream.close();
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
			release();
		}
		
		return chapterData;
		
	}

	/**
	 * Returns null when the status is not 200 or there is no entity. Callers treat null as an
	 * empty result. Every thrown failure is rewrapped as a network error.
	 */
	private InputStream openContentStream(String url,String sign) throws ErrorMsgException {
		checkNetwork();
		httpClient = HttpUtil.createClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("sign", sign);
			httpGet.addHeader("Accept-Encoding", "gzip");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = 0;
			if (httpResponse != null && httpResponse.getStatusLine() != null) {
				statusCode = httpResponse.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == statusCode) {
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						Header contentEncoding = httpResponse
								.getFirstHeader("Content-Encoding");
						InputStream is = null;
						// 判断是否是gzip 方式
						if (contentEncoding != null
								&& contentEncoding.getValue()
										.equalsIgnoreCase("gzip")) {
							LogUtils.debug(HttpUtil.class, "it is gzip mode = "
									+ contentEncoding.getValue());
							is = new GZIPInputStream(httpEntity.getContent());
						} else {
							is = httpEntity.getContent();
						}
						// The body is read only after this returns, so the client must stay open
						// until release.
						return is;
					}

				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new NetErrorException("网络错误");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorMsgException("网络错误");
		}

		return null;
	}
	
	/**
	 * Copies exactly len bytes, or fails. For example, a len of 20000 uses an initial buffer of
	 * 8192 and asks for at most 8192, 8192 and then 3616 bytes. Each read may return fewer, and
	 * the loop keeps going until nothing remains.
	 */
	private static byte[] readBytes(DataInputStream dis, long len) throws IOException {
		// Rejects lengths that could not fit in a byte array, so the int casts below cannot
		// overflow.
		if (len < 0 || len > Integer.MAX_VALUE) {
			throw new IOException("invalid length: " + len);
		}
		byte[] buf = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(len, buf.length));
		long remaining = len;
		while (remaining > 0) {
			int n = dis.read(buf, 0, (int) Math.min(buf.length, remaining));
			// The stream ended before len bytes arrived.
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Must run only after the response streams are closed, since shutting down the connection
	 * manager releases the connection under them.
	 */
	private void release() {
		if(httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		httpClient = null;
		this.bookId = null;
		synchronized (pool) {
			pool.add(this);
		}
	}

}
