/*
 * Sends GET, URL-encoded POST and multipart POST requests and downloads files to disk. Each call
 * builds its own client or connection and attaches the shared request headers before sending. The
 * get, post and post_bak methods run a fresh DefaultHttpClient through CheckNetWork.setAgent,
 * execute it and read the body line by line. The multipart post writes its boundary-delimited body
 * by hand over an HttpURLConnection. String-returning methods give null for statuses outside
 * 200–399, and download gives false. Calls share no state beyond the values read from GamePlus,
 * AuthCreator, ManifestUtil, Assembly and LocaleUtil while the headers are built.
 */
package com.nornetia.gameplus.network;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.auth.AuthConstants;
import com.nornetia.gameplus.network.auth.AuthCreator;
import com.nornetia.gameplus.network.auth.AuthProvider;
import com.nornetia.gameplus.util.CheckNetWork;
import com.nornetia.gameplus.util.LocaleUtil;
import com.nornetia.gameplus.util.ManifestUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Static HTTP helpers. Every request carries the same version, session, game and auth headers from
 * setHeader. IOException is rethrown through sneakyThrow and declared by the methods callers use.
 */
public class HttpConnecter
{
    /**
     * 下载文件
     * 
     * @param localFile
     * @param url
     * @return
     */
    public static boolean download(File localFile, String url) throws IOException
    {
        try
        {
            boolean result = false;
            // An existing directory at the target path makes the method return false before any
            // network access.
            if (localFile.exists() && localFile.isDirectory()) { return result; }
            // getParentFile() is null for a bare relative name with no parent path, so such a file
            // makes this line throw NullPointerException.
            localFile.getParentFile().mkdirs();
            // The body goes to a sibling temp file first, so "a/b.png" is written as "a/b.png.tmp"
            // and only renamed onto the target once the whole stream has been copied.
            File fp = new File(localFile.getAbsolutePath() + ".tmp");
            InputStream is = null;
            BufferedOutputStream os = null;
            try
            {
                HttpClient client = new DefaultHttpClient();

                HttpGet request = new HttpGet(url);
                setHeader(request);

                HttpResponse response = client.execute(request);

                // Only 200 counts as success. A 206, a redirect or any error returns false, and
                // because the temp file is created only after this check, none is left behind.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) { return result; }

                fp.createNewFile();

                is = response.getEntity().getContent();
                os = new BufferedOutputStream(new FileOutputStream(fp));
                byte[] buffer = new byte[4096];
                int readCount = is.read(buffer);
                while (readCount != -1)
                {
                    os.write(buffer, 0, readCount);
                    readCount = is.read(buffer);
                }
                // The method's result is just the rename outcome, so a failed rename returns false
                // even though the bytes were downloaded.
                result = fp.renameTo(localFile);
            }
            catch (IOException e)
            {
                // The exception is logged and rethrown unchanged, and the finally block still runs
                // to close whichever streams were opened.
                LogDebugger.exception(e.getMessage());
                throw e;
            }
            finally
            {
                // The null checks cover failures that happen before either stream exists, such as
                // a failed execute or a non-200 return.
                if (os != null)
                {
                    os.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            return result;
        }
        catch (IOException e)
        {
            throw HttpConnecter.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * HTTP GET请求
     * 
     * @param url
     * @return
     */
    public static String get(String url) throws IOException
    {
        try
        {
            String ret = null;
            HttpClient client = new DefaultHttpClient();

            HttpGet request = new HttpGet(url);
            setHeader(request);
            
            //设置代理
            try
            {
                // A failure while applying proxy settings is printed and ignored, so the request
                // still goes out without them.
                CheckNetWork.setAgent(null, client, null);   
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            HttpResponse response = client.execute(request);
            int stateCode = response.getStatusLine().getStatusCode();
            // Statuses 200–399 are read, so a 302 still returns its body, while a 404 or 500
            // returns null without reading anything.
            if (stateCode < HttpStatus.SC_OK || stateCode >= HttpStatus.SC_BAD_REQUEST) { return ret; }
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            String s = br.readLine();
            while (s != null)
            {
                sb.append(s);
                s = br.readLine();
            }
            br.close();

            LogDebugger.println("HTTP GET:" + url.toString());
            LogDebugger.println("Response:" + sb.toString());

            ret = sb.toString();

            return ret;
        }
        catch (IOException e)
        {
            throw HttpConnecter.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * HTTP POST== 无文件
     * 
     * @param url
     * @param params
     * @return
     */
    @SuppressWarnings("unchecked")
    public static String post(String url, List params) throws IOException
    {
        try
        {
            String ret = null;
            HttpClient client = new DefaultHttpClient();

            // The raw list must hold NameValuePair items. It is form-encoded as UTF-8 before the
            // request exists, so an encoding error surfaces before any network call.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            HttpPost request = new HttpPost(url);
            setHeader(request);
            request.setEntity(entity);
            try
            {
                CheckNetWork.setAgent(null, client, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
             // This uses the same 200–399 acceptance rule as get, with null for anything else.
             HttpResponse response = client.execute(request);
             int stateCode = response.getStatusLine().getStatusCode();
             if (stateCode < HttpStatus.SC_OK || stateCode >=
             HttpStatus.SC_BAD_REQUEST) { return ret; }
             StringBuilder sb = new StringBuilder();
             BufferedReader br = new BufferedReader(new
             InputStreamReader(response.getEntity().getContent(),
             "UTF-8"));
            
             String s = br.readLine();
             while (s != null)
             {
             sb.append(s);
             s = br.readLine();
             }
             br.close();
            
             LogDebugger.println("HTTP POST:" + url.toString());
             LogDebugger.println("Response:" + sb.toString());
            
             ret = sb.toString();
             return ret;
        }
        catch (IOException e)
        {
            throw HttpConnecter.<RuntimeException>sneakyThrow(e);
        }
    }
    
    /**
     * HTTP POST==带文件的
     * 
     * @param url
     * @param fields 参数键值对
     * @param files 需要上传的文件名
     * @return
     */
    @SuppressWarnings("unchecked")
	public static String post(String url, List fields, List files) throws IOException
    {
        try
        {
        	// A random UUID serves as the boundary so that it is very unlikely to occur inside any
        	// field value or file content.
        	String boundaryStr = UUID.randomUUID().toString();
        	// The delimiter bytes are built once and reused before every file part.
        	byte[] boundaryStrBytes = ("--" + boundaryStr + "\r\n").getBytes();
        	byte[] lineEndBytes = "\r\n".getBytes();
        	String charset = "UTF-8";
        	InputStream is = null;
        	
        	String ret = null;
        	URL oUrl;
        	int stateCode = 0;
        	HttpURLConnection connection = null;
        	DataOutputStream out = null;

        	oUrl = new URL(url);
        	connection = (HttpURLConnection) oUrl.openConnection();
        	// Only a read timeout of 5000 ms is set here, so a read stalled longer than that
        	// throws SocketTimeoutException.
        	connection.setReadTimeout(5000);
			connection.setDoInput(true);
		    connection.setDoOutput(true);
		    connection.setUseCaches(false);
		    connection.setRequestMethod("POST");
		    connection.setRequestProperty("connection", "keep-alive");
		    connection.setRequestProperty("Charsert", charset);
		    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundaryStr);
		    //设置代理
            try
            {
                // Unlike the HttpClient methods, setAgent receives the connection and URL here.
                CheckNetWork.setAgent(connection, null, oUrl);   
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
		    
		    // The headers must be set before getOutputStream, because HttpURLConnection rejects
		    // request property changes once it has connected.
		    setHeader(connection);

			StringBuilder sb = new StringBuilder();
			
			// Each field becomes its own part. For example, name "uid" with value "7" gives
			// "--<boundary>\r\nContent-Disposition: form-data; name=\"uid\"\r\n", the type lines,
			// a blank line, then "7\r\n".
			if (fields != null)
			{
				for (NameValuePair entry : (List<NameValuePair>)fields)
				{
					sb.append("--");
					sb.append(boundaryStr);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getName() + "\"\r\n");
					sb.append("Content-Type: text/plain; charset=" + charset
							+ "\r\n");
					sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
					sb.append("\r\n");
					sb.append(entry.getValue());
					sb.append("\r\n");
				}
			}
			
			// Opening the output stream connects and commits the request line and headers.
			out = new DataOutputStream(connection.getOutputStream());
			out.write(sb.toString().getBytes());

			if (files != null)
			{
				int index = 0;
				InputStream  fis = null;
				// Files are named file0, file1, … in list order. Each part's headers are built
				// fresh and written right after the delimiter bytes.
				for(File file : (List<File>)files)
				{
					
					sb = new StringBuilder();
					sb.append("Content-Disposition: form-data; name=\"file"
							+ index + "\"; filename=\"" + file.getName()
							+ "\"\r\n");
					sb.append("Content-Type: application/octet-stream; charset=" + charset + "\r\n"); 
					sb.append("\r\n");
					
					out.write(boundaryStrBytes);
					out.write(sb.toString().getBytes());
					
					// The file content is copied raw in 1024-byte chunks, with no encoding
					// applied.
					fis = new FileInputStream(file);
					byte[] buf = new byte[1024];
					while (true)
					{
						int len = fis.read(buf);
						if (len == -1)
							break;
						out.write(buf, 0, len);
					}
					fis.close();
					// This CRLF closes the part's content so that the next delimiter or the
					// closing delimiter starts on its own line.
					out.write(lineEndBytes);
					index++;
				}
			}
			// The closing delimiter with its trailing "--" ends the multipart body. It is written
			// even when both lists are null or empty.
			out.write(("--" + boundaryStr + "--\r\n").getBytes());
			out.flush();
			
			// This blocks until the server sends its status line.
			stateCode = connection.getResponseCode();
			
			if (stateCode < HttpStatus.SC_OK || stateCode >= HttpStatus.SC_BAD_REQUEST) { return ret; }

			is = connection.getInputStream();
			StringBuilder builder = new StringBuilder();
			int c;
			// Decoded as UTF-8, like the other methods.
			InputStreamReader reader = new InputStreamReader(is, charset);
			// The response is read one char at a time, so unlike the readLine-based methods it
			// keeps line breaks.
			while ((c = reader.read()) != -1)
			{
				builder.append((char)c);
			}

			LogDebugger.println("HTTP POST:" + oUrl.toString());
			LogDebugger.println("Response:" + builder.toString());
			
			return builder.toString();
        }
        catch (IOException e)
        {
            throw HttpConnecter.<RuntimeException>sneakyThrow(e);
        }
    }
    


    /**
     * Sends only the first File in files as the raw request body, with type binary/octet-stream.
     * The fields are not sent, and an empty files list throws IndexOutOfBoundsException.
     */
    public static String post_bak(String url, List fields, List files)
    {
        try
        {
        	HttpClient client = new DefaultHttpClient(); 
            try
            {
    			CheckNetWork.setAgent(null,client,null);
    		}
    		catch (Exception e1)
    		{
    			e1.printStackTrace();
    		}
    		
    		FileEntity reqEntity = new FileEntity((File)files.get(0), "binary/octet-stream");
    		
    		HttpPost request = new HttpPost(url);
			setHeader(request);
			request.setEntity(reqEntity);
    		HttpResponse response = client.execute(request);
    		String ret = null;
	        int stateCode = response.getStatusLine().getStatusCode();
	        // The same 200–399 rule applies, with null for other statuses.
	        if (stateCode < HttpStatus.SC_OK || stateCode >= HttpStatus.SC_BAD_REQUEST) { return ret; }
	        StringBuilder sb = new StringBuilder();
	        BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	
	        String l = br.readLine();
	        while (l != null)
	        {
	            sb.append(l);
	            l = br.readLine();
	        }
	        br.close();

	        LogDebugger.println("HTTP POST:" + url.toString());
	        LogDebugger.println("Response:" + sb.toString());
	        ret = sb.toString();
            return ret;
        }
        catch (IOException e)
        {
            throw HttpConnecter.<RuntimeException>sneakyThrow(e);
        }
    }
    
	

    /**
     * 设置请求头 for HttpURLConnection
     * 
     * @param connection
     */
    private static void setHeader(HttpURLConnection connection)
    {
        // A null connection is a no-op.
        if (connection != null)
        {
            connection.setRequestProperty(AuthConstants.REQUEST_HEADER_VERSION, GamePlus.VERSION);
            connection.setRequestProperty(AuthConstants.REQUEST_HEADER_SID, GamePlus.getUserSid());
            connection.setRequestProperty(AuthConstants.REQUEST_HEADER_GAME_ID, GamePlus.getGameId());
            // AuthCreator.create() is called for each request, and the seed and skey sent together
            // come from that one provider.
            AuthProvider authProvider = AuthCreator.create();
            connection.setRequestProperty(AuthConstants.REQUEST_HEADER_GAME_SEED, authProvider.getSeed());
            connection.setRequestProperty(AuthConstants.REQUEST_HEADER_GAME_SKEY, authProvider.getSkey());
            // The market header is added only when the manifest yields a non-null code.
            if (ManifestUtil.getMarketCode() != null)
            {
                connection.setRequestProperty(AuthConstants.REQUEST_HEADER_MARKET, ManifestUtil.getMarketCode());
            }
            // 英文版游戏的支持
            if (Assembly.supportEnglishVersion && LocaleUtil.isEnglish())
            {
                connection.setRequestProperty(AuthConstants.REQUEST_HEADER_LAN, "en");
            }
            // SDK ID
            if (GamePlus.SDK_ID.length() > 0)
            {
                connection.setRequestProperty(AuthConstants.REQUEST_HEADER_SDKID, GamePlus.SDK_ID);
            }
        }
    }
    
    /**
     * 设置请求头 for org.apache.http.client.methods
     * 
     * @param request
     */
    private static void setHeader(HttpRequestBase request)
    {
        // This mirrors the HttpURLConnection overload. setHeader replaces any earlier header with
        // the same name, so calling it twice does not duplicate headers.
        if (request != null)
        {
            request.setHeader(AuthConstants.REQUEST_HEADER_VERSION, GamePlus.VERSION);
            request.setHeader(AuthConstants.REQUEST_HEADER_SID, GamePlus.getUserSid());
            request.setHeader(AuthConstants.REQUEST_HEADER_GAME_ID, GamePlus.getGameId());
            AuthProvider authProvider = AuthCreator.create();
            request.setHeader(AuthConstants.REQUEST_HEADER_GAME_SEED, authProvider.getSeed());
            request.setHeader(AuthConstants.REQUEST_HEADER_GAME_SKEY, authProvider.getSkey());
            if (ManifestUtil.getMarketCode() != null)
            {
                request.setHeader(AuthConstants.REQUEST_HEADER_MARKET, ManifestUtil.getMarketCode());
            }
            // 英文版游戏的支持
            if (Assembly.supportEnglishVersion && LocaleUtil.isEnglish())
            {
                request.setHeader(AuthConstants.REQUEST_HEADER_LAN, "en");
            }
            // SDK ID
            if (GamePlus.SDK_ID.length() > 0)
            {
                request.setHeader(AuthConstants.REQUEST_HEADER_SDKID, GamePlus.SDK_ID);
            }
        }
    }

    /** 不声明即抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // At call sites T is inferred as RuntimeException, so the compiler accepts throwing a
        // checked IOException undeclared. The cast is erased, so the original exception propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)", and the method never actually returns.
        throw (T) thrown;
    }
}
