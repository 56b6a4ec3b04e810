/*
 * Fetches URLs over HttpURLConnection and either reads the body as UTF-8 text into a String or
 * saves it to a file through FileUtils. downFile gets its stream from getInputStreamFromUrl and
 * closes the stream itself. The url field is overwritten by every call.
 */
package com.solrotro.xiazai;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
    private URL url = null;
    /**根据URL下载文件，前提是这个文件当中的内容是文本，函数的返回值就是文件当中的内容*/
    public String download(String urlStr){
        // Lines are appended without separators, so line breaks are dropped; on any error the text
        // read so far, possibly empty, is returned.
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try{
            //创建一个URL对象
            url = new URL(urlStr);
            //创建一个HTTP连接
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            //使用IO流读取数据
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"UTF-8"));
            while( (line = buffer.readLine()) != null){
                sb.append(line);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{

                buffer.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**返回值是-1代表下载失败，返回值是1，代表文件已经存在，返回值是0，代表文件下载成功*/
    public int downFile(String urlStr,String path,String fileName){
        InputStream inputStream = null;
        try{
            FileUtils fileUtils= new FileUtils();
            // path and fileName are joined directly, so path must end with a separator; an
            // existing file returns 1 without any network access.
            if( fileUtils.isFileExist(path + fileName)){
                return 1;
            }else{

                // The stream is closed in the finally block whichever way the method returns.
                inputStream = getInputStreamFromUrl(urlStr);
                File resultFile = fileUtils.writeToSDFromInput(path, fileName, inputStream);
                // A null File from writeToSDFromInput is reported as -1, the same as an exception.
                if(resultFile == null){
                    return -1;
                }

            }

        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }finally{
            try{
                inputStream.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return 0;

    }
    /**根据URL得到输入流*/
    public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException{
        // The caller owns the returned stream and must close it.
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
        return urlConn.getInputStream();
    }

}
