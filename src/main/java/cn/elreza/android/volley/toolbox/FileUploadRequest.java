/*
 * Builds a multipart upload request that carries one file. An anonymous FileUpLoadEntry with part
 * name "file1" and mime type application/octet-stream reads the whole file into memory when its
 * getValue is called. That entry goes as a one-element list into a MultipartRequest, together with
 * the caller's listeners.
 */
package cn.elreza.android.volley.toolbox;

import cn.elreza.android.volley.FileUpLoadEntry;
import cn.elreza.android.volley.MultipartRequest;
import cn.elreza.android.volley.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 提交文件的Request封装类
 */
public class FileUploadRequest {


    /**
     * 文件上传Request对外提供的获取接口方法
     *
     * @param url       请求上传的URL
     * @param filePath  上传的文件路径
     * @param fileName  上传文件的文件名（参数name固定为"file1"）
     * @param listener  上传成功后收到的服务器回复的Listener接口
     * @param errorListener 上传失败报错时的Listener接口
     */
    static public MultipartRequest<String> getFileUploadRequest(String url, File filePath, String fileName, Response.Listener<String> listener,
                                                                Response.ErrorListener errorListener) {
        // filePath must not be null, since its absolute path is taken here and becomes mFilePath,
        // which getValue reads.
        FileUpLoadEntry fileEntry = new FileUpLoadEntry("file1", fileName, "application/octet-stream", filePath.getAbsolutePath()) {
            @Override
            public byte[] getValue() {
                //写入本地数据流
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                //读取关联文件的缓冲输入流
                BufferedInputStream input = null;
                // The file is copied in 1024-byte chunks: a 2500-byte file is read as 1024, 1024
                // and 452 bytes, then read returns -1 and the loop ends.
                try {
                    //实例化文件输入流对象
                    input = new BufferedInputStream(new FileInputStream(mFilePath));
                    //每次读取的数据量
                    byte[] temp = new byte[1024];
                    int len = 0;
                    //读取的数据量大小
                    while ((len = input.read(temp, 0, temp.length)) != -1) {
                        bos.write(temp, 0, len);
                    }
                    //输出转换成字节数据
                    return bos.toByteArray();
                } catch (IOException e) {
                    // On a read failure the error is printed and null is returned below, which
                    // fails the request instead of uploading what was read so far.
                    e.printStackTrace();
                } finally {
                    // This finally block runs even after the return in the try, so both streams
                    // are closed on success and on failure.
                    try {
                        if (input != null) {
                            input.close();
                        }
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // This line is reached only after an IOException.
                return null;
            }
        };
        ArrayList<FileUpLoadEntry> list = new ArrayList<FileUpLoadEntry>();
        list.add(fileEntry);
        return new MultipartRequest<String>(url, String.class, list, listener, errorListener);
    }

}
