/*
 * Reports upload progress for a multipart request body. writeTo wraps the destination stream in a
 * CountingOutputStream, which forwards bytes to it. After each chunk or single byte, the stream
 * calls the listener with the bytes written so far, the entity's content length and the
 * percentage.
 */
package com.quavalio.android.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	private OnUploadFileListener mOnUploadFileListener;

	public ProgressMultipartEntity(OnUploadFileListener listener) {
		super();
		mOnUploadFileListener = listener;
	}
	public ProgressMultipartEntity(HttpMultipartMode mode, OnUploadFileListener listener) {
		super(mode);
		mOnUploadFileListener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, String boundary,
			Charset charset, OnUploadFileListener listener) {
		super(mode, boundary, charset);
		mOnUploadFileListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, mOnUploadFileListener));
	}

	/**
	 * Inner class, so getContentLength reads the enclosing entity's length.
	 */
	public class CountingOutputStream extends FilterOutputStream {

		private OnUploadFileListener progressListener;
		/**
		 * Running total for one writeTo call, since each call builds a new stream.
		 */
		private long transferred;

		public CountingOutputStream(OutputStream out, OnUploadFileListener listener) {
			super(out);
			this.progressListener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// write in chunks so progress is reported during large writes
			int BUFFER_SIZE = 10000;
			int currentOffset = 0;
			int currentLength = 0;
			while (len > currentOffset) {		
				currentLength = len - currentOffset;
			if (currentLength > BUFFER_SIZE) currentLength = BUFFER_SIZE;
				out.write(b, off + currentOffset,currentLength);

					currentOffset += currentLength;
					transferred += currentLength;

					long contentLength = getContentLength();
					// The listener is called without a null check, so one must be supplied.
					progressListener.transferred(transferred,contentLength,(int)((float)transferred / contentLength * 100));
			}

		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;

			long contentLength = getContentLength();
			progressListener.transferred(transferred,contentLength,(int)((float)transferred / contentLength * 100));
		}
	}

	public interface OnUploadFileListener {
		public void transferred(long transfered, long max, int progressPercent);
	}
}
