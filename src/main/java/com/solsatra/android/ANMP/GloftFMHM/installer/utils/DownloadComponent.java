/*
 * Downloads one file over HTTP into a local path and adds up the bytes written, which the caller
 * reads for progress. The connection and stream are kept in fields so that release can close them.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads one data file over HTTP into its place, counting the bytes written.
 */
public class DownloadComponent
{
	final String url;
	final File file;
	final long size;
	/**
	 * Never reset, so one object serves one download.
	 */
	public long count;
	HttpURLConnection connection;
	InputStream stream;

	public DownloadComponent(String url, File file, long size)
	{
		this.url = url;
		this.file = file;
		this.size = size;
	}

	/**
	 * Calls onChunk after each block written and returns false as soon as it does. Throws when the
	 * server fails or sends another size than the list gave.
	 */
	public boolean download(Callable<Boolean> onChunk) throws Exception
	{
		this.file.getParentFile().mkdirs();
		this.connection = (HttpURLConnection)new URL(this.url).openConnection();
		this.stream = this.connection.getInputStream();
		// The file is overwritten from the start. A cancel leaves a partial file, whose wrong
		// length makes plan fetch it again later.
		try (OutputStream out = new FileOutputStream(this.file))
		{
			byte[] buf = new byte[65536];
			for (int n; (n = this.stream.read(buf)) > 0; )
			{
				out.write(buf, 0, n);
				this.count += n;
				if (!onChunk.call())
					return false;
			}
		}
		// Reached only after a full read; a cancel returns before this check.
		if (this.count != this.size)
			throw new IOException(this.url + ": " + this.count + " bytes, not " + this.size);
		return true;
	}

	public void release()
	{
		try
		{
			if (this.stream != null)
				this.stream.close();
		}
		catch (IOException e)
		{
		}
		if (this.connection != null)
			this.connection.disconnect();
	}
}
